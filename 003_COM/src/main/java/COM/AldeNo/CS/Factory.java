/*
 * Builds ICS instances by turning a servlet request, a JSP page context, or a request made up from
 * the installation directory into an IPS through FRequestObj.newInstance, then returning that
 * IPS's ICS. The no-request paths share one lazily built, cached CSInstallInfo whose directory
 * comes from the sites.home system property, or from FTServlet.getPath() when that property is
 * unset. getAccessEngine follows the same no-request path but copies three session variables from
 * an existing ICS onto the new request object before wrapping it in an AccessEngineWrapper.
 */
package COM.AldeNo.CS;

import COM.AldeNo.Access.AccessEngineWrapper;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IPS;
import COM.AldeNo.Interfaces.IRequest;
import COM.AldeNo.Servlet.FRequestObj;
import COM.AldeNo.Servlet.FTServlet;
import COM.AldeNo.Util.ftUtil;

import java.io.File;

import javax.servlet.jsp.PageContext;

/**
 * Every member is static and the constructor is private, so callers outside this class never
 * create an instance.
 */
public final class Factory
{

/**
** Defines the name of the system property where CS installation
** directory is recorded. If it is not set, the servlet path is used.
**/
private static final String _installDir="sites.home";


// this is a class of static methods only
private Factory()
{
}

/**
 * Creates an ICS for the given request.
 * @param oIRequest
 * @return instance of ICS
 * @throws java.lang.Exception
 */
public static final ICS newCS(IRequest oIRequest)throws Exception
{
	// The property path passed on is null; the two-argument overload supplies one explicitly.
	IPS oIPS=FRequestObj.newInstance(oIRequest,null);
	return oIPS.GetICSObject();
}

/**
 * Creates an ICS for the given request, using the configuration
 * found at the given property path.
 * @param oIRequest
 * @param sPropertyPath
 * @return instance of ICS
 * @throws java.lang.Exception
 */
public static final ICS newCS(IRequest oIRequest, String sPropertyPath)throws Exception
{
	IPS oIPS=FRequestObj.newInstance(oIRequest,sPropertyPath);
	return oIPS.GetICSObject();
}

/**
 * Creates an ICS for the given request, using the configuration
 * found at the given property path.
 * @param oIRequest A IRequest instance
 * @param sPropertyPath
 * @param register flag passed on to FRequestObj.newInstance
 * @return instance of ICS
 * @throws java.lang.Exception
 */
public static final ICS newCS(IRequest oIRequest,String sPropertyPath, boolean register)throws Exception
{
	// register is passed through unchanged; the no-argument newCS and getAccessEngine both pass
	// false.
	IPS oIPS=FRequestObj.newInstance(oIRequest,sPropertyPath,register);
	return oIPS.GetICSObject();
}

/**
 * Creates an ICS for the given JSP page context.
 * @param oPageContext
 * @return instance of ICS
 * @throws java.lang.Exception
 */
public static final ICS newCS(PageContext oPageContext)throws Exception
{
	IPS oIPS=FRequestObj.newInstance(oPageContext,null);
	return oIPS.GetICSObject();
}
/**
 * Get an instance of ICS without a real IRequest, for use outside a
 * servlet container. The CS installation directory is taken from the
 * system property sites.home, or from the servlet path if it is not set.
 * @return instance of ICS
 * @throws java.lang.Exception
 */
public static final ICS newCS()throws Exception
{
	CSInstallInfo installInfo = CSInstallInfo.getInstance();
 	if(null== installInfo){
 		throw new IllegalStateException("Unable to discover Content Server installation information. " + 
 				"Make sure System property sites.home is set CS installation directory");
 	}
	// Host and port come from the cached install info, which getInstance always builds with port
	// 0.
	IRequest req = new FakeIRequest(installInfo.getHost(), installInfo.getPort());
	// The ini path is the installation directory plus a trailing separator, e.g. /opt/sites/ when
	// sites.home is /opt/sites, File.separator is / and osSafeSpec leaves the path unchanged.
	IPS oIPS=FRequestObj.newInstance(req,installInfo.getIniFilePath(),false);
	return oIPS.GetICSObject();
}

/**
 * Call this method to obtain an instance of AccessEngineWrapper.
 * The session variables username, currentUser and currentACL are
 * copied from the given ICS.
 * @param ics input parameter, An instance of initialized and 
 * logged-in ICS
 * @return instance of AccessEngineWrapper
 * @throws java.lang.Exception
 */
public static AccessEngineWrapper getAccessEngine(ICS ics)throws Exception{
	CSInstallInfo installInfo = CSInstallInfo.getInstance();
 	if(null== installInfo){
 		throw new IllegalStateException("Unable to discover Content Server installation information. " + 
 				"Make sure System property sites.home is set CS installation directory");
 	}
	IRequest req = new FakeIRequest(installInfo.getHost(), installInfo.getPort());	
	FRequestObj oIPS=FRequestObj.newInstance(req, installInfo.getIniFilePath(), false);
	// ics must be non-null; its username, currentUser and currentACL session values are set on the
	// new request object before the wrapper is constructed, so they are already present when
	// AccessEngineWrapper receives it.
	oIPS.setSessionAttribute("username", ics.GetSSVar("username"));
	oIPS.setSessionAttribute("currentUser", ics.GetSSVar("currentUser"));
	oIPS.setSessionAttribute("currentACL", ics.GetSSVar("currentACL"));
	AccessEngineWrapper ret = new AccessEngineWrapper(oIPS);
	return ret;	
}


private static class CSInstallInfo{
	private static CSInstallInfo _self = null;
	
	/**
	 * Synchronized so concurrent first calls build only one instance; afterwards the same object
	 * is returned and later changes to sites.home are ignored. If no directory is found it throws
	 * and leaves _self null, so a later call tries again.
	 */
	static synchronized CSInstallInfo getInstance(){
		if(null == _self){
			String installDir;
			if(null == (installDir = System.getProperty(_installDir))){
				installDir = FTServlet.getPath();
			}
			if(null == installDir){
				throw new IllegalStateException("Content Server Installation directory not found: set the system property " + _installDir);
			}
			installDir = ftUtil.osSafeSpec(installDir);
			String iniFilePath = installDir + File.separator;
			
			// Host and port are fixed literals; only the path comes from the environment.
			_self = new CSInstallInfo(iniFilePath, "", 0);
			
		}
		return _self;
	}
	
	/**
	 * Assigned only in the constructor and never changed afterwards.
	 */
	private String iniFilePath;
	private String host;
	private int port;
	
	public String getIniFilePath() {
		return iniFilePath;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public CSInstallInfo(String iniFilePath, String host, int port) {
		this.iniFilePath = iniFilePath;
		this.host = host;
		this.port = port;
	}
}

}
