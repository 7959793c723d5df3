package COM.AldeNo.Util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.ClassPathResource;

/**
 * Cluster-wide file locks. The locking is done by an IFileLocker: the one the shared services
 * file NIOSharedServices.xml on the classpath defines, or NioFileLock when there is no such file.
 * The locker is created and initialized once, on first use.
 */
public final class ftFileLock
{
	private static final Log log = LogFactory.getLog("oracle.wcsites.filelock");

	private static final String SERVICES = "NIOSharedServices.xml";

	private static IFileLocker s_locker = null;

	private static boolean s_bLoaded = false;

	/**
	 * Locks files for all servers that share them.
	 */
	public interface IFileLocker
	{
		/**
		 * Prepares the locker before its first use.
		 */
		void init();

		/**
		 * @return 1 if the file was locked or unlocked, 0 if it was already locked (or, when
		 *         unlocking, not locked here), -1 on failure
		 */
		int lockFile(String sFilePath, boolean bLock);

		/**
		 * Updates the modification time of a locked file.
		 */
		boolean touchFile(String sFilePath);

		/**
		 * @return the modification time of a locked file, 0 if unknown
		 */
		long getFileTouchTime(String sFilePath);
	}

	private ftFileLock()
	{
	}

	private static synchronized IFileLocker getLocker()
	{
		if (!s_bLoaded)
		{
			s_bLoaded = true;
			try
			{
				IFileLocker locker;
				ClassPathResource services = new ClassPathResource(SERVICES);
				if (services.exists())
				{
					DefaultListableBeanFactory factory = new DefaultListableBeanFactory();
					new XmlBeanDefinitionReader(factory).loadBeanDefinitions(services);
					locker = factory.getBean(IFileLocker.class);
				}
				else
				{
					locker = new NioFileLock();
				}
				locker.init();
				s_locker = locker;
			}
			catch (Exception e)
			{
				log.error("Unable to load the file locking support", e);
			}
		}
		return s_locker;
	}

	/**
	 * Locks or unlocks the file.
	 *
	 * @return 1 if the file was locked or unlocked, 0 if it was already locked (or, when
	 *         unlocking, not locked here), -1 on failure
	 */
	public static int lockFileName(String sFilePath, boolean bLock)
	{
		IFileLocker locker = getLocker();
		return locker == null ? -1 : locker.lockFile(sFilePath, bLock);
	}

	/**
	 * @return true if the file locking support loaded
	 */
	public static boolean checkLoadOk()
	{
		return getLocker() != null;
	}
}
