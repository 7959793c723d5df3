package COM.AldeNo.Interfaces;

import COM.AldeNo.Util.ftUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

import oracle.javatools.annotations.Exported;
import oracle.sites.nio.nioPath;

/** <p>A AldeNo value object, including support for BLOB objects
 *  represented in memory or on disk.</p>
 *
 * <p>Note that while the data type indicated by the type indicator
 * (GetType()) is assumed, it is not explicitly required.  In general,
 * the type indicator allows consumers of the value to quickly know
 * how to safely and efficiently convert the object wrapped by the
 * FTVAL instance into a format they can use.  In general, strings,
 * integers, and blobs are typical.</p>
 */
@Exported
public class FTVAL implements Serializable {
    private static final long serialVersionUID = 418696945952737381L;

    /***************************************************************************
     * PUBLIC CONSTANTS
     **************************************************************************/

    /** FTVal type constant for a four-byte integer */
    public static final int I4 = 3;

    /** FTVal type constant for a long integer */
    public static final int LONG = 4;

    /** FTVal type constant for a double */
    public static final int DOUBLE = 5;

    /** FTVal type constant for an unknown data type */
    public static final int UNKNOWN = 13;

    /** FTVal type constant for a string */
    public static final int LPSTR = 30;

    /** FTVal type constant for a Blob, or Binary Large Object */
    public static final int BLOB = 65;

    /** FTVal type constant for a date */
    public static final int DATE = 66;

    /***************************************************************************
     * PRIVATE MEMBERS
     **************************************************************************/

    private int vt;
    private Object data;
    private boolean bFile;

    /***************************************************************************
     * PUBLIC METHODS / Accessors
     **************************************************************************/

    /** <p>Returns the object used internally to construct this
     * FTVAL object.</p>
     *
     * @return the internal data reference
     */
    public final Object GetObj() {
        return(this.data);
    }

    /** <p>Returns the value stored to this object as an integer.</p>
     * @return the value stored here, if stored as an integer;
     * 0 (int) otherwise
     */
    public final int GetInt() {
        int iReturn = 0;
        if( this.vt == I4 ) {
            iReturn = ((Integer)this.data).intValue();
        }
        return iReturn;
    }

    /** <p>Returns the size of an in-memory blob.</p>
     * @return the length of the byte array if this is an in-memory
     * blob; 0 otherwise
     */
    public final int GetSize() {
        int iReturn = 0;
        if( ( this.vt == BLOB )
            && (this.bFile == false )
            && (this.data != null) ) {
            iReturn = ((byte[])this.data).length;
        }
        return iReturn;
    }

    /** Returns the type constant associated with the data */
    public final int GetType() {
        return(this.vt);
    }

    /***************************************************************************
     * PUBLIC CONSTRUCTORS
     **************************************************************************/

    /** Creates an empty value of unknown type */
    public FTVAL() {
        data   = null;
        bFile  = false;
        vt     = UNKNOWN;
    }

    /** String constructor */
    protected FTVAL(String sValue) {
        data   = sValue;
        bFile  = false;
        vt     = LPSTR;
    }

    /** File constructor--only records the path (as a URI) and marks
     * the value as a file based blob */
    protected FTVAL(Path oFile) {
        data   = oFile.toUri();
        bFile  = true;
        vt     = BLOB;
    }

    /** Bare constructor-willing to accept anything, tagged with the
     * given type parameter (no type checking). */
    protected FTVAL(int type, Object data) {
        this.data = data;
        this.bFile   = false;
        this.vt      = type;
    }

    /** Constructor from a java Long object, with bFile forced to be false. */
    protected FTVAL(Long value) {
        this.vt          = LONG;
        this.data        = value;
        this.bFile       = false;
    }

    /** Constructor from a java Integer object, with bFile forced to be false. */
    protected FTVAL(Integer value) {
        this.vt          = I4;
        this.data        = value;
        this.bFile       = false;
    }

    /** Constructor from a primitive integer, with bFile forced to be false. */
    protected FTVAL(int value) {
        this.vt          = I4;
        this.data        = new Integer(value);
        this.bFile       = false;
    }

    /** Constructor from a primitive long, with bFile forced to be false. */
    protected FTVAL(long value) {
        this.vt          = LONG;
        this.data        = new Long(value);
        this.bFile       = false;
    }

    /** Constructor from a byte array, with bFile forced to be false. */
    protected FTVAL(byte[] data) {
        this.vt          = BLOB;
        this.data        = data;
        this.bFile       = false;
    }

    /** General constructor, using the java casting structure to
     *  determine what this object actually is and deal accordingly.
     *
     * <p>If you deliberately pass in a null, this will be accepted and
     * setup as an unformatted object (see {@link #FTVAL()}).</p>
     *
     * @param data the object to be saved in this FTVAL object */
    protected FTVAL(Object data) {
        this.data        = data;
        this.bFile   = false;

        if( data instanceof String ) {
            vt = LPSTR;
        }
        else if( data instanceof byte[] ) {
            vt = BLOB;
        }
        else if( data instanceof Integer ) {
            vt = I4;
        }
        else if( data instanceof Long ) {
            vt = LONG;
        }
        else if( data instanceof Path ) {
            this.data = ((Path)data).toUri();
            vt = BLOB;
            this.bFile = true;
        }

        // NOTE:  copy constructor here
        else if( data instanceof FTVAL ) {
            this.data       = ((FTVAL)data).data;
            this.vt         = ((FTVAL)data).vt;
            this.bFile      = ((FTVAL)data).bFile;
        }
        // Anything else is tagged as unknown
        else {
            vt = UNKNOWN;
        }
    }

    /***************************************************************************
     * PUBLIC METHODS / Utility
     **************************************************************************/

    /** Returns the value in this FTVAL as a byte array (blob) in the
     * case that it's in memory.  If the file in question is located on
     * disk, send back the file bytes.
     *
     * @return a byte array representing the contents of this object;
     * null if this is not a blob
     */
    public final byte[] getBlob() {
        byte[] oBlobBytes;
        switch( this.vt ) {
        case BLOB:
            if( this.bFile == true ) {
                Path oFile = nioPath.get( (URI)this.data );
                oBlobBytes = ftUtil.readByteFile( oFile );
            }
            else{
                // Must be a byte array, exit early to save a conversion
                return (byte[])this.data;
            }
            break;
        default:
            // Explicitly set this byte array to null and fall down
            oBlobBytes = null;
            break;
        }
        return oBlobBytes;
    }

    /** Returns a URI string for a file holding the contents of this
     * object.  If the contents are not already on disk, they are written
     * to a temporary file first.
     *
     * @return the absolute file URI as a string; null if there is no data
     * @throws Exception if the contents cannot be read or written
     */
    public final String getFile() throws Exception {
        String sReturn = null;
        if( this.data != null ) {
            switch( this.vt ) {
            case BLOB:
                if( this.bFile == true ) {
                    Path oFile = nioPath.get( (URI)this.data );
                    sReturn = oFile.toAbsolutePath().toUri().toString();
                }
                break;
            default:
                break;
            }
            if( sReturn == null ) {
                Path oFile = ftUtil.createTempFile(true);
                OutputStream oOutputStream = Files.newOutputStream(oFile);
                InputStream oInputStream = getStream();
                ftUtil.writeFile(oOutputStream, oInputStream);
                sReturn = oFile.toAbsolutePath().toUri().toString();
                oOutputStream.close();
                if( oInputStream != null ) {
                    oInputStream.close();
                }
            }
        }
        return sReturn;
    }

    /** <p>Returns a byte stream that contains the contents of this
     * object.</p>
     *
     * <p>Note that it's the responsibility of the user of this method
     * to close the InputStream when finished.</p>
     *
     * @return an input stream for the data contained in this object
     * @throws Exception if some error occurs in opening the byte
     * stream.
     * @see FTVAL#getBlob
     */
    public final InputStream getStream() throws Exception {
        InputStream oStream;

        switch( this.vt ) {
        case BLOB:
            if( this.bFile == true ) {
                Path oFile = nioPath.get( (URI)this.data );
                oStream = Files.newInputStream(oFile);
            }
            else{
                oStream = new ByteArrayInputStream((byte[])this.data);
            }
            break;
        default:
            // Stream the string form of the data
            oStream = new ByteArrayInputStream(this.data.toString().getBytes());
            break;
        }
        return oStream;
    }

    /** Converts this object's data to a string.
     *
     * @return the string form of the value stored here, if a numeric or
     * string type; null otherwise.
     */
    public final String getString() {
        String sReturn = null;

        if( this.data != null ) {
            try {
                switch (this.vt) {
                case I4:
                case LONG:
                case DOUBLE:
                case LPSTR:
                    return this.data.toString();
                default:
                    break;
                }
            } catch (Exception e) {
                // Ignore all exceptions and return null
            }
        }
        return sReturn;
    }

    /** Returns true if the data object representation in this FTVAL is
     * considered "empty" or non-existent, false otherwise.
     * @return true if the data object is empty (all integer /
     *             long / double types returns false without checking); false otherwise
     */
    public final boolean isEmpty() {
        boolean bResult = true;
        if( data == null ) {
            // Do nothing exit early, return true
        }
        else {
            switch (vt)
            {
            case I4:
            case LONG:
            case DOUBLE:
                bResult = false;
                break;
            case LPSTR:
                // Empty if zero length
                bResult = ((String)data).length() == 0;
                break;
            case BLOB:
                if (bFile == true) {
                    bResult = false;
                }
                else {
                    // Empty if zero length
                    bResult = ((byte[]) data).length == 0;
                }
                break;
            default:
                // Other types are treated as empty
                break;
            }
        }
        return bResult;
    }

    /** Returns the length of this object
     * @return the object's treatment of the object length (for files, pulled from disk) */
    public final long length() {
        long lengthReturn = 0;

        if( this.data == null ) {
            // Leave length set to 0 and exit early
        }
        else {
            switch (this.vt)
            {
            case I4:
            case LONG:
            case DOUBLE:
            case LPSTR:
                lengthReturn = this.data.toString().length();
                break;
            case BLOB:
                if (this.bFile == true) {
                    Path oFile = nioPath.get( (URI)this.data ); 
                    try {
                        lengthReturn = Files.size(oFile);                       
                    } catch (IOException ioe) {
                        lengthReturn = 0;
                    }
                }
                else {
                    // Otherwise, just return the byte array size
                    lengthReturn = ((byte[]) this.data).length;
                }
                break;
            default:
                // Default length is 0
                break;
            }
        }
        return lengthReturn;
    }

    /** Returns the object as a string.  Performs some minimal conversion
     * on bytestreams (and files), but no exception is specified for a
     * failed conversion-in this instance, a null will be returned.
     *
     * @return the data respresentation of this object as a string
     */
    @Override
    public final String toString() {
        String toStringReturn = null;
        if( this.data == null ) {
            // Exit early, return null
            return toStringReturn;
        }

        try {
            switch (this.vt) {
            case I4:
            case LONG:
            case DOUBLE:
            case LPSTR:
                toStringReturn = this.data.toString();
                break;
            case BLOB:
                if (this.bFile == true) {
                    Path oFile = nioPath.get( (URI)this.data ); 
                    toStringReturn = new String(ftUtil.readByteFile(oFile));
                }
                else {
                    toStringReturn = new String( (byte[])this.data);
                }
                break;
            default:
                break;
            }
        } catch( Exception exception ) {
            // Throw out errors, return null
        }

        return toStringReturn;
    }

    /** <p>Returns the FTVAL object as a string with a user-specified
     * encoding scheme.  Performs some minimal conversion on bytestreams
     * (and files), but no exception is specified for a failed
     * conversion-- in this instance, a null will be returned.</p>
     *
     * @param sEncoding the name of the encoding used to decode the
     * bytes (an unsupported encoding yields null).
     *
     * @return the object as a string, using the specified encoding
     */
    public final String toString(String sEncoding) {
        String toStringReturn = null;
        if (this.data == null) {
            // Exit early, return null
            return toStringReturn;
        }

        try {
            switch (this.vt) {
            case I4:
            case LONG:
            case DOUBLE:
                toStringReturn = this.data.toString();
                break;
            case LPSTR:
                toStringReturn = new String(this.data.toString().getBytes(), sEncoding);
                break;
            case BLOB:
                if (this.bFile == true) {
                    Path oFile = nioPath.get( (URI)this.data ); 
                    toStringReturn = new String(ftUtil.readByteFile(oFile), sEncoding);
                }
                else {
                    toStringReturn = new String( (byte[]) this.data, sEncoding);
                }
                break;
            default:
                break;
            }
        } catch( Exception exception ) {
            // Throw out errors, return null
        }
        return toStringReturn;
    } // public final String toString( String sEncoding )

    /***************************************************************************
     * PUBLIC METHODS / java.io.Serializable requirements
     **************************************************************************/

    /** <p>Reads the state of this FTVAL object from an object input
     * stream.</p>
     *
     * <p>For file based Blob types, the number of bytes given by the
     * length written ahead of the data is read from the stream and
     * written to a temporary file on disk to keep memory usage at a
     * minimal level.</p>
     */
    public void readObject(ObjectInputStream oObjectInputStream)
        throws IOException, ClassNotFoundException {
        /* Read the value type, then branch handling blob types
         * (file based or in memory) and other object types.
         */
        this.vt = oObjectInputStream.readInt();
        switch (this.vt) {
        case BLOB:
            this.bFile = oObjectInputStream.readBoolean();
            if (this.bFile == true) {
                long lLength = oObjectInputStream.readLong();
                Path oFile = ftUtil.createTempFile(true);
                OutputStream oOutputStream = Files.newOutputStream(oFile);
                ftUtil.writeFile(oOutputStream, oObjectInputStream, lLength);
                this.data = oFile.toUri();
                oOutputStream.close();
            }
            else {
                this.data = oObjectInputStream.readObject();
            }
            break;
        default:
            this.bFile = false;
            this.data = oObjectInputStream.readObject();
            break;
        }
    }

    /** Implements the method to read object metadata from the
     * argument stream.
     *
     * <p>If the boolean parameter is set to true, file based blobs are
     * read as a file name only.  If the stream holds actual file
     * contents, then you <em>must</em> pass in false.</p>
     *
     * @param oObjectInputStream an open ObjectInputStream object
     * positioned on an FTVAL entry
     *
     * @param fileNameOnly if true, only the filename is used and no
     * attempt is made to read anything other than this.
     *
     * @throws IOException if some problem reading from the input
     * stream occurs
     *
     * @throws ClassNotFoundException if we encounter a class
     * specified in this instance that doesn't exist
     */
    public void readObject(ObjectInputStream oObjectInputStream,
                           boolean fileNameOnly)
        throws IOException, ClassNotFoundException {
        /* Read the value type, then branch handling blob types
         * (file name, file contents or in memory) and other object types.
         */
        this.vt = oObjectInputStream.readInt();
        switch (this.vt) {
        case BLOB:
            this.bFile = oObjectInputStream.readBoolean();
            if (this.bFile) {
                if (fileNameOnly) {
                    String fileName = (String)oObjectInputStream.readObject();
                    if (null != fileName) {
                        this.data = nioPath.get(fileName).toUri();
                    }
                }
                else {
                    long lLength = oObjectInputStream.readLong();
                    Path oFile = ftUtil.createTempFile(true);
                    OutputStream oOutputStream = Files.newOutputStream(oFile);
                    ftUtil.writeFile(oOutputStream, oObjectInputStream,
                                     lLength);
                    this.data = oFile.toUri();
                    oObjectInputStream.close();
                    oOutputStream.close();
                }
            }
            else {
                this.data = oObjectInputStream.readObject();
            }
            break;
        default:
            this.bFile = false;
            this.data = oObjectInputStream.readObject();
            break;
        }
    }

    /** <p>Writes this object to the ObjectOutputStream in question.  Please
     * note that if we have a Blob on disk, its length and the file
     * contents are written to the stream.</p>
     *
     * @param oObjectOutputStream the object output stream to write out
     * @throws IOException if we cannot write out the data in this instance
     */
    public void writeObject(ObjectOutputStream oObjectOutputStream)
        throws IOException {
        /* Write the value type, then branch handling blob types
         * (file based or in memory) and other object types.
         */
        oObjectOutputStream.writeInt(this.vt);
        switch (this.vt) {
        case BLOB:
            // Record whether the blob is stored in a file
            oObjectOutputStream.writeBoolean(this.bFile);
            if (this.bFile == true) {
                Path oFile = nioPath.get( (URI)this.data ); 

                long lLength = Files.size(oFile);
                oObjectOutputStream.writeLong(lLength);

                // Dump the file stream out, only if not empty
                if (lLength > 0) {
                    InputStream oInputStream = Files.newInputStream(oFile);
                    ftUtil.writeFile(oObjectOutputStream, oInputStream, lLength);
                    oInputStream.close();
                }
            }
            else{
                // Handle object writing (as opposed to file stream writing)
                oObjectOutputStream.writeObject(this.data);
            }
            break;
        default:
            /* Handle object writing generically, while handing off Blob
             * types to the section above
             */
            oObjectOutputStream.writeObject(this.data);
            break;
        }
    }

    /** Writes out this object to the ObjectOutputStream in
     * question.  If the fileNameOnly parameter is true, only the
     * file reference is dumped to the stream for file based blobs
     * and no large data section is written, no matter what the
     * size.
     *
     * <p>Programmer consideration must be given to the treatment of
     * the stored references.</p>
     *
     * @param oObjectOutputStream the object output stream to write
     * out data associated with this object
     *
     * @param fileNameOnly If true, only the filename for the stored
     * object is written out.  If false, this method behaves in normal
     * method (and uses filestreams where appropriate for blob
     * writing)
     *
     * @throws IOException if we cannot write out the data in this
     * instance
     */
    public void writeObject(ObjectOutputStream oObjectOutputStream,
                            boolean fileNameOnly) throws IOException {
        /* Write the value type, then branch handling blob types
         * (file name, file contents or in memory) and other object types.
         */
        oObjectOutputStream.writeInt(this.vt);
        switch (this.vt) {
        case BLOB:
            // Record whether the blob is stored in a file
            oObjectOutputStream.writeBoolean(this.bFile);
            if (this.bFile == true) {
                if (fileNameOnly) {
                    nioPath.get( (URI)this.data ); 
                    oObjectOutputStream.writeObject(this.data.toString());
                }
                else {
                    Path oFile = nioPath.get( (URI)this.data ); 
                    long lLength = Files.size(oFile);
                    oObjectOutputStream.writeLong(lLength);
                
                    // Dump the file stream out
                    if (lLength > 0) {
                        InputStream oInputStream = Files.newInputStream(oFile);
                        ftUtil.writeFile(oObjectOutputStream,
                                         oInputStream, lLength);
                        oInputStream.close();
                    }
                }
            }
            else{
                /* Handle object writing (as opposed to file
                 * stream/fileName writing)
                 */
                oObjectOutputStream.writeObject(this.data);
            }
            break;
        default:
            /* Handle object writing generically */
            oObjectOutputStream.writeObject(this.data);
            break;
        }
    }
}
