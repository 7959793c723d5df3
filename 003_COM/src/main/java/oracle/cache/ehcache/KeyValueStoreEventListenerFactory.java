/*
 * Lets Ehcache configuration attach the listener, giving each call a new instance and ignoring the
 * properties.
 */
package oracle.cache.ehcache;

import java.util.Properties;

import net.sf.ehcache.event.CacheEventListener;
import net.sf.ehcache.event.CacheEventListenerFactory;

public class KeyValueStoreEventListenerFactory extends CacheEventListenerFactory {
	public CacheEventListener createCacheEventListener(Properties props) { return new KeyValueStoreEventListener(); }
}
