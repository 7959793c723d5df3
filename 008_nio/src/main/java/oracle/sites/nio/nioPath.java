/*
 * Turns location strings and URIs into Path objects, sending schemes with a registered provider to
 * that provider and everything else to the default file system. The first call to get,
 * getSharedBeanFactory, getFileSystemsConfig or isLuceneNIO runs initializeFileSystems. That loads
 * the Spring beans through initializeBeans, registers each configured provider by scheme, and
 * drops any whose file system cannot be created. All state is static and shared, and flags keep
 * this setup to one run. get(String) splits the scheme from the path, can swap the inner scheme
 * for the outer one, encodes the path and builds a URI.
 */
package oracle.sites.nio;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.spi.FileSystemProvider;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.web.context.ContextLoader;

/**
 * This section is an alternative to <br>
 * 		Path p = Paths.get(fileSpec); <br>
 * Instead it calls:<br>
 * 		Path p = nioPath.get(filespec);<br>
 * 
 * This looks first at the scheme, and return paths for shared services (dbasefs: and sharefs:) <br>
 * and NIO style path objects if the scheme is "file:".<br>
 * This enables you to read/write shared services, external file systems, <br>
 * and the local file system --all with the same code --as NIO objects.<br>
 * 
 *
 */
public class nioPath {

	public  static final String sharedXml     = "NIOSharedServices.xml";
	private static Log  log = LogFactory.getLog("oracle.wcsites.nio"); 
	
	private static boolean fileSystemsInitialized = false;
	/**
	 * Set before initializeBeans runs, so a call back into initializeFileSystems during bean
	 * loading returns at once instead of looping.
	 */
	private static boolean recursionGate = false;
	private static boolean beansInitialized = false;
	private static boolean isWindows = false;
	private static nioFileSystemsConfig config;
	private static ApplicationContext	beanFactory 	= null;
	/**
	 * Read once, in lower case, when the class loads.
	 */
	private static String OpSys = System.getProperty("os.name").toLowerCase();
	
	/**
	 * Keyed by provider scheme. After initialization only schemes whose newFileSystem call
	 * succeeded remain.
	 */
	private static ConcurrentHashMap<String, FileSystemProvider> nioProviders = new ConcurrentHashMap<>();
	
	/**
	 * Get file systems configuration bean 
	 * @return
	 */
	protected static nioFileSystemsConfig getFileSystemsConfig () {
		initializeFileSystems ();
		return config;
		
	}
	
	/**
	 * Read the file systems configuration, load a map with them so we can access them at run time based on the scheme.
	 */
	private static synchronized void initializeFileSystems () {
		if (fileSystemsInitialized) {return;}
		
		if (recursionGate) {return;}  /* avoid recursion! */
		
		boolean usingNIO2 = false;
		try {
			recursionGate = true;
			initializeBeans();
			if (config.getProviderList() == null) {return;}
			
			// All providers are registered before any file system is created, so a provider's
			// setup can already see its scheme mapped. A failure removes it again below.
			for (FileSystemProvider nioProvider : config.getProviderList()) {
				nioProviders.put(nioProvider.getScheme(), nioProvider);
			}
			
			for (FileSystemProvider nioProvider : config.getProviderList()) {
				Map<String,?> env = new HashMap<String,String>();
				try {
					FileSystem fs = nioProvider.newFileSystem(URI.create(nioProvider.getScheme() + ":///"), env);
					log.info("NIO2: FileSystem (scheme=" + nioProvider.getScheme() + ") established by newFileSystem is " + fs.toString());
					usingNIO2 = true;
				} catch (Exception ex) {
					/* We could not create the file system -- leave it out */
					nioProviders.remove(nioProvider.getScheme());
					log.debug("NIO2: Unable to initialize filesystem for scheme=" + nioProvider.getScheme() + " -- " + ex);
				}
			}
			
		} catch (Exception ex) {
			// The shared config falls back to defaults before the exception is rethrown, so the
			// finally block and later callers have a config to read.
			config = new nioFileSystemsConfig();
			throw ex;
		} finally {
			if (!usingNIO2) {
				log.debug("NIO2: No file system providers are configured in NIOSharedServices.xml. All shared I/O will run on the local file system.");
			}

			String luceneInfo = "NIO2: Lucene directory store is hosted by ";
			luceneInfo += config.isLuceneNIOstore()
				? "shared NIO2 file system provider."
				: "shared default local file system." ;
			log.debug(luceneInfo);
	
			// Set in finally even after an exception, so initialization is never tried again.
			fileSystemsInitialized = true;
		}
		
	}
	

	public static void initializeBeans () {

		if (beansInitialized) {return;}
		// Set before loading, so a failed load is not retried on later calls.
		beansInitialized = true;
		// True for any os.name containing "win".
		isWindows   = (OpSys.indexOf("win") >= 0);  /* Then set this up for Windows */
		
		// A file named by this system property takes precedence over the classpath copy of
		// NIOSharedServices.xml and over the web application context.
		String alternateXml = System.getProperty("sites.nio.sharedServices");
		if (alternateXml != null) {
			Resource res = new FileSystemResource(alternateXml);
			GenericApplicationContext ctx = new GenericApplicationContext();
			XmlBeanDefinitionReader xmlReader = new XmlBeanDefinitionReader(ctx);
			xmlReader.loadBeanDefinitions(res);
			ctx.refresh();
			beanFactory = ctx;
		} else if ((nioPath.class.getClassLoader().getResource(sharedXml) != null)) {
			ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext(new String[] {sharedXml});
			ctx.refresh();
			beanFactory = ctx;
			if (log.isTraceEnabled()) {log.trace("beanFactory loaded from ClassLoader: " + beanFactory);}
		} else {
			try {

				// Last fallback. If no web context is current, getBean below fails and the catch
				// installs a default config.
				beanFactory = ContextLoader.getCurrentWebApplicationContext(); 
	 			if (log.isTraceEnabled()) {log.trace("beanFactory loaded from current WebApplicationContext: " + beanFactory);}
				
			} catch (Exception ex) {
				log.error("Unable to load bean factory from WebApplicationContext");
				return; /*  Get out of here without loading the fileSystems bean */
			}
		}
		

		
		try {
			// The cast needs the bean named fileSystems to be an nioFileSystemsConfig. Any failure
			// leaves a default config instead.
			config = (nioFileSystemsConfig) beanFactory.getBean("fileSystems");
		 	if (log.isTraceEnabled() && config != null) {log.trace("nioFileSystemsConfig is " + config.toString());}
		} catch (Exception ex) {
			log.debug("NIO2: Unable to load fileSystems bean from " + sharedXml + " " + ex);
			config = new nioFileSystemsConfig();
		}
	}
	

	
	/**
	 * Return an NIO provider bean from the client supplied Spring configuration.
	 * @param <T>
	 * @param beanName
	 * @return
	 * @throws Exception 
	 */
	public static <T> T getBean(String beanName) throws Exception {
			// Unchecked cast, so a wrong type surfaces as ClassCastException where the caller
			// assigns the result. Initialization is not triggered here, and beanFactory is only
			// set by initializeBeans.
			T returnBean = (T) beanFactory.getBean(beanName);
			return returnBean;
	}
	
	/**
	 * Get the reference to the shared service bean factory.
	 * @return
	 */
	public static ApplicationContext getSharedBeanFactory () {
		initializeFileSystems();  /* make sure we have bootstrap initial beans for shared services */
		return beanFactory;
	}
	

	public static Path get(URI file) {
		return get(file.toString());
	}
	
	/**
	 * Create an NIO style path object where the file path starts with a scheme (like file:/, dbasefs:/, or sharefs:/).
	 * Valid for both *NIX and Windows systems.
	 * @param location
	 * @return Path
	 */
	public static Path get(String location) {
		
	  initializeFileSystems();	 //  initialize if not already done

	  // A null location gives a fixed placeholder path rather than an exception.
	  if (location == null) return Paths.get("/badstring");
	  
	  int index = location.indexOf(':');

		try {
			// A location with no colon in its first 17 characters counts as having no scheme, on
			// both platforms.
			if (!isWindows && (index < 0 || index > 16)) {
				
				/*   No file scheme designation within the first 16 characters:
				 * treat the location as a plain path (or map it to the outer scheme).
				 */
				return replaceScheme(location);
			} else if (isWindows && (index < 0 || index > 16)) {
				return replaceScheme(location);
			}
			
			/* On Windows a drive letter such as "C:" designates a local path */
			if (isWindows) {
				// A colon at index 1, as in "C:\temp", is a drive letter and goes straight to the
				// default file system.
				if (index==1 ) {
					return Paths.get(location);  /*  If on Windows, let this go in the quick way */
				} else if ( index == 2 && location.startsWith("/")) {
					// For example "/C:/temp" becomes "C:/temp".
					return Paths.get(location.substring(1)); /* For "/C:" strip leading "/"  */
				}
			}
				
			Path path = null;
			String scheme = location;
			String pathstr = "";
			
			if (index + 4 < location.length()) {
				scheme = location.substring(0,index+4); /* Include the ":///" */
				pathstr = location.substring(index+4);
				if (isWindows && index + 6 < location.length() && location.charAt(index+5) == ':') {
					scheme = location.substring(0,index+6); /* Also include the drive letter and its ":" */
					pathstr = location.substring(index+6);  
				}
			}
			
			/* Now if the scheme is really supposed to be a different scheme, replace it */
			if (config.isReplaceSchema() && scheme.startsWith(config.getInnerSchema()) && fileSystemsInitialized == true) {
				int schemeIndex = scheme.indexOf(':');
				String oldScheme = scheme.substring(0,schemeIndex);
				scheme = scheme.replace(oldScheme, config.getOuterSchema());
			}
			
			// Only the path part is encoded; the scheme prefix goes in as it is.
			pathstr = uriEncoder(pathstr,scheme,isWindows);
            String fullPath = scheme + pathstr; /* Now the full URI is put back together */
            // Backslashes become slashes after encoding, just before the URI is parsed.
            fullPath = fullPath.replace("\\","/");

			URI uri = null;
			uri = URI.create(fullPath);

			// A scheme with no registered provider goes to Paths.get(URI), which throws
			// FileSystemNotFoundException when no installed provider serves it.
			if ( nioProviders.containsKey(uri.getScheme()) ) {
				path = nioProviders.get(uri.getScheme()).getPath(uri);
			} else {
				path = Paths.get(uri);
			}

			// Checked only after a path has been built. The exception thrown here is caught below
			// and rewrapped as "Illegal file designation".
			if (location.endsWith("null")) {
				throw new RuntimeException("Bad file descriptor: file ends with null. file=" + location );
			}
		
			if (log.isTraceEnabled()) {
					String caller = nioUtil.formatCallerId(null);
				log.trace("NIOget(" + location + ") "  + caller + " -> " + path.toUri().toString());
			}

			return path;
			
		} catch (FileSystemNotFoundException fsNotFound) {
			// A one-letter scheme is retried without it. On a non-Windows system "c:/x" gets
			// scheme "c", fails here, and is retried as "/x".
			if (index == 1) {
				String sanity = location.substring(index+1);
				log.debug("Illegal file system scheme: '" + location + "' sanitized to '" + sanity + "'");
				return get(sanity); 		/* try again without the one-letter scheme */
			} else {
				throw fsNotFound;
			}
		} catch (Exception ex) {
			if (log.isTraceEnabled()) {ex.printStackTrace();}
			// Every other failure, including URI syntax errors, becomes a RuntimeException that
			// carries the location.
			throw new RuntimeException("Illegal file designation: " + location + ", Exception: " + ex);
		}
	}    

	/**
	 * Handle a location without a recognized scheme: map it to the outer scheme if configured,
	 * otherwise return a local path.
	 * @param location
	 * @return
	 */
	private static Path replaceScheme(String location) {
		
		/* Now if the scheme is really supposed to be a different scheme, replace it */
		if (config.isReplaceSchema() && location.startsWith(config.getInnerSchema()) && fileSystemsInitialized == true) {
			location = location.replace("\\", "/");	/* normalize */
			if (location.startsWith("/")) {
				location = location.substring(1);
			}
			location = config.getOuterSchema() + ":///" + location;
			return get(location);
		}

	  try {
		return Paths.get(location);
	  } catch (Exception ex) {
		  log.warn("Bad file, cannot create path: " + location);
		  // An invalid path string gives a fixed placeholder path instead of throwing.
		  return Paths.get("/badfile");
	  }
	}

	/**
	 * A blank path part comes back unchanged. For dbasefs: and sharefs: schemes the whole part is
	 * URL-encoded unless it already looks encoded, slashes included, so "Shared/a b" becomes
	 * "Shared%2Fa%20b". For other schemes only spaces become %20. On Windows, backslashes become
	 * slashes and a leading "//" is cut to "/".
	 */
	private static String uriEncoder(String pathPart, String scheme, boolean isWindows) throws UnsupportedEncodingException {
		if (StringUtils.isNotBlank(pathPart)) {
			boolean isNIO = nioUtil.isNIO(scheme);
			if (isWindows) {
				pathPart = pathPart.replace("\\", "/");
				if (pathPart.startsWith("//")) {pathPart = pathPart.substring(1);}
			}
			if (isNIO) {
			if (!nioUtil.isEncoded(pathPart)) {
				pathPart = nioUtil.encode(pathPart);
			} } else {
				pathPart = pathPart.replaceAll(" ", "%20");
			}
		}
		return pathPart;
	}
	
  public static Path get(String parent, String child) {
		initializeFileSystems();
    Path returnPath = null;
    if (parent != null ) {
      String sep = (!parent.endsWith("/") && !parent.endsWith("\\")) ? "/" : "";  // helps with sharefs:/
      returnPath = nioPath.get(parent + sep + child);
    } else {
      returnPath = nioPath.get(child);
    }
	if (log.isTraceEnabled()) {
		String caller = nioUtil.formatCallerId(null);
		log.trace("NIOget(" + parent + ", " + child + ") "  + caller + " -> " + returnPath.toUri().toString());
	}
    
    return returnPath;
  }

	/**
	 * Answers True/False depending on whether the Lucene directory store is hosted by the shared nio2 file system provider
	 * or the default local one.
	 * @return
	 */
	public static boolean isLuceneNIO() {
		// Reading the flag before initialization would give the static default of false.
		initializeFileSystems();  /* invoked each time to ensure configuration is loaded */
		return config.isLuceneNIOstore();
	}

}
