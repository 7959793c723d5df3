/*
 * Wraps an HttpClient response so the body can be read once as bytes, a stream or a String, and
 * then served again in any of those forms from the cached content. The first body read records
 * what form it took (type), the content itself and the entity's length. Later reads pass those to
 * ContentHelper.getResponse, together with the charset taken from the Content-Type header at
 * construction. Headers are grouped into name-to-list maps and cached on first use. Footers can
 * only be found after the body has been taken as a chunked stream.
 */
package com.ralbevex.cs.core.http;

import static com.ralbevex.cs.core.http.util.ContentHelper.getResponse;

import com.ralbevex.cs.core.http.util.ContentHelper.ContentType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.impl.io.ChunkedInputStream;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

final class LightWeightResponse implements Response {

    /**
     * Case-insensitive, and the match must start at a word boundary. It allows spaces and an
     * opening quote after "=", then captures up to whitespace, ";" or a quote. For example,
     * text/html; charset="utf-8" captures utf-8.
     */
    private static final Pattern charsetPattern = Pattern.compile("(?i)\\bcharset=\\s*\"?([^\\s;\"]*)");

    private HttpResponse _response;
    private Map _headers = null;
    private Map _footers = null;
    private RequestState _state;
    /**
     * Set by whichever getResponseBody* method runs first. From then on, every body request is
     * answered from content and type rather than from the entity.
     */
    private boolean contentConsumed = false;
    private ContentType type;
    private String charset;
    private Object content;
    private long contentLength;

    LightWeightResponse(HttpResponse response, HttpContext context) {
        _response = response;
        // The request state is computed once from the execution context and is then returned
        // unchanged by getState.
        _state = TranslationServices.translate(context);

        if (response.getFirstHeader("Content-Type") != null) {
            charset = getCharsetFromContentType(response.getFirstHeader("Content-Type").getValue());
        }
    }

    // helper method to retrieve the charset from the Content type, which has the form:
    // Content-Type: text/html; charset=ISO-8859-4
    private String getCharsetFromContentType(String contentType) {
        if (contentType == null) {
            return null;
        } else {
            Matcher m = charsetPattern.matcher(contentType);
            if (m.find()) {
                // The captured name is upper-cased, so the utf-8 example becomes UTF-8. If the
                // header has no charset parameter, the result is null, and the String path then
                // falls back to EntityUtils' default.
                return m.group(1).trim().toUpperCase();
            }
        }
        return null;
    }

    /**
     * A response may be converted to a byte array.
     * 
     * @see Response#getResponseBody()
     */
    public byte[] getResponseBody() throws java.io.IOException {
        if (contentConsumed) {
            return (byte[]) getResponse(content, type, ContentType.BYPE_ARRAY, charset, contentLength);
        }
        byte[] ret = null;
        HttpEntity resEntity = _response.getEntity();
        if (resEntity != null) {
            // Reads the whole entity into memory. A response without an entity yields null, and
            // that null is also cached as the content.
            ret = EntityUtils.toByteArray(resEntity);
        }
        contentConsumed = true;
        this.type = ContentType.BYPE_ARRAY;
        this.content = ret;
        // HttpEntity reports a negative length when the length is unknown. The value is passed on
        // to later conversions as is.
        this.contentLength = resEntity == null ? 0 : resEntity.getContentLength();
        return ret;
    }

    /**
     * A response may be converted to an InputStream.
     * 
     * @see Response#getResponseBodyAsStream()
     */
    public InputStream getResponseBodyAsStream() throws java.io.IOException {
        if (contentConsumed) {
            return (InputStream) getResponse(content, type, ContentType.STREAM, charset, contentLength);
        }
        InputStream ret = null;
        HttpEntity resEntity = _response.getEntity();
        if (resEntity != null) {
            // The live entity stream is returned and cached without being read. The caller reads
            // it, and getResponseFooters later inspects this same object.
            ret = resEntity.getContent();
        }
        contentConsumed = true;
        this.type = ContentType.STREAM;
        this.content = ret;
        this.contentLength = resEntity == null ? 0 : resEntity.getContentLength();
        return ret;
    }

    /**
     * A response may be converted to a String object.
     * 
     * @see Response#getResponseBodyAsString()
     */
    public String getResponseBodyAsString() throws java.io.IOException {
        if (contentConsumed) {
            return (String) getResponse(content, type, ContentType.STRING, charset, contentLength);
        }

        String ret = null;
        HttpEntity resEntity = _response.getEntity();
        if (resEntity != null) {
            // Uses the charset parsed from Content-Type when there is one, and otherwise lets
            // EntityUtils choose.
            if (charset != null) {
                ret = EntityUtils.toString(resEntity, charset);
            } else {
                ret = EntityUtils.toString(resEntity);
            }
        }
        contentConsumed = true;
        this.type = ContentType.STRING;
        this.content = ret;
        this.contentLength = resEntity == null ? 0 : resEntity.getContentLength();
        return ret;
    }

    /*
     * @see Response#getResponseHeaders()
     */
    public Map getResponseHeaders() {
        if (null == _headers) {
            _headers = _fromHeaders(_response.getAllHeaders());
        }
        return _headers;
    }

    /*
     * @see Response#getResponseFooters()
     */
    public Map getResponseFooters() {
        if (null == _footers) {
            Header[] ar = null;
            // Footers are only available when the first body read returned a ChunkedInputStream.
            // In every other case _footers stays null, null is returned, and the check is repeated
            // on the next call.
            if (contentConsumed) {
                try {
                    if (content instanceof ChunkedInputStream) {
                        ChunkedInputStream objContent = (ChunkedInputStream) content;
                        ar = objContent.getFooters();
                        _footers = _fromHeaders(ar);
                    }
                } catch (Exception e) {
                    // Failures are logged and not rethrown, so callers such as toString still get
                    // a (null) result.
                    LogFactory.getLog("oracle.wcsites.core.http.HttpAccess").error("Unable to get footers", e);
                }
            }
        }
        return _footers;
    }

    /*
     * @see Response#getResponseEncoding()
     */
    public String getResponseEncoding() {
        String encoding = null;
        HttpEntity resEntity = _response.getEntity();
        if (resEntity != null) {
            encoding = EntityUtils.getContentCharSet(resEntity);
        }
        return encoding;
    }

    /*
     * @see Response#getStatusCode()
     */
    public int getStatusCode() {
        return _response.getStatusLine().getStatusCode();
    }

    /*
     * @see Response#getStatusText()
     */
    public String getStatusText() {
        return _response.getStatusLine().getReasonPhrase();
    }

    /*
     * @see Response#getStatusLine()
     */
    public String getStatusLine() {
        return _response.getStatusLine().toString();
    }

    /*
     * @see Response#getState()
     */
    public RequestState getState() {
        return _state;
    }

    /*
     * @see Response#close()
     */
    public void close() {
        HttpEntity resEntity = _response.getEntity();
        if (resEntity == null) {
            return;
        }
        try {
            // Consumes whatever is left of the entity. An IOException is logged rather than
            // propagated.
            resEntity.consumeContent();
        } catch (IOException e) {
            LogFactory.getLog("oracle.wcsites.core.http.HttpAccess").error("Unable to consume content", e);
        }
    }

    public String toString() {
        StringBuffer ret = new StringBuffer();
        ret.append("[Status=").append(getStatusLine());
        ret.append(" encoding=").append(getResponseEncoding());
        ret.append(" headers={").append(_mapToStr(getResponseHeaders()));
        ret.append("} footers={").append(_mapToStr(getResponseFooters()));
        ret.append("} responseBody={");
        try {

            // Converts the cached body to a String without touching the entity. Before any body
            // read, content and type are still null.
            String tmp = (String) getResponse(content, type, ContentType.STRING, charset, contentLength);
            ret.append(tmp == null ? "" : tmp);
        } catch (java.io.IOException ioe) {
            ret.append(ioe.getMessage());
        }
        ret.append("}]");
        return ret.toString();
    }

    private StringBuffer _mapToStr(Map map) {
        StringBuffer buf = new StringBuffer();

        // A null map produces an empty buffer. For {Accept=[a, b]} the output is " name=Accept
        // value=a,b", because ',' + value concatenates as a String.
        Iterator it = null == map ? null : map.keySet().iterator();
        while (null != it && it.hasNext()) {
            Object key = it.next();
            List values = (List) map.get(key);
            buf.append(" name=").append(key);
            buf.append(" value=");

            for (int x = 0; null != values && x < values.size(); x++) {
                String value = (String) values.get(x);
                buf.append(0 == x ? value : ',' + value);
            }
        }
        return buf;
    }

    /**
     * Headers are grouped by exact name and keep their order within each name. The name match is
     * case-sensitive, so "Accept" and "accept" become separate keys. A null array gives an empty
     * map.
     */
    private Map _fromHeaders(Header[] ar) {
        Map ret = new HashMap();
        for (int x = 0; null != ar && x < ar.length; x++) {
            Header h = ar[x];
            String name = h.getName();
            String value = h.getValue();
            List vals = null;
            if (null == (vals = (List) ret.get(name)))
                vals = new ArrayList();
            vals.add(value);
            ret.put(name, vals);
        }
        return ret;
    }

}
