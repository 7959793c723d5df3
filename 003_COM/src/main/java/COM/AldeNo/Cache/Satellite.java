/*
 * Represents one remote cache server and talks to it over HTTP. It is built either from a base
 * URL, with fixed servlet names appended to the URL path, or from a database row that holds each
 * servlet path and the credentials. The scheme, host and port are joined once into urlBase, and
 * every servlet address is that base plus a stored path. ping sends a GET to the satellite
 * servlet, and updatePageData posts credentials and flattened page data to the flush servlet; both
 * parse the reply as a status code and return its result.
 */
package COM.AldeNo.Cache;

import COM.AldeNo.Common.CS;
import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.ContentServer.PageData;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Util.FormPoster;
import COM.AldeNo.Util.ftStatusCode;
import COM.AldeNo.Util.ftUtil;

import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Satellite
{
	Log log = LogFactory.getLog("oracle.wcsites.cache.page");
    final String id;
    final String protocol;
    final String host;
    final int port;
    final String satelliteservletpath;
    final String flushservletpath;
    final String inventoryservletpath;
    final String pastramiservletpath;
    final String username;
    final String password;

    private final String urlBase;
    private final boolean isPastrami;
    private final boolean isSatellite;

	/**
	 * Servlet names are appended to the URL path with no separator, so a path of "/cs/" gives
	 * "/cs/Satellite". Both capability flags are set true whatever credentials are passed.
	 */
	Satellite( String id, URL url, String username, String password)
    {
    	this.id = id;
        protocol = url.getProtocol();
        host = url.getHost();
        port = url.getPort();
        satelliteservletpath = url.getPath() + "Satellite" ;
        flushservletpath = url.getPath() + "FlushServer";
        inventoryservletpath = url.getPath() + "Inventory";
        pastramiservletpath = url.getPath() + "Pastrami";
        this.username = username;
        this.password = password;

        this.isSatellite = true;
        this.isPastrami = true;

        
        this.urlBase = protocol + "://" + host + ":" + port;
    }

	/**
	 * Any column may come back null, and the flags below record which services this row supports.
	 * The password column goes through ftUtil.safeString before it is stored.
	 */
	Satellite( IDBResult rs )
    {
		this.id  = rs.GetColumnValueString("id");
        protocol = rs.GetColumnValueString("protocol");
        host = rs.GetColumnValueString("host");
        port = rs.GetColumnValueInt("port");
        satelliteservletpath = rs.GetColumnValueString("satelliteservletpath");
        flushservletpath = rs.GetColumnValueString("flushservletpath");
        inventoryservletpath = rs.GetColumnValueString("inventoryservletpath");
        pastramiservletpath = rs.GetColumnValueString("pastramiservletpath");
        username = rs.GetColumnValueString("username");
        String cryptopw = rs.GetColumnValueString("password");
        password = ftUtil.safeString(cryptopw);

		// Satellite use needs the satellite path, the username and the stored password all
		// non-null; a row missing any of them is still built but flagged false.
		if ( satelliteservletpath != null 
				&& username != null 
					&& password != null)
			this.isSatellite = true;
		else
			this.isSatellite = false;

		// Pastrami use depends only on its own path being present.
		if ( pastramiservletpath != null)
			this.isPastrami = true;
		else
			this.isPastrami = false;
        
        this.urlBase = protocol + "://" + host + ":" + port;
        
    }
    
    public String getUrlBase() { return this.urlBase;	}
    public String getId() 	{	return this.id;	}
    
    /**
     * Reaches the set through the native ContentServer behind ics. If either cast fails, the error
     * is logged and null is returned, so callers must handle null.
     */
    public static Set getAll( ICS ics)  {
    	try {
			return ((ContentServer) ((CS) ics).GetNative()).getSysSat().get();
		} catch (ClassCastException exception) {
			LogFactory.getLog("oracle.wcsites.cache.page").error("Exception in CacheManager constructor", exception);
		}
    	return null;
    }

    /**
     * Sends a GET with a connection-close header and a 60-second timeout. It returns true only
     * when the request goes through and the response parses to a successful status; a failed
     * request leaves false.
     */
    public boolean ping ( ) {
    	boolean bResult = false;

    	FormPoster fp = new FormPoster();
        try
        {
            // An exception from setAction is caught and dropped, and the request is still
            // configured and sent.
            fp.setAction( "GET" );
        }
        catch (Exception e)
        {

        }
        
        fp.setHeaderInformation( CacheHelper.vlHTTP_CONNECTION_close );
        fp.setTimeout( 60000 );
        fp.setURL( satelliteServerUrl() );

        boolean fpSuccess = fp.post();
        if (fpSuccess) {
            // If fp.post() was successful, check the result...
            ftStatusCode code = new ftStatusCode();
            code.setFromData(fp.cleanResponse());
            log.debug("Satellite Ping result: "+ code.getString());
            bResult = code.getResult();
        } else {
            log.debug("Satellite Ping failure: Unable to post request to " + satelliteServerUrl());
        }        
    	return bResult;
    }
    
    /**
     * The command and total names match the literal field names sent in updatePageData, and the
     * prefix starts each per-row key.
     */
    public static final String UPDATE_PAGEDATA_COMMAND = "update-page-data";
    public static final String UPDATE_PAGEDATA_TOTAL = "update-page-data-total";
    public static final String UPDATE_PAGEDATA_PREFIX = "update-page-data:";
    public static final String FLUSHALL_COMMAND = "flushall-command" ;
    public boolean updatePageData( PageData[] pagedata) {

		// Nothing to send counts as success, and no request is made.
		if ( pagedata == null || pagedata.length == 0 )
			return true;

        FormPoster fp = new FormPoster();
    	boolean bResult = false;

    	try
        {
            fp.setAction( "POST" );
        }
        catch (Exception e)
        {

        }
        fp.setHeaderInformation( CacheHelper.vlHTTP_CONNECTION_close );
        fp.setTimeout( 60000 );
        fp.setURL( flushServerUrl() );
        fp.addTextValue( "username", username );
        fp.addTextValue( "password", password );
        fp.addTextValue( "update-page-data", "true" );
        // The total tells the receiver how many row indexes to expect under the prefix.
        fp.addTextValue( "update-page-data-total", Integer.toString(pagedata.length) );

        // each entry of every page data map is sent under a key prefixed with its row index
        for (int i = 0; i < pagedata.length; i++) {        	
        	Map m = pagedata[i].toMap();
            for ( Iterator it = m.keySet().iterator(); it.hasNext() ; ) {
            	String oldKey = (String) it.next();

            	// No separator sits between the index and the key, so key "pagename" in row 2
            	// becomes "update-page-data:2pagename".
            	String newKey = UPDATE_PAGEDATA_PREFIX + Integer.toString(i) + oldKey;

            	Object val = m.get(oldKey);
                // Null values are skipped, so a row can send fewer fields than its map holds.
                if ( val != null ) {
                    fp.addTextValue( newKey, val.toString() );
                }
            }
        }

        boolean fpSuccess = fp.post();
        if (fpSuccess) {
            // If fp.post() was successful, check the result...
            ftStatusCode code = new ftStatusCode();
            code.setFromData(fp.cleanResponse());
            log.debug("Satellite Update PageData result: "+ code.getString());
            bResult = code.getResult();
        } else {
            log.debug("Satellite Update PageData failure: Unable to post request to " + flushServerUrl());
        }

    	return bResult;
    }
    /**
     * Each accessor joins urlBase and its path again on every call.
     */
    public String flushServerUrl() { return urlBase + flushservletpath; }
    public String satelliteServerUrl() { return urlBase + satelliteservletpath; }
    public String inventoryServerUrl() { return urlBase + inventoryservletpath; }
    public String pastramiServerUrl() { return urlBase + pastramiservletpath; }
    public String username() { return username;	}
    public String password() { return password;	}
    
    public boolean isSatellite() { return isSatellite; }
    public boolean isPastrami() { return isPastrami; }
}
