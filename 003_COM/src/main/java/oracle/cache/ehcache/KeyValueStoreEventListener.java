/*
 * Ehcache listener that only acts on removals whose key is an InvalidationNotification. It skips
 * the notification keyed by Constants.INSTANCE_KEY, then walks the notification's dependency
 * names. For each name equal to "KeyValueStoreCache" it refreshes the global key-value store.
 * Every other event is ignored.
 */
package oracle.cache.ehcache;

import COM.AldeNo.Properties.KeyValueStoreProvider;

import com.ralbevex.cache.InvalidationData;
import com.ralbevex.cache.ehcache.Constants;
import com.ralbevex.cache.ehcache.InvalidationNotification;

import java.util.Iterator;

import net.sf.ehcache.CacheException;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.event.CacheEventListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KeyValueStoreEventListener implements CacheEventListener {
	private static Log log = LogFactory.getLog("oracle.wcsites.cache.notification");

	@Override
	public void notifyElementRemoved(Ehcache cache, Element element) throws CacheException {
		// The notification is carried as the element's key, not its value; any other key type is
		// ignored.
		Object notificationObj = element.getKey();
		if (notificationObj instanceof InvalidationNotification) {
			InvalidationNotification notification = (InvalidationNotification)notificationObj;
			if (Constants.INSTANCE_KEY.equals(notification.getKey()))
				return;
			InvalidationData invalidData = notification.getInvalidationData();
			Iterator<String> it = invalidData.getDeps().listIterator();
			while (it.hasNext()) {
				String depName = it.next();
				log.debug("KeyValueStoreEventListener.notifyElementRemoved(): InvalidationNotification for depName=" + depName);
				// A repeated dependency name triggers one refresh per occurrence.
				if (depName.equals("KeyValueStoreCache"))
					KeyValueStoreProvider.getStore().refresh();
			}
		}
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Cloning is refused, so every instance has to come from the factory.
		throw new CloneNotSupportedException();
	}

	@Override
	public void dispose() {}

	@Override
	public void notifyElementEvicted(Ehcache cache, Element element) {}

	@Override
	public void notifyElementExpired(Ehcache cache, Element element) {}

	@Override
	public void notifyElementPut(Ehcache cache, Element element)
			throws CacheException {}

	@Override
	public void notifyElementUpdated(Ehcache cache, Element element)
			throws CacheException {}

	@Override
	public void notifyRemoveAll(Ehcache cache) {}

}
