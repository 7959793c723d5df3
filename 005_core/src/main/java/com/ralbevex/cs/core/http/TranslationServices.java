/*
 * Converts between the package's own request, cookie, state and host objects and their Apache
 * HttpClient and servlet counterparts. translate(Request) builds an HttpGet or HttpPost, copying
 * headers and, for posts, form parameters, multipart parts and raw body in turn. The cookie,
 * HttpContext, CookieStore and RequestState overloads carry cookies both ways through the
 * http.cookie-store context attribute. Helpers derive file names from path specs, fill blank
 * cookie domains and paths, parse Set-Cookie strings and check strings against length and pattern
 * limits. All members are static and keep no state.
 */
package com.ralbevex.cs.core.http;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;

import oracle.sites.nio.nioPath;

import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

final public class TranslationServices {

    /**
     * Both patterns are anchored at ^ and $, so a value must consist entirely of the listed
     * characters; replaceEmptyDomainAndPath uses them for cookie paths and domains.
     */
    private final static String REGEX_HTTPServletPath = "^[a-zA-Z0-9.\\\\-\\\\/_]*$";
    private final static String REGEX_HTTPHeaderValue = "^[a-zA-Z0-9()\\\\-\\\\=\\\\*\\\\.\\\\?;,+\\\\/:&_#\\\\p{L} ]*$";

    private TranslationServices() {

    }

    /**
     * Translate a Request object into some HttpRequest object.
     * 
     * @param request Request object to translate
     * @return some HttpRequest object
     */
    public static HttpRequest translate(final com.ralbevex.cs.core.http.Request request) throws IOException {

        HttpRequest ret = null;

        // LOGIN is sent as a POST, so a request of either type must be a Post instance for the
        // casts below. Each body step calls setEntity only when it has data, so a later step
        // replaces an earlier one: raw body content wins over multipart parts, which win over form
        // parameters.
        if ((Request.RequestType.POST == request.getType()) || (Request.RequestType.LOGIN == request.getType())) {
            ret = new HttpPost(request.getUrl());
            // Common operation - add headers
            _addHeaders(ret, request);

            // Add parameters
            _addParameters((HttpPost)ret, (Post)request);

            // Add Multipart
            _addMultiPart((HttpPost)ret, (Post)request);

            // Add body content
            _addBodyContent((HttpPost)ret, (Post)request);

        } else if (Request.RequestType.GET == request.getType()) {
            ret = new HttpGet(request.getUrl());
            // Common operation - add headers
            _addHeaders(ret, request);
        }

        // Request types other than POST, LOGIN and GET yield null.
        return ret;
    }

    /**
     * Translate Http Client cookies to javax.servlet.http.Cookies.
     * 
     * @param in a list of Apache HttpClient cookies.
     * @return list of servlet cookies
     */
    public static javax.servlet.http.Cookie[] translate(final org.apache.http.cookie.Cookie[] in) {

        final List<Cookie> ret = new ArrayList<Cookie>();
        for (final org.apache.http.cookie.Cookie cookie : in) {
            // Null cookies, cookies without a name or value, and names starting with $ are skipped
            // with a warning, so the result holds only converted cookies and can be shorter than
            // in.
            if (cookie != null && cookie.getName() != null && cookie.getValue() != null && !cookie.getName().startsWith("$")) {
                // Any failure while building one servlet cookie is caught, so a bad cookie drops
                // only itself and the rest are still converted.
                try {
                    final org.apache.http.cookie.Cookie c = cookie;
                    final Cookie htCookie = new Cookie(c.getName(), c.getValue());
                    htCookie.setComment(c.getComment());
                    // A null domain is never passed to setDomain.
                    if (null != c.getDomain()) {
                        htCookie.setDomain(c.getDomain());
                    }
                    htCookie.setPath(c.getPath());
                    htCookie.setSecure(c.isSecure());
                    htCookie.setVersion(c.getVersion());
                    ret.add(htCookie);
                } catch (Throwable e) {
                    LogFactory.getLog("oracle.wcsites.core.http.HttpAccess").warn("Unable to create new javax.servlet.http.Cookie from:" + cookie, e);
                }
            } else {
                LogFactory.getLog("oracle.wcsites.core.http.HttpAccess").warn("Unable to create new javax.servlet.http.Cookie from:" + cookie + " because cookie is null, has no name, has not value or name starts with '$'");
            }

        }

        return ret.toArray(new Cookie[ret.size()]);

    }

    /**
     * Translate javax.servlet.http.Cookies to Http Client cookies.
     * 
     * @param in a list of servlet cookies.
     * @return list of Apache HttpClient cookies
     */
    public static org.apache.http.cookie.Cookie[] translate(final javax.servlet.http.Cookie[] in) {
        // The output keeps the input's length and positions, so a non-null entry at index x always
        // comes from in[x].
        final org.apache.http.cookie.Cookie[] ar = new org.apache.http.cookie.Cookie[in.length];
        for (int x = 0; x < in.length; x++) {
            final javax.servlet.http.Cookie htCookie = in[x];

            final String cookieName = htCookie.getName();
            // Cookies whose name starts with $ are skipped and leave a null entry
            if (null != cookieName && !cookieName.startsWith("$")) {
                final BasicClientCookie c = new BasicClientCookie(htCookie.getName(), htCookie.getValue());
                c.setDomain(htCookie.getDomain());
                c.setComment(htCookie.getComment());
                c.setPath(htCookie.getPath());
                c.setSecure(htCookie.getSecure());
                c.setVersion(htCookie.getVersion());
                ar[x] = c;
            }
        }

        return ar;

    }

    /**
     * Translate from org.apache.http.protocol.HttpContext to
     * com.ralbevex.cs.core.http.RequestState.
     * 
     * @param context HttpContext to translate
     * @return equivalent RequestState
     */
    public static RequestState translate(final HttpContext context) {
        // A null context yields null; a context without a cookie store yields an empty
        // RequestState.
        if (context == null) {
            return null;
        }
        final RequestState ret = new RequestState();

        // Place cookies
        final CookieStore cookieStore = (CookieStore)context.getAttribute("http.cookie-store");
        if (cookieStore != null) {
            // Converting into a BasicClientCookie array requires every stored cookie to be a
            // BasicClientCookie; the result then passes through the servlet-cookie translate
            // above.
            ret.addCookies(translate(cookieStore.getCookies().toArray(new BasicClientCookie[0])));
        }

        return ret;
    }

    /**
     * Same conversion as the HttpContext overload, but starting from a store; a null store gives
     * null rather than an empty state.
     */
    public static RequestState translate(final CookieStore cookieStore) {
        RequestState ret = null;
        if (cookieStore != null) {
            ret = new RequestState();
            // Place cookies
            ret.addCookies(translate(cookieStore.getCookies().toArray(new BasicClientCookie[0])));
        }
        return ret;
    }

    /**
     * Translate from com.ralbevex.cs.core.http.RequestState to
     * org.apache.http.protocol.HttpContext.
     * 
     * @param in RequestState to translate
     * @return equivalent HttpContext
     */
    public static HttpContext translate(final RequestState in) {

        final HttpContext context = new BasicHttpContext();
        final BasicCookieStore cookieStore = new BasicCookieStore();
        // The servlet cookies are stored under the same http.cookie-store key that
        // translate(HttpContext) reads, so cookies survive a round trip; the CSRF token travels as
        // a separate context attribute.
        cookieStore.addCookies((org.apache.http.cookie.Cookie[])TranslationServices.translate(in.getCookies()));
        context.setAttribute("http.cookie-store", cookieStore);
        context.setAttribute("X-CSRF-Token", in.getX_csrf_token());

        return context;
    }

    private static void _addMultiPart(final HttpPost httpPost, final Post post) throws UnsupportedEncodingException {
        final MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        // Tracks whether any part was added, so an empty builder never replaces an entity already
        // set from form parameters.
        boolean hasMultipartData = false;
        // Add multipart data
        for (Iterator it = post.getMultipartDataNames(); it.hasNext();) {
            final String mpdName = (String)it.next();
            final Post.MultipartData multipartData = post.getMultipartData(mpdName);
            _addPart(builder, multipartData);
            hasMultipartData = true;
        }
        if (hasMultipartData) {
            httpPost.setEntity(builder.build());
        }
    }

    private static void _addPart(final MultipartEntityBuilder builder, final Post.MultipartData source) throws UnsupportedEncodingException {
        // The type code picks how the part is built: 3 text in the default charset, 1 stream, 2
        // byte array with getValue as its filename, and anything else a file read from the path in
        // getFilename. A missing content type becomes text/plain in every branch.
        final int type = source.getType();
        if (type == 3) {
            // text part
            builder.addTextBody(source.getName(), source.getValue(), ContentType.create(source.getContentType() == null ? "text/plain" : source.getContentType(), Charset.defaultCharset()));
        } else if (type == 1) {
            // stream part
            builder.addBinaryBody(source.getName(), source.getInputStream(), ContentType.create(source.getContentType() == null ? "text/plain" : source.getContentType()), source.getFilename());
        } else if (type == 2) {
            // byte array part
            builder.addBinaryBody(source.getName(), new ByteArrayInputStream(source.getByteData()), ContentType.create(source.getContentType() == null ? "text/plain" : source.getContentType()), source.getValue());
        } else {
            // The filename sent is the last path segment, URL-encoded as UTF-8; e.g. C:\docs\a
            // b.txt gives a b.txt and then a+b.txt. If encoding fails, the plain segment is used.
            String encodedFN = null;

            try {
                encodedFN = URLEncoder.encode(TranslationServices.fileFromSpec(source.getFilename()), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                encodedFN = TranslationServices.fileFromSpec(source.getFilename());
            }
            final Path path = nioPath.get(source.getFilename());
            InputStream inputStream = null;
            try {
                // On success the opened stream is handed to the builder and is not closed here.
                inputStream = Files.newInputStream(path);
                builder.addBinaryBody(source.getName(), inputStream, ContentType.create(source.getContentType() == null ? "text/plain" : source.getContentType()), encodedFN);
            } catch (Exception ex) {
                // On failure the stream, if it was opened, is closed and the error logged; this
                // part is left out while the other parts still go in.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (final IOException e) {
                        // Ignore
                    }
                }
                LogFactory.getLog("oracle.wcsites.core.http.HttpAccess").error("Unable to add the file stream:" + path, ex);
            }
        }
    }

    private static void _addBodyContent(final HttpPost httpPost, final Post post) throws IOException {
        InputStream bodyContent = null;
        if (null != (bodyContent = post.getBodyContent())) {
            try {
                // The entity's length is taken from available() at this moment; a failure is
                // logged and rethrown, so translate fails as well.
                httpPost.setEntity(new InputStreamEntity(bodyContent, bodyContent.available()));
            } catch (IOException e) {
                LogFactory.getLog("oracle.wcsites.core.http.HttpAccess").error("Failed to set entity on HttpPost obj", e);
                throw e;
            }
        }
    }

    /**
     * Turns both / and \ into the platform separator, e.g. a/b\c becomes a/b/c on Unix and a\b\c
     * on Windows.
     */
    public static final String osSafeSpec(String spec) {
        spec = spec.replace('\\', File.separatorChar);
        spec = spec.replace('/', File.separatorChar);
        return spec;
    }

    public static final String fileFromSpec(String spec) {
        try {
            spec = osSafeSpec(spec);
            // Searching for both separators covers either platform; with neither present the whole
            // spec is the name, so report.txt stays report.txt while dir/report.txt gives
            // report.txt.
            int index = spec.lastIndexOf('/');
            final int index2 = spec.lastIndexOf('\\');
            if (index2 > index) {
                index = index2;
            }
            if (index < 0) {
                return spec;
            }
            return spec.substring(index + 1);
        } catch (final Exception e) {
            return spec;
        }

    }

    /**
     * Wraps the file at the path in a SitesFileBody, which streams it from the path and reports
     * its last path segment as the filename.
     */
    private static FormBodyPart _toPart0(final Post.MultipartData source) throws UnsupportedEncodingException {
        final Path sourcePath = nioPath.get(source.getFilename());
        final ContentBody cb = new SitesFileBody(sourcePath, source.getContentType() == null ? "text/plain" : source.getContentType());

        FormBodyPart customBodyPart = new FormBodyPart(source.getName(), cb) {
            @Override
            protected void generateContentDisp(final ContentBody body) {
                String encodedFN = null;
                final StringBuilder buffer = new StringBuilder();
                try {
                    encodedFN = URLEncoder.encode(body.getFilename(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                buffer.append("form-data; name=\"");
                buffer.append(getName());
                buffer.append("\"");
                buffer.append("; filename=\"" + encodedFN + "\"");
                addField("Content-Disposition", buffer.toString());
            }
        };
        return customBodyPart;
    }

    private static void _addHeaders(HttpRequest httpReq, final Request request) {

        // Each header name is added once, with the single value that getHeaderValue returns for
        // it.
        for (final Iterator it = request.getHeaderNames(); it.hasNext();) {
            final String hname = (String)it.next();
            httpReq.addHeader(new BasicHeader(hname, request.getHeaderValue(hname)));
        }
    }

    private static void _addParameters(HttpPost httpPost, final Post post) throws UnsupportedEncodingException {
        final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // A parameter with several values yields one pair per value, in order, e.g. id with values
        // 1 and 2 becomes id=1&id=2.
        for (final Iterator it = post.getParameterNames(); it.hasNext();) {
            final String param = (String)it.next();
            final String[] values = post.getParameters(param);
            for (int x = 0; x < values.length; x++) {
                nvps.add(new BasicNameValuePair(param, values[x]));
            }
        }

        try {
            // With no parameters, no form entity is set.
            if (!nvps.isEmpty()) {
                httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            LogFactory.getLog("oracle.wcsites.core.http.HttpAccess").error("Failed to set entity on HttpPost obj", e);
            throw e;
        }
    }

    static void replaceEmptyDomainAndPath(final RequestState in, final String target) {
        final Cookie[] ar = in.getCookies();
        boolean changed = false;
        for (int x = 0; x < ar.length; x++) {
            final Cookie c = ar[x];
            final String domain = c.getDomain();
            final String path = c.getPath();
            // Only cookies missing a domain or a path are replaced, and by clones, so the original
            // Cookie objects are left unchanged. Example: domain null, path empty and target
            // example.com give a clone with domain example.com and path /.
            if (null == domain || domain.length() == 0 || null == path || path.length() == 0) {
                final Cookie clone = (Cookie)c.clone();
                final String domainValue = null != domain && domain.length() != 0 ? domain : target;
                try {
                    // The value is checked against the header pattern and 256 characters; the
                    // outcome only reaches the debug log, and the value is set in either case.
                    TranslationServices.evaluateRegex(domainValue, REGEX_HTTPHeaderValue, 256);
                } catch (Exception ex) {
                    LogFactory.getLog("oracle.wcsites.core.http.HttpAccess").debug("Cookie Security: " + ex);

                }
                clone.setDomain(domainValue);
                final String pathValue = null != path && path.length() != 0 ? path : "/";
                try {
                    TranslationServices.evaluateRegex(pathValue, REGEX_HTTPServletPath, 256);
                } catch (Exception ex) {
                    LogFactory.getLog("oracle.wcsites.core.http.HttpAccess").debug("Cookie Security: " + ex);
                }
                clone.setPath(pathValue);
                ar[x] = clone;
                changed = true;
            }
        }
        // The state's cookies are rebuilt from the array only when something was replaced;
        // otherwise the state is left alone.
        if (changed) {
            in.clearCookies();
            in.addCookies(ar);
        }
    }

    public static HttpHost translate(final HostConfig hConfig) {
        // Host, port and protocol map directly onto an HttpHost, with the protocol as its scheme.
        final HttpHost httpHost = new HttpHost(hConfig.getHost(), hConfig.getPort(), hConfig.getProtocol());
        return httpHost;
    }

    public static javax.servlet.http.Cookie[] parseCookieString(final String cookieStr, final HostConfig hc) {
        javax.servlet.http.Cookie[] ret = null;
        final Header header = new BasicHeader("set-cookie", cookieStr);
        final CookieSpec cookiespec = new BrowserCompatSpec();
        // The origin has path / and is marked secure only when the protocol is exactly https; the
        // browser-compatible spec takes defaults from it while parsing.
        final CookieOrigin origin = new CookieOrigin(hc.getHost(), hc.getPort(), "/", "https".equals(hc.getProtocol()));
        List<org.apache.http.cookie.Cookie> cookies = null;
        try {
            cookies = cookiespec.parse(header, origin);
            // Parsed cookies go through the HttpClient-to-servlet translate, so $-named or
            // valueless cookies are dropped.
            ret = translate(cookies.toArray(new org.apache.http.cookie.Cookie[0]));
        } catch (MalformedCookieException e) {
            // the cookie string may carry session values, so it is not logged
            LogFactory.getLog("oracle.wcsites.core.http.HttpAccess").error("Unable to parse header to Cookie", e);
        }

        // Null means the string could not be parsed; an empty array means it parsed but no cookie
        // survived translation.
        return ret;
    }

    /*
     * Evaluate given input string against regex validation string
     */
    public static String evaluateRegex(String text, String regEx, int maxLength) throws Exception {
        // check input length
        if (text.length() > maxLength) {
            // Length is checked before the pattern, so an over-long value fails without running
            // the regex; a null text throws on length().
            throw new Exception("Invalid input. The maximum length of " + maxLength + " characters was exceeded.");
        }
        // check input string matches pattern spec
        Pattern pattern = Pattern.compile(regEx);
        // The pattern is compiled on every call. With an anchored ^...$ pattern, find requires the
        // whole text to match; on success the text is returned unchanged, otherwise a plain
        // Exception names the pattern.
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            return text;
        } else {
            throw new Exception("Invalid input. Please conform to regex " + regEx);
        }

    }

}
