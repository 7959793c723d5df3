package oracle.ralbevex.api.ext;

import java.util.List;
import java.util.Map;
import oracle.fatwire.api.ext.AccountBean;
import oracle.fatwire.api.ext.Property;

/**
 * The central entry point for entity store.
 */
@SuppressWarnings("all")
public interface IntegrationManager {


    /**
     * updates or adds an account bean
     * returns the account id of the stored account
     * @param account
     * @return
     */
    Long store(AccountBean account);
    
   
    /**
     * return list of all accounts
     * @return
     */
    List<AccountBean> getAllAccounts();

    /**
     * return list of AccountBeans associated with a site id
     * @param publicationId
     * @return
     */

    List<AccountBean> getAccountsBySite(String publicationId);
    
    /**
     * return list of AccountBeans by Type
     * @param type
     * @return
     */

    List<AccountBean> getAccountsByType(int type);  
    
    
    /**
     * Returns the list of AccountBeans by type and site
     */
    List<AccountBean> getAccountByTypeAndSite(int type,String publicationId);
	
    /**
     * Return the associated Account Beans with type and name
     * 
     */    
    List<AccountBean> getAccountByTypeAndName(int type,String name);
    
    
    /**
     * return the account bean associated with this id
     */
    AccountBean  getAccountById(Long id);
    
    
    /**
     * Returns the account properties
     */
    Map<String,Property> getPropertiesById(Long id);

    
    /**
     * Returns the account bean associated with this external instance id
     */
    AccountBean getAccountByExtInstanceId(String id);
    
    /**
     * Delete account by Id.
     */    
    void deleteAccount(Long id);    

    /**
     * Gets account properties by type and site
     * returns list of properties
     */
    List<Map<String,Property>> getPropertiesByTypeAndSite(int type,String publicationId);
    
    
}
