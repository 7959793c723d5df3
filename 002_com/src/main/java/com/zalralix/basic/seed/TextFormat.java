/*
 * Implements a tag of text utilities chosen by METHOD: joining IList column values, string length
 * and UTF-8 byte count, UTF-8 hex encoding, delimited sorting, moving strings to and from ICS
 * objects, HTML numeric-reference encoding and decoding, binary streaming and JavaScript escaping.
 * The static block maps each method name to an integer code in mMethods, which getMethodHash hands
 * out, and worker switches on mMethod over those codes. stream, encode and decode go to
 * doHtmlEncode, which picks one input source and applies EncodeString or DecodeString, while
 * tostring uses BuildList. Results are written to ICS variables or straight to the page stream.
 */
package com.zalralix.basic.seed;

import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.logging.LogFactory;

/**
 * Various Text manipulation and encode/decode tags
 *
 * <br>
 *      METHOD=
 *        tostring, length, toobject, fromobject, stream, utf8encode, utf8length, sort, encode, streambinary, jsescape, decode
 *
 * <br>
 *          tostring:  LIST=NAME_OF_ILIST [FIELD=COLUMN_NAME_IN_ILIST] VARNAME=OUTPUT_VARIABLE_NAME [MAXCOUNT=1 ELLIPSIS=true]
 *          length: VALUE=STRING_TO_GET_LENGTH_OF VARNAME=LENGTH
 *          toobject: VARNAME=OUTPUT_OBJECT_NAME  VALUE=INPUT_STRING
 *          fromobject: VARNAME=OUPUT_STRING_VARIABLE  VALUE=INPUT_ARGUMENT_NAME
 *          stream:
 *               (stream delimited string value)
 *                  VALUE=STRING_TO_STREAM
 *               (stream delimited ics variable)
 *                  VARIABLE=VARIABLE_TO_STREAM
 *               (stream delimited ics session variable)
 *                  SSVARIABLE=VARIABLE_TO_STREAM
 *               (stream delimited ics property value)
 *                  PROPERTY=PROPERTY_KEY
 *               (stream delimited ics list column value)
 *                  LIST=LIST_NAME COLUMN=COLUMN_NAME
 *               (stream delimited ics list file value)
 *                  LIST=LIST_NAME FILECOLUMN=COLUMN_NAME
 * <br>
 *          utf8encode: VALUE=STRING_TO_ENCODE VARNAME=TARGET_VARIABLE
 *          utf8length: VALUE=STRING_TO_GET_LEN_OF VARNAME=TARGET_VARIABLE_FOR_LENGTH
 *          sort: VALUE=VALUE_TO_BE_SORTED DELIM="," VARNAME=VARIABLE_NAME
 * <br>
 *          encode:
 *               (encode delimited string value)
 *                  VALUE=STRING_TO_ENCODE
 *               (encode delimited ics variable)
 *                  VARIABLE=VARIABLE_TO_ENCODE
 *               (encode delimited ics session variable)
 *                  SSVARIABLE=VARIABLE_TO_ENCODE
 *               (encode delimited ics property value)
 *                  PROPERTY=PROPERTY_KEY
 *               (encode delimited ics list column value)
 *                  LIST=LIST_NAME COLUMN=COLUMN_NAME
 *          streambinary:
 *               (cgi file upload)
 *                  CGI=CGI_PARAM
 *               (ics list file value, optionally by filename)
 *                  LIST=ILIST_WITH_BLOB [COLUMN=COLUMN_NAME_FOR_BLOB FILENAME=FILENAME_IN_COLUMN]
 * <br>
 *          jsescape: VARIABLE=VARIABLE_NAME [VARNAME=OUTPUT_VARIABLE]
 */
public class TextFormat extends BaseSeed
{

    /**
     * These codes are what worker and doHtmlEncode compare mMethod against, so each must stay
     * unique and match its entry in mMethods.
     */
    protected static final int tostring = 1;
    protected static final int length = 2;
    protected static final int toobject = 3;
    protected static final int fromobject = 4;
    protected static final int stream = 5;
    protected static final int utf8encode = 6;
    protected static final int utf8length = 7;
    protected static final int sort = 8;
    protected static final int encode = 9;
    protected static final int streambinary = 10;
    protected static final int jsescape = 11;
    protected static final int decode = 12;

    /**
     * Maps the lowercase METHOD name to its integer code; it is filled once in the static block
     * and returned by getMethodHash.
     */
    static Hashtable mMethods = new Hashtable();

    //METHOD: tostring
    protected static final String ellipsis = "ELLIPSIS";

    //METHOD: sort
    protected static final String delim = "DELIM";

	// METHOD: stream, decode or encode.
    protected static final String filecolumn = "FILECOLUMN";

	// variables used by the EncodeString.
	private static final String AMPPOUND = "&#";
	private static final String SEMI = ";";
	
	/**
	 * The characters DecodeString turns back from their "&#code;" form; each is replaced in its
	 * own pass, in this order.
	 */
	private static final char [] encodedChars =  
	{ 
		'<', '>', '&', 
		 '"', '\'', '\40' 
	};

    static 
    {
        mMethods.put("tostring", new Integer(tostring));
        mMethods.put("length", new Integer(length));
        mMethods.put("toobject", new Integer(toobject));
        mMethods.put("fromobject", new Integer(fromobject));
        mMethods.put("stream", new Integer(stream));
        mMethods.put("utf8encode", new Integer(utf8encode));
        mMethods.put("utf8length", new Integer(utf8length));
        mMethods.put("sort", new Integer(sort));
        mMethods.put("encode", new Integer(encode));
        mMethods.put("streambinary", new Integer(streambinary));
        mMethods.put("jsescape", new Integer(jsescape));
        mMethods.put("decode", new Integer(decode));
    }

    /**
     * Joins the fieldName values of the rows with ", ", stopping after maxCount values. Trace with
     * rows "a", "b", "c", maxCount 2 and ellipsis true: "a", then "a, b", then at i == 2 the row
     * count 3 differs from i, so ", ..." is added, giving "a, b, ...". A negative maxCount never
     * equals i, so every row is joined; maxCount 0 gives just "..." for a non-empty list when
     * ellipsis is set.
     */
    private static String BuildList(IList sourceList, String fieldName, int maxCount, boolean ellipsis) throws NoSuchFieldException
    {
        StringBuffer sb = new StringBuffer();
        int count = sourceList.numRows();
        boolean commaNeeded = false;

        // walk the rows in order, starting at row 1
        for (int i = 0; sourceList.moveToRow(3, i+1); i++)
        {
            // Reaching the limit always ends the walk; the ellipsis is added only when i differs
            // from the total row count, meaning rows remain beyond the limit.
            if (i == maxCount)
            {
                if ((i != count) && (ellipsis == true))
                {
                    if (commaNeeded) sb.append(", ");
                    sb.append("...");

                    return sb.toString();
                }
                else
                    return sb.toString();
            }

            // commaNeeded keeps the separator off the first value.
            if (commaNeeded) sb.append(", ");
            sb.append(sourceList.getValue(fieldName));
            commaNeeded = true;
        }

		return sb.toString();
    }

	/**
	 * Encodes a String to the Decimal Unicode form of HTML 
	 * 
	 * @param input
	 * @return String html decimally encoded 
	 */
	public static String EncodeString( String input )
	{
		// Null input gives null rather than an empty string.
		if ( input == null )
		{
			return null;
		}
		
		StringBuffer sb = new StringBuffer();
		
		// Each listed character, and every control character below space, becomes a decimal
		// reference built from its code: "a<b" gives "a&#60;b" and a tab gives "&#9;". All other
		// characters, non-ASCII ones included, are copied unchanged.
		for ( int i = 0; i < input.length(); i++ )
		{
			// grab one character at a time
			char x = input.charAt( i );
			
			// if it is one of the select ones then encode it 
			if( ( x == '<' ) || ( x == '>' ) || ( x == '&' ) ||
				( x == '"' ) || ( x == '\'' ) || ( x < ' ') )
			{
				sb.append(AMPPOUND);
				
				sb.append(Integer.toString( (int)x ));
				
				sb.append( SEMI );
			}
			else
			{
				// not an important character so just append it to the 
				// stringbuffer.
				sb.append(x);
			}
		}
		
		return sb.toString();
	}

	/**
	 * Decodes a String into its Unicode form
	 * 
	 * @param input encoded
	 * @return String decoded
	 */
	public static String DecodeString( String input )
	{
		// Input that Utilities.goodString rejects is returned unchanged. Otherwise one replaceAll
		// pass per encodedChars entry turns "&#60;" back into "<" and so on; the patterns hold no
		// regex metacharacters, so they match literally. References for characters outside
		// encodedChars, such as "&#9;", stay encoded.
		if ( Utilities.goodString( input ) )
		{
			String temp = new String( input );
						
			// simple loop 
			for( int i = 0; i < encodedChars.length; i++ )
			{
				// create the replaceable String    
				String replaceableStr = 
  					AMPPOUND + Integer.toString( 
								encodedChars[ i ] ) + SEMI;
								
  			    // check for the existence of the string to replace
			    if ( temp.toString().contains(replaceableStr) ) {
						
			    }
				
				// replace the String; 
				temp = temp.replaceAll(
							replaceableStr, 
							( new Character( encodedChars[ i ] )  ).toString() );
			}
			
			return temp;
		}
		
		return input;
	}
    
    /**
     * Reads the parameters for the selected method from vIn and writes the result into an ICS
     * variable, an ICS object or the page stream; it always returns null.
     */
    protected String worker(ICS ics, FTValList vIn, FTValList vOut) throws Exception
    {
        String stringVal;
        String rvalVarName;

        switch (mMethod)
        {
            case toobject:
                // Stores the VALUE string itself as an ICS object under the name given by VARNAME.
                stringVal = getRequiredString(vIn, "VARNAME");
                ics.SetObj(stringVal, getRequiredString(vIn, "VALUE"));
                break;

            case fromobject:
                // The object named by VALUE must be a String, otherwise the cast throws
                // ClassCastException.
                ics.SetVar(getRequiredString(vIn, "VARNAME"), (String)ics.GetObj(getRequiredString(vIn, "VALUE")));
                break;

            case length:
                stringVal = getRequiredString(vIn, "VALUE");
                // Counts UTF-16 chars, so a character outside the Basic Multilingual Plane counts
                // as 2; utf8length counts bytes instead.
                ics.SetVar(getRequiredString(vIn, "VARNAME"), stringVal.length());
                break;

            case tostring:
                IList sourceList = getRequiredList(ics, vIn, "LIST");
                String fieldName = vIn.getValString("FIELD");
                int maxCount;
                // FIELD defaults to the first column of the list.
                if (fieldName == null)
                    fieldName = sourceList.getColumnName(0);

                rvalVarName = getRequiredString(vIn, "VARNAME");

                // MAXCOUNT defaults to 1 and ELLIPSIS to true, so by default only the first row's
                // value appears, followed by ", ..." when more rows exist.
                maxCount = getOptionalInteger(vIn, "MAXCOUNT", 1);

                boolean ellipSis = getOptionalBoolean(vIn, ellipsis, true);

                ics.SetVar(rvalVarName, BuildList(sourceList, fieldName, maxCount, ellipSis));
                break;


            case stream:
            case encode:
            case decode:
           	    // All three share the source lookup in doHtmlEncode, which checks mMethod again to
           	    // decide whether to stream, encode or decode.
           	    doHtmlEncode( ics, vIn, vOut );
            	break;


            case utf8encode:
                stringVal = getRequiredString(vIn, "VALUE");
				// Each UTF-8 byte becomes two lowercase hex digits, high nibble first: "é" is
				// bytes 0xC3 0xA9 and so gives "c3a9". The & 0xF mask matters because bytes are
				// signed: (byte)0xC3 shifted right by 4 is -4, and masking gives 12, the digit
				// 'c'.
				byte [] b = stringVal.getBytes("UTF-8");

				StringBuffer convert = new StringBuffer();
				for(int i=0; i<b.length; i++)
				{
					char ch = Character.forDigit( (b[i]>>4) & 0xF, 16 );
					convert.append(ch);
					ch = Character.forDigit( b[i] & 0xF, 16 );
					convert.append(ch);
				}
				
				ics.SetVar( getRequiredString(vIn, "VARNAME"), convert.toString() );
                break;

            case utf8length:
                stringVal = getRequiredString(vIn, "VALUE");
		// Stores the UTF-8 byte count, so "é" gives 2 where length gives 1.
		ics.SetVar( getRequiredString(vIn, "VARNAME"), stringVal.getBytes("UTF-8").length );
                break;

            case sort:
				stringVal = getRequiredString(vIn, "VALUE");
				// An empty VALUE sets VARNAME to the empty string without reading DELIM.
				if (stringVal == null || "".equals(stringVal)) {
					ics.SetVar(getRequiredString(vIn, "VARNAME"), "");
					break;
				}
				
				String delimVal = getRequiredString(vIn, "DELIM");
				// StringTokenizer treats every character of DELIM as a separator and drops empty
				// tokens, while the output is rejoined with the whole DELIM string: VALUE "b,,a,c"
				// with DELIM "," gives "a,b,c".
				StringTokenizer st = new StringTokenizer(stringVal, delimVal);
				String[] stringList = new String[st.countTokens()];
				int i;
				for (i=0; i<stringList.length; i++) {
					stringList[i] = st.nextToken();
				}
				
				// Natural String order is case-sensitive, so "B" sorts before "a".
				Arrays.sort(stringList);
				StringBuffer output = new StringBuffer(stringList.length > 0 ? stringList[0] : "");
				for (i=1; i<stringList.length; i++) {
					output.append(delimVal).append(stringList[i]);
				}
				
				ics.SetVar(getRequiredString(vIn, "VARNAME"), output.toString());
				break;

            // get binary data into stream from either CGI or ILIST
            case streambinary:
                // CGI takes precedence; LIST is read only when CGI is absent.
                String cgiName = getOptionalString(vIn, "CGI");

                if (cgiName == null)
                {
                    IList fileList = getRequiredList(ics, vIn, "LIST");
                    final String filenameVal = getOptionalString(vIn, "FILENAME");
                    String columnName = getOptionalString(vIn, "COLUMN");
                    // COLUMN defaults to "urlvalue" and is used both to match FILENAME and to read
                    // the file data.
                    if (columnName == null)
                        columnName = "urlvalue";

                    int oldPos = fileList.currentRow();
                    byte [] fileData;

                    // Streams only the first row whose column value equals FILENAME, or the first
                    // row when FILENAME is absent; when no row matches, nothing is streamed.
                    for(i=0; fileList.moveToRow(3, i+1); i++)
                    {
                    	final String x = fileList.getValue(columnName);
                    	if ((filenameVal == null) || x.equals(filenameVal))
                	    {
                            fileData = fileList.getFileData(columnName);
                            ics.StreamBinary(fileData, 0, fileData.length);
                            break;
                    	}
                    }

                    // Puts the cursor back on the row saved in oldPos so later code reading this
                    // list sees the row it was on.
                    fileList.moveToRow(3, oldPos);
                }
                else
                {
                    byte [] fileData;
                    fileData = ics.GetBin(cgiName);
                    // The bytes of the CGI parameter are streamed whole.
                    ics.StreamBinary(fileData, 0, fileData.length);
                }
                break;


            case jsescape:

                String varName = getRequiredString(vIn, "VARIABLE");
                // An unset VARIABLE produces no output and leaves VARNAME untouched; otherwise the
                // escaped text goes into VARNAME when it is given, or else straight into the page
                // stream.
                stringVal = ics.GetVar(varName);
                if (stringVal != null)
                {
                   String escStr = StringEscapeUtils.escapeEcmaScript(stringVal);
                   if (getOptionalString(vIn, "VARNAME") != null)
                   {
                      ics.SetVar(getOptionalString(vIn, "VARNAME"), escStr);
                   }
                   else
                     ics.StreamEvalBytes(escStr);
                }
                break;

            default:
                // Any mMethod value without a case here is rejected.
                throw new Exception("Invalid tag method!");
        }

        return null;
    }

    /**
     * Takes the text from one source, tried in this order: VALUE, VARIABLE, SSVARIABLE, PROPERTY,
     * LIST. The first parameter present decides the source even when its lookup yields null. Then
     * stream writes the encoded text to the page, encode stores it in VARNAME, and decode stores
     * the decoded text in VARNAME.
     */
    protected void doHtmlEncode( ICS ics, FTValList vIn, FTValList vOut )
    	throws Exception
	{
        String encodeString = null;
        String name;
                
        IList myList;
        
	    name = getOptionalString(vIn, "VALUE");
        
        if (name != null )
        {
	    	encodeString = name;
	    }
	    else
	    {
	    	
            // look for the argument types in order
            if ((name = getOptionalString(vIn, "VARIABLE")) != null)
            {
            	// A missing ICS variable falls back to the CGI parameter of the same name.
            	encodeString = ics.GetVar(name);
            	if (encodeString == null)
            	{
            	    FTVAL val = ics.GetCgi(name);
            	    if (val != null)
            		encodeString = val.toString();
            	}
            }
            else if ((name = getOptionalString(vIn, "SSVARIABLE")) != null)
            {
            	encodeString = ics.GetSSVar(name);
            }
            else if ((name = getOptionalString(vIn, "PROPERTY")) != null)
            {
            	encodeString = ics.GetProperty(name);
            }
            else if ((name = getOptionalString(vIn, "LIST")) != null)
            {
            	// An unknown list name leaves encodeString null, so nothing is output.
            	myList = ics.GetList (name, false);
            
            	if (myList != null)
            	{
                    String columnName = getOptionalString(vIn, "COLUMN");
            
                	if (columnName != null)
                	{
                		try
                		{
                			encodeString = myList.getValue(columnName);
                		}
                		catch (NoSuchFieldException e)
	            	    {
                			// A missing column is logged and leaves the value as it was, so the
                			// tag produces nothing instead of failing.
                			LogFactory.getLog("oracle.wcsites.cs").warn(
                                            "Failure formatting text in IList named :" + 
                                            name + " for field: "+ columnName, e);
	            	    }
                	}
                
                	// When both COLUMN and FILECOLUMN are given, FILECOLUMN is read second, so its
                	// file contents win unless that lookup fails.
                	columnName = getOptionalString(vIn, filecolumn);
                
                	if (columnName != null)
	            	{
                		try
                		{
                			encodeString = myList.getFileString(columnName);
                		}
                		catch (NoSuchFieldException e)
                		{
                			LogFactory.getLog("oracle.wcsites").warn(
                                            "Failure formatting text in IList named :" + 
                                            name + " for field: "+ columnName, e);	
                		}
	            	}
            	}
            }
	    }
        
        // we found something!
        if ( encodeString != null )
        {
		    // if it's a stream, then do not set variables
		    if( mMethod == stream )
		    {
				
              ics.StreamEvalBytes(EncodeString( encodeString ));
		    }
		    else if ( mMethod == encode )
            {
            	ics.SetVar(getRequiredString(vIn, "VARNAME"), EncodeString( encodeString ));
            }
		    else if ( mMethod == decode )
            {
            	ics.SetVar(getRequiredString(vIn, "VARNAME"), DecodeString( encodeString ) );
            }
		    else
		    {
                throw new Exception("Invalid tag method!");
		    }
        }
    }

    /**
     * Returns the shared name-to-code table built in the static block.
     */
    protected Hashtable getMethodHash()
    {
        return mMethods;
    }
}
