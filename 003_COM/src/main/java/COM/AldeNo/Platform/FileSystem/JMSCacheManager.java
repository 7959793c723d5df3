/*
 * The cache manager that the JMS cache manager platform setting selects: it names its platform
 * "JMS" and holds the installation's properties it is made with; it sends and receives no messages.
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
