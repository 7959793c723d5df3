/*
 * Offers two static helpers. encode builds a URL from a base and a map of parameters, optionally
 * passing it through HttpServletResponse.encodeURL for session tracking. getParameters copies
 * every request parameter into a caller map, joining repeated values with ';' and re-decoding
 * names and values from ISO-8859-1 bytes into the chosen encoding.
 */
package COM.AldeNo.Servlet;

import COM.AldeNo.Util.ftUtil;

import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServletUtil
{
    private final static String LATIN1_ENCODING = "iso-8859-1";

    public ServletUtil()
    {
    }

    /**
     * encodeURL - encode the URL with session parameters
     * if required
     */
    public final static String encode
    (
        HttpServletRequest oHttpServletRequest,
        HttpServletResponse oHttpServletResponse,
        String base,
        Map map,
        boolean bSession
    )
    {
        // Same as the six-argument form with bEcode set to true.
        return encode(oHttpServletRequest, oHttpServletResponse, base, map, true, bSession);
    }

    public final static String encode
    (
        HttpServletRequest oHttpServletRequest,
        HttpServletResponse oHttpServletResponse,
        String base,
        Map map,
        boolean bEcode,
        boolean bSession
    )
    {
        String result = ftUtil.safeString(base);
        if (map != null) {
            String sParameters = ftUtil.stringFromMap(map, bEcode);
            if (sParameters.length() > 0) {
                // A '?' is added only when base is non-null, so a null base yields just the
                // parameter string; base "/x" with "a=1" gives "/x?a=1".
                if (base != null)
                    result += '?';
                result += sParameters;
            }
        }
        if (bSession)
        {
            // Per the servlet API, the container may append the session id here when cookies are
            // not in use.
            result = oHttpServletResponse.encodeURL(result);
        }
        return result;
    }

    /**
    * Extracts parameter collection from HttpServletRequest object
    */
    public static void getParameters
    (
        HttpServletRequest  oHttpServletRequest,
        Map oMap,
        String sEncoding,
        String sCharset
    )
    {
        try {
           // When no encoding is passed, sCharset names a request parameter whose value is used as
           // the encoding.
           if(sEncoding == null && sCharset != null)
           {
                sEncoding = oHttpServletRequest.getParameter(sCharset);
           }
            Enumeration enumeration = oHttpServletRequest.getParameterNames();
            while (enumeration.hasMoreElements())
            {
                String sName = (String) enumeration.nextElement();
                String sValue = null;
                String[] asValue = oHttpServletRequest.getParameterValues(sName);
                if (asValue != null)
                    switch (asValue.length)
                    {
                        // Several values are joined with ';', so ["a","b"] becomes "a;b". A single
                        // value is used as is, and an empty array leaves sValue null, so the
                        // parameter is skipped.
                        default:
                        StringBuilder oStringBuffer = new StringBuilder();
                        for (int j = 0; j < asValue.length; j++) {
                            if(j > 0) {
                                oStringBuffer.append(';');
                            }
                            oStringBuffer.append(asValue[j]);
                        }
                        sValue = oStringBuffer.toString();
                        break;

                        case 1: sValue = asValue[0]; break;
                        case 0: break;
                    }
                if(sValue != null) {
                    if(sEncoding != null) {
                        // Each char is turned back into its ISO-8859-1 byte and the bytes are
                        // decoded with sEncoding. For text the container decoded as Latin-1, this
                        // yields it in sEncoding.
                        sName = new String(sName.getBytes(LATIN1_ENCODING), sEncoding);
                        sValue = new String(sValue.getBytes(LATIN1_ENCODING), sEncoding);
                    } else {
                        // Without an encoding, the bytes are decoded with the platform default
                        // charset.
                        sName = new String(sName.getBytes(LATIN1_ENCODING));
                        sValue = new String(sValue.getBytes(LATIN1_ENCODING));
                    }
                    oMap.put(sName, sValue);
                }
            }
        }
        catch (Exception exception)
        {
            // An exception, such as an unknown encoding name, ends the loop. Entries already put
            // stay in oMap.
            final Log log = LogFactory.getLog("oracle.wcsites");
            log.error("Exception getting request parameters", exception);
        }
    }

}
