/*
 * A single-sign-on provider: issues tickets for services (from the current request's assertion or
 * from a user's credentials), builds validators for incoming tickets, validates them into
 * assertions and gives the sign-out URLs.
 */
package com.ralbevex.wem.sso;

import javax.servlet.http.HttpServletRequest;

/**
 * Declares only the contract; every method may report failure as SSOException. The getTicket and
 * getMultiTicket overloads differ only in how the user is given: not at all, as a credential
 * object, as a username and password, or as tokens. isUseMultiTickets and isProxyTickets share
 * their names with flags of SSOConfig.
 */
public interface SSOProvider {

	SSOConfig getConfig();

	void setConfig(SSOConfig config);

	String getProviderType();

	String getSignoutUrl() throws SSOException;

	String getSignoutUrl(String callbackUrl) throws SSOException;

	SSOAssertion getAssertion() throws SSOException;

	String getTicket(String service) throws SSOException;

	String getTicket(String service, SSOUsernamePassword credential) throws SSOException;

	String getTicket(String service, String username, String password) throws SSOException;

	String getTicket(String service, String[] tokens) throws SSOException;

	String getMultiTicket() throws SSOException;

	String getMultiTicket(SSOUsernamePassword credential) throws SSOException;

	String getMultiTicket(String username, String password) throws SSOException;

	String getMultiTicket(String[] authTokens) throws SSOException;

	boolean isUseMultiTickets() throws SSOException;

	boolean isProxyTickets() throws SSOException;

	SSOValidator getProxyTicketValidator(HttpServletRequest request, Object pgt) throws SSOException;

	SSOValidator getTicketValidator() throws SSOException;

	SSOValidator getMultiticketValidator() throws SSOException;

	/**
	 * The validator comes from one of the three get...Validator methods, which are the only ones
	 * here that return one.
	 */
	SSOAssertion validate(SSOValidator validator, String ticket, String service) throws SSOException;

	boolean validateAssertion(SSOAssertion ssoAssertion) throws SSOException;

	void invalidate(String ticket, String service) throws SSOException;
}
