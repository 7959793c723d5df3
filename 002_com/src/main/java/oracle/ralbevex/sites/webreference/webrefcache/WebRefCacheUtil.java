/*
 * Turns WebReferencesBean rows into WebReference values whose resolved URL is a redirect target, a
 * Satellite blob-serving URL or a Satellite asset-rendering URL, chosen in that order. The blob
 * branch hands its parsed params to addBlobHeaders, which appends numbered blobheadername and
 * blobheadervalue pairs to the same StringBuilder. locateAndSerializeWebReference looks up a
 * reference from request variables, runs it through toRef and streams it as XML using the
 * class-wide JAXBContext built in the static block.
 */
package oracle.ralbevex.sites.webreference.webrefcache;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Mobility.DeviceHelper;

import com.ralbevex.cache.WebReference;
import com.ralbevex.cs.core.webreference.WebReferencesBean;
import com.ralbevex.transformer.config.MimeTypeUtil;
import com.zalralix.xcelerate.asset.WebReferencesManager;
import com.zalralix.xcelerate.asset.WebRootsManager;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A utility class the supports conversion of {@link WebReferencesBean} objects to
 * {@link WebReference}objects and serializing the results of {@link WebReferencesManager} to
 * Satellite.
 */
public final class WebRefCacheUtil {


    /**
     * Created once in the static block and shared by every call to locateAndSerializeWebReference;
     * a failure there is only printed, leaving it null.
     */
    private static JAXBContext jaxbContext = null;
    private static Log _log = LogFactory.getLog("oracle.wcsites.webreference");

    static {
        try {
            jaxbContext = JAXBContext.newInstance(WebReference.class);
        } catch (JAXBException e) {
            e.printStackTrace();
        }
    }

    /**
     * Convert webreference bean to the ref.
     */
    public static WebReference toRef(final ICS ics, final WebReferencesBean bean) {

        // The bean's stored fields are copied verbatim first; only resolvedURL is computed, and
        // the branch taken depends on isRedirect and then on whether the field name is non-blank.
        final WebReference ref = new WebReference();
        ref.setAssetid(bean.getAssetid());
        ref.setAssettype(bean.getAssettype());
        ref.setDefault(bean.getDefault());
        ref.setField(bean.getField());
        ref.setWebRoot(bean.getWebRoot());
        ref.setHttpstatus(bean.getHttpstatus());
        ref.setRedirectURL(bean.getRedirectURL());
        ref.setRedirectWebRoot(bean.getRedirectWebRoot());
        ref.setModifieddate(bean.getModifieddate());
        ref.setParams(bean.getParams());
        ref.setPatternid(bean.getPatternid());
        ref.setStartDate(bean.getStartDate());
        ref.setEndDate(bean.getEndDate());

        final String deviceGroup = bean.getDeviceGroup();
        final String params = bean.getParams();

        ref.setDevicegroup(deviceGroup);

        if (ref.isRedirect()) {
            String redirectHost = bean.getRedirectWebRoot();
            // With a redirect web root, the value from WebRootsManager.getWebRoot is joined to the
            // redirect URL with exactly one slash: "root/" plus "/a" and "root" plus "a" both give
            // "root/a", and a pair with one slash between them is joined unchanged.
            if (StringUtils.isNotEmpty(redirectHost)) {
                WebRootsManager webRootsManager = new WebRootsManager(ics);
                String redirectURL = bean.getRedirectURL();
                String host = webRootsManager.getWebRoot(redirectHost);
                if (host.endsWith("/") && redirectURL.startsWith("/")) {
                    redirectURL = redirectURL.substring(1);
                } else if (!host.endsWith("/") && !redirectURL.startsWith("/")) {
                    redirectURL = "/" + redirectURL;
                }
                String resolvedURL = host + redirectURL;
                if (_log.isDebugEnabled()) {
                    _log.debug("url redirected to : " + resolvedURL);
                }

                ref.setResolvedURL(resolvedURL);
            } else {
                if (_log.isDebugEnabled()) {
                    _log.debug("url redirected to : " + bean.getRedirectURL());
                }
                // Without a redirect web root, the stored redirect URL is used as it is.
                ref.setResolvedURL(bean.getRedirectURL());
            }

        } else {

            final StringBuilder urlbuilder = new StringBuilder("");
            // if this is a blob
            if (StringUtils.isNotBlank(bean.getField())) {
                if (_log.isDebugEnabled()) {
                    _log.debug("this is a blob url");
                }
                // The field value must hold at least one ':'; the part before it names the blob
                // table and the part after it is matched against the id key. For example
                // "MungoBlobs:123" gives blobtable=MungoBlobs, blobwhere=123 and blobcol=urldata,
                // while any other table uses the bean's field name as the column.
                final String[] fieldValArr = bean.getFieldValue().split(":");
                final String blobcol = "MungoBlobs".equals(fieldValArr[0]) ? "urldata"
                        : bean.getField();
                urlbuilder.append("/Satellite?blobwhere=").append(fieldValArr[1]);
                urlbuilder.append("&blobcol=").append(blobcol);
                urlbuilder.append("&blobtable=").append(fieldValArr[0]);
                // csblobid is read from the current session variable, so the resolved URL depends
                // on the session in which it was built.
                urlbuilder.append("&csblobid=").append(ics.GetSSVar("csblobid"));
                urlbuilder.append("&blobkey=").append("id");
                urlbuilder.append("&").append("ssbinary").append("=").append("true");
                if (_log.isDebugEnabled()) {
                    _log.debug("blobcol: " + blobcol);
                    _log.debug("blobtable: " + fieldValArr[0]);
                    _log.debug("blobwhere: " + fieldValArr[1]);
                }
                // If this blob has details of headers in params, try to
                // add these in.
                try {
                    // Params are comma-separated name=value items split at the first '=', so
                    // "filename=a.pdf,x=y=z" gives {filename=a.pdf, x=y=z}, and items with no '='
                    // are dropped. If params is null, StringUtils.split returns null and the loop
                    // throws; the catch below absorbs that, so no blob headers are appended.
                    String[] parameterString = StringUtils.split(params, ",");
                    Map<String, String> parameterMap = new HashMap<String, String>();
                    for (String parameters : parameterString) {
                        String[] parameter = StringUtils.split(parameters, "=", 2);
                        if (parameter.length == 2) {
                            parameterMap.put(parameter[0], parameter[1]);
                        }
                    }
                    addBlobHeaders(urlbuilder, parameterMap);
                } catch (Exception e) {
                    // Logged only at debug level; the blob URL is still set, possibly with only
                    // part of the headers appended.
                    _log.debug("Error while adding blob headers to the URL", e);
                }

                if (_log.isDebugEnabled()) {
                    _log.debug("url: " + urlbuilder.toString());
                }

                // setting the resolvedURL
                ref.setResolvedURL(urlbuilder.toString());

            } else {
                // If this is the last of the three conditions, we consider the
                // URL to be an asset.
                if (_log.isDebugEnabled()) {
                    _log.debug("this is a asset url");
                }

                // Asset URLs always start with the asset type and id; the rest depends on whether
                // a wrapper is set.
                urlbuilder.append("/Satellite?c=").append(bean.getAssettype()).append(
                        "&cid=").append(
                                bean.getAssetid());
                String templateName = bean.getTemplate();
                String wrapperName = bean.getWrapper();

                if (StringUtils.isNotBlank(bean.getWrapper())) {
                    // A device group swaps in the template named template_deviceGroup when that
                    // catalog entry exists, so "Detail" with group "mobile" becomes
                    // "Detail_mobile"; d= is appended whether or not the swap happened.
                    if (StringUtils.isNotEmpty(deviceGroup)) {
                        String deviceTemlateName = templateName + "_" + deviceGroup;
                        if (DeviceHelper.isCatalogExist(ics, deviceTemlateName)) {
                            templateName = deviceTemlateName;
                        }
                        urlbuilder.append("&").append("d=").append(deviceGroup);
                    }

                    if (_log.isDebugEnabled()) {
                        _log.debug("templateName: " + templateName);
                        _log.debug("wrapperName: " + wrapperName);
                    }

                    // With a wrapper, the wrapper is rendered as pagename and WRAPPERPAGE, and the
                    // possibly device-specific template is passed as childpagename.
                    urlbuilder.append("&").append("childpagename").append("=").append(
                            templateName).append(
                                    "&").append("pagename").append("=").append(wrapperName).append(
                                            "&").append("WRAPPERPAGE").append(
                                                    "=").append(
                                                            wrapperName);
                } else {
                    if (StringUtils.isNotEmpty(deviceGroup)) {
                        String deviceTemlateName = templateName + "_" + deviceGroup;
                        if (DeviceHelper.isCatalogExist(ics, deviceTemlateName)) {
                            templateName = deviceTemlateName;
                        }
                        urlbuilder.append("&").append("d=").append(deviceGroup);
                    }

                    if (_log.isDebugEnabled()) {
                        _log.debug("templateName: " + templateName);
                    }
                    // Without a wrapper, the template itself is the page rendered.
                    urlbuilder.append("&pagename=").append(templateName);
                }

                if (StringUtils.isNotEmpty(params)) {
                    // Params are appended raw, unlike blob header values, so they must already be
                    // in query-string form.
                    urlbuilder.append("&").append(params);
                }

                if (_log.isDebugEnabled()) {
                    _log.debug("params: " + params);
                }

                if (_log.isDebugEnabled()) {
                    _log.debug("url: " + urlbuilder.toString());
                }

                // setting the resolvedURL for the asset

                ref.setResolvedURL(urlbuilder.toString());
            }
        }
        // These fields are set after the branches so every kind of reference carries them,
        // redirects included.
        ref.setWebreferenceURL(bean.getAssetURL());
        ref.setTemplate(bean.getTemplate());
        ref.setWrapper(bean.getWrapper());
        ref.setCreateddate(bean.getCreateddate());
        return ref;
    }

    /**
     * Add blob headers.
     *
     * @param headerBuilder
     *            the header builder
     * @param parameterMap
     *            the parameter map
     */
    private static void addBlobHeaders(final StringBuilder headerBuilder, final Map<String, String> parameterMap) {
        // filename and content-disposition are removed from the caller's map so the loop below
        // does not emit them again as extra headers; the map is changed in place.
        try {
            String fileName = parameterMap.remove("filename");
            String contentDisposition = parameterMap.remove("content-disposition");
            String mimeType = "unknown";

            // Headers 1 to 3 are always emitted in this fixed order, whatever the params held.
            headerBuilder.append("&blobheadername1=content-type");
            headerBuilder.append("&blobheadername2=content-disposition");
            headerBuilder.append("&blobheadername3=MDT-Type");
            if (StringUtils.isEmpty(contentDisposition)) {
                contentDisposition = "inline";
            }
            if (StringUtils.isNotBlank(fileName)) {
                MimeTypeUtil mimeTypeUtil = new MimeTypeUtil(fileName);
                mimeType = mimeTypeUtil.getMimetype();
            }
            // Covers a blank result from MimeTypeUtil as well as a missing filename.
            if (StringUtils.isBlank(mimeType)) {
                mimeType = "unknown";
            }
            headerBuilder.append("&blobheadervalue1=").append(URLEncoder.encode(mimeType, "UTF-8"));
            if (StringUtils.isNotBlank(fileName)) {
                // The filename is encoded once before it is placed in both filename forms, and
                // then the whole header value is encoded again for the query string, so its
                // characters arrive encoded twice.
                fileName = URLEncoder.encode(fileName, "UTF-8");
                String headervalue2 = contentDisposition + ";filename=\"" + fileName + "\";filename*=UTF-8''"
                        + fileName;
                headerBuilder.append("&blobheadervalue2=").append(URLEncoder.encode(headervalue2, "UTF-8"));
            } else {
                // Without a filename the disposition is always inline, even when a
                // content-disposition param was given.
                headerBuilder.append("&blobheadervalue2=inline");
            }
            headerBuilder.append("&blobheadervalue3=abinary;charset=UTF-8");
            // Remaining params become headers numbered from 4 in HashMap iteration order, which is
            // unspecified; names go in unencoded while values are URL-encoded.
            int headerIndex = 4;
            for (Map.Entry<String, String> entry : parameterMap.entrySet()) {
                headerBuilder.append("&blobheadername").append(headerIndex).append("=").append(entry.getKey());
                headerBuilder.append("&blobheadervalue").append(headerIndex).append("=").append(
                        URLEncoder.encode(entry.getValue(), "UTF-8"));
                headerIndex++;
            }
            if (_log.isDebugEnabled()) {
                _log.debug("blob headers: " + headerBuilder.toString());
            }

        } catch (UnsupportedEncodingException e) {
            // Should not happen
            _log.error(e);
        }

    }

    /**
     * Given a CS request with lookuppage and lookuphost, locate the WebReference from the
     * {@link WebReferencesManager} and serialize the results back into JAXB.
     *
     * @param ics
     *            context {@link ICS}
     */
    public static void locateAndSerializeWebReference(final ICS ics) {
        // Both lookup keys come from ICS variables, and no cache is consulted on this path.
        final String lookupHost = ics.GetVar("lookuphost");
        final String lookupPage = ics.GetVar("lookuppage");

        final WebReferencesManager mgr = new WebReferencesManager(ics);

        WebReference ret = null;
        try {
            WebReferencesBean webRef = mgr.getWebReference(lookupHost,
                    lookupPage);
            if (null != webRef) {
                ret = WebRefCacheUtil.toRef(ics, webRef);
            } else {
                // A missing reference is still serialized, as an otherwise empty reference with
                // status 404, so a successful call always streams XML.
                ret = new WebReference();
                ret.setHttpstatus(404);
            }
            final StringWriter writer = new StringWriter();
            // No start or end date check happens on this path; the stored status is written as
            // converted.
            jaxbContext.createMarshaller().marshal(ret, writer);
            // The marshalled XML is trimmed before streaming; if marshalling fails nothing is
            // streamed, and the error log shows whatever ret held, possibly null.
            ics.StreamText(writer.getBuffer().toString().trim());
        } catch (Exception ex) {
            _log.error("Unable to serialize WebReference " + ret, ex);
        }
    }
}
