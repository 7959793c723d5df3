/*
 * Static helpers that fetch an IntegrationManager from ConfigFactory for the given ICS on every
 * call and hand the work to it. String account ids are turned into longs with Long.parseLong, and
 * lists are cut down to their first element where one result is wanted. No state is kept between
 * calls. getConfigurationInstance is the only method that bypasses the manager and needs no ICS.
 * When nothing is found, single-account lookups return null, but the active-configuration lookup
 * returns an empty map.
 */
package oracle.ralbevex.api.ext;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jdk.Exported;
import oracle.fatwire.api.ext.AccountBean;
import oracle.fatwire.api.ext.Config;
import oracle.fatwire.api.ext.Property;
import oracle.fatwire.api.ext.ConfigFactory;

/**
 * Integration helper class 
 *
 */
@Exported
@SuppressWarnings("all")
public class IntegrationHelper {
	
	public static Long store(ICS ics, AccountBean account){
		IntegrationManager iMgr =ConfigFactory.getIntegrationManager(ics);
		// The returned id is whatever the manager reports for the stored account.
		return iMgr.store(account);
	}
	
	/**
	 * Stores the account; the given properties are not passed on.
	 */
	public static Long store(ICS ics, AccountBean account,HashMap<String,Property> props){
		IntegrationManager iMgr =ConfigFactory.getIntegrationManager(ics);
		return iMgr.store(account);
	}
	
    public static Config getConfigurationInstance( String config ) {
        // Passes the name straight through; no ICS or manager is involved.
        return ConfigFactory.getConfigurationInstance(config);
    }

	
	/**
	 * Delete the account specified with an Id.
	 * @param ics
	 * @param accountId
	 */
	public static void deleteAccount(ICS ics,String accountId){
		IntegrationManager iMgr =ConfigFactory.getIntegrationManager(ics);		
		// Long.parseLong throws NumberFormatException for a null or non-numeric id, so the call
		// fails before reaching the manager.
		iMgr.deleteAccount(Long.parseLong(accountId));
	}
	
	/**
	 * Return list of Properties for a given accountID
	 * @param ics
	 * @param accountId
	 * @return
	 */
	public static Map<String,Property> getPropertiesByAccountId(ICS ics,String accountId){
		IntegrationManager iMgr =ConfigFactory.getIntegrationManager(ics);
		// The id is parsed without a prior check, unlike getAccountById.
		Map<String,Property> propList=iMgr.getPropertiesById(Long.parseLong(accountId));
		return propList;
	}
	
	/**
	 * Return Account bean object for a give account Id
	 * @param ics
	 * @param accountId
	 * @return
	 */
    public static AccountBean getAccountById(ICS ics, String accountId) {
        IntegrationManager iMgr = ConfigFactory.getIntegrationManager(ics);
        // Only ids that pass Utilities.goodString are parsed; any other id gives null without a
        // lookup, although the manager has already been fetched.
        if(Utilities.goodString(accountId)){
        	return iMgr.getAccountById(Long.parseLong(accountId));
        }
        return null;
    }
    
	/**
	 * Return the first Account bean object for a given type and name
	 * @param ics
	 * @param type
	 * @param name
	 * @return
	 */
    public static AccountBean getAccountByTypeAndName(ICS ics, int type,String name) {
        IntegrationManager iMgr = ConfigFactory.getIntegrationManager(ics);
        // A name failing goodString skips the query and falls through to null.
        if(Utilities.goodString(name)){
        	List<AccountBean> accountsList =iMgr.getAccountByTypeAndName(type,name);
		    // Only the first match is kept; with three accounts of the same type and name, the
		    // other two are dropped.
		    if(accountsList.size()>0){
		    	return accountsList.get(0);
		    }
        }
        return null;
    }	
    
    
    
	/**
	 * Return list of Account bean objects for a given type
	 * @param ics
	 * @param type
	 * @return
	 */
    public static List<AccountBean> getAccountByType(ICS ics, int type) {
        IntegrationManager iMgr = ConfigFactory.getIntegrationManager(ics);
        List<AccountBean> accountList = iMgr.getAccountsByType(type);
        return accountList;
    }
    
	/**
	 * Return list of all Account bean objects
	 * @param ics
	 * @return
	 */
    public static List<AccountBean> getAllAccounts(ICS ics) {
        IntegrationManager iMgr = ConfigFactory.getIntegrationManager(ics);
        List<AccountBean> accountList = iMgr.getAllAccounts();
        return accountList;
    }
    

    /**
     * Get the active account configuration for a given type and site.
     * 
     * Note this method return only one active config eventhough there are multiple accounts.
     *  
     * @param type
     * @param publicationId
     * @return
     */
    
    public static Map<String,Property> getFirstActiveAccountConfiguration(ICS ics,int type,String publicationId){
    	// Starts as an empty map, so a caller gets an empty map rather than null when the site has
    	// no account of this type.
    	Map<String,Property> properties=new HashMap<String,Property>();
		IntegrationManager iMgr=ConfigFactory.getIntegrationManager(ics);
		List<Map<String,Property>> accountList=iMgr.getPropertiesByTypeAndSite(type,publicationId);
		if(accountList.size()>0){
			// Only the first property map is used, even when several accounts match.
			properties =accountList.get(0);
		}
    	return properties;
    }
    
    /**
     * Get the first account for a given type and site, or null if there is none.
     */
    public static AccountBean getActiveAccount(ICS ics,int type,String publicationId){
    	AccountBean account=null;
		IntegrationManager iMgr=ConfigFactory.getIntegrationManager(ics);
		List<AccountBean> accountList=iMgr.getAccountByTypeAndSite(type,publicationId);
		// Unlike getFirstActiveAccountConfiguration, an empty result yields null here.
		account=accountList.size()>0?accountList.get(0):null;
    	return account;
    }

}
