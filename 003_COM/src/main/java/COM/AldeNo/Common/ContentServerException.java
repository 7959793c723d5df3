/*
 * Carries a failure out of the Content Server with an ErrorCode and, optionally, ErrorPageInfo
 * that describes an error page. ErrorCode is a closed set of constants built through a private
 * constructor, each tagged as client-side or server-side, so callers compare codes by reference
 * and use isClient to tell the two kinds apart. ErrorPageInfo holds fields set once at
 * construction and copies the contents buffer it receives. toString appends the code's text to the
 * standard exception string.
 */
package COM.AldeNo.Common;

/**
 * An exception thrown by the Content Server. Its error code tells client errors apart from server errors.
 * 
 */
public final class ContentServerException extends Exception {


    /**
     * Set by every constructor, but still null if a caller passes null.
     */
    private ErrorCode _code;

    /**
     * Stays null when the message-and-cause constructor is used.
     */
    private ErrorPageInfo _erPageInfo;

    public ContentServerException(String sMsg, Throwable cause, ErrorCode code) {
        // Wraps the message as "ContentServerException: (msg)" and keeps the cause for chaining;
        // no error page info is set.
        super("ContentServerException: (" + sMsg + ")", cause);
        _code = code;
    }

    public ContentServerException(ErrorCode code, String sMsg, ErrorPageInfo erPageInfo) {
        super(sMsg);
        _code = code;
        _erPageInfo = erPageInfo;
    }

    public ContentServerException(ErrorCode code, Throwable ex, ErrorPageInfo erPageInfo) {
        // A null ex gives the fixed message with nothing appended and a null cause.
        super("ContentServerException with internal exception " + (null == ex ? "" : ex.toString()), ex);
        _code = code;
        _erPageInfo = erPageInfo;
    }

    public ErrorCode getErrorCode() {
        return _code;
    }

    @Override
    public String toString() {
        // For example, a PAGE_NOT_FOUND code produces a string ending in " Error code:PAGE NOT
        // FOUND".
        return super.toString() + " Error code:" + _code;
    }

    public ErrorPageInfo getErrorPageInfo() {
        return _erPageInfo;
    }


    /**
     * A list of error codes, each marked as a client side or server side error.
     *
     */
    public static class ErrorCode {
        private final String _sCode;

        private final boolean _isClient;

        /**
         * Private, so the only codes are the constants below and equality between codes is by
         * reference.
         */
        private ErrorCode(String code, boolean isClient) {
            _sCode = code;
            _isClient = isClient;
        }

        /**
         * Are we a client side error or a server side error.
         * 
         * 
         */
        public boolean isClient() {
            return _isClient;
        }

        @Override
        public String toString() {
            // Returns the readable text, which is what ContentServerException.toString appends.
            return _sCode;
        }

        /*
         * Server Only error codes
         */

        public static final ErrorCode GENERIC_SERVER_ERROR = new ErrorCode("GENERIC SERVER ERROR", false);

        public static final ErrorCode LICENSE_FAILURE = new ErrorCode("LICENSE FAILURE", false);

        public static final ErrorCode INVENORY_CLS_NOT_FOUND = new ErrorCode("INVENORY CLASS NOT FOUND", false);

        public static final ErrorCode PAGE_NOT_LIVE = new ErrorCode("PAGE NOT LIVE", false);

        public static final ErrorCode PAGE_METADATA_NOT_FOUND = new ErrorCode("PAGE METADATA NOT FOUND", false);

        public static final ErrorCode ROOT_ELEMENT_NOT_FOUND = new ErrorCode("ROOT ELEMENT NOT FOUND", false);

        public static final ErrorCode CANNOT_LOCATE_ELEMENT = new ErrorCode("CANNOT LOCATE ELEMENT", false);

        public static final ErrorCode PAGE_THROTTLE_ERROR = new ErrorCode("PAGE THROTTLE ERROR", false);

        /** an error occurred while trying to stream a page */
        public static final ErrorCode UNABLE_TO_STREAM_PAGE = new ErrorCode("UNABLE TO STREAM PAGE", false);

        /** an error occurred while trying to stream a blob */
        public static final ErrorCode UNABLE_TO_STREAM_BLOB = new ErrorCode("UNABLE TO STREAM BLOB", false);

        /** an error occurred while trying to evaluate an element */
        public static final ErrorCode UNABLE_TO_EVAL_ELEMENT = new ErrorCode("UNABLE TO EVAL ELEMENT", false);

        /** an error occurred in the remote satellite server connector */
        public static final ErrorCode REMOTE_SATELLITESERVER_CONNECTOR_ERROR = new ErrorCode("REMOTE SATELLITE SERVER CONNECTOR ERROR",
                false);

        /** An error whose cause is not predefined. */
        public static final ErrorCode GENERAL_PURPOSE_ERROR = new ErrorCode("GENERAL PURPOSE ERROR", false);

        /**
         * Its text keeps underscores, unlike most codes here whose text uses spaces.
         */
        public static final ErrorCode ERROR_RECORDING_CHILD_ITEMS = new ErrorCode("ERROR_RECORDING_CHILD_ITEMS", false);

        /** A general debug server error. */
        public static final ErrorCode GENERAL_DEBUGSERVER_ERROR = new ErrorCode("GENERAL DEBUGSERVERERROR", false);

        /**
         * Unsuccessful proxy attempt.
         */
        public static final ErrorCode UNSUCCESSFUL_PROXY_ATTEMPT = new ErrorCode("UNSUCCESSFUL PROXY ATTEMPT", false);

        /*
         * Client Only Error codes
         */
        public static final ErrorCode PAGELET_SECURITY_ERROR = new ErrorCode("PAGELET SECURITY ERROR", true);

        public static final ErrorCode PAGE_NOT_SPECIFIED = new ErrorCode("PAGE NOT SPECIFIED", true);

        /** An error used to denote that the request was made improperly. */
        public static final ErrorCode CORRUPT_REQUEST = new ErrorCode("CORRUPT REQUEST", true);

        public static final ErrorCode BAD_PARAMETER = new ErrorCode("BAD PARAMETER", true);

        /** The page requested was not found. */
        public static final ErrorCode PAGE_NOT_FOUND = new ErrorCode("PAGE NOT FOUND", true);

        /** A specified BLOB did not exist. */
        public static final ErrorCode BLOB_NOT_FOUND = new ErrorCode("BLOB NOT FOUND", true);

        /** The login failed */
        public static final ErrorCode LOGIN_FILED = new ErrorCode("LOGIN FAILED", true);

        /**
         * Authentication of the request failed
         */
        public static final ErrorCode REQUEST_AUTHENTICATION_FAILURE = new ErrorCode("REQUEST AUTHENTICATION FAILED",
                true);


        /**
         * Its text also keeps underscores; like the other codes in this group, it counts as a
         * client error.
         */
        public static final ErrorCode METHOD_NOT_ALLOWED = new ErrorCode("METHOD_NOT_ALLOWED", true);
    }

    /**
     * Class to describe error page info including webhost url, error page contents, shared error form.
     * 
     * 
     */
    public static class ErrorPageInfo {
        private StringBuffer _sContents;

        private String _sErrorPage;

        private String _sWebHostUrl;

        private boolean _shared;

        private boolean _wrapperPage;

        public ErrorPageInfo(StringBuffer contents, String sErrorPage, String sWebHostUrl,
                             boolean isShared, boolean wrapperPage) {
            _sErrorPage = sErrorPage;
            _sWebHostUrl = sWebHostUrl;
            _shared = isShared;
            _wrapperPage = wrapperPage;
            // The contents are copied into a new buffer, so later edits to the caller's buffer
            // don't show here; a null buffer stays null.
            _sContents = null == contents ? null : new StringBuffer(contents.toString());
        }

        public boolean isShared() {
            return _shared;
        }

        public boolean wrapperPageEnabled() {
            return _wrapperPage;
        }

        /**
         * Returns the internal buffer itself, so a caller's edits change this object's contents.
         */
        public StringBuffer getPageContents() {
            return _sContents;
        }

        public String getErrorForm() {
            return _sErrorPage;
        }

        public String getWebHostURL() {
            return _sWebHostUrl;
        }
    }

}
