/*
 * Supplies the platform services for a plain file-system deployment. It has no cluster
 * synchronizer or cache manager, and it uses in-engine defaults for request caching and events
 * only when the requested platform is the default one.
 */
package COM.AldeNo.Platform.FileSystem;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Platform.CacheManagerPlatform;
import COM.AldeNo.Platform.ClusterSynchronizePlatform;
import COM.AldeNo.Platform.Common.DefaultENGINEEventManager;
import COM.AldeNo.Platform.Common.DefaultMEMORYRequestCacher;
import COM.AldeNo.Platform.EventManagerPlatform;
import COM.AldeNo.Platform.IFTCacheManager;
import COM.AldeNo.Platform.IFTClusterSynchronizer;
import COM.AldeNo.Platform.IFTEventManager;
import COM.AldeNo.Platform.IFTRequestCacher;
import COM.AldeNo.Platform.PlatformFactory;
import COM.AldeNo.Platform.RequestCachePlatform;
import COM.AldeNo.Platform.SystemEvents.EventManagerImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileSystemPlatformFactory extends PlatformFactory {
	public FileSystemPlatformFactory(ftAppLogic app) {
		super(app);
	}

	@Override
    protected String getPlatformUI() {
		return "Generic J2EE";
	}

	@Override
	public IFTClusterSynchronizer getPlatformClusterSynchronizer(ClusterSynchronizePlatform platform) {
		return null;
	}

	@Override
	public IFTCacheManager getPlatformCacheManager(CacheManagerPlatform platform) {
		return null;
	}

	@Override
	public IFTRequestCacher getPlatformRequestCacher(RequestCachePlatform platform, String cachename) {
		// Any non-default request-cache platform gets null, leaving the choice to the caller.
		if (platform.isDEFAULT()) {
			Log log = LogFactory.getLog("oracle.wcsites.blobserver");
			log.debug("\tRequest caching provided by per engine memory: " + platform.getPlatformUIString());
			return new DefaultMEMORYRequestCacher(m_App, cachename);
		}
		return null;
	}

	@Override
	public IFTEventManager getPlatformEventManager(EventManagerPlatform platform) {
		if (platform.isDEFAULT()) {
			Log log = LogFactory.getLog("oracle.wcsites.event");
			log.debug("\tEvent engine provided by content server engine: " + platform.getPlatformUIString());
			// The property defaults to true and the match is case-sensitive, so only a value other
			// than exactly true, such as false or TRUE, selects DefaultENGINEEventManager.
			boolean advancedSysEvents = "true".equals(System.getProperty("advancedSysEvents", "true"));
			return advancedSysEvents ? new EventManagerImpl() : new DefaultENGINEEventManager(m_App);
		}
		return null;
	}
}
