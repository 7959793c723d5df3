/*
 * Builds the error objects raised for user-login failures. Each static factory returns a new
 * UserError that passes the shared service code -2000, a fixed result code and any message
 * parameters to ftErrorsException. ValidateLogin throws these errors or writes them into its
 * output list.
 */
package COM.AldeNo.Access;

import COM.AldeNo.Util.ftErrorsException;

import oracle.javatools.annotations.Exported;

/*  Description: Provide user-specific error code checking.
*/
@Exported
public class UserError
    extends ftErrorsException
{
    /**
     * Uses the literal result code 1 rather than a named constant. ValidateLogin reports this code
     * for any exception that is not already an ftErrorsException.
     */
    public static final UserError USEREXCEPTION() {
        return ( new UserError( 1 ));
    }
    public static final UserError USERMANAGER() {
        return ( new UserError( m_nUSERMANAGER ));
    }
    public static final UserError UNSUPPORTEDACTION( String strAction ) {
        return ( new UserError( m_nUNSUPPORTEDACTION, strAction ));
    }
    public static final UserError UNKNOWNCOMMAND( String strCommand ) {
        return ( new UserError( m_nUNKNOWNCOMMAND, strCommand ));
    }

    public static final UserError INIFILE_NOTSUPPLIED() {
        return ( new UserError( m_nINIFILE_NOTSUPPLIED ));
    }
    public static final UserError INIFILE_NOTFOUND( String strIniFile ) {
        return ( new UserError( m_nINIFILE_NOTFOUND, strIniFile ));
    }
    public static final UserError INIFILE_READ( String strIniFile ) {
        return ( new UserError( m_nINIFILE_READ, strIniFile ));
    }
    public static final UserError INIFILE_BADPROPERTY( String strProperty, String strValue ) {
        // Both values travel as one parameter array, in the order property, then value.
        return ( new UserError( m_nINIFILE_BADPROPERTY, new String[] { strProperty, strValue } ));
    }
    public static final UserError LOGIN_FAILED() {
        return ( new UserError( m_nLOGIN_FAILED ));
    }
    public static final UserError ICS_MISSING() {
        return ( new UserError( m_nICS_MISSING ));
    }
    public static final UserError WRONG_METHOD( String strMethod ) {
        return ( new UserError( m_nWRONG_METHOD, strMethod ));
    }

    protected UserError( String strError ) {
        super( strError );
    }

    /**
     * Every numeric constructor passes m_nAppServiceCode first, so all errors built here share one
     * service code and differ only in result code.
     */
    protected UserError( int nResultCode ) {
        super( m_nAppServiceCode, nResultCode );
    }

    protected UserError( int nResultCode, String strParam0 ) {
        super( m_nAppServiceCode, nResultCode, strParam0 );
    }

    protected UserError( int nResultCode, String[] aParams ) {
        super( m_nAppServiceCode, nResultCode, aParams );
    }

    private static final int m_nAppServiceCode = -2000;

    /**
     * The result codes fall into three ranges: 0x0a to 0x0c (10 to 12), 0x14 to 0x17 (20 to 23)
     * and 0x64 to 0x66 (100 to 102). Each constant is distinct.
     */
    private static final int m_nUSERMANAGER = 0x0a;
    private static final int m_nUNSUPPORTEDACTION = 0x0b;
    private static final int m_nUNKNOWNCOMMAND = 0x0c;

    private static final int m_nINIFILE_NOTSUPPLIED = 0x14;
    private static final int m_nINIFILE_NOTFOUND = 0x15;
    private static final int m_nINIFILE_READ = 0x16;
    private static final int m_nINIFILE_BADPROPERTY = 0x17;
    private static final int m_nLOGIN_FAILED = 0x64;
    private static final int m_nICS_MISSING = 0x65;
    private static final int m_nWRONG_METHOD = 0x66;
}
