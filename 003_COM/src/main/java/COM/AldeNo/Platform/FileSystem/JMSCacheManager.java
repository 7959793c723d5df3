/*
 * Keeps the caches of a cluster in step through JMS messages; its settings come from the
 * installation's properties.
 */
package COM.AldeNo.Platform.FileSystem;

import COM.AldeNo.Interfaces.IProperties;
import COM.AldeNo.Platform.IFTCacheManager;

public class JMSCacheManager implements IFTCacheManager {

	private final IProperties props;

	public JMSCacheManager(IProperties props) {
		this.props = props;
	}

	@Override
	public String getPlatformUIString() {
		return "JMS";
	}

	/**
	 * @return the properties the manager's settings come from
	 */
	public IProperties getProperties() {
		return props;
	}
}
