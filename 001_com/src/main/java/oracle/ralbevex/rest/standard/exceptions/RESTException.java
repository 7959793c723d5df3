/*
 * An exception that carries a problem-details error body: type, title, HTTP status, detail,
 * instance, error number, path, and nested error details. Setters return the exception for
 * chaining. The text setters pass their value through encodeMessage, which HTML-escapes it when
 * its URL-decoded form contains any of the listed characters. getRESTExceptionMap copies the
 * fields into a RESTExceptionMap for the response body.
 */
package oracle.ralbevex.rest.standard.exceptions;

import com.ralbevex.rest.ServiceException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RESTException extends ServiceException {

    private static Log logger = LogFactory.getLog("oracle.wcsites.rest");

    private static final String AMPERSAND_POUND = "&#";
    private static final String SEMICOLON = ";";

    private String problemType = "";
    private String title = "";
    private Integer httpStatus = 0;
    private String detail = "";
    private String problemInstance = "";
    private String errorNumber = "";
    private String errorPath = "";
    /**
     * Nested errors kept in insertion order; they are only appended through setErrorDetail.
     */
    private List<RESTException> errorDetails = new ArrayList <RESTException>();

    public String getProblemType() {
        return problemType;
    }
    public RESTException setProblemType(String problemType) {
        this.problemType = problemType;
        // Encoding runs after the assignment and reads the field back, so the stored value is
        // always the encoded form.
        this.problemType = encodeMessage(this.getProblemType());
        return this;
    }
    public String getTitle() {
        return title;
    }

    public RESTException setTitle(String title) {
        this.title = title;
        this.title = encodeMessage(this.getTitle());
        return this;
    }

    public Integer getHttpStatus() {
        return httpStatus;
    }
    /**
     * Status and error number are stored as given, without encoding.
     */
    public RESTException setHttpStatus(Integer httpStatus) {
        this.httpStatus = httpStatus;
        return this;
    }
    public String getDetail() {
        return detail;
    }
    public RESTException setDetail(String detail) {
        this.detail = detail;
        this.detail = encodeMessage(this.getDetail());
        return this;
    }
    public String getProblemInstance() {
        return problemInstance;
    }
    public RESTException setProblemInstance(String problemInstance) {
        this.problemInstance = problemInstance;
        this.problemInstance = encodeMessage(this.getProblemInstance());
        return this;
    }
    public String getErrorNumber() {
        return errorNumber;
    }
    public RESTException setErrorNumber(String errorNumber) {
        this.errorNumber = errorNumber;
        return this;
    }
    public String getErrorPath() {
        return errorPath;
    }
    public RESTException setErrorPath(String errorPath) {
        this.errorPath = errorPath;
        this.errorPath = encodeMessage(this.getErrorPath());
        return this;
    }
    public List<RESTException> getErrorDetails() {
        return errorDetails;
    }

    /**
     * Despite its setter name this appends, so repeated calls build up the list of nested errors.
     */
    public RESTException setErrorDetail(RESTException errorDetail) {
        this.getErrorDetails().add(errorDetail);
        return this;
    }

    /**
     * The raw title goes to super as the message, and only then does setTitle store the encoded
     * form in the field.
     */
    public RESTException(String problemType, String title){
        //  calling super with message argument to set the message on the exception object
        super(title);
        setProblemType(problemType);
        setTitle(title);
    }

    private static String encodeMessage(String str) {

        if (null == str) {
            return str; // nothing to encode, we're done.
        }

        // If the URL-decoded value contains any of the characters <>:;%?'
        // the whole original string is HTML-encoded; otherwise it is returned unchanged.

        try {

            // The check looks at the decoded text, but escaping applies to the original. For
            // example, "It's" contains an apostrophe and becomes "It&#39;s", while percent escapes
            // themselves pass through unchanged because '%' is not escaped.
            String decodeStr = URLDecoder.decode(str, "utf-8");

            if (StringUtils.containsAny(decodeStr, "<>:;%?'")) {
                return EncodeString(str);
            }
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            logger.error(unsupportedEncodingException);
            // On this error the field is blanked rather than left raw.
            return "";
        }

        return str;
    }

    // Replaces markup-sensitive and control characters with numeric character references.
    private static String EncodeString(String str) {

        StringBuffer strbuf = new StringBuffer();
        char x;

        for (int i = 0; i < str.length(); i++) {
            x = str.charAt(i);

            if ( ( x == '<') || (x == '>') || (x == '&') || (x == '\"') || (x == '\'')
                    || ( x < 32 /* any control characters */)) {
                strbuf.append(RESTException.AMPERSAND_POUND);
                strbuf.append(Integer.toString(x));
                strbuf.append(RESTException.SEMICOLON);
            }
            else {
                strbuf.append(x);
            }
        }

        return strbuf.toString();
    }

    public Map getRESTExceptionMap(){
        RESTExceptionMap restExceptionMap = new RESTExceptionMap();
        restExceptionMap.put(RESTExceptionMap.PROBLEM_TYPE, this.getProblemType());
        restExceptionMap.put(RESTExceptionMap.TITLE, this.getTitle());
        restExceptionMap.put(RESTExceptionMap.HTTP_STATUS, this.getHttpStatus());
        restExceptionMap.put(RESTExceptionMap.DETAIL,this.getDetail());
        restExceptionMap.put(RESTExceptionMap.PROBLEM_INSTANCE, this.getProblemInstance());
        // The error details key is added only when at least one detail exists. errorNumber and
        // errorPath are never put into this map.
        if(this.getErrorDetails().size()!=0){
            restExceptionMap.put(RESTExceptionMap.O_ERROR_DETAILS, this.getErrorDetails());
        }

        return restExceptionMap;
    }
}
