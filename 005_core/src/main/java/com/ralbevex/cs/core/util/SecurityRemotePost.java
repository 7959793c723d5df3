/*
 * Sends an HTTP POST to a given URL and turns a 200 reply back into Java data, in two forms:
 * securePost sends a map through EncodedParameterMap and returns the decoded map, while
 * secureObjectPost serializes an object, encrypts it with the general private key from
 * SecurityBasis and deserializes the decrypted reply. Both methods open a fresh HttpAccess per
 * call, set the same three headers, send one form field, read the whole body as text and close the
 * response and then the access in finally. Any exception comes back wrapped in a RuntimeException,
 * while a non-200 status or an unusable body gives null.
 */
package com.ralbevex.cs.core.util;

import com.ralbevex.cs.core.http.HostConfig;
import com.ralbevex.cs.core.http.HttpAccess;
import com.ralbevex.cs.core.http.Post;
import com.ralbevex.cs.core.http.Response;
import com.ralbevex.security.common.EncodedParameterMap;
import com.ralbevex.security.common.SecurityBasis;
import com.ralbevex.security.common.SecurityCrypto;
import com.ralbevex.security.common.SecurityKeys;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * <p>
 * A collection of utility methods for posting secure HTML requests
 */
public class SecurityRemotePost {
    /**
     * Logging support.
     */
    private static Log log = LogFactory.getLog(SecurityRemotePost.class);

    /**
     * Authorization header.
     */
    public static final String AUTHHEADER = "_AUTH_HEADER_";

    /**
     * Utility method that uses URL and posting a Map
     *
     * @param remoteUrl posting url
     * @param remoteMap map of parameters to post.
     * @return map response
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Map<String, Object> securePost(final String remoteUrl, final Map<String, String> remoteMap) {
        BufferedReader bufferedReader = null;
        HashMap<String, Object> result = null;
        Response postResponse = null;
        HttpAccess access = null;
        try {
            // Going through URL and then URI means both a malformed URL and a URI syntax error
            // land in the catch below and are rethrown unchecked.
            URL url = new URL(remoteUrl);
            java.net.URI uri = url.toURI();
            HostConfig config = new HostConfig(uri);

            access = new HttpAccess(config);

            Post postReq = new Post();
            postReq.setUrl(uri.toString());
            postReq.setHeader("User-Agent", "Apache-HttpClient");
            postReq.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // This header carries the AUTHHEADER constant as both its name and its value.
            postReq.setHeader(SecurityRemotePost.AUTHHEADER, SecurityRemotePost.AUTHHEADER);

            String payload = EncodedParameterMap.encode(remoteMap);
            // The body is one form field: the URL-encoded name payload, an equals sign, and the
            // string from EncodedParameterMap.encode, appended without further encoding.
            StringBuffer postData = new StringBuffer(URLEncoder.encode("payload", "UTF-8")).append("=").append(
                    payload);
            // The body is given to Post as an in-memory UTF-8 stream, matching the charset
            // declared in Content-Type.
            InputStream is = new ByteArrayInputStream(postData.toString().getBytes(Charset.forName("UTF-8")));
            postReq.setBodyContent(is);
            postResponse = access.execute(postReq);

            if (log.isTraceEnabled()) {
                log.trace("in payload url:" + remoteUrl);
            }

            int statusCode = postResponse.getStatusCode();
            InputStream isSt = new ByteArrayInputStream(postResponse.getResponseBody());
            // Only status 200 is read; any other status leaves result null, and the method returns
            // null rather than throwing.
            if (statusCode == 200) {
                bufferedReader = new BufferedReader(new InputStreamReader(isSt));
                String response = "";
                String theLine = "";
                // readLine strips line terminators, so a multi-line body is joined into one string
                // without its line breaks before it is decoded.
                while ((theLine = bufferedReader.readLine()) != null) {
                    response += theLine;
                }

                Map<String, String> ticket = EncodedParameterMap.decode(response);
                // When decode returns null, result stays null; otherwise every entry is copied
                // into a new HashMap with Object values.
                if (ticket != null) {
                    result = new HashMap<String, Object>();
                    for (Map.Entry<String, String> entry : ticket.entrySet()) {
                        result.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // The response is closed before the HttpAccess that produced it, and each null check
            // covers a failure that happened before that object was assigned.
            if (postResponse != null) {
                postResponse.close();
            }

            if (access != null) {
                access.close();
            }
        }
        return result;
    }

    /**
     * Utility method that uses URL and posting an object.
     *
     * @param remoteUrl posting url
     * @param theName request name.
     * @param theObject object to be posted.
     * @return deserialized response object
     */
    public Object secureObjectPost(final String remoteUrl, final String theName, final Object theObject) {
        BufferedReader bufferedReader = null;
        Response postResponse = null;
        HttpAccess access = null;
        Object result = null;
        ObjectInputStream objectInput = null;
        try {
            URL url = new URL(remoteUrl);
            java.net.URI uri = url.toURI();
            HostConfig config = new HostConfig(uri);

            access = new HttpAccess(config);

            Post postReq = new Post();
            postReq.setUrl(uri.toString());
            postReq.setHeader("User-Agent", "Apache-HttpClient");
            postReq.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            postReq.setHeader(SecurityRemotePost.AUTHHEADER, SecurityRemotePost.AUTHHEADER);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            final ObjectOutputStream output = new ObjectOutputStream(bos);
            output.writeObject(theObject);
            // Closing the ObjectOutputStream flushes its block buffer into bos; calling
            // toByteArray before this could miss the end of the serialized object.
            output.close();

            SecurityBasis basis = SecurityBasis.getInstance();
            SecurityCrypto crypto = basis.getSecurityCrypto();
            // The same private key is used again below to decrypt the reply.
            SecurityKeys keys = basis.getGeneralSecurityKeys();

            String sObject = crypto.fromHex(bos.toByteArray());
            // The serialized bytes become a string through fromHex and are then encrypted; the
            // reply path undoes these steps with decrypt and toHex.
            String payload = crypto.encrypt(sObject, keys.getPrivateKey());

            // Here the field name is the caller's theName, URL-encoded, and the encrypted payload
            // is appended exactly as encrypt returns it.
            StringBuffer postData = new StringBuffer(URLEncoder.encode(theName, "UTF-8")).append("=")
                    .append(payload);

            InputStream isStream = new ByteArrayInputStream(postData.toString().getBytes(Charset.forName("UTF-8")));
            postReq.setBodyContent(isStream);
            postResponse = access.execute(postReq);

            if (log.isTraceEnabled()) {
                log.trace("in secureObjectPost url:" + remoteUrl);
            }

            int statusCode = postResponse.getStatusCode();
            InputStream is = new ByteArrayInputStream(postResponse.getResponseBody());
            if (statusCode == 200) {
                bufferedReader = new BufferedReader(new InputStreamReader(is));
                String response = "";
                String theLine = "";
                while ((theLine = bufferedReader.readLine()) != null) {
                    response += theLine;
                }

                // An empty body, or one that isEncrypted rejects, gives null; only an accepted
                // body is decrypted, converted with toHex and read back as one serialized object.
                if (response.length() > 0 && crypto.isEncrypted(response)) {
                    String dString = crypto.decrypt(response, keys.getPrivateKey());
                    byte[] byteBuffer = crypto.toHex(dString);
                    objectInput = new ObjectInputStream(
                            new ByteArrayInputStream(byteBuffer));
                    result = objectInput.readObject();
                }
            }
        } catch (Exception e) {
            // Failures from serialization, crypto, I/O or readObject, such as
            // ClassNotFoundException, are all rethrown wrapped in a RuntimeException.
            throw new RuntimeException(e);
        } finally {
            if (postResponse != null) {
                postResponse.close();
            }

            if (access != null) {
                access.close();
            }
        }
        return result;
    }
}
