package com.ralbevex.wem.sso.cas.validator;

import java.io.Serializable;
import java.security.Principal;
import java.util.Map;

/**
 * A CAS extension to the notion of a role-based Principal. It supports a proxy granting
 * ticket for web applications that need to access other sites' web services on the user's behalf.
 **/
public interface AttributePrincipal extends Principal, Serializable {

	/**
     * A ticket for a service that was retrieved from CAS for this principal.
     * <p/>
	 * 
	 * @param service the service to retrieve a CAS ticket 
     */
	String getProxyTicketFor(String service);

    /**
     * Attributes for this principal.
     * 
     * @return a Map containing the attributes for this principal.
     */
	Map<String, Object> getAttributes();
}
