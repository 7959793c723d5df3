/*
 * Holds a captured response, either a text or a binary body plus parallel lists of header names
 * and values, and replays it onto an IFTRequest or writes the body alone to a stream. A
 * constructor sets the fields and later calls only read them, so respond and serialize can run
 * again on the same instance. The dependency string is separate and is carried only through its
 * setter and getter.
 */
package COM.AldeNo.Common.RequestCaching;

import COM.AldeNo.Interfaces.IFTRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * <p>This class serves as a response capable of "playing back" the result of request servicing
 * to restore all of the output state created during the original request.
 * It supports both binary and text content, as well as headers.  Note that the <code>respond</code>
 * and <code>serialize</code> methods should be callable multiple times to facilitate implementations
 * that can cache the response after creating it.</p>
 */
public class FTCachedResponse {
	
	/**
	 * Header names and values are parallel lists matched by index, and their entries are cast to
	 * String when replayed.
	 */
	private List m_aHeaderNames = null;
	private List m_aHeaderValues = null;
	private String m_strResponseString = null;
	/**
	 * Each constructor sets only one of the string or byte body, so the other one stays null.
	 */
	private byte[] m_bResponseBytes = null;
    private String dependency = null;

	/**
	 * Creates a cached response starting with a header.
	 * 
	 * @param headernames The names of the HTTP headers to be included in the cached response.
	 * @param headervalues The values of the headers.
	 * @param response The string containing the content of the response.
	 */
	public FTCachedResponse(List headernames,List headervalues, String response){
		m_aHeaderNames = headernames;
		m_aHeaderValues = headervalues;
		m_strResponseString = response;
	}
	
	/**
	 * Creates a cached response starting with a header.
	 * 
	 * @param headernames The names of the HTTP headers to be included in the cached response.
	 * @param headervalues The values of the headers.
	 * @param response The byte array containing the content of the response.
	 */
	public FTCachedResponse(List headernames,List headervalues, byte[] response){
		m_aHeaderNames = headernames;
		m_aHeaderValues = headervalues;
		m_bResponseBytes = response;
	}
	
	/**
	 * Restores the state of the cached response to the output interface.
	 * 
	 * @param iRequest The request to receive the response headers and contents.
	 */
	public void respond(IFTRequest iRequest){
		// add headers first then write data
		if (m_aHeaderNames != null && m_aHeaderValues != null){
			// The loop stops at the shorter of the two lists. With 3 names and 2 values only the
			// first two headers are sent, and the unmatched entry is dropped.
			for (int i=0;i<m_aHeaderNames.size() && i<m_aHeaderValues.size();i++){
				iRequest.StreamResultHeader(
					(String)m_aHeaderNames.get(i),(String)m_aHeaderValues.get(i));
			}
		}
		// Headers are streamed before any body. After either constructor only one body field is
		// non-null, so normally exactly one of these two writes happens.
		if (m_bResponseBytes != null)
			iRequest.StreamResultBinary(m_bResponseBytes, 0, m_bResponseBytes.length);
		if (m_strResponseString != null)
			iRequest.StreamResult(m_strResponseString);
	}
	
	/**
	 * Writes the contents or serialized form of this response to the specified output stream.
	 * 
	 * @param o The output stream to which the serialized form should be written.
	 * @throws IOException if the stream cannot be written.
	 */
	public void serialize(OutputStream o) throws IOException {
		// Only the body is written and the headers are left out. The string body is encoded by
		// String.getBytes() with the platform default charset.
		if (m_bResponseBytes != null) o.write(m_bResponseBytes);
		if (m_strResponseString != null) o.write(m_strResponseString.getBytes());
	}

    public void setDependency(String dependency) {
        this.dependency = dependency;
    }

    public List getHeaderNames() {
        return m_aHeaderNames;
    }

    public List getHeaderValues() {
        return m_aHeaderValues;
    }

    public String getDependency() {
        return dependency;
    }

    public byte[] getResponseBytes() {
        return m_bResponseBytes;
    }

    /**
     * Reports only the binary body length, so a text-only response reports 0 even when its string
     * is not empty.
     */
    public int getFileSize() {
        return m_bResponseBytes != null ? m_bResponseBytes.length : 0;
    }
}
