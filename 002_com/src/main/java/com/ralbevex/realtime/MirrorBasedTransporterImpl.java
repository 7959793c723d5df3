/*
 * Sends publish data to a remote destination and runs named services there. sendBatch passes a
 * batch to ICS.Mirror with the connection settings held by AbstractTransporter, targeting
 * FW_PubDataStore. remoteExecute makes three HTTP exchanges with one FormPoster. It logs in with
 * cookies from an initial session, builds a cookie map and an X-CSRF-Token header from the session
 * cookies, and posts to the ContentServer URL with the service name. It then logs out and wraps
 * the posted response in a single TransporterReply. Proxy settings, cookies and the header are
 * applied again after each reset of the poster.
 */
package com.ralbevex.realtime;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Util.FormPoster;
import COM.AldeNo.Util.ftStatusCode;

import com.ralbevex.cs.core.realtime.TransporterReply;
import com.ralbevex.realtime.util.HttpPubUtil;
import com.ralbevex.realtime.util.Util;
import com.ralbevex.security.util.CSRFUtility;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * RTTransporterImpl using CS Mirror API calls to effect new delivery.
 *
 */
public class MirrorBasedTransporterImpl extends AbstractTransporter {

    /**
     * Returns the status of ICS.Mirror; text that Mirror produces is appended to sbOutput.
     */
    protected int sendBatch(ICS ics, IList list, StringBuffer sbOutput) {
        return ics.Mirror(list, getHost(), getUsername(), getPassword(),
                getContextPath(), getTargetIniFile(), getPort(),
                isUseProxy(), getProxyserver(), getProxyport(), getProxyuser(),
                getProxypassword(), isUseHttps(), getHttpVersion(),
                "FW_PubDataStore",
                sbOutput);
    }

    /**
     * Executes the named service through the remote element on the destination, passing the given parameters.
     *
     * @param ics
     * @param serviceName
     * @param params
     * @return the reply of the remote destination
     */

    protected List<TransporterReply> remoteExecute(ICS ics, String serviceName, Map<String, String> params) {
        FTValList list = new FTValList();

        // These parameters later go into the query string of the service URL, not into the posted
        // form body, so their values are encoded as those added below are (a message bus filter
        // holds '&' and '=').
        for (String key : params.keySet()) {
            list.setValString(key, URLEncoder.encode(params.get(key)));
        }

        // Cookies from a separate initial session. They are sent with the login and copied into
        // the cookie map used for the service call and the logout.
        Map cookieMap= HttpPubUtil.initiateSession(getRemoteUrl(), getProxyserver(), getProxyport(), getProxyuser(), getProxypassword(), ics);

        // Holds a comma-separated list of cookie names; with no property only JSESSIONID is used.
        // For example, "JSESSIONID, B" yields the names JSESSIONID and B after trimming.
        String cookiesName= ics.GetProperty("session.publishing.cookienames")!=null?(String)ics.GetProperty("session.publishing.cookienames"):"JSESSIONID";

        if(Util.pubLogger.isDebugEnabled()){
            Util.pubLogger.debug(" Found Cookie Header " +cookiesName);
            cookieMap.forEach((k,v)-> Util.pubLogger.debug("Cookie Name : "+k));
        }

        FormPoster remoteCM = new FormPoster();
        String proxyserver = getProxyserver();
        String proxyport = getProxyport();
        String proxyuser = getProxyuser();
        String proxypassword = getProxypassword();
        String remoteUrl = getRemoteUrl();
        int port = getPort();

        // A proxy is set only when the server name is non-empty; the proxy port must then parse as
        // an int, or a NumberFormatException is thrown.
        if (Utilities.goodString(proxyserver)) {
            remoteCM.setProxy(proxyserver);
            remoteCM.setProxyPort(Integer.parseInt(proxyport));
            remoteCM.setProxyUser(proxyuser);
            remoteCM.setProxyPassword(proxypassword);
        }

        // The header list starts empty. The X-CSRF-Token entry is added to this same list after
        // login and sent with the service call.
        FTValList vlHeader = new FTValList();
        remoteCM.setHeaderInformation(vlHeader);
        if(cookieMap.size()>0)
             remoteCM.setCookies(cookieMap);
           
         // A URL the poster rejects stops the call here, before any login.
         if (!remoteCM.setURL(remoteUrl))
            throw new RuntimeException("Bad url: " + remoteUrl);

        // 1) log in as the remote user
        ftStatusCode ftStatus = new ftStatusCode();

        remoteCM.login(true, ftStatus, getUsername(), getPassword());
        FTValList cookies = remoteCM.getCookies();
        javax.servlet.http.Cookie[] requestCookies = remoteCM.getServletCookies();
        if(requestCookies!=null){
            for(javax.servlet.http.Cookie c : requestCookies){
                if(Util.pubLogger.isDebugEnabled()){
                    Util.pubLogger.debug(c.getName()+" cookies found in the request");
                }
            }
        }else{
            if(Util.pubLogger.isDebugEnabled()){
                Util.pubLogger.debug("No cookies found in the request ");
            }
        }

        // Starts with the initial session cookies. Login cookies whose names are configured then
        // overwrite or add entries, so the login values take priority.
        Map cookieHeaderMap = new HashMap();


        if(cookieMap.size()>0){
            cookieHeaderMap.putAll(cookieMap);
        }

        if(cookies!=null){
            // The JSESSIONID set at login is preferred, with the initial session's value as
            // fallback. The token is built from that value by CSRFUtility.encrypt, and a failure
            // there is only logged.
            String jsessionValue = (String)cookies.getValString("JSESSIONID");
            if(jsessionValue ==null)
                jsessionValue =(String)cookieHeaderMap.get("JSESSIONID");

            if(jsessionValue!=null) {
                try {
                    vlHeader.setValString("X-CSRF-Token", CSRFUtility.encrypt(jsessionValue));
                } catch (Exception e) {
                    Util.pubLogger.error("Error setting the CSRF token", e);
                }
            }
            // cookiesName is never null here because of the default above. Names with no login
            // value are skipped, so any earlier value in the map stays.
            if(cookiesName!=null) {
                String[] cookieNames= cookiesName.split(",");
                for(String name: cookieNames){
                    name = name.trim();
                    String value = cookies.getValString(name);
                    if(Util.pubLogger.isDebugEnabled()){
                        Util.pubLogger.debug(name+" Setting the cookies header");
                    }
                    if(value!=null) cookieHeaderMap.put(name,value);
                }
            }
        }else{
           // With no login cookies, the token can only come from the initial session's JSESSIONID.
           String jsessionValue = (String) cookieHeaderMap.get("JSESSIONID");
           if(jsessionValue!=null) {
               try {
                   vlHeader.setValString("X-CSRF-Token", CSRFUtility.encrypt(jsessionValue));
               } catch (Exception e) {
                   Util.pubLogger.error("Error setting the CSRF token", e);
               }
           }else{
               vlHeader.setValString("X-CSRF-Token", "X-CSRF-Token");
           }
        }

        // After the reset, the proxy, merged cookies, header and URL are all applied again before
        // the service call.
        remoteCM.reset();
        if (Utilities.goodString(proxyserver)) {
            remoteCM.setProxy(proxyserver);
            remoteCM.setProxyPort(Integer.parseInt(proxyport));
            remoteCM.setProxyUser(proxyuser);
            remoteCM.setProxyPassword(proxypassword);
        }
         if(cookieHeaderMap.size()>0)
            remoteCM.setCookies(cookieHeaderMap);


        remoteCM.setHeaderInformation(vlHeader);
        remoteCM.setURL(remoteUrl);

        StringBuffer remoteCS = new StringBuffer();
        if (isUseHttps()) {
            remoteCS.append("https://");
        } else {
            remoteCS.append("http://");
        }
        remoteCS.append(getHost());
        if (port != 0 && port != 80) {
            remoteCS.append(":" + port);
        }
        remoteCS.append(getContextPath());
        remoteCS.append("ContentServer");

        // Copying keeps the parameter list unchanged while inifile, pagename and remoteMethod are
        // added to the URL-encoded query.
        FTValList args = list.copy();
        // A destination without an ini file (no REMOTEINI factor or xcelerate.mirrorini) gets none.
        if (getTargetIniFile() != null)
            args.setValString(URLEncoder.encode("inifile"), URLEncoder.encode(getTargetIniFile()));
        args.setValString(URLEncoder.encode("pagename"), URLEncoder.encode(getRemoteElement()));
        args.setValString(URLEncoder.encode("remoteMethod"), URLEncoder.encode(serviceName));

        String url = remoteCS.toString() + '?' + Utilities.stringFromValList(args);

        remoteCM.setHeaderInformation(vlHeader);
        remoteCM.setURL(url);

        // 2) execute user's callback bag

        remoteCM.addTextValue("username", getUsername());
        remoteCM.addTextValue("password", getPassword());
        // A failed post sets errno to -1, otherwise it stays 0; the response text is read in both
        // cases.
        boolean bpost = remoteCM.post();

        // The page's answer, without the status line and headers.
        String resultPage = remoteCM.cleanResponse();

        int errno = 0;
        if (!bpost) {
            errno = -1;
        }
        // 3) log out of the remote
        remoteCM.reset();
        if(cookieHeaderMap.size()>0)
               remoteCM.setCookies(cookieHeaderMap);
        // The logout goes to the remote URL with "CatalogManager" appended unless the URL already
        // ends with it.
        String rUrl = getRemoteUrl();
        if (!rUrl.endsWith("CatalogManager")) {
            remoteCM.setURL(getRemoteUrl() + "CatalogManager");
        }
        remoteCM.login(false, ftStatus, getUsername(), getPassword());
        remoteCM.setHeaderInformation(vlHeader);

        // The result of the logout does not change the reply, which is keyed by the remote URL.
        return Collections.singletonList(new TransporterReply(getRemoteUrl(), resultPage, errno));
    }

    /**
     * Always one entry: this transporter's toString.
     */
    public List<String> listTransports() {
        return Collections.singletonList(toString());
    }

}
