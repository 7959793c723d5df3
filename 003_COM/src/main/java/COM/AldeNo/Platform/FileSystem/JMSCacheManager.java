/*
 * The cache manager that the JMS cache manager platform setting selects: it names its platform
 * "JMS"; it sends and receives no messages.
 */
package COM.AldeNo.Platform.FileSystem;

import COM.AldeNo.Interfaces.IProperties;
import COM.AldeNo.Platform.IFTCacheManager;

public class JMSCacheManager implements IFTCacheManager {

	public JMSCacheManager(IProperties props) {
	}

	@Override
	public String getPlatformUIString() {
		return "JMS";
	}
}
