package com.ralbevex.wem.sso.cas.validator;

import java.io.Serializable;

/**
 * Retrieves a Proxy Ticket for a service using a Proxy Granting Ticket.
 *  
 */
public interface ProxyRetriever extends Serializable{
	
    /**
     * Retrieves a proxy ticket for the service given a valid Proxy Granting Ticket. 
     * @param proxyGrantingTicketId an opaque Proxy Granting Ticket
     * @param targetService the url of the service for which you want a proxy ticket
     * @return the Proxy Ticket, if successful, null otherwise.
     */
	String getProxyTicketIdFor(final String proxyGrantingTicketId, final String targetService);
}
