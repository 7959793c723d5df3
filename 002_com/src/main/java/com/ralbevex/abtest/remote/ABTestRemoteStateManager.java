/*
 * Reads and changes the state of an A/B Test held on a remote system over REST, using the
 * connection settings of a publish target. Both public methods follow the same path: resolve the
 * site name, copy the target's settings into a PubTargetInfo through a transporter bound to a
 * publish session, build the resource URL under the target's REST base, get an SSO ticket for that
 * URL and pass it as the ticket query parameter, then send the call and return the response body
 * as a string. Each call owns its own client and ticket and releases the response, the ticket and
 * the client in finally blocks, so calls share no state.
 */
package com.ralbevex.abtest.remote;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.cs.core.realtime.TransporterReply;
import com.ralbevex.realtime.AbstractTransporter;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.security.util.CSRFUtility;
import com.ralbevex.wem.sso.SSO;
import com.ralbevex.wem.sso.SSOException;
import com.ralbevex.wem.sso.SSOSession;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IPubSession;
import com.zalralix.xcelerate.publish.PubSessionManager;
import com.zalralix.xcelerate.site.Publication;

import java.util.List;
import java.util.Map;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.glassfish.jersey.client.ClientConfig;

/**
 * Reads and changes the state of an A/B Test on a remote system through its
 * REST API.
 */
public class ABTestRemoteStateManager {
	private static Log log = LogFactory.getLog(ABTestRemoteStateManager.class);
	
	/**
	 * Name of the request header that carries the value CSRFUtility.encrypt derives from the SSO
	 * ticket; only the POST in setTestState sends it.
	 */
	public static final String X_CSRF_TOKEN = "X-CSRF-Token";

	/**
	 * getPubTargetInfo in the outer class creates a new instance for each lookup and sets its
	 * publish session and a null data store before reading settings from it.
	 */
	class ABTestDataTransporter extends AbstractTransporter
	{
		public PubTargetInfo getPubTargetInfo()
		{
			// Copies each inherited setting into a new holder so callers work with plain fields
			// instead of the transporter; both passwords come back as char arrays.
			PubTargetInfo info = new PubTargetInfo();
			info.remoteUrl = getRemoteUrl();
			info.username = getUsername();
			info.password = getUserPassword();
			info.host = getHost();
			info.port = getPort();
			info.isUseHttps = isUseHttps();
			info.isUseProxy = isUseProxy();
			info.proxyserver = getProxyserver();
			info.proxyport = getProxyport();
			info.proxyusername = getProxyuser();
			info.proxypassword = getUserProxypassword();
			
			return info;
		}

        @Override
        protected int sendBatch(ICS ics, IList list, StringBuffer sbOutput) {
            return 0;
        }

        @Override
        protected List<TransporterReply> remoteExecute(ICS ics, String serviceName, Map<String, String> params) {
            return null;
        }

        @Override
        public List<String> listTransports() {
            return null;
        }
	}
	
	/**
	 * Obtain the information for an A/B Test using the REST API on the 
	 * share target.
	 * @param ics              used to obtain the current session
	 * @param siteId           the site id for the A/B Test
	 * @param testId           the A/B Test asset id for the remote A/B Test
	 * @param pubTargetId      the publish target xcelerate id for where the 
	 *                         remote system resides (this will host the test
	 *                         result that was done on the remote system) 
	 * @return the JSON response of the remote system
	 * @throws ServiceException
	 */
	public String getABTestInfo(ICS ics, long siteId, long testId, long pubTargetId)
			throws ServiceException {
		String strResponse = null;
		Client client = null;

		// An AssetException from the site or target lookup, or any runtime failure, reaches the
		// generic catch below and is wrapped in a ServiceException; a ServiceException is logged
		// and rethrown unchanged.
		try {
			String siteName = null;
			PubTargetInfo pubTargetInfo = null;
			
			String restUrl = null;

			//Obtain the site name from the site id. This will be used in the REST API to call on the remote system
			//to obtain the information for the remote A/B Test.
			siteName = getNameForSiteId(ics, siteId);

			//Obtain the publication target information for the remote system to access. 
			pubTargetInfo = getPubTargetInfo(ics, pubTargetId);
			
			// REST resource of the A/B Test on the remote site
			StringBuffer restResource = new StringBuffer();
			// For site name Demo and test id 42 this yields resources/v1/sites/Demo/abtests/42,
			// which has no leading slash and no "..", so getRESTResourceUrl accepts it.
			restResource.append("resources/v1/").append("sites/").append(siteName).
				append("/abtests/").append(testId);
			try {
				// The catch only rethrows, so a rejected resource goes straight to the outer
				// ServiceException handler.
				restUrl = this.getRESTResourceUrl(ics, pubTargetInfo, restResource.toString());
			}
			catch (ServiceException ex) {
				throw ex;
			}

			// build client, create WebTarget
			client = ClientBuilder.newClient(new ClientConfig());
			WebTarget res = client.target(restUrl);
			

			//This handles the required SSO setup remotely. 
			//In order to use the REST API remotely, one must have access to an existing account (that is valid for
			//the remote system) to obtain the SSO ticket being used by a REST session. This ticket will be used to
			//validate access to the REST API.
			SSOSession session = null;
			String ticket = null;
			try {
				char[] password;
				String username;
				username = pubTargetInfo.username;
				password = pubTargetInfo.password;
				session = SSO.getSSOSession(pubTargetInfo.remoteUrl);
				// The ticket is requested for the resource URI before the ticket parameter is
				// added, using the account stored on the publish target; a null password array
				// fails in new String and ends as a wrapped ServiceException.
				ticket = session.getTicket(res.getUri().toString(), username, new String(password));
				res = res.queryParam("ticket", ticket);    // add ticket as query parameter
			}
			catch (SSOException ex) {
				log.info("Failed to establish SSO Session to REST endpoint: " + ex);
				throw new ServiceException(ex);
			}

			//Now that we have created our REST client session and have ensured we are authenticated, proceed with 
			//preparing to call the REST API 
			Invocation.Builder invocationBuilder
				= res.request("application/json")
					.header("Pragma", "auth-redirect=false")    //need to avoid default 401 response processing
					.accept(MediaType.APPLICATION_JSON);

			//complete the rest API call and obtain information for the response. This will be a JSON object
			Response response = invocationBuilder.get();

			try {
				// Only 200 counts as success for this read; any other status becomes a
				// ServiceException that carries the URL and status, while the finally below still
				// closes the response.
				if (200 != response.getStatus()) {
					log.trace("Failed to obtain REST Response: "+response.getStatus());
					throw new ServiceException("Error handled processing " + restUrl + " with status returned: " + response.getStatus());
				}

				String jsonResult = response.readEntity(String.class);
				
				if (log.isTraceEnabled()) {
					log.trace("Obtained REST Response: " + jsonResult);
				}
				
				strResponse = jsonResult;
			}
			finally {
				if (null != response) {
					response.close();    //Close out and release allocated resources
				}
				
				//Terminate the session used
				try {
					// Releasing the ticket is best effort: any failure is swallowed so it cannot
					// replace the result or the exception already being thrown.
					if(null!=session) session.invalidate(ticket, res.getUri().toString());
				} catch (Exception e) {
					//not a problem;
				}
			}

		} catch (ServiceException ex) {
			log.info("Failed to obtain target test information: " + ex);
			throw ex;
		} catch (Exception ex) {
			log.info("Failed to obtain target configuration information: " + ex);
			throw new ServiceException(ex);
		}
		finally {
			if (null != client) {
				client.close();
			}
		}

		return strResponse;
	}

	/**
	 * This will change the state of the A/B Test on the remote system.
	 * 
	 * @param ics
	 *            used to obtain the current session
	 * @param siteId
	 *            the site id for the A/B Test
	 * @param testId
	 *            the A/B Test asset id for the remote A/B Test
	 * @param pubTargetId
	 *            the publish target xcelerate id for where the remote system
	 *            resides (this will host the test result that was done on the
	 *            remote system)
	 * 
	 * @param state The targeted state for the A/B Test
	 * @return the JSON response of the remote system
	 * @throws ServiceException
	 */
	public String setTestState(ICS ics, long siteId, long testId,
			long pubTargetId, String state) throws ServiceException {
		String strResponse = null;
		Client client = null;

		// Repeats the lookup, URL and ticket steps of getABTestInfo, then POSTs a JSON body to the
		// same abtests resource instead of reading it.
		try {
			String siteName = null;
			PubTargetInfo pubTargetInfo = null;

			String restUrl = null;

			// Obtain the site name from the site id. This will be used in
			// the REST API to call on the remote system
			// to obtain the information for the remote A/B Test.
			siteName = getNameForSiteId(ics, siteId);

			// Obtain the publication target information for the remote
			// system to access.
			pubTargetInfo = getPubTargetInfo(ics, pubTargetId);

			// REST resource of the A/B Test on the remote site
			StringBuffer restResource = new StringBuffer();
			restResource.append("resources/v1/").append("sites/")
					.append(siteName).append("/abtests/").append(testId);
			try {
				restUrl = this.getRESTResourceUrl(ics, pubTargetInfo,
						restResource.toString());
			} catch (ServiceException ex) {
				throw ex;
			}

			// build client, create WebTarget
			client = ClientBuilder.newClient(new ClientConfig());
			WebTarget res = client.target(restUrl);

			// This handles the required SSO setup remotely.
			// In order to use the REST API remotely, one must have access to an
			// existing account (that is valid for
			// the remote system) to obtain the SSO ticket being used by a REST
			// session. This ticket will be used to
			// validate access to the REST API.
			String ticket = null;
			SSOSession session = null;
			try {
				String username;
				char[] password;
				username = pubTargetInfo.username;
				password = pubTargetInfo.password;
				session = SSO.getSSOSession(pubTargetInfo.remoteUrl);
				ticket = session.getTicket(res.getUri().toString(), username,
						new String(password));
				res = res.queryParam("ticket", ticket); // add ticket as query
														// parameter
			} catch (SSOException ex) {
				log.info("Failed to establish SSO Session to REST endpoint: "
						+ ex);
				throw new ServiceException(ex);
			}
			
			/* Payload of the call:
	          id: the A/B Test to change
	          state: the requested state (quotes and backslashes escaped for JSON)
	     */
			String strPayload = "{\"id\": " + testId + ", " + "\"state\": \""
					+ String.valueOf(state).replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";

			//Now that we have created our REST client session and have ensured we are authenticated, proceed with 
			//preparing to call the REST API 
			Invocation.Builder invocationBuilder
			= res.request("application/json")
				.header("Pragma", "auth-redirect=false")    //need to avoid default 401 response processing
				.accept(MediaType.APPLICATION_JSON);
	
			//Ensure we set the CSRF HTTP header
			if ( Utilities.goodString(ticket) ) {
				// If encryption fails the error is only logged and the header is still sent, with
				// an empty value; with no usable ticket no header is added at all.
				String xcsrfHeaderValue = "";
				try {
					xcsrfHeaderValue = CSRFUtility.encrypt(ticket);
					}
					catch (Exception ex) {
						log.error("Unable to encrypt ticket for csrf header", ex);
					}
				invocationBuilder = invocationBuilder.header(X_CSRF_TOKEN, xcsrfHeaderValue);
			}
	
			//complete the rest API call and obtain information for the response. This
			//will be a JSON object
			Response response = invocationBuilder.post(Entity.json(strPayload) );

			try {
				int status = response.getStatus();
				// Both 200 and 201 are accepted here, as a POST may report the change as created.
				if (200 != status && 201 != status) {
					throw new ServiceException("Error handled processing " + restUrl + " with status returned: " + status);
				}

				String jsonResult = response.readEntity(String.class);
				
				strResponse = jsonResult;
			}
			finally
			{
				if (null != response) {
					response.close(); // Close out and release allocated
										// resources
				}
				
				//Terminate the session used
				try {
					if(null!=session) session.invalidate(ticket, res.getUri().toString());
				} catch (Exception e) {
					//not a problem;
				}
			}

		} catch (ServiceException ex) {
			log.info("Failed to obtain target information to set the A/B Test State: " + ex);
			throw ex;
		} catch (Exception ex) {
			log.info("Failed to obtain target configuration information to set the A/B Test State: " + ex);
			throw new ServiceException(ex);
		}
		finally {
			if (null != client) {
				client.close();
			}
		}

		return strResponse;
	}

	/**
	 * Rejects an empty resource, any ".." and a leading slash before joining. The base always ends
	 * in REST/, so a leading slash would double the separator and ".." could point outside the
	 * REST base.
	 */
	protected String getRESTResourceUrl(ICS ics, PubTargetInfo pubTargetInfo,
			String restResource) throws ServiceException {
		if ((!Utilities.goodString(restResource))
				|| (restResource.indexOf("..") != -1 || restResource
						.startsWith("/"))) {
			String errmsg = "Invalid restResource Url.";
			log.error(errmsg);
			throw new ServiceException(errmsg);
		}
		String baseUrl = this.getBaseRESTUrl(ics, pubTargetInfo);
		String restUrl = baseUrl + restResource;
		return restUrl;
	}

	/*
	 * Appends "REST/" to the remote url of the publish target as this is the
	 * base for REST.
	 */
	protected String getBaseRESTUrl(ICS ics, PubTargetInfo pubTargetInfo)
			throws ServiceException {
		// The empty-URL check also keeps the charAt call below from running on an empty string.
		if (pubTargetInfo == null || !Utilities.goodString(pubTargetInfo.remoteUrl))
		{
			String message = "The base url for the publish target could not be found.";
			log.warn(message);
			throw new ServiceException(message);
		}

		String restUrl = pubTargetInfo.remoteUrl;
		// A separator is added only when missing, so remote URLs ending in cs and in cs/ both give
		// .../cs/REST/.
		if (restUrl.charAt(restUrl.length() - 1) != '/')
			restUrl += '/';
		restUrl += "REST/";
		return restUrl;
	}

	protected String getNameForSiteId(ICS ics, long siteid)
			throws AssetException {
		String sitename = null;
		// A null Publication becomes an AssetException, so callers never get a null name for a
		// missing site.
		Publication publication = Publication.Load(ics, Long.valueOf(siteid), null, false);
		if (publication != null) {
			sitename = publication.GetName();
		} else {
			throw new AssetException(
					"Unable to retrieve site name with the given id (" + siteid
							+ ")");
		}

		return sitename;
	}

    /**
     * Plain holder for one target's connection settings, filled only by ABTestDataTransporter;
     * this class reads only remoteUrl, username and password from it.
     */
    class PubTargetInfo
    {
        public char[] proxypassword;
        public String proxyusername;
        public String proxyport;
        public String proxyserver;
        public boolean isUseProxy;
        public boolean isUseHttps;
        public int port;
        public String host;
        public char[] password;
        public String username;
        public String remoteUrl;
    };

	/**
	 * Reuses the most recent publish session for the target. If there is none, it creates a
	 * short-lived session, ends it at once, reads from it and deletes it in the finally block,
	 * even when reading fails.
	 */
	protected PubTargetInfo getPubTargetInfo(ICS ics, long pubTargetId)
			throws AssetException {
		String sessionid;
		PubTargetInfo info = null;

		String targetId = Long.toString(pubTargetId);

		PubSessionManager sessionManager = new PubSessionManager(ics);

		boolean deletesession = false;

		// Check to see if a session already exists.
		long lastSessionid = sessionManager.getLastSessionId(null, null,
				new String[] { targetId });
		// Zero means no session exists for this target. The new session is ended immediately
		// because it only supplies the target configuration and publishes nothing.
		if (lastSessionid == 0) {
			sessionid = sessionManager.createSession("Publish", "nobody",
					targetId);
			sessionManager.endSession(sessionid);
			deletesession = true;
		} else {
			// Session already exists.
			sessionid = lastSessionid + "";
		}

		try {
			IPubSession pubSession = sessionManager.getSession(sessionid);
			// A missing session fails the lookup instead of returning null settings.
			if (pubSession == null) {
				throw new AssetException(
						"The target publish information could not be obtained");
			}

			ABTestDataTransporter trans = new ABTestDataTransporter();
			// The publish session supplies the target configuration
			trans.setPubsession(pubSession);
			// No data store is needed
			trans.setDataStore(null);
			info = trans.getPubTargetInfo();

		} finally {
			// Delete the session if it was created here
			if (deletesession && null != sessionid) {
				// Only a session created above is deleted; an existing session that was reused
				// stays in place.
				sessionManager.deleteSession(sessionid);
			}
		}

		return info;
	}

}
