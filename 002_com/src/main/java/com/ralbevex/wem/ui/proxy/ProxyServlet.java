/*
 * Fetches the resource named by the "url" request parameter over HTTP or HTTPS and streams the
 * upstream status, selected headers and body back to the caller. doGet checks the parameter's
 * syntax and scheme, then checks the host against a policy. A host that resolves to any internal
 * address passes only if a store property allows it always, or if the caller itself connects from
 * a local address. Any other host must match a configured allowlist. openValidatedConnection
 * repeats the policy check on every redirect hop before connecting, and streamResponse copies the
 * body under a byte cap. All limits and switches are read from the KeyValueStore on every call
 * rather than cached.
 */
package com.ralbevex.wem.ui.proxy;

import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProxyServlet extends HttpServlet {

    /**
     * Name of the query parameter that carries the target URL.
     */
    private static final String URL = "url";
    /**
     * The allowedHosts property holds a comma-separated list of exact host names or "*." suffix
     * patterns, parsed by getAllowedExternalHosts.
     */
    private static final String PROP_ALLOWED_EXTERNAL_HOSTS = "wcsites.proxyServlet.allowedHosts";
    private static final String PROP_ALLOW_INTERNAL_FOR_TRUSTED = "wcsites.proxyServlet.allowInternalForTrusted";
    private static final String PROP_ALLOW_INTERNAL_ALWAYS="wcsites.proxyServlet.allowInternalAlways";
    private static final String PROP_CONNECT_TIMEOUT_MS = "wcsites.proxyServlet.connectTimeoutMs";
    private static final String PROP_READ_TIMEOUT_MS = "wcsites.proxyServlet.readTimeoutMs";
    private static final String PROP_MAX_RESPONSE_BYTES = "wcsites.proxyServlet.maxResponseBytes";

    /**
     * Defaults used when the store is absent or a value does not parse as an integer; the response
     * cap is 10 * 1024 * 1024 = 10485760 bytes.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT_MS = 5000;
    private static final int DEFAULT_READ_TIMEOUT_MS = 10000;
    /**
     * Not configurable: openValidatedConnection loops with i from 0 to 3, so it makes the first
     * request plus at most three redirected ones.
     */
    private static final int DEFAULT_MAX_REDIRECTS = 3;
    private static final int DEFAULT_MAX_RESPONSE_BYTES = 10 * 1024 * 1024;
    private static final long serialVersionUID = 1L;
    
    /**
     * Chunk size for each read in copyStreamWithLimit.
     */
    private int READ_BUFFER_SIZE = 1024;
    /**
     * Lowercase header names; header names are lowercased before lookup, so matching ignores case,
     * and only these names are forwarded upstream or copied back.
     */
    private static List<String> requestHeaders = Arrays.asList("content-type", "content-length", "accept");
    private static List<String> responseHeaders = Arrays.asList("content-type", "content-length");
    private static final Log log = LogFactory.getLog("oracle.wcsites.proxy");


    /**
     * Rejects a missing parameter with 400, then returns the validator's own status and message on
     * denial; only an allowed result, whose targetUri is non-null, reaches streamResponse.
     */
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        try {
            String urlString = request.getParameter(URL);
            if (log.isDebugEnabled()) {
                log.info("Received url = " + urlString);
            }
            if (urlString == null) {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Missing 'url' parameter");
                return;
            }

            ValidationResult validationResult = validateInitialRequest(request, urlString);
            if (log.isDebugEnabled()) {
                log.error("validation request url = " + validationResult);
            }
            if (!validationResult.allowed) {
                response.sendError(validationResult.statusCode, validationResult.message);
                return;
            }
            streamResponse(request, response, validationResult.targetUri);
        } catch (Throwable ee) {
            log.error(" Error processing proxy request = ", ee);
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Missing 'url' parameter");
        }
    }

    /**
     * Opens a policy-checked connection, mirrors status, content type and the listed response
     * headers, then copies the body. A SecurityException from a hop check becomes 403; any other
     * exception, including the size cap being exceeded, becomes 500.
     */
    private void streamResponse(HttpServletRequest request, HttpServletResponse response, URI targetUri)
            throws ServletException {
        InputStream is = null;
        OutputStream os = null;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openValidatedConnection(request, targetUri);
            // Status and headers are set before getOutputStream writes the body, because they can
            // no longer change once the response is committed.
            response.setContentType(urlConnection.getContentType());
            response.setStatus(urlConnection.getResponseCode());
            for (Map.Entry<String, List<String>> field : urlConnection.getHeaderFields().entrySet()) {
                for (String value : field.getValue()) {
                    String key = field.getKey();
                    // The header map holds the status line under a null key; the null check skips
                    // it.
                    if (key != null && responseHeaders.contains(key.toLowerCase())) {
                        response.setHeader(key, value);
                    }
                }
            }
            is = getResponseStream(urlConnection);
            // For codes of 400 and above the stream is the error stream, which can be null when
            // upstream sends no body; then only status and headers are returned.
            if (is != null) {
                os = response.getOutputStream();
                copyStreamWithLimit(is, os, getMaxResponseBytes());
                os.flush();
            }
        } catch (SecurityException e) {
            try {
                response.sendError(HttpServletResponse.SC_FORBIDDEN, e.getMessage());
            } catch (IOException ioException) {
                throw new ServletException(ioException);
            }
        } catch (Exception e) {
            try {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
            } catch (IOException ioE) {
                throw new ServletException(ioE);
            }
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            } catch (IOException e) {
                throw new ServletException(e);
            }
        }
    }

    /**
     * Each pass re-checks scheme, user info and host policy for the current URI, connects with
     * automatic redirects off, and returns the connection unless the response is a redirect with a
     * Location header. Example: A redirects to B, which redirects to C: i=0 fetches A, i=1 fetches
     * B, i=2 returns C. If four requests in a row all redirect, the loop ends at i=4 and throws.
     */
    private HttpURLConnection openValidatedConnection(HttpServletRequest request, URI targetUri) throws Exception {
        URI currentUri = targetUri;
        int maxRedirects = DEFAULT_MAX_REDIRECTS;
        // Redirects are followed manually so that every hop is checked against the policy
        for (int i = 0; i <= maxRedirects; i++) {
            String hopScheme = currentUri.getScheme() == null ? "" : currentUri.getScheme().toLowerCase();
            if (!"http".equals(hopScheme) && !"https".equals(hopScheme)) {
                throw new SecurityException("Only http/https URLs are allowed");
            }
            if (currentUri.getUserInfo() != null) {
                throw new SecurityException("Unsupported URL format");
            }
            ValidationResult hopValidation = validateTargetAgainstPolicy(request, currentUri);
            if (!hopValidation.allowed) {
                throw new SecurityException(hopValidation.message);
            }
            // The cast holds because the scheme was just limited to http or https.
            HttpURLConnection connection = (HttpURLConnection) currentUri.toURL().openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(getConnectTimeoutMs());
            connection.setReadTimeout(getReadTimeoutMs());
            // If this were true, HttpURLConnection would follow redirects itself and the per-hop
            // checks above would never see the later hosts.
            connection.setInstanceFollowRedirects(false);
            copyRequestHeaders(request, connection);
            // getResponseCode sends the request, so headers must be copied before this point;
            // request properties cannot be set once connected.
            int responseCode = connection.getResponseCode();
            if (!isRedirect(responseCode)) {
                return connection;
            }
            String location = connection.getHeaderField("Location");
            // A redirect status without Location is returned as is, so the client sees the 3xx
            // code.
            if (location == null) {
                return connection;
            }
            URI next = currentUri.resolve(location);
            // Only intermediate hops are disconnected here; the returned connection is closed in
            // streamResponse.
            connection.disconnect();
            currentUri = next;
        }
        throw new SecurityException("Too many redirects");
    }

    /**
     * Only content-type, content-length and accept are forwarded, and each value goes through
     * Utils.evaluateRegex with the "wcsites.HTTPHeaderValue" key before it is set.
     */
    private void copyRequestHeaders(HttpServletRequest request, HttpURLConnection urlConnection) throws Exception {
        Enumeration<String> headers = request.getHeaderNames();
        while (headers.hasMoreElements()) {
            String headerName = headers.nextElement();
            if (requestHeaders.contains(headerName.toLowerCase())) {
                // Sanitize the header value before forwarding it
                String headerValue = request.getHeader(headerName);
                headerValue = Utils.evaluateRegex(headerValue, "wcsites.HTTPHeaderValue", 150);
                urlConnection.setRequestProperty(headerName, headerValue);
            }
        }
    }

    /**
     * For error codes HttpURLConnection.getInputStream throws, so codes of 400 and above read from
     * getErrorStream instead.
     */
    private InputStream getResponseStream(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        if (code >= 400) {
            return connection.getErrorStream();
        }
        return connection.getInputStream();
    }

    /**
     * The running total is checked before each chunk is written, so no more than maxBytes bytes
     * ever reach out. Example: with maxBytes 2500 and full 1024-byte reads, totals go 1024, then
     * 2048, both written; the third read makes 3072 > 2500 and throws with 2048 bytes already
     * sent.
     */
    private void copyStreamWithLimit(InputStream in, OutputStream out, int maxBytes) throws IOException {
        byte[] buffer = new byte[READ_BUFFER_SIZE];
        int total = 0;
        int bytesRead;
        while ((bytesRead = in.read(buffer, 0, READ_BUFFER_SIZE)) != -1) {
            total += bytesRead;
            if (total > maxBytes) {
                throw new IOException("Response exceeds allowed maximum size");
            }
            out.write(buffer, 0, bytesRead);
        }
    }

    private ValidationResult validateInitialRequest(HttpServletRequest request, String urlString) {
        try {
            URI uri = new URI(urlString.trim());
            if (!uri.isAbsolute()) {
                return ValidationResult.deny(HttpServletResponse.SC_BAD_REQUEST, "URL must be absolute");
            }
            if (uri.getFragment() != null || uri.getUserInfo() != null) {
                return ValidationResult.deny(HttpServletResponse.SC_BAD_REQUEST, "Unsupported URL format");
            }
            String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
            if (!"http".equals(scheme) && !"https".equals(scheme)) {
                return ValidationResult.deny(HttpServletResponse.SC_BAD_REQUEST, "Only http/https URLs are allowed");
            }
            return validateTargetAgainstPolicy(request, uri);
        } catch (URISyntaxException e) {
            return ValidationResult.deny(HttpServletResponse.SC_BAD_REQUEST, "Invalid URL");
        }
    }

    private ValidationResult validateTargetAgainstPolicy(HttpServletRequest request, URI uri) {
        String host = uri.getHost();
        if (host == null || host.trim().length() == 0) {
            return ValidationResult.deny(HttpServletResponse.SC_BAD_REQUEST, "Invalid host");
        }
        TargetClass targetClass;
        try {
            targetClass = classifyTarget(host);
        } catch (Exception e) {
            return ValidationResult.deny(HttpServletResponse.SC_BAD_REQUEST, "Unable to resolve target host");
        }
        if (targetClass == TargetClass.INTERNAL) {
            if (getBooleanProperty(PROP_ALLOW_INTERNAL_ALWAYS, false)) {
                return ValidationResult.allow(uri);
            }
            if (isInternalTargetAllowed(request)) {
                return ValidationResult.allow(uri);
            }
            return ValidationResult.deny(HttpServletResponse.SC_FORBIDDEN, "Internal targets are not allowed");
        }
        if (!isHostAllowedExternally(host)) {
            return ValidationResult.deny(HttpServletResponse.SC_FORBIDDEN, "External target host is not allowlisted");
        }
        return ValidationResult.allow(uri);
    }

    /**
     * A host counts as INTERNAL if any of its resolved addresses is internal, so a name resolving
     * to both a public and a private address is treated as internal. A resolution failure
     * propagates as an exception.
     */
    private TargetClass classifyTarget(String host) throws Exception {
        InetAddress[] addresses = InetAddress.getAllByName(host);
        for (InetAddress address : addresses) {
            if (isInternalAddress(address)) {
                return TargetClass.INTERNAL;
            }
        }
        return TargetClass.EXTERNAL;
    }

    private boolean isInternalTargetAllowed(HttpServletRequest request) {
        // The default is true, so unless the property is set to something other than "true",
        // internal targets depend only on the caller's address.
        if (!getBooleanProperty(PROP_ALLOW_INTERNAL_FOR_TRUSTED, true)) {
            return false;
        }
        return isTrustedInternalCaller(request);
    }

    /**
     * The caller is trusted when its remote address is loopback, the wildcard address, or one of
     * this machine's own addresses; any exception during the check counts as untrusted.
     */
    private boolean isTrustedInternalCaller(HttpServletRequest request) {
        String remoteAddr = request.getRemoteAddr();
        if (remoteAddr == null) {
            return false;
        }
        try {
            InetAddress remote = InetAddress.getByName(remoteAddr);
            if (log.isDebugEnabled()) {
                log.debug(" received remote address = " + remoteAddr);
                log.debug(" received remote isLoopbackAddress = " + remote.isLoopbackAddress());
                log.debug(" received remote isAnyLocalAddress = " + remote.isAnyLocalAddress());
            }
            if (remote.isLoopbackAddress() || remote.isAnyLocalAddress()) {
                return true;
            }
            return isAddressAssignedToLocalInterface(remote);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Collects the textual form of getLocalHost plus every address on every network interface,
     * then compares the caller's address by its string form.
     */
    private boolean isAddressAssignedToLocalInterface(InetAddress address) throws Exception {
        Set<String> localAddresses = new HashSet<>();
        localAddresses.add(InetAddress.getLocalHost().getHostAddress());
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        NetworkInterface nif;
        Enumeration<InetAddress> inetAddresses;
        while (interfaces != null && interfaces.hasMoreElements()) {
            nif = interfaces.nextElement();
            inetAddresses = nif.getInetAddresses();

            while (inetAddresses.hasMoreElements()) {
                localAddresses.add(inetAddresses.nextElement().getHostAddress());
            }
        }
        if (log.isDebugEnabled()) {
            for (String localAdd : localAddresses) {
                log.debug(" existing local address = " + localAdd);
            }

        }
        return localAddresses.contains(address.getHostAddress());
    }

    /**
     * A null address counts as internal. Otherwise the standard InetAddress category checks are
     * tried first, then the two explicit ranges below.
     */
    private boolean isInternalAddress(InetAddress address) {
        if (address == null) {
            return true;
        }
        if (address.isAnyLocalAddress() || address.isLoopbackAddress() || address.isLinkLocalAddress() ||
            address.isSiteLocalAddress() || address.isMulticastAddress()) {
            return true;
        }
        // IPv4 link-local range 169.254.0.0/16
        byte[] raw = address.getAddress();
        if (raw != null && raw.length == 4) {
            int first = raw[0] & 0xFF;
            int second = raw[1] & 0xFF;
            if (first == 169 && second == 254) {
                return true;
            }
        }
        // IPv6 unique local addresses fc00::/7
        if (address instanceof Inet6Address) {
            byte[] bytes = address.getAddress();
            if (bytes != null && bytes.length > 0) {
                int first = bytes[0] & 0xFF;
                // Masking with 0xFE clears the lowest bit, so leading bytes 0xFC and 0xFD both
                // match; e.g. fd12:: gives 0xFD & 0xFE = 0xFC.
                if ((first & 0xFE) == 0xFC) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An empty allowlist denies every external host. Matching ignores case; "*.example.com" gives
     * the suffix ".example.com", which matches "a.example.com" but not "example.com" itself, which
     * needs its own exact entry.
     */
    private boolean isHostAllowedExternally(String host) {
        Set<String> allowedHosts = getAllowedExternalHosts();
        if (allowedHosts.isEmpty()) {
            return false;
        }
        String normalizedHost = host.toLowerCase();
        for (String entry : allowedHosts) {
            if (entry.startsWith("*.")) {
                String suffix = entry.substring(1);
                if (normalizedHost.endsWith(suffix)) {
                    return true;
                }
                continue;
            }
            if (normalizedHost.equals(entry)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The list is parsed again on every call; entries are trimmed and lowercased, and blank items
     * such as those from ",," are dropped.
     */
    private Set<String> getAllowedExternalHosts() {
        String csv = getStringProperty(PROP_ALLOWED_EXTERNAL_HOSTS, "");
        if (csv.trim().length() == 0) {
            return Collections.emptySet();
        }
        Set<String> allowed = new HashSet<String>();
        for (String item : csv.split(",")) {
            String host = item == null ? "" : item.trim().toLowerCase();
            if (host.length() > 0) {
                allowed.add(host);
            }
        }
        return allowed;
    }

    /**
     * Only 301, 302, 303, 307 and 308 are followed; other 3xx codes such as 300 or 304 are
     * returned as the final response.
     */
    private boolean isRedirect(int responseCode) {
        return responseCode == HttpURLConnection.HTTP_MOVED_PERM
                || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                || responseCode == HttpURLConnection.HTTP_SEE_OTHER
                || responseCode == 307
                || responseCode == 308;
    }

    private int getConnectTimeoutMs() {
        return getIntProperty(PROP_CONNECT_TIMEOUT_MS, DEFAULT_CONNECT_TIMEOUT_MS);
    }

    private int getReadTimeoutMs() {
        return getIntProperty(PROP_READ_TIMEOUT_MS, DEFAULT_READ_TIMEOUT_MS);
    }

    private int getMaxResponseBytes() {
        return getIntProperty(PROP_MAX_RESPONSE_BYTES, DEFAULT_MAX_RESPONSE_BYTES);
    }

    private boolean getBooleanProperty(String key, boolean defaultValue) {
        String value = getStringProperty(key, String.valueOf(defaultValue));
        // Any value other than "true" in any case, "yes" for example, reads as false.
        return "true".equalsIgnoreCase(value);
    }

    private int getIntProperty(String key, int defaultValue) {
        String value = getStringProperty(key, String.valueOf(defaultValue));
        try {
            // A non-numeric value falls back to defaultValue instead of failing the request.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private String getStringProperty(String key, String defaultValue) {
        KeyValueStore kvStore = KeyValueStoreProvider.getStore();
        if (kvStore == null) {
            return defaultValue;
        }
        // The store's value is turned into a String with toString; the default is used only when
        // no store is available or the store returns it.
        return kvStore.getValue(key, defaultValue).toString();
    }

    /**
     * Result of classifyTarget: INTERNAL if any resolved address is internal, otherwise EXTERNAL.
     */
    private enum TargetClass {
        INTERNAL,
        EXTERNAL
    }

    /**
     * Immutable outcome of validation: an allowed result carries 200 and the URI to fetch, a
     * denied one carries the error status and message with a null URI; toString serves the debug
     * logging in doGet.
     */
    private static final class ValidationResult {
        private final boolean allowed;
        private final int statusCode;
        private final String message;
        private final URI targetUri;

        private ValidationResult(boolean allowed, int statusCode, String message, URI targetUri) {
            this.allowed = allowed;
            this.statusCode = statusCode;
            this.message = message;
            this.targetUri = targetUri;
        }

        private static ValidationResult allow(URI targetUri) {
            return new ValidationResult(true, HttpServletResponse.SC_OK, null, targetUri);
        }

        private static ValidationResult deny(int statusCode, String message) {
            return new ValidationResult(false, statusCode, message, null);
        }

        @Override
        public String toString() {
            return "ValidationResult{" +
                    "allowed=" + allowed +
                    ", statusCode=" + statusCode +
                    ", message='" + message + '\'' +
                    ", targetUri=" + targetUri +
                    '}';
        }
    }
}
