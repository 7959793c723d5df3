/*
 * Builds a multipart/form-data request body as an ordered list of parts that callers read back one
 * at a time: text as Strings and file contents as ByteArrayOutputStreams. Fields and file headers
 * go into a pending text buffer. Finished header text and file bytes gather in a pending record
 * with its own byte count; commit makes that record permanent and rollback discards it. The first
 * bodyPartCount or bodyPart call builds the header once. It turns the final delimiter into the
 * closing one and writes the summed byte count as Content-Length in part 0.
 */
package COM.AldeNo.Util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.Vector;

import oracle.sites.nio.nioPath;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MIMEEncoder {

   private final Log log = LogFactory.getLog("oracle.wcsites");
	
	protected StringBuffer   	m_sbCurrent;	// the current string we are building
	protected int            	m_nDataLength;	// total content bytes added progessively

	/**
	 * Bytes of the pending record; commit folds them into m_nDataLength and rollback clears them.
	 */
	protected int            	m_nCurrentRecordLength;
	protected Vector         	m_vBodyParts;   // the vector that holds all those parts
	protected Vector         	m_vCurrentRecord;
	protected boolean           m_bHeaderDone;  // this is required to ensure that once header is done, it cannot
	// be done again

	protected String 			m_sCharacterEncoding;	//used by the various addFile methods to handle what encoding to use
													// when caluculating the size of bytes in the parts of the message.

	protected static String		m_sBoundary;
	protected static String 	m_sShortBoundary;

	public static final String _sCRLF = "\r\n";
	public static final String _sBrowserID   = "User-Agent: Mozilla/4.03 [en] (WinNT; I)";
	
	static final String _sCRLFCRLF            = _sCRLF + _sCRLF;
	static final String _sOctetStream         = "application/octet-stream";
	static final String _sFormdata            = "Content-Disposition: form-data; name=";
	static final String _sFilename            = "; filename=";
	static final String _sContent             = "Content-Type:";
	static final String _sContentlen          = "Content-Length:";
	static final String _sConnection          = "Connection:";
	static final String _sMultipart           = "Content-type: multipart/form-data;";
	static final String _sBoundary            = "boundary=";
	static final String _sQuote               = new String(ftUtil.quote);
	static final String _sEncoding          = ";charset=";
	public static final String _sBoundaryMarker = "+++++++++++++++++++++++++++18132642711537";

	protected static final int HASHSIZE = 30;

	/**
	 * Extension-to-type table; a load factor of 100 keeps its 30 buckets from being rehashed as
	 * these entries go in.
	 */
	protected static Hashtable m_hash = new Hashtable(HASHSIZE, 100);

	public int m_nFileCount = 0;

	static {
		m_hash.put("htm", "text" + '/' + "html");
		m_hash.put("html", "text" + '/' + "html");
		m_hash.put("txt", "text" + '/' + "plain");
		m_hash.put("text", "text" + '/' + "plain");
		m_hash.put("gif", "image" + '/' + "gif");
		m_hash.put("jpg", "image" + '/' + "jpeg");
		m_hash.put("jpeg", "image" + '/' + "jpeg");
		m_hash.put("pjpg", "image" + '/' + "pjpeg");
		m_hash.put("pjpeg", "image" + '/' + "pjpeg");
		m_hash.put("xbm", "image" + '/' + "x-xbitmap");
		m_hash.put("xpm", "image" + '/' + "x-xpixmap");
		m_hash.put("xwd", "image" + '/' + "x-xwindowdump");
		m_hash.put("bmp", "image" + '/' + "x-MS-bmp");
		m_hash.put("au", "audio" + '/' + "basic");
		m_hash.put("aif", "audio" + '/' + "x-aiff");
		m_hash.put("aiff", "audio" + '/' + "x-aiff");
		m_hash.put("aifc", "audio" + '/' + "x-aiff");
		m_hash.put("ps", "application" + '/' + "postscript");
		m_hash.put("pm7", "application" + '/' + "x-pkcs7-mime");
		m_hash.put("p7c", "application" + '/' + "x-pkcs7-mime");
		m_hash.put("p7s", "application" + '/' + "x-pkcs7-signature");
	} 

	static {
		m_sShortBoundary = _sBoundaryMarker + _sCRLF;
		// Delimiter lines are two dashes, the marker and CRLF; the Content-type header carries the
		// marker alone after boundary=.
		m_sBoundary = "--" + m_sShortBoundary;
	} 

	public MIMEEncoder() {
		super();
		m_bHeaderDone = false;
		m_nDataLength = 0;
		m_nCurrentRecordLength = 0;

		m_sCharacterEncoding = null;

		m_vBodyParts = new Vector();
		m_vCurrentRecord = new Vector();

		// Slot 0 is a placeholder that createHeader replaces with the header. Slot 1 is the
		// opening delimiter, whose bytes start the Content-Length total; that total never includes
		// the header.
		m_vBodyParts.addElement("");
		m_vBodyParts.addElement(m_sBoundary);
		byte[] b = m_sBoundary.getBytes();
		m_nDataLength += b.length;
		m_sbCurrent = new StringBuffer();
	} 


	public void setCharacterEncoding(String sEnc) {
		m_sCharacterEncoding = sEnc;
	} 
	public String getCharacterEncoding() {
		return m_sCharacterEncoding;
	} 

	/**
	 * Writes the field only into the pending text, ending with a delimiter line. Its bytes are
	 * counted at commit, so a rollback before then drops it. A null value gives an empty field.
	 */
	public void addParam(String sParam, String sValue) {
		m_sbCurrent.append(_sFormdata);
		m_sbCurrent.append(_sQuote);
		m_sbCurrent.append(sParam);
		m_sbCurrent.append(_sQuote);
		m_sbCurrent.append(_sCRLFCRLF);
		if (sValue != null)
			m_sbCurrent.append(sValue);
		m_sbCurrent.append(_sCRLF);
		m_sbCurrent.append(m_sBoundary);
	} // addParam Ends

	/**
	 * Looks up the lower-cased text after the last dot and falls back to application/octet-stream:
	 * "Photo.JPG" gives image/jpeg, while "data.tar.gz" and "README" give octet-stream. A null
	 * name throws NullPointerException outside the try.
	 */
	public static String getMIMEType(String sFile) {
		String sRC = null;
		int nDotIndex = sFile.lastIndexOf('.');
		if (nDotIndex >= 0 && nDotIndex < sFile.length()) {
			try {
				String sTemp = sFile.substring(nDotIndex + 1);
				sRC = (String)m_hash.get(sTemp.toLowerCase());
			}  catch (Exception e) {
				sRC = _sOctetStream;
				return sRC;
			}
		}
		if (sRC == null)
			sRC = _sOctetStream;
		return sRC;
	} 

	/**
	 * Any earlier uncommitted addParam text becomes the start of this part's header, which moves
	 * into the pending record ahead of the file bytes. Its length uses m_sCharacterEncoding when
	 * that is set and accepted, otherwise the platform default. The fresh buffer opens with CRLF
	 * and a delimiter line that ends this part.
	 */
	protected void writeFileHeader(String sParam, String sValue, String sMIMEType, ByteArrayOutputStream baFileData) {
		m_sbCurrent.append(_sFormdata);
		m_sbCurrent.append(_sQuote);
		m_sbCurrent.append(sParam);
		m_sbCurrent.append(_sQuote);
		m_sbCurrent.append(_sFilename);
		m_sbCurrent.append(_sQuote);
		m_sbCurrent.append(sValue);
		m_sbCurrent.append(_sQuote);
		m_sbCurrent.append(_sCRLF);
		m_sbCurrent.append(_sContent);
		m_sbCurrent.append(' ');
		m_sbCurrent.append(sMIMEType);
		m_sbCurrent.append(_sCRLFCRLF);
		String sTemp = m_sbCurrent.toString();
		m_vCurrentRecord.addElement(sTemp);

		byte[] b = null;
		if (ftUtil.goodString(m_sCharacterEncoding)) {
			try {
				b = sTemp.getBytes( m_sCharacterEncoding);
			} catch (Exception e) {
				log.error("Invalid character encoding: " + m_sCharacterEncoding + " in MIMEEncoder.writeFileHeader");
				//default will be used below
			}
		}
		if (b == null)
			b = sTemp.getBytes();

		m_nCurrentRecordLength += b.length;


		m_sbCurrent = null;
		// A null stream, as from an empty file, leaves a part with headers and no content.
		if (baFileData != null) {
			m_nCurrentRecordLength += baFileData.size();
			m_vCurrentRecord.addElement(baFileData);
		}
		m_sbCurrent = new StringBuffer();
		m_sbCurrent.append(_sCRLF);
		m_sbCurrent.append(m_sBoundary);
	}

	// Adds byte [] as an attachment; the caller may pass in the MIME type
	public boolean addFile(String sParam, String sValue, byte[] bData, String sMIMEType) {
		ByteArrayOutputStream baFileData;
		boolean bRC = false;

		if (bData != null) {
			baFileData = new ByteArrayOutputStream();
			baFileData.write(bData, 0, bData.length);
			String sType;
			if (sMIMEType != null)
				sType = sMIMEType;
			else
				sType = getMIMEType(sValue);
			writeFileHeader(sParam, sValue, sType, baFileData);
			bRC = true;
		}
		return bRC;
	}

	// Adds byte [] as an attachment using default MIME type
	public boolean addFile(String sParam, String sValue, byte[] bData) {
		return addFile(sParam, sValue, bData, null);
	}

	/**
	 * Reads the whole file into memory, and here the type is guessed from the path sFile, not
	 * sValue. A missing file or read error logs and returns false before anything is added, while
	 * an empty file still adds a header-only part.
	 */
	public boolean addFile(String sParam, String sValue, String sFile,
							   String sMIMEType) {
		ByteArrayOutputStream baFileData = null;

		try {

            Path path = nioPath.get(sFile);
            if(!Files.exists(path))
            	return false;
            int nFileLength = (int) Files.size(path);
			
			if (nFileLength != 0) {
				byte[] bData = new byte[nFileLength];
                InputStream fis = Files.newInputStream(path);
				DataInputStream is = new DataInputStream(fis);
				is.readFully(bData);
				baFileData = new ByteArrayOutputStream();
				baFileData.write(bData, 0, nFileLength);
				is.close();
				fis.close();
			}
		} catch (Exception e) {
			log.error(e);
			return false;
		} 

		String sType;
		if (sMIMEType != null)
			sType = sMIMEType;
		else
			sType = getMIMEType(sFile);
		writeFileHeader(sParam, sValue, sType, baFileData);
		return true;
	}

	// Adds file as an attachement using default MIME type
	public boolean addFile(String sParam, String sValue, String sFile) {
		return addFile(sParam, sValue, sFile, null);
	}
	/**
	 * A null array throws NullPointerException before anything is added.
	 */
	public void addBLOB( String sParam, byte[] b )
    {
		  ByteArrayOutputStream baos = new ByteArrayOutputStream();
		  baos.write( b, 0, b.length );
	      writeFileHeader( sParam, "foo.gif", "foo.gif", baos );
    }

	/**
	 * Commits pending work first so it is counted. Two or fewer parts means nothing was added, and
	 * the body becomes a single CRLF. Otherwise the last part, always a String ending in a
	 * delimiter line, is turned into the closing delimiter.
	 */
	protected void createHeader() {
		m_bHeaderDone = true;


		commit();


		int nSize = m_vBodyParts.size();
		if (nSize <= 2) {

			m_vBodyParts.setSize(1);
			m_vBodyParts.setElementAt(_sCRLF, 0);
		}
		else {

			String sTemp = (String)m_vBodyParts.elementAt(nSize - 1);
			StringBuffer sb = new StringBuffer(sTemp);
			String sSysCharset = null;

			if (ftUtil.goodString(this.m_sCharacterEncoding))
				sSysCharset = this.m_sCharacterEncoding;
			else {
				sSysCharset = ftUtil.getDefaultCharacterEncoding();
			}

			int nLength = sb.length();
			// Example: a part ending "marker\r\n" becomes "marker--\r\n", two bytes longer, and
			// those two bytes are added to m_nDataLength below.
			sb.setCharAt(nLength - 2, '-');
			sb.setCharAt(nLength - 1, '-');
			sb.append(_sCRLF);
			byte[] b = _sCRLF.getBytes();
			m_nDataLength += b.length;
			m_vBodyParts.setElementAt(sb.toString(), nSize - 1);

			sb = new StringBuffer();
			sb.append(_sMultipart);
			sb.append(' ');
			sb.append(_sBoundary);
			sb.append(_sBoundaryMarker);

			if (ftUtil.goodString(sSysCharset)) {
				sb.append(_sEncoding);
				sb.append(sSysCharset);
			}

			sb.append(_sCRLF);
			sb.append(_sContentlen);
			sb.append(' ');
			// Covers everything after the header: the opening delimiter, the committed parts and
			// the closing CRLF.
			sb.append(m_nDataLength);
			sb.append(_sCRLFCRLF);
			m_vBodyParts.setElementAt(sb.toString(), 0);
		}
	} 

	/**
	 * The header and Content-Length are built once, on the first call here or to bodyPart, so
	 * every add must come before that.
	 */
	public int bodyPartCount() {
		if (m_bHeaderDone == false)
			createHeader();

		return m_vBodyParts.size();
	} 

	/**
	 * Part 0 is the header; the rest are Strings or ByteArrayOutputStreams in the order they were
	 * added.
	 */
	public Object bodyPart(int nPart) {
		if (m_bHeaderDone == false)
			createHeader();

		return m_vBodyParts.elementAt(nPart);
	} 

	/**
	 * Moves the pending record and then the pending text into m_vBodyParts and adds their bytes to
	 * m_nDataLength. Text is counted with the same encoding rule as writeFileHeader. With nothing
	 * pending it changes nothing.
	 */
	public void commit() {
		int nSize = m_vCurrentRecord.size();
		for (int ni = 0; ni < nSize; ni++) {
			m_vBodyParts.addElement(m_vCurrentRecord.elementAt(ni));
		} 

		m_vCurrentRecord.removeAllElements();

		if (m_sbCurrent.length() != 0) {
			byte[] b = null;
			String sTemp = m_sbCurrent.toString();
			if (ftUtil.goodString(m_sCharacterEncoding)) {

				try {
					b = sTemp.getBytes( m_sCharacterEncoding);
				} catch (Exception e) {
					log.error("Invalid character encoding: " + m_sCharacterEncoding + " in MIMEEncoder.commit");
				}
			}
			if (b == null) {
				b = sTemp.getBytes();
			}

			m_nCurrentRecordLength += b.length;

			m_vBodyParts.addElement(sTemp);
			m_sbCurrent = new StringBuffer();
		} 
		m_nDataLength += m_nCurrentRecordLength;
		m_nCurrentRecordLength = 0;
	} // commit Ends

	/**
	 * Drops all work since the last commit; because every add ends its text with a delimiter, the
	 * committed body still ends with one.
	 */
	public void rollback() {
		m_sbCurrent = new StringBuffer();
		m_vCurrentRecord.removeAllElements();
		m_nCurrentRecordLength = 0;
	}

	/**
	 * When sisIndirection cannot be loaded, the NoClassDefFoundError is swallowed and nothing is
	 * written to dos.
	 */
	public void repackageContent( Object sis, int length, DataOutputStream dos )
    {
	    try
        {
            sisIndirection stupid = new sisIndirection();
            stupid.repackageContent( sis, length, dos );
        }
        catch( NoClassDefFoundError ncdfe )
        {
            // Nothing to do when the repackaging classes are not available
        }
    }
}
