/*
 * Package-private HashMap used as the body built by RESTException; its constants are the keys,
 * with the o:-prefixed keys sitting alongside the plain problem fields.
 */
package oracle.ralbevex.rest.standard.exceptions;

import java.util.HashMap;

class RESTExceptionMap extends HashMap {

    public static final String PROBLEM_TYPE = "problemType";
    public static final String TITLE = "title";
    public static final String HTTP_STATUS = "httpStatus";
    public static final String DETAIL = "detail";
    public static final String PROBLEM_INSTANCE = "problemInstance";
    public static final String O_ERROR_NUMBER = "o:errorNumber";
    public static final String O_ERROR_PATH = "o:errorPath";
    public static final String O_ERROR_DETAILS = "o:errorDetails";
}
