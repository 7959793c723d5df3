/*
 * The content of one SOAP attachment for SOAPPoster: bytes or a stream, a file name and a MIME
 * type. Without a MIME type the type is guessed from the file name, falling back to
 * application/octet-stream. Bytes can be read any number of times; a stream is handed out as it
 * was given. Writing through getOutputStream replaces the content when the stream is closed.
 */
package COM.AldeNo.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

import javax.activation.DataSource;

public class FTSOAPDataSource implements DataSource {
    private byte[] m_byData;
    private InputStream m_is;
    private final String m_sName;
    private final String m_sMIMEType;

    public FTSOAPDataSource(byte[] byData, String sFileName, String sMIMEType) {
        m_byData = byData;
        m_sName = sFileName;
        m_sMIMEType = sMIMEType;
    }

    public FTSOAPDataSource(InputStream is, String sFileName, String sMIMEType) {
        m_is = is;
        m_sName = sFileName;
        m_sMIMEType = sMIMEType;
    }

    public InputStream getInputStream() throws IOException {
        if (m_byData != null) {
            return new ByteArrayInputStream(m_byData);
        }
        if (m_is == null) {
            throw new IOException("No data for attachment " + m_sName);
        }
        return m_is;
    }

    public OutputStream getOutputStream() {
        return new ByteArrayOutputStream() {
            @Override
            public void close() {
                m_byData = toByteArray();
                m_is = null;
            }
        };
    }

    public String getContentType() {
        if (m_sMIMEType != null) {
            return m_sMIMEType;
        }
        String sType = m_sName == null ? null : URLConnection.guessContentTypeFromName(m_sName);
        return sType != null ? sType : "application/octet-stream";
    }

    public String getName() {
        return m_sName;
    }
}
