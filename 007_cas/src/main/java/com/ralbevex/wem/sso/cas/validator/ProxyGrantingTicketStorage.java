package com.ralbevex.wem.sso.cas.validator;

/**
 * Stores Proxy Granting Tickets keyed by their Proxy Granting Ticket IOU
 * so that they can be retrieved later.
 */
public interface ProxyGrantingTicketStorage {
	
    /**
     * Saves the Proxy Granting Ticket to be retrieved later
     * @param proxyGrantingTicketIou the key
     * @param proxyGrantingTicket the value
     * @see #retrieve(String)
     */
	void save(final String proxyGrantingTicketIou, final String proxyGrantingTicket);

    /**
     * Retrieves a Proxy Granting Ticket that was previously stored.
     * @param proxyGrantingTicketIou the key to use to retrieve the stored Proxy Granting Ticket
     * @return the Proxy Granting Ticket as a String
     * @see #save(String, String)
     */
	String retrieve(final String proxyGrantingTicketIou);

    /**
     * Removes stale Proxy Granting Tickets from the storage.
     */
	void cleanUp();
}
