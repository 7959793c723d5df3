/*
 * Bridges page requests to the batch publishing client. Publish builds an FTValList for a publish
 * session, which can include on-demand asset ids and an encrypted CSRF header value. It records
 * the session as running through SessionTableDispatcher, sends that list through the IClient from
 * GetClient, and calls Status to learn whether the client knows the session (failed when not).
 * Status, Retrieve and Flush each look up a session by ID, then write a trimmed status string (the
 * publishing session's own status once it is running, done or failed) or the session output into
 * the ICS variable named by OUTPUT, or flush the session. Every entry point builds its own
 * dispatcher only to read arguments and report exceptions through processException, and always
 * returns null.
 */
package com.zalralix.xcelerate.commands;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.security.util.CSRFUtility;
import com.ralbevex.wem.sso.SSO;
import com.ralbevex.wem.sso.SSOException;
import com.ralbevex.wem.sso.SSOSession;
import com.zalralix.Batch.Client;
import com.zalralix.Batch.IClient;
import com.zalralix.xcelerate.interfaces.ISession;
import com.zalralix.xcelerate.publish.PubSessionManager;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This dispatcher handles all requests relating to the publish client.
 * 
 */
public class PublishClientDispatcher extends BaseDispatcher
{
	/**
	 * These are the argument names read from the incoming list; PUBSESSIONID and TARGETID are also
	 * reused as keys in the request sent to the client, and STATUS and ID are written back into
	 * the caller's list.
	 */
	protected static final String PAGENAME = "PAGENAME";
	protected static final String PUBSESSIONID = "PUBSESSIONID";
	protected static final String TARGETID = "TARGETID";
	protected static final String STATUS = "STATUS";
	protected static final String ID = "ID";
	protected static final String OUTPUT = "OUTPUT";
	protected static final String SLASH = "/";
	protected static final String ONDEMANDQUEUE = "ONDEMANDQUEUE";
	protected static final String ISRESTART = "ISRESTART";
	protected static final String ISRESUME = "ISRESUME";
	protected static final String PKGNAME = "PKGNAME";
	protected static final String ISIMPORT = "ISIMPORT";
	protected static final String RUNMODE = "RUNMODE";
	protected static final String SITES = "SITES";
	/**
	 * No arguments constructor
	 */
	public PublishClientDispatcher()
	{}

	/**
	 * Constructor
	 * 
	 * @param ics
	 * @param argList
	 */
	public PublishClientDispatcher(ICS ics, FTValList argList)
	{
		super(ics, argList);
	}

	/**
	 * Call the publish client to publish a list of asset.
	 * 
	 * @param ics The ICS interface
	 * @param argList The argument list
	 * 
	 * @return null
	 */
	public static String Publish(ICS ics, FTValList argList)
	{		
		// The dispatcher wraps argList so that required and optional lookups and exception
		// reporting all work on the same arguments.
		PublishClientDispatcher dispatcher = new PublishClientDispatcher(ics, argList);

		try
		{
			String pagename = dispatcher.getRequiredString(PAGENAME);
			String pubsessionId = dispatcher.getRequiredString(PUBSESSIONID);
			String targetId = dispatcher.getRequiredString(TARGETID);
			String publishOnDemandQueue = dispatcher.getOptionalString(ONDEMANDQUEUE);
			String isRestart = dispatcher.getOptionalString(ISRESTART);
			String isResume = dispatcher.getOptionalString(ISRESUME);
			String pkgName = dispatcher.getOptionalString(PKGNAME);
			String isImport = dispatcher.getOptionalString(ISIMPORT);
			
			FTValList request = new FTValList();
            request.setValString(PUBSESSIONID, pubsessionId);
            request.setValString(TARGETID, targetId);
            
            //specific for OnDemand assets
            if (Boolean.parseBoolean(publishOnDemandQueue))
            {
            	request.setValString("publishOnDemandQueue", publishOnDemandQueue);
            	// Asset ids are first taken from the OnDemandAssetIds object, each followed by a
            	// semicolon, so ids 12 and 34 become "12;34;" and PublishableAssetsTotal is set to
            	// 2; an empty list yields an empty string.
            	List<AssetId> assets = (List<AssetId>)ics.GetObj("OnDemandAssetIds");
            	String OnDemandAssetIds = null;
            	if (assets != null)
            	{
            		request.setValString("PublishableAssetsTotal", String.valueOf(assets.size()));
	            	StringBuffer buf = new StringBuffer();
	            	for( AssetId asset : assets)
	            	{
	            		buf.append(asset.getId()).append(";");
	                }
	            	OnDemandAssetIds = buf.toString();
            	}
            	
            	// With no OnDemandAssetIds object, the total comes from the PublishableAssetsTotal
            	// variable and the string is rebuilt from this target's ODQueue map: each key is
            	// split on ':' and its second part is appended, then the ids of the assets listed
            	// under it, so key "X:5" holding asset 7 adds "5;7;".
            	if (OnDemandAssetIds == null)
            	{
           		 
	           		 request.setValString("PublishableAssetsTotal", ics.GetVar("PublishableAssetsTotal"));
	           		 OnDemandAssetIds = new String();
	           		 Map<String, List<AssetId>> oDMap = (Map<String, List<AssetId>>) ics.GetObj("ODQueue:" + targetId);
	           		 for (String key : oDMap.keySet()) {
	           		    String[] typeAndId = key.split(":");
	           		    OnDemandAssetIds += typeAndId[1]+";";
	           		    for (AssetId assetid : oDMap.get(key)) {
	               		    OnDemandAssetIds +=assetid.getId()+";";
	               		}
	           		 }
            	}
           		// Both branches reach this put, so whenever the on-demand flag parses as true the
           		// client receives an id string.
           		request.put("OnDemandAssetIds", OnDemandAssetIds);
            }
            // Restart, resume, package and import values are forwarded only when non-empty, under
            // request keys whose case differs from the argument names.
            if (Utilities.goodString(isRestart)){
            	request.setValString("IsRestart", isRestart);
            }
            if (Utilities.goodString(isResume)){
            	request.setValString("IsResume", isResume);
            }
            if(Utilities.goodString(pkgName)){
            	request.setValString("pkgName", pkgName);
            }
            if(Utilities.goodString(isImport)){
            	request.setValString("isImport", isImport);
            	// RUNMODE and SITES are read only in import mode, and they are copied into the
            	// request whether or not they were supplied.
            	String runMode = dispatcher.getOptionalString(RUNMODE);
            	String sites = dispatcher.getOptionalString(SITES);
            	request.setValString("runmode", runMode);
            	request.setValString("sites", sites);
            }
            IClient client = GetClient(ics);
            
            String ticket = null;
            SSOSession session = null;
    		// When secure headers are enabled, a ticket is requested for the configured batch user
    		// and sent encrypted as X-CSRF-Token; an SSOException is printed and passed to
    		// processException.
    		if (Boolean.parseBoolean(XcelProperties.getProperty(ics, "cs.enableSecureHeader")))
    		{
    			String batchuser = XcelProperties.getProperty(ics, "xcelerate.batchuser");
    			String batchpass = XcelProperties.getProperty(ics, "xcelerate.batchpass");
    			try
    			{
    				session = SSO.getSSOSession();
    				ticket = session.getMultiTicket(batchuser, batchpass);
    			} 
    			catch (SSOException e1) 
    			{
    				e1.printStackTrace();
    				dispatcher.processException(e1, "Publish");
    			}
    			request.setValString("X-CSRF-Token", CSRFUtility.encrypt(ticket));
    		}
    			
			// ID and STATUS are set on the caller's own argList, which is then passed to
			// SessionTableDispatcher to change the session's status: R before the page runs, so
			// that the D or F the page ends it with comes after
			argList.setValString(ID, pubsessionId);
			argList.setValString(STATUS, "R");
			SessionTableDispatcher.changeSessionStatus(ics, argList);
			client.dispatch(pagename, pubsessionId, request, null);

			// Status runs in-process with a fresh list whose OUTPUT argument is the literal name
			// "OUTPUT", so its result is read back below from the ICS variable OUTPUT.
			FTValList getStatusList=new FTValList();
			getStatusList.setValString(ID, pubsessionId);
			getStatusList.setValString(OUTPUT, OUTPUT);
			Status(ics, getStatusList);

			// "F" marks a session the client reported as unknown.
			if ("Not found".equals( ics.GetVar(OUTPUT) ) )
			{
				argList.setValString(STATUS, "F");
				SessionTableDispatcher.changeSessionStatus(ics, argList);
			}
			
			else{
				//Once the session is requested, clear the on-demand queue of the target
				HashMap<String, List<AssetId>> oDMap = (HashMap<String, List<AssetId>>) ics.GetObj("ODQueue:" + targetId);
				if (oDMap != null)
					oDMap.clear();
				
			}
			
			// Invalidate session
			
			try {
			// session is non-null only when secure headers are enabled and an SSO session was
			// obtained, so the ticket is invalidated only in that case.
			if (session!=null)
				session.invalidate(ticket, null);
			} catch (Exception e) {
			// Failure to log out must not prevent publish to return
			}

		}
		catch (Exception e)
		{
			dispatcher.processException(e, "Publish");
		}

		return null;
	}

	/**
	 * Looks up the status of a publish session and stores it in the variable named by OUTPUT.
	 * 
	 * @param ics The ICS interface
	 * @param argList The argument list
	 * 
	 * @return null
	 */
	public static String Status(ICS ics, FTValList argList)
	{

		PublishClientDispatcher dispatcher = new PublishClientDispatcher(ics, argList);

		try
		{
			String id = dispatcher.getRequiredString(ID);
			String outputVar = dispatcher.getRequiredString(OUTPUT);
			IClient client = GetClient(ics);
			String output;
			// getStatus returning false yields "Not found"; otherwise the status code text is used
			// with one trailing period removed, so "Done." becomes "Done".
			if (client.getStatus(id, null, false))
			{
				output = client.getStatusCode().getStrResult();
				if (output != null && output.endsWith("."))
					output = output.substring(0, output.length() - 1);
				// a page that answered may have failed its session: the publishing session's own
				// status (done, running or failed), when it has one, tells how it stands
				int status = new PubSessionManager(ics).getSessionStatus(id);
				if (status >= ISession.STATUS_DONE && status <= ISession.STATUS_FAILED)
					output = new String[] { "Done", "Running", "Failed" }[status];
			}
			else
			{
				output = "Not found";

			}

			ics.SetVar(outputVar, output);

		}
		
		catch (Exception e)
		{
			dispatcher.processException(e, "Status");
		}

		return null;
	}

	/**
	 * <p>
	 * Retrieves published output and place the result to the CS variable named by OUTPUT.
	 * </p>
	 * 
	 * @param ics The ICS interface
	 * @param argList The argument list
	 * 
	 * @return null
	 */
	public static String Retrieve(ICS ics, FTValList argList)
	{
		PublishClientDispatcher dispatcher = new PublishClientDispatcher(ics, argList);

		try
		{
		    // Check input parameters
			String id = dispatcher.getRequiredString(ID);
			String outputVar = dispatcher.getRequiredString(OUTPUT);

			// Retrieve session output
			StringBuffer output = new StringBuffer();
			IClient client = GetClient(ics);

			// On success the buffer passed to getStatus is what gets stored; otherwise the
			// variable receives a message that names the id.
			if (client.getStatus(id, output, false))
				ics.SetVar(outputVar, output.toString());
			else
				ics.SetVar(outputVar, "can not retrieve output for publish session " + id);
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "Retrieve");
		}

		return null;
	}

	/**
	 * <p>
	 * Flush a publish session
	 * </p>
	 * 
	 * @param ics The ICS interface
	 * @param argList The argument list
	 * 
	 * @return null
	 */
	public static String Flush(ICS ics, FTValList argList)
	{		
		PublishClientDispatcher dispatcher = new PublishClientDispatcher(ics, argList);

		try
		{
			String id = dispatcher.getRequiredString(ID);
			IClient client = GetClient(ics);
			// Nothing is written back, and the boolean result of getStatus is ignored.
			client.getStatus(id, null, true); // flush the session
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "Flush");
		}

		return null;
	}

	/**
	 * <p>
	 * Factory method to return an IClient instance
	 * </p>
	 * 
	 * @param ics The ICS interface
	 * @return a local client, or a remote one when xcelerate.batchhost is set
	 */
	public static IClient GetClient(ICS ics)
	{
		// An empty or missing xcelerate.batchhost selects the client bound to this ICS,
		// initialised without host or credentials; otherwise a client is initialised with the
		// batch host, user, password as a char array, zone and protocol.
		String batchhost = XcelProperties.getProperty(ics, "xcelerate.batchhost");
        IClient client;
		if (batchhost == null || batchhost.length() == 0 )
		{
			client = Client.getClient(ics);
			// initializing the client class
			client.initClient(null, null, (char[])null, 1); 
		}
		else
		{
			String batchuser = XcelProperties.getProperty(ics, "xcelerate.batchuser");
			String batchpass = XcelProperties.getProperty(ics, "xcelerate.batchpass");
			String batchProtocol = XcelProperties.getProperty(ics, "xcelerate.batchprotocol");
			
			// The zone is ft.cgipath with one leading and one trailing slash stripped, so "/cs/"
			// becomes "cs".
			String zone = XcelProperties.getProperty(ics, "ft.cgipath");
			if (zone.startsWith(SLASH))
				zone = zone.substring(1);
			if (zone.endsWith(SLASH))
			{
				zone = zone.substring(0, zone.length() - 1);
			}
				
			client = Client.getClient(null);
			// initializing the client class
			client.initClient(batchhost, batchuser, batchpass != null? batchpass.toCharArray():null,1, false, zone, batchProtocol);
		}
		return client;
	}
}
