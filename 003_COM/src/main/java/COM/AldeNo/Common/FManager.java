package COM.AldeNo.Common;

import COM.AldeNo.Interfaces.IDBConn;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Util.Utils;
import COM.AldeNo.Util.ftUtil;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

//A helper class for ftAppLogic
class FManager
{
	private final Log log_generic = LogFactory.getLog("oracle.wcsites.cs");
	
	private final ftAppLogic app;
	
	//setup FManager with the original property files and init bOK
	FManager(ftAppLogic app, String filename)
	{
		this.app = app;
		bOK = newConnectionInfo(filename);
	}
	
	/*
	 * data members
	 */
	private final Map connectInfo = new Hashtable(); // keyed by property file name, value is a PropertyConnection
	private FTProperties props = null;
	private FTConnection ftconn = null;
	private String curPropertyName = "";
	private String origPropertyName = null;
	private String origDBConnKey = null;
	private boolean bOK = false;

	//Does the app have the base properties set up?
	boolean OK() {return bOK;}

	//How many property connections are cached?
	final int numConnections() {return connectInfo.size();}

	//Is the current dataconnection key the original one?
	boolean bootConfig() {return originalConnection().equals(currentConnection());}
	
	// flush property from system cache
	final boolean flushProperty(String sFile)
	{
		if(sFile==null)
			sFile = origPropertyName;
		return FTProperties.flushProperty(sFile);
	}
	
	final String originalConnection() {return origDBConnKey;}
	final String currentConnection() {return (props!=null)? props.dsn : null;}
	String currentConnectionPropFiles()
	{
		try {
			return ftUtil.fileFromSpec(curPropertyName);
		} catch (Exception e) {
			return null;
		}
	}
	
	//Rollback property and datacon to original, optionally closing the current one
	boolean restoreOriginalConnection(boolean closecurrent)
	{
		FTConnection saveconn = ftconn;
		if (!newConnectionInfo(origPropertyName)) {
			log_generic.error("Unable to restore original property file " + origPropertyName);
			return false;
		}
		if (closecurrent && ftconn != saveconn)
			saveconn.close();
		return true;
	}

	//A call to force a reinit of properties
	boolean reinit(String filename) {return initialize(filename);}

	private boolean initialize(String filename)
	{
		boolean results=false;
		String configFolder = getUtilsInstance().getConfigDirectory(true, app);
		
		//read .properties file
		FTProperties new_props = FTProperties.getAProperty(configFolder, filename);

		//if read property file was successful
		if (new_props != null) {

			//push data into data members
			props = new_props;
			ftconn = new FTConnection(app, props);
			PropertyConnection pc = new PropertyConnection(props, ftconn);
			connectInfo.put(filename, pc);
			results = true;
		}
		else
			results = false;

		return results;
	}

	/*
	 * This is the main call to change properties. It will:
	 * 
	 * 1) Check if the current connection is the same as the new one
	 * 2) Check the connectInfo table if a connection has been created for the new key
	 * 3) Otherwise create a new Properties object from file
	 * 4) If Properties reads from file, then set as current properties
	 * 5) Save the Properties item so that a cache can be implemented
	 */
	boolean newConnectionInfo(String filename)
	{
		if (!ftUtil.goodString(filename))
			return false;

		// already this connection??
		String name = ftUtil.fileFromSpec(filename);
		if (name.equals(currentConnectionPropFiles()))
			return true;

		// already in connectinfo, setup members this way
		PropertyConnection pc;
		boolean results = false;
		if ((pc = (PropertyConnection)connectInfo.get(filename))!= null) {
			props = pc.props;
			ftconn = pc.ftconn;
			results = true;
		}
		else {
			results = initialize(filename);
		}

		// push data into data members
		if (results) {
			curPropertyName = filename;

			if(origPropertyName == null) {
				origPropertyName = filename;
				origDBConnKey = props.dsn;
			}
			// Disable security if not using the master aldeno.ini
			else if (filename.indexOf("aldeno.ini")<0) {
				props.security = false;
			}
		}
		return results;
	}

	final Collection selfModify() {return props.m_cSelfModify;}
	boolean nocache() {return props.m_bNoCache;}
	String cgipath() {
		String s = props.getprop("ft.cgipath", true);
		if (!s.endsWith("/"))
			return s+"/";
		return s;
	}
	boolean suppressPasswords() {return props.m_bSuppressPassword;}
	Collection passwordNames() {return props.m_cPasswordNames;}
	boolean ignoreTblNameCase() {return props.ignoreTblNameCase;}
	boolean systemSecure() {return props.security;}
	final boolean securePagelets() {return props.checkpageletsecurity;}
	boolean systemSession() {return props.session;}
	boolean freezeCache() {return props.m_bFreezeCache;}
	final boolean requireSessionCookies() { return props.m_bRequireSessionCookies; }

	// Get the appropriate session timeout value, based on the usage of the divineBatchCookie
	// If the current session uses the special batch client cookie, this session has a much longer
	// timeout period, which the cs.batchtimeout configuration value can override
	int getSessionTimeout() 
	{
		int nTimeout = 60;
		KeyValueStore kvStore = KeyValueStoreProvider.getStore();
		try {
			if ("true".equals(app.iRequestObject.cookieValue("divineBatchClientCookie"))) {
				nTimeout = 3600000;
				try {
					nTimeout = kvStore.getValue("cs.batchtimeout", String.valueOf(nTimeout)).toInteger();
				}
				catch (NumberFormatException e) {
				}
			}
			else
				nTimeout = props.m_iSessionTimeout;
		}
		catch (Exception e) {
		}
        return nTimeout;
	}
	int getPageCacheTimeout() {return props.m_iPgCacheTimeout;}
	String getContentKey() {return props.getprop("cc.contentkey",false);}
	boolean forceLower() {return props.forcelower;}
	final boolean checkFiles() {return props.m_bCheckFiles;}
	boolean alwaysUseDisk() {return props.m_bAlwaysUseDisk;}
	boolean cacheDefaultAbs() {return props.m_bCacheDefaultAbs;}
	int cacheDefaultSize() {return props.m_iCacheDefaultSize;}
	int cacheDefaultTimeout() {return props.m_iCacheDefaultTimeout;}
	boolean cacheNoSync() {return props.m_bCacheNoSync;}
	int maxVarCharSize() {return props.maxvarcharsize;}
	final boolean barEqualsSlash() {return props.m_bBarEqualsSlash;}
	Class pastramiEngineClass() {return props.m_CPastramiEngine;}
	final boolean isLargeDataInDatabase() {return props.m_bLargeDataInDatabase;}

	final String getProperty(String sName) {return props.getProperty(sName);}
	final int getIntProperty(String s) {return props.getIntProperty(s);}

	final void closeConnections()
	{
		if (bOK) {
			Iterator iterator = connectInfo.values().iterator();
			PropertyConnection pc;
			while (iterator.hasNext()) {
				pc = (PropertyConnection)iterator.next();
				pc.closeDataCon();
			}
			connectInfo.clear();
		}
	}

	final IDBConn getDataConn() { return ftconn.get(); }

	public boolean cacheDefaultMemoryEfficient() {
		return props.m_bCacheDefaultMemoryEfficient;
	}

    private Utils getUtilsInstance() {
        return new Utils();
    }

}
