/*
 * Servlet filter that takes an RSA-encrypted login form, decrypts the username, password and an
 * optional AES salt, and logs the user in against the application's CatalogManager endpoint on the
 * user's behalf. doFilter reads the fields either from a hand-parsed multipart body or from the
 * normal request parameters, then decrypts each field name with the PEM private key to learn what
 * the field carries. With both credentials it first tries an SSO ticket and a pingdb GET, and
 * falls back to a form POST to the login command when that GET does not return 200. On a 200 it
 * copies chosen response headers and the body back to the client, and stores the AES key in the
 * session found through SecureLoginSessionListener's map.
 */
package COM.AldeNo.Security.SecureLogin;

import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;

import com.ralbevex.cs.core.http.Get;
import com.ralbevex.cs.core.http.HostConfig;
import com.ralbevex.cs.core.http.HttpAccess;
import com.ralbevex.cs.core.http.HttpAccessException;
import com.ralbevex.cs.core.http.Post;
import com.ralbevex.cs.core.http.Response;
import com.ralbevex.security.common.JavaSecurityCrypto;
import com.ralbevex.security.common.SecurityBasis;
import com.ralbevex.security.common.SecurityCrypto;
import com.ralbevex.security.common.SecurityFiles;
import com.ralbevex.security.common.SecurityKeys;
import com.ralbevex.wem.sso.DynamicInjector;
import com.ralbevex.wem.sso.SSOException;
import com.ralbevex.wem.sso.SSOProvider;
import com.ralbevex.wem.sso.SSOUsernamePassword;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.sites.nio.nioPath;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SecureLoginFilter implements Filter {
    private static Log log = LogFactory.getLog("oracle.wcsites.context");
    /**
     * Key of the store property that lists forwarded cookie names; the request side treats it as
     * one string and tests each name with contains, while the response side splits it on commas.
     */
    private static String PUBLISHING_COOKIES = "session.publishing.cookienames";
    /**
     * Decrypts field names and values; each input is given a "{RSA}" prefix before it is passed
     * in.
     */
    private SecurityCrypto crypto = new JavaSecurityCrypto();
    private String pemLocation;
    /**
     * Stays null when xcelerate.base has no "elements" after its first character, and in that case
     * doFilter skips the check that ssoLogin.jsp exists.
     */
    private String ssoLoginLocation = null;
    private KeyValueStore keyStore = KeyValueStoreProvider.getStore();
    /**
     * Filled by the first getBaseUrl call and returned unchanged after that, so the first request
     * decides the base URL for the life of the filter.
     */
    private String baseSitesUrl;

    /**
     * Builds ssoLoginLocation by cutting xcelerate.base just after "elements"; for example
     * "/data/elements/x" becomes "/data/elements" plus the ssoLogin.jsp suffix. Index 0 is
     * rejected by the "index > 0" test.
     */
    public void init(FilterConfig fConfig)
            throws ServletException {
        // Only the file name is fixed here; doFilter loads the key from it again on every request.
        pemLocation = "cse.private_key.pem";
        String xBase = this.keyStore.getValue("xcelerate.base").toString();
        if (xBase != null) {
            int index = xBase.indexOf("elements");
            if (index > 0) {
                xBase = xBase.substring(0, index + "elements".length());
                xBase = xBase + "/ralbevex/wem/sso/ssoLogin.jsp";
                this.ssoLoginLocation = xBase;
            }
        }
    }

    public void destroy() {
    }

    /**
     * The level check avoids the logger call, but callers still build the message string.
     */
    private void trace(String message) {
        if (log.isTraceEnabled()) {
            log.trace(message);
        }
    }

    /**
     * The request is answered here and is never handed on through chain. The outcomes are 206 when
     * credentials are missing, 403 when the internal login throws, and otherwise the copied
     * CatalogManager headers and body when the status is 200.
     */
    public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) resp;

        PrivateKey privateKey = null;
        try {
            // A missing or unreadable key stops the request as a ServletException before the body
            // is read.
            privateKey = new SecurityFiles().getPrivateKeyFromPEM("RSA", this.pemLocation);
        } catch (Exception ex) {
            throw new ServletException(ex);
        }

        char[] username = null;
        char[] password = null;

        // Stays null unless an "aessalt" field decrypts. Only a non-null key is later placed in
        // the session.
        Object aesSharedKey = null;
        HashMap<String, String> inputParameters = new HashMap();

        String contentType = request.getContentType();
        String keepData = null;
        // Multipart bodies are read by hand, so the raw text is kept in keepData for the error
        // message further down.
        if (contentType != null && contentType.startsWith("multipart/form-data;")) {
            String boundary = null;
            // Example: "multipart/form-data; boundary=XyZ" splits into "multipart/form-data" and "
            // boundary=XyZ", which gives boundary "XyZ". If more than one token matches, the last
            // one wins.
            String[] tokens = contentType.split(";");
            if ((tokens != null) && (tokens.length > 0)) {
                for (String token : tokens) {
                    if (token.indexOf("boundary=") >= 0) {
                        int index = token.indexOf("boundary=");
                        boundary = token.substring(index + "boundary=".length());
                    }
                }
            }
            InputStream inputStream = request.getInputStream();
            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            while ((read = inputStream.read(chunk)) != -1) {
                byteOutput.write(chunk, 0, read);
            }
            inputStream.close();
            byte[] byteBuffer = byteOutput.toByteArray();

            // Decodes with the platform default charset.
            String dataBuffer = new String(byteBuffer);
            // Boundary length plus 4 is the length of "--", the boundary and CRLF; for "XyZ" that
            // is 7, the same as boundaryModel. The closing "--XyZ--" does not start with
            // boundaryModel, so the loop ends there.
            int sizeOfBoundary = boundary.length() + 4;
            String nameModel = "content-disposition: form-data; name=\"";
            String boundaryModel = "--" + boundary + "\r\n";

            keepData = dataBuffer;

            // Parse the multipart body part by part into name/value pairs
            while ((dataBuffer.length() > sizeOfBoundary) && (dataBuffer.startsWith(boundaryModel))) {
                dataBuffer = dataBuffer.substring(sizeOfBoundary);
                // The header is lowercased before the comparison, so "Content-Disposition"
                // matches. A part whose first header is anything else stops the parse and drops
                // the parts after it.
                if (!dataBuffer.toLowerCase().startsWith(nameModel)) {
                    break;
                }
                dataBuffer = dataBuffer.substring(nameModel.length());
                // The key runs up to the next quote. The value starts after the first blank line
                // and ends at the next CRLF, so only single-line values are read. Example:
                // name="abc" then CRLF CRLF then "V1" then CRLF gives abc=V1, and the rest begins
                // at the next boundary. A repeated key overwrites the earlier value.
                int endpos = dataBuffer.indexOf('"');
                String key = dataBuffer.substring(0, endpos);
                dataBuffer = dataBuffer.substring(dataBuffer.indexOf("\r\n\r\n") + 4);
                endpos = dataBuffer.indexOf("\r\n");
                String value = dataBuffer.substring(0, endpos);
                dataBuffer = dataBuffer.substring(endpos + 2);
                inputParameters.put(key, value);
            }
        } else {
            // Uses the container's own parameter parsing; getParameter keeps only the first value
            // of a repeated name.
            Enumeration<String> names = request.getParameterNames();
            while (names.hasMoreElements()) {
                String name = names.nextElement();
                inputParameters.put(name, request.getParameter(name));

            }
        }

        trace("secureFilter inputParameters: " + inputParameters.toString());

        // Field names are RSA ciphertext themselves. A name that does not decrypt is skipped by
        // the inner continue, so plain fields are ignored. Once a name decrypts, any failure on
        // its value ends the request with a ServletException.
        for (Map.Entry<String, String> entry : inputParameters.entrySet()) {
            String name = entry.getKey();
            try {
                String theName = null;
                try {
                    theName = this.crypto.decrypt("{RSA}" + name, privateKey);
                } catch (Exception ex) {
                    continue;
                }

                // Matching ignores case. HashMap order is not defined, so when two fields decrypt
                // to the same name, either one may end up winning.
                if (theName.equalsIgnoreCase("username")) {
                    username = this.crypto.decrypt("{RSA}" + entry.getValue(), privateKey).toCharArray();
                } else if (theName.equalsIgnoreCase("password")) {
                    password = this.crypto.decrypt("{RSA}" + entry.getValue(), privateKey).toCharArray();
                } else if (theName.equalsIgnoreCase("aessalt")) {
                    String aesSalt = this.crypto.decrypt("{RSA}" + entry.getValue(), privateKey);
                    SecurityBasis basis = SecurityBasis.getInstance();
                    SecurityCrypto crypt = basis.getSecurityCrypto();
                    // The decrypted salt is hex-encoded and used to derive an AES key through the
                    // security basis crypto, not through this.crypto.
                    SecurityKeys securityKeys = crypt.generateSecretKey("AES", crypt.toHex(aesSalt));
                    aesSharedKey = securityKeys.getPrivateKey();
                    trace("shared key generated");
                } else {
                    trace("Unknown parameter from request: " + theName);
                }
            } catch (Exception ex) {
                trace("RSA Decrypt error: " + ex);
                log.info("form data is ##################### ");
                log.info(keepData);
                log.info(inputParameters.toString());
                throw new ServletException(
                        "Unable to decrypt RSA parameters with formdata :\n " + keepData + "\ninputParameters: "
                                + inputParameters.toString() + ex);
            }

        }

        // Both fields must decrypt; a single missing one leads to the 206 branch at the end.
        if ((username != null) && (password != null)) {
            String baseUrl = getBaseUrl(request);

            HttpURLConnection connection = null;
            OutputStreamWriter outputStreamWriter = null;
            BufferedReader bufferedReader = null;
            String ticket = null;
            int statusCode = -1;
            String loginUrl = baseUrl;

            loginUrl = loginUrl + "/CatalogManager";
            String pingDbUrl = loginUrl + "?ftcmd=pingdb";
            loginUrl = loginUrl + "?ftcmd=login";

            SSOProvider ssoProvider = null;
            Map<String, List<String>> headerFields = null;
            String outResponse = new String();
            try {
                // Any exception inside this try, such as a missing ssoLogin.jsp, a ticket failure
                // or a bad URL, goes to the catch below. statusCode then stays -1, which triggers
                // the fallback POST.
                if (this.ssoLoginLocation != null) {
                    Path path = nioPath.get(this.ssoLoginLocation);
                    if (!Files.exists(path)) {
                        throw new SSOException("ssoLogin.jsp does not exist or it is renamed to be " + path);
                    }
                }

                SecurityBasis basis = SecurityBasis.getInstance();
                // The password is replaced by decryptAuthpassword's result, and the fallback POST
                // uses that replaced value.
                password = basis.decryptAuthpassword(new String(password)).toCharArray();

                ssoProvider = (SSOProvider) DynamicInjector.instance().get("ssoprovider");
                SSOUsernamePassword cred = new SSOUsernamePassword(new String(username), password);
                // The ticket is obtained against the pingdb URL and appended to it as a query
                // parameter. invalidate releases it at the end of the request.
                ticket = ssoProvider.getTicket(pingDbUrl, cred);
                pingDbUrl = pingDbUrl + "&ticket=" + ticket;

                StringBuilder cookiesStr = new StringBuilder();
                Cookie[] cookies = request.getCookies();
                // Defaults to "", and contains("") on an empty string is true only for an empty
                // name.
                String validCookies = this.keyStore.getValue(PUBLISHING_COOKIES) != null ? this.keyStore.getValue(PUBLISHING_COOKIES).toString() : "";
                String sessionIdPrefix = this.keyStore.getValue("sessionid.cookie.prefix").toString();
                if (cookies != null) {
                    for (Cookie cookie : cookies) {
                        if (cookiesStr.length() > 0) {
                            cookiesStr.append("; ");
                        }
                        String cName = cookie.getName();
                        trace("secureLogin: cookie Name =" + cName);
                        // Example: with prefix "X_", the cookie "X_JSESSIONID" becomes
                        // "JSESSIONID". replace removes every occurrence of the prefix, not only
                        // the leading one.
                        if (cName.startsWith(sessionIdPrefix)) {
                            cName = cName.replace(sessionIdPrefix, "");
                        }
                        trace(validCookies + "secureLogin: cookie Name =" + cName);
                        // Substring test against the configured list, so a short name can match
                        // inside a longer configured name.
                        if (validCookies.contains(cName)) {
                            cookiesStr.append(cName + "=" + cookie.getValue());
                        }
                    }
                }

                URL url = new URL(pingDbUrl);
                trace("secureLogin: validate ticket URL=" + url);
                URI uri = url.toURI();
                HostConfig config = new HostConfig(uri);
                HttpAccess access = new HttpAccess(config);
                Response getResponse = null;
                try {
                    Get getRequest = new Get();
                    getRequest.setUrl(uri.toString());
                    getRequest.setHeader("User-Agent", "Apache-HttpClient");
                    if (cookiesStr.length() > 0) {
                        trace("secureLogin: validate ticket URL cookies=" + cookiesStr.toString());
                        getRequest.setHeader("Cookie", cookiesStr.toString());
                    }

                    if (log.isTraceEnabled()) {
                        log.trace("logging get request :" + getRequest);
                    }
                    // An HttpAccessException is only logged and leaves statusCode at -1. The
                    // finally block closes the response before the access object.
                    getResponse = access.execute(getRequest);
                    statusCode = getResponse.getStatusCode();
                    headerFields = getResponse.getResponseHeaders();
                    if (log.isTraceEnabled()) {
                        log.trace("Got the status code :" + statusCode);
                    }
                    outResponse = getResponse.getResponseBodyAsString();
                } catch (HttpAccessException e) {
                    log.error("Failed to execute get request!!", e);
                } finally {
                    if (getResponse != null) {
                        getResponse.close();
                    }
                    access.close();
                }

            } catch (Exception ssoe) {
                if (log.isTraceEnabled()) {
                    log.trace("Unable to obtain authentication provider ticket ", ssoe);
                }
                log.warn("Unable to obtain authentication provider ticket, defaulting to internal authentication");
                trace("Failed to get ticket: " + ssoe);
            }

            // Runs for any non-200 result, including -1 when the ticket path failed before or
            // during the GET.
            if (statusCode != HttpServletResponse.SC_OK) {
                try {
                    char[] aesPassword = password;
                    try {
                        SecurityBasis basis = SecurityBasis.getInstance();
                        SecurityCrypto crypto = basis.getSecurityCrypto();
                        // Encrypts the password with the general security key unless it is already
                        // encrypted. Any error leaves the plain value in aesPassword.
                        if (!crypto.isEncrypted(new String(password))) {
                            aesPassword = crypto.encrypt(new String(password), basis.getGeneralSecurityKeys().getPrivateKey()).toCharArray();
                        }
                    } catch (Exception ignore) {
                    }

                    String parameters = "username=" + new String(username);
                    parameters = parameters + "&password=" + new String(aesPassword);

                    URL url = new URL(loginUrl);
                    trace("secureLogin: final URL=" + loginUrl);
                    URI uri = url.toURI();
                    HostConfig config = new HostConfig(uri);
                    HttpAccess access = new HttpAccess(config);
                    Response postResponse = null;
                    try {
                        Post postReq = new Post();
                        postReq.setUrl(uri.toString());
                        postReq.setHeader("User-Agent", "Apache-HttpClient");
                        postReq.addParameter("username", new String(username));
                        postReq.addParameter("password", new String(aesPassword));
                        log.info(postReq);

                        // As with the GET, an HttpAccessException is only logged and statusCode
                        // keeps its earlier value.
                        postResponse = access.execute(postReq);
                        statusCode = postResponse.getStatusCode();
                        headerFields = postResponse.getResponseHeaders();
                        outResponse = postResponse.getResponseBodyAsString();
                        trace("secureLogin: post status=" + statusCode);
                    } catch (HttpAccessException e) {
                        log.error("Failed to execute post request!!", e);
                    } finally {
                        if (postResponse != null) {
                            postResponse.close();
                        }
                        access.close();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    log.error("Internal login request failed with exception:", ex);
                    trace("Internal login request failed with exception: " + ex);
                    response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                }
            }

            // Copies the CatalogManager response headers from whichever request ran last.
            if (statusCode == HttpServletResponse.SC_OK) {

                trace("Headers: " + headerFields.toString());
                for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
                    String name = entry.getKey();
                    if (name != null) {
                        // Transfer-Encoding and Content-Length are dropped because the body
                        // written below is rebuilt line by line with CRLF endings and can differ
                        // from the original.
                        if (!name.equalsIgnoreCase("Transfer-Encoding")) {
                            if (!name.equalsIgnoreCase("Content-Length")) {
                                String value = "";
                                // Keeps a Set-Cookie item only if it contains JSESSIONID or any
                                // configured name, both tested as substrings.
                                if (name.equalsIgnoreCase("Set-Cookie")) {
                                    List<String> cookiesList = new ArrayList<String>();
                                    boolean isSingleHeader = false;
                                    // When streamsinglecookie is "true", each kept cookie gets its
                                    // own setHeader call instead of one comma-joined value.
                                    if (this.keyStore.getValue("session.publishing.streamsinglecookie") != null) {
                                        String singleHeader = this.keyStore.getValue("session.publishing.streamsinglecookie").toString();
                                        if (Utilities.goodString(singleHeader) && singleHeader.trim().equalsIgnoreCase("true")) {
                                            isSingleHeader = true;
                                            trace("secureLogin: Found single cookie header set: " + isSingleHeader);
                                        }
                                    }
                                    if (this.keyStore.getValue(PUBLISHING_COOKIES) != null) {
                                        String cookies = this.keyStore.getValue(PUBLISHING_COOKIES).toString();
                                        trace("secureLogin: Response cookie header: " + cookies);
                                        if (Utilities.goodString(cookies)) {
                                            cookiesList = Arrays.asList(cookies.split(","));
                                        }
                                    }

                                    for (String item : entry.getValue()) {
                                        boolean ignore = true;

                                        if (item.contains("JSESSIONID")) {
                                            ignore = false;
                                        } else {
                                            for (String cName : cookiesList) {
                                                if (item.contains(cName)) {
                                                    ignore = false;
                                                }
                                            }
                                        }

                                        if (!ignore) {
                                            // Adds the separator once value already holds an item.
                                            if (value.length() > 1) {
                                                value = value + ", ";
                                            }
                                            value = value + item;
                                            trace("secureLogin: Response cookie header: " + name + "=" + item);
                                            if (isSingleHeader) {
                                                response.setHeader(name, item);
                                            }
                                        } else {
                                            trace("secureLogin: Response cookie header ignored one: " + name + "=" + item);
                                        }
                                    }

                                    trace("secureLogin: Finally response cookie header: " + name + "=" + value);
                                    if (!isSingleHeader) {
                                        response.setHeader(name, value);
                                    }
                                } else {
                                    // Other headers with several values are joined with "; " into
                                    // a single header.
                                    for (String item : entry.getValue()) {
                                        if (value.length() > 1) {
                                            value = value + "; ";
                                        }
                                        value = value + item;
                                    }
                                    response.setHeader(name, value);
                                    trace("secureLogin: Response header: " + name + "=" + value);
                                }

                                // Exact-case match, unlike the checks above. The session id is the
                                // text between the first "=" and the first "; " of the joined
                                // value; for example "JSESSIONID=abc1; Path=/cs" gives "abc1". If
                                // another kept cookie comes first, its value is used instead.
                                if ((name.equals("Set-Cookie")) && (aesSharedKey != null)) {
                                    int start = value.indexOf("=");
                                    int trail = value.indexOf("; ");
                                    if ((start > 0) && (trail > start)) {
                                        String sessionId = value.substring(start + 1, trail);
                                        // Looks up the listener's live-session map. An id that is
                                        // unknown or already destroyed gives null, and nothing is
                                        // stored.
                                        HttpSession session = SecureLoginSessionListener.getSession(sessionId);
                                        if (session != null) {
                                            session.setAttribute("aeskey", aesSharedKey);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                try {
                    // readLine strips line endings, and each line is written back followed by
                    // CRLF.
                    bufferedReader = new BufferedReader(new StringReader(outResponse));
                    String theLine = "";
                    StringBuilder resBuilder = new StringBuilder();

                    outputStreamWriter = new OutputStreamWriter(response.getOutputStream());
                    while ((theLine = bufferedReader.readLine()) != null) {
                        trace("secureLogin: CatalogManager response: " + theLine);
                        resBuilder.append(theLine).append("\r\n");
                    }
                    outputStreamWriter.write(resBuilder.toString());
                    outputStreamWriter.flush();
                    trace("secureLogin: CatalogManager written to outputStreamWriter: " + resBuilder.toString());
                } catch (Exception e) {
                    log.error("Exception caught while returing the response. ", e);
                } finally {
                    // Closing the writer also closes the servlet output stream.
                    try {
                        if (outputStreamWriter != null) {
                            outputStreamWriter.close();
                        }
                        if (bufferedReader != null) {
                            bufferedReader.close();
                        }
                        if (connection != null) {
                            connection.disconnect();
                        }
                    } catch (IOException ex) {
                        throw new RuntimeException(ex);
                    }
                }
            }

            // The ticket is released whatever the login result was; an SSOException at this point
            // is ignored.
            if (ticket != null) {
                try {
                    ssoProvider.invalidate(ticket, null);
                } catch (SSOException ignore) {
                }
            }
        } else {
            // Logs literal "null" for both fields rather than their values, then answers 206 to
            // signal missing credentials.
            trace(new StringBuilder().append("secureLogin: partial content: u=").append((Object) null).append(", p=").append((Object) null)
                    .toString());

            response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
        }
    }

    /**
     * Returns the cached URL when set. Otherwise it builds the URL from the store properties when
     * protocol, host and port are all present and wcsites.use.requesturl is exactly "false", and
     * falls back to the request URL in every other case.
     */
    private String getBaseUrl(HttpServletRequest request) {
        if (baseSitesUrl != null) {
            return baseSitesUrl;
        }
        KeyValueStore kvStore = KeyValueStoreProvider.getStore();
        String protocol = kvStore.getValue("wcsites.app.protocol", "http").toString();
        String host = kvStore.getValue("wcsites.app.host", "localhost").toString();
        String port = kvStore.getValue("wcsites.app.port").toString();
        String fallback = kvStore.getValue("wcsites.use.requesturl", "false").toString();

        if (Utilities.goodString(protocol) && Utilities.goodString(host) && Utilities.goodString(port) && "false".equals(fallback)) {
            StringBuilder url = new StringBuilder(protocol);
            url.append("://").append(host);
            // Ports 80 and 443 are left out of the URL whatever the protocol is.
            if (!"80".equals(port) && !"443".equals(port)) {
                url.append(":").append(port);
            }
            url.append(request.getContextPath());
            baseSitesUrl = url.toString();
            trace("secureLogin: baseSitesUrl from property=" + baseSitesUrl);
        } else {
            String requestURL = request.getRequestURL().toString();
            int startIndex = requestURL.indexOf('/', requestURL.indexOf('/') + 2);
            baseSitesUrl = requestURL.substring(0, requestURL.indexOf('/', startIndex + 1));
            trace("secureLogin: baseSitesUrl from request=" + baseSitesUrl);
        }
        return baseSitesUrl;
    }
}
