/*
 * Holds the CAS single sign-on settings as a mutable bean: server URLs, path fragments, protected
 * URL pattern lists and ticket flags, with defaults set in the field initializers. Path setters
 * normalize input through fixPath, which ensures a leading slash, and the ticket and sign-out URL
 * setters through fixUrl, which drops a trailing slash; the server URL setters store values as
 * given. init reads protocol, host, port and an internal URL from the key-value store, builds the
 * server URL, and stores both. Some accessors share state: the login-path and CAS-login-path pairs
 * use one field, the service-URL pair reads and writes the internal URL, and setCasUrl also
 * replaces the ticket URL.
 */
package com.ralbevex.wem.sso.cas.conf;

import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;

import com.ralbevex.wem.sso.SSOConfig;

import java.util.ArrayList;
import java.util.List;

public class CASConfig implements SSOConfig {
    
    /**
     * Set only by setCasUrl, which also copies it into ticketUrl; getCasInternalURL answers with
     * it while casInternalURL is null.
     */
    private String casUrl;
    /**
     * Null means "no separate internal address", and getCasInternalURL then returns casUrl;
     * getServiceUrl returns this field without that fallback.
     */
    private String casInternalURL;
    /**
     * Read and written by both the getLoginPath/setLoginPath and getCasLoginPath/setCasLoginPath
     * pairs.
     */
    private String loginPath= "/login";
    private String signoutPath= "/logout";
    private String restPath= "/v1";
    private String configUrl;
    private String applicationProxyCallbackPath = "/proxycallback";
    /**
     * These lists start empty; the setters keep the caller's list object and the getters return
     * the live field, so changes made through either reference are visible to the other.
     */
    private List<String> protectedMappingIncludes = new ArrayList<String>();
    private List<String> protectedMappingExcludes = new ArrayList<String>();
    private List<String> protectedMappingStatelessIncludes = new ArrayList<String>();
    private int multiticketTimeout = 10 * 60 * 1000; //10 mins
    private boolean useMultiTickets = true; //multi tickets support turned on by default
    private boolean proxyTickets = true; //proxy tickets turned on by default
    private boolean gateway = false;
    private boolean authRedirect = true;
    
    /**
     * Starts as a relative path, but setCasUrl overwrites it with the full server URL, so after
     * init it holds that URL unless setTicketUrl is called later.
     */
    private String ticketUrl= "/login";
    private String signoutUrl= "/logout";
    private String authPrefix= "cas";

    private String providerClassname= "com.ralbevex.wem.sso.cas.CASProvider";
    private String configClassname= "com.ralbevex.wem.sso.cas.conf.CASConfig";


    public String getTicketUrl() {
        return ticketUrl;
    }

    public void setTicketUrl(String ticketUrl) {
        this.ticketUrl = fixUrl(ticketUrl);
    }

    public String getSignoutUrl() {
        return signoutUrl;
    }

    public void setSignoutUrl(String signoutUrl) {
        this.signoutUrl = fixUrl(signoutUrl);
    }

    @Override
    public String getRestPath() {
        return restPath;
    }

    public void setRestPath(String restPath) {
        this.restPath = fixPath(restPath);
    }

    @Override
    public boolean isAuthRedirect() {
        return authRedirect;
    }

    public void setAuthRedirect(boolean authRedirect) {
        this.authRedirect = authRedirect;
    }

    @Override
    public boolean isGateway() {
        return gateway;
    }

    public void setGateway(boolean gateway) {
        this.gateway = gateway;
    }

    @Override
    public boolean isProxyTickets() {
        return proxyTickets;
    }

    public void setProxyTickets(boolean proxyTickets) {
        this.proxyTickets = proxyTickets;
    }

    public int getMultiticketTimeout() {
        return multiticketTimeout;
    }

    public void setMultiticketTimeout(int multiticketTimeout) {
        this.multiticketTimeout = multiticketTimeout;
    }

    @Override
    public boolean isUseMultiTickets() {
        return useMultiTickets;
    }

    public void setUseMultiTickets(boolean useMultiTickets) {
        this.useMultiTickets = useMultiTickets;
    }

    @Override
    public List<String> getProtectedMappingIncludes() {
        return protectedMappingIncludes;
    }

    public void setProtectedMappingIncludes(List<String> protectedMappingIncludes) {
        this.protectedMappingIncludes = protectedMappingIncludes;
    }

    @Override
    public List<String> getProtectedMappingStatelessIncludes() {
        return protectedMappingStatelessIncludes;
    }

    public void setProtectedMappingStatelessIncludes(List<String> protectedMappingStatelessIncludes) {
        this.protectedMappingStatelessIncludes = protectedMappingStatelessIncludes;
    }

    @Override
    public List<String> getProtectedMappingExcludes() {
        return protectedMappingExcludes;
    }

    public void setProtectedMappingExcludes(List<String> protectedMappingExcludes) {
        this.protectedMappingExcludes = protectedMappingExcludes;
    }

    @Override
    public String getSignoutPath() {
        return signoutPath;
    }

    public void setSignoutPath(String signout) {
        this.signoutPath = fixPath(signout);
    }

    @Override
    public String getApplicationProxyCallbackPath() {
        return applicationProxyCallbackPath;
    }

    public void setApplicationProxyCallbackPath(String applicationProxyCallback) {
        this.applicationProxyCallbackPath = fixPath(applicationProxyCallback);
    }

    @Override
    public String getLoginPath() {
        return loginPath;
    }

    public void setLoginPath(String loginPath) {
        this.loginPath = fixPath(loginPath);
    }

    public String getCasLoginPath() {
        return loginPath;
    }

    public void setCasLoginPath(String loginPath) {
        this.loginPath = fixPath(loginPath);
    }


    /**
     * Trims, then strips at most one trailing slash; null passes through. Example: " x/y/ "
     * becomes "x/y", "a//" becomes "a/", and an empty string stays empty.
     */
    public String fixUrl(String path) {
        if (null != path) {
            path = path.trim();
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
        }
        return path;
    }

    /**
     * Trims, then prefixes a slash when missing; null passes through. Example: " login " becomes
     * "/login", "/v1" is unchanged, and an empty string becomes "/".
     */
    public String fixPath(String url) {
        if (null != url) {
            url = url.trim();
            if (!url.startsWith("/")) {
                url = "/" + url;
            }
        }
        return url;
    }

    public String getAuthPrefix() {
        return authPrefix;
    }

    public void setAuthPrefix(String authPrefix) {
        this.authPrefix = authPrefix;
    }

    public String getProviderClassname() {
        return providerClassname;
    }

    public void setProviderClassname(String providerClassname) {
        this.providerClassname = providerClassname;
    }

    public String getConfigClassname() {
        return configClassname;
    }

    public void setConfigClassname(String configClassname) {
        this.configClassname = configClassname;
    }

    /**
     * Stores the value unnormalized and also assigns it to ticketUrl without fixUrl, so a ticket
     * URL set before this call is lost.
     */
    public void setCasUrl(String casUrl) {
        this.casUrl = casUrl;
        this.ticketUrl = casUrl;
    }
    
    @Override
    public String getCasUrl() {
        return casUrl;
    }

    public void setCasInternalURL(String casInternalURL) {
        this.casInternalURL = casInternalURL;
    }

    @Override
    public String getCasInternalURL() {
        return null == casInternalURL? casUrl: casInternalURL;
    }

    /**
     * Unlike getCasInternalURL, yields null when no internal URL has been set.
     */
    public String getServiceUrl() {
        return this.casInternalURL;
    }

    public void setServiceUrl(String serviceUrl) {
        this.casInternalURL = serviceUrl;
    }

    public String getConfigUrl() {
        return configUrl;
    }

    public void setConfigUrl(String configUrl) {
        this.configUrl = configUrl;
    }
    
    public void init() throws Exception {
        KeyValueStore kvStore = KeyValueStoreProvider.getStore();
        String cas_protocol = kvStore.getValue("wcsites.app.protocol").toString();
        String cas_host = kvStore.getValue("wcsites.cas.host").toString();
        String cas_port = kvStore.getValue("wcsites.cas.port").toString();
        String cas_url = cas_protocol + "://" + cas_host + ":" + cas_port + "/cas";
        
        String cas_internal_url = kvStore.getValue("wcsites.cas.internal.url").toString();
        
        setCasUrl(cas_url);
        setCasInternalURL(cas_internal_url);        
    }
}
