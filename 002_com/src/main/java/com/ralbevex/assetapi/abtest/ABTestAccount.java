/*
 * Gathers the GA settings an A/B test needs for one site: application name, key file, service
 * email, account, web property and profile ids, the analytics provider and optional proxy details.
 * Both constructors resolve a publication id and call set, which reads the first active ABTEST
 * account configuration for that publication, or the key-value store when that yields no
 * properties. A constructor throws AccountSetupException when set leaves no application name, so a
 * built instance always has one. The getters then expose the loaded values unchanged.
 */
package com.ralbevex.assetapi.abtest;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Properties.KeyValueStoreProvider;

import com.zalralix.xcelerate.site.Publication;

import java.util.HashMap;
import java.util.Map;

import oracle.fatwire.api.ext.Config;
import oracle.ralbevex.api.ext.IntegrationHelper;
import oracle.fatwire.api.ext.Property;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ABTestAccount {
	
	private ICS _ics = null;
	private static final Log log = LogFactory.getLog("oracle.wcsites.abtest");

	private String applicationName = null;
	private String keyFileName= null;
	private String serviceEmail= null;
	private String accountId= null;
	private String webPropertyId= null;
    private String profileId = null;
	/**
	 * True only when the configured abtest.analytics.provider equals GA, ignoring case, so "ga"
	 * also counts.
	 */
	private boolean isExternalProviderGA = false;
	
	// ga proxy variables
	private String proxyProtocol = null;
	private String proxyAddress = null;
	private String proxyPortStr = null;
	private String proxyUsername = null;
	private String proxyPassword = null;

	
	/**
	 * Constructor for ABTestAccount.
	 * Uses the publication id from the session, or looks it up by the given
	 * publication name if the session has none.
	 * @param ics - Content server's ICS object
	 * @param pubName - name of the publication used if the session holds no pubid
	 * @throws AccountSetupException - thrown if no application name was found for the site.
	 */
	public ABTestAccount(ICS ics, String pubName) throws AccountSetupException 
	{
		_ics = ics;
		// The session's pubid wins; the publication name is consulted only when the session has
		// none.
		String publicationId = ics.GetSSVar("pubid");
		
		log.debug(" Found the pub ID in session " + publicationId);
		if(publicationId == null && pubName != null) {
			publicationId = getPublicationId(pubName);
			log.debug(" Found the pub ID by name " + publicationId);
		}
		set(_ics, publicationId);
		// Fails only on a null name; an empty name passes this check.
		if (applicationName == null) {
			throw new AccountSetupException("GA Account not found ");
		}
	}
	
	/**
	 * Constructor for ABTestAccount using the publication id from the session.
	 * @param ics - Content server's ICS object
	 * @throws AccountSetupException - thrown if no application name was found for the site.
	 */
	public ABTestAccount(ICS ics) throws AccountSetupException {
		_ics = ics;
		String publicationId = ics.GetSSVar("pubid");
		set(_ics, publicationId);
		// goodString rejects an empty name as well as null, unlike the check in the two-argument
		// constructor.
		if (!Utilities.goodString(applicationName)) {
			throw new AccountSetupException("GA Account not found ");
		}
	}

	/**
	 * Looks up the pub id from a pub name.
	 * It loads the pub and returns its id.
	 * @param siteName - Name of the site being viewed currently
	 */
	public String getPublicationId(String siteName) {
		// Returns null when siteName is null or empty or no publication has that name; otherwise
		// the publication's object id as a decimal string.
		Long siteid = null;
		if (Utilities.goodString(siteName)) {
			final Publication publication = Publication.Load(_ics, "name", siteName);
			if (null != publication) {
				siteid = publication.GetObjectId();
			}
		}
		if (siteid != null) {
			return String.valueOf(siteid);			
		}
		return null;
	}
	
	
	/**
	 * Read the ABTest configuration values, falling back to wcs_properties
	 * when no active account configuration exists.
	 * 
	 * @param ics
	 *            Content Server ICS interface
	 */
	public void set(ICS ics, String publicationId) {
		Map<String, Property> properties = null;
		try {
			log.trace("ABTestAssetManagerImpl publication ID in session " + publicationId);
			// A null publication id yields an empty map, which sends control to the key-value
			// store branch below.
			properties = (publicationId == null) ? new HashMap<String, Property>() :
					IntegrationHelper.getFirstActiveAccountConfiguration(ics,
							Config.ConfigTypeEnum.ABTEST.getValue(), publicationId);
			if (properties.size() > 0) {
				// Each required key is read with getValue().toString() directly, so one missing
				// key throws and is caught below; fields assigned before it keep their new values
				// and the rest keep their old ones. For example, with no abtest.ga.account.id
				// entry, applicationName, keyFileName and serviceEmail are set but accountId,
				// webPropertyId, profileId, the provider flag and the proxy fields are not.
				try {
					applicationName =  properties.get("abtest.ga.application.name").getValue().toString();
					keyFileName = properties.get("abtest.ga.keyfile.name").getValue().toString();
					serviceEmail = properties.get("abtest.ga.service.email").getValue().toString();
					accountId = properties.get("abtest.ga.account.id").getValue().toString();
					webPropertyId = properties.get("abtest.ga.webproperty.id").getValue().toString();
					profileId = properties.get("abtest.ga.profile.id").getValue().toString();
					isExternalProviderGA = ("GA".equalsIgnoreCase(properties.get("abtest.analytics.provider").getValue().toString()));
					// Proxy settings are optional: each is copied only when both its Property and
					// its value exist, and otherwise stays as it was.
					if(properties.get("abtest.ga.proxy.protocol") != null && 
							properties.get("abtest.ga.proxy.protocol").getValue() != null)
						proxyProtocol = properties.get("abtest.ga.proxy.protocol").getValue().toString();
					if(properties.get("abtest.ga.proxy.address") != null && 
							properties.get("abtest.ga.proxy.address").getValue() != null)
						proxyAddress = properties.get("abtest.ga.proxy.address").getValue().toString();
					if(properties.get("abtest.ga.proxy.port") != null && 
							properties.get("abtest.ga.proxy.port").getValue() != null)
						proxyPortStr = properties.get("abtest.ga.proxy.port").getValue().toString();
					if(properties.get("abtest.ga.proxy.username") != null && 
							properties.get("abtest.ga.proxy.username").getValue() != null)
						proxyUsername = properties.get("abtest.ga.proxy.username").getValue().toString();
					if(properties.get("abtest.ga.proxy.password") != null && 
							properties.get("abtest.ga.proxy.password").getValue() != null)
						proxyPassword = properties.get("abtest.ga.proxy.password").getValue().toString();
				} catch (Exception ex) {
					log.error("Error while loading ab test properties ", ex);
				}
			} else {
				// When the store is not ready nothing is assigned, applicationName stays null and
				// either constructor then throws AccountSetupException.
				if (properties.size() == 0 && KeyValueStoreProvider.isStoreReady()) {
					log.debug(" USing wcs_properties for for ABTest properties ");
					// If the store returns null for any of these keys, toString throws; the outer
					// catch logs it, and fields after the failing key stay unset.
					applicationName = KeyValueStoreProvider.getStore().getValue("abtest.ga.application.name").toString();
					keyFileName = KeyValueStoreProvider.getStore().getValue("abtest.ga.keyfile.name").toString();
					serviceEmail = KeyValueStoreProvider.getStore().getValue("abtest.ga.service.email").toString();
					accountId = KeyValueStoreProvider.getStore().getValue("abtest.ga.account.id").toString();
					webPropertyId = KeyValueStoreProvider.getStore().getValue("abtest.ga.webproperty.id").toString();
					profileId = KeyValueStoreProvider.getStore().getValue("abtest.ga.profile.id").toString();
					isExternalProviderGA = ("GA".equalsIgnoreCase(KeyValueStoreProvider.getStore().getValue("abtest.analytics.provider").toString()));
					proxyProtocol = KeyValueStoreProvider.getStore().getValue("abtest.ga.proxy.protocol").toString();
					proxyAddress = KeyValueStoreProvider.getStore().getValue("abtest.ga.proxy.address").toString();
					proxyPortStr = KeyValueStoreProvider.getStore().getValue("abtest.ga.proxy.port").toString();
					proxyUsername = KeyValueStoreProvider.getStore().getValue("abtest.ga.proxy.username").toString();
					proxyPassword = KeyValueStoreProvider.getStore().getValue("abtest.ga.proxy.password").toString();
				}
			}
		} catch (Exception ex) {
			// Any failure, including one from getFirstActiveAccountConfiguration, ends set here
			// with the exception logged and no further reading.
			log.error("Error reading the config properties falling back to wcs_properties for ABTest properties ", ex);
		}

	}

	public String getApplicationName() {
		return applicationName;
	}

	public String getKeyFileName() {
		return keyFileName;
	}

	public String getServiceEmail() {
		return serviceEmail;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getWebPropertyId() {
		return webPropertyId;
	}
	
    public String getProfileId() {
        return profileId;
    }

	public String getProxyProtocol() {
		return proxyProtocol;
	}

	public String getProxyAddress() {
		return proxyAddress;
	}

	public String getProxyPortStr() {
		return proxyPortStr;
	}

	public String getProxyUsername() {
		return proxyUsername;
	}

	public String getProxyPassword() {
		return proxyPassword;
	}

	public boolean isExternalProviderGA() {
		return isExternalProviderGA;
	}
	/**
	 * The proxy password is left out of this text; the ICS object appears through its own
	 * toString.
	 */
	@Override
	public String toString() {
		return "ABTestAccount [_ics=" + _ics + ", applicationName=" + applicationName + ", keyFileName=" + keyFileName
				+ ", serviceEmail=" + serviceEmail + ", accountId=" + accountId + ", webPropertyId=" + webPropertyId
				+ ", profileId=" + profileId + 
				", proxyProtocol=" + proxyProtocol + ", proxyAddress=" + proxyAddress + ", proxyPortStr="
				+ proxyPortStr + ", proxyUsername=" + proxyUsername + "]";
	}

	
}
