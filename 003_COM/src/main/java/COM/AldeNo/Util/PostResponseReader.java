/*
 * Consumes the response stream of a post and sends it to one of three sinks chosen in read(): a
 * temporary file in the connection's output directory, a caller-supplied stream, or an in-memory
 * byte array. For the first two, each chunk passes through filterForStream. It keeps a sliding
 * 16384-byte buffer and strips everything up to the blank line after the last Content-Type: or
 * Connection: header. When writing to a file, it also drops everything from the last status marker
 * onward. The header flags, byte counters and buffer are shared state across these calls, and
 * finishStream must run after the last chunk to write out whatever is still buffered. Results and
 * error codes go back to the connection through its fields and setters.
 */
package COM.AldeNo.Util;

import COM.AldeNo.Interfaces.FTValList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import oracle.sites.nio.nioPath;

/**
 * Reads the response from a post operation, and filters the "content" portion into a file
 */
class PostResponseReader {

  ////////////////////////////////////////////////////////////////////////
  // Protected constant definitions
  ////////////////////////////////////////////////////////////////////////

  // The size of the read buffer for the stream
  protected static final int POSTREADBUFFERSIZE = 8192;

  ////////////////////////////////////////////////////////////////////////
  // Protected data members
  ////////////////////////////////////////////////////////////////////////

  protected InputStream m_is;
  protected PostConnection m_pc;
  /**
   * True until the blank line ending the MIME header has been found; only then is the data after
   * it treated as content.
   */
  protected boolean m_bLookingForHeader;
  /**
   * Set when the header is found, and only if no caller stream is given; while it is true, each
   * chunk triggers a scan for the status marker.
   */
  protected boolean m_bLookingForTrailer;

  /**
   * True once a positive content length was parsed from the header; from then on read() caps each
   * read by m_nDataBytesRemaining.
   */
  protected boolean m_bHaveDataByteCount;
  protected int m_nNextArrayOffset;
  protected int m_nDataSize;
  /**
   * Content bytes still expected; it starts at -1 and means something only once
   * m_bHaveDataByteCount is true.
   */
  protected int m_nDataBytesRemaining;
  protected int m_nBytesWritten;
  /**
   * Allocated on the first filtered chunk; only its first m_nDataSize bytes hold data.
   */
  protected byte[] m_byBuffer;

  protected int m_nContentStringLength;
  protected byte[] m_byContentStringBytes;

  protected int m_nCRLFCRLFStringLength;
  protected byte[] m_byCRLFCRLFStringBytes;

  protected int m_nStatusCodeStringLength;
  protected byte[] m_byStatusCodeStringBytes;

  protected int m_nConnectionStringLength;
  protected byte[] m_byConnectionStringBytes;

  protected PostResponseReader(PostConnection pc, InputStream is) {
    // Initialize the data members
    m_is = is;
    m_pc = pc;
    m_bLookingForHeader = true;
    m_bLookingForTrailer = false;

    m_byBuffer = null;

    m_nDataSize = 0;
    m_nBytesWritten = 0;
    m_nDataBytesRemaining = -1;
    m_bHaveDataByteCount = false;

    // Allocate the compare string for the Content header
    m_nContentStringLength = "Content-Type:".length();
    // Markers are matched as bytes in the platform default charset, with lengths taken from the
    // strings; these literals are ASCII, so the two lengths agree.
    m_byContentStringBytes = "Content-Type:".getBytes();

    // Allocate the compare string for the last header value
    m_nCRLFCRLFStringLength = "\r\n\r\n".length();
    m_byCRLFCRLFStringBytes = "\r\n\r\n".getBytes();

    // Allocate the compare string for the Connection header
    m_nConnectionStringLength = "Connection:".length();
    m_byConnectionStringBytes = "Connection:".getBytes();

    // Allocate the compare string for the CAS status code
    String sTemp = "\r\n<!--FTCS";
    // The last occurrence of this marker in the buffer is taken as the start of the trailer.
    m_nStatusCodeStringLength = sTemp.length();
    m_byStatusCodeStringBytes = sTemp.getBytes();
  }

  /**
   * Writes byData to the given file stream, excluding the MIME header and trailer
   */
  protected void filterForStream(
      OutputStream fos, int nBytesRead, byte[] byData) throws Exception {

    // Append byData to the buffer if we are still looking for the MIME header,
    // the MIME trailer, or writing to a user-specified output stream
    if (m_bLookingForHeader || m_bLookingForTrailer
      || m_pc.m_OutputStream != null) {
      // Buffering continues while either marker is still sought, and for the whole response when a
      // caller stream is the sink, so those bytes leave only through overflow writes or
      // finishStream.
      if (m_byBuffer == null) {
        // Allocate the buffer
        m_byBuffer = new byte[16384];
      }

      // Check if the buffer exceeds maximum length
      int nTotalNewBytes = m_nDataSize + nBytesRead;
      // Overflow keeps the newest bytes. With 12000 buffered and 8192 new, the total of 20192
      // exceeds 16384, so the oldest 3808 bytes are written out, the rest shift to offset 0, and
      // m_nDataSize falls to 8192 before the append fills the buffer exactly.
      if (nTotalNewBytes > m_byBuffer.length) {
        int nBytesToFlush;
        int nBytesToMove;

        // Compute the number of bytes to flush to file, and the number of
        // bytes to move down, then flush and move
        nBytesToFlush = nTotalNewBytes - m_byBuffer.length;
        fos.write(m_byBuffer, 0, nBytesToFlush);
        m_nBytesWritten += nBytesToFlush;
        nBytesToMove = m_byBuffer.length - nBytesToFlush;
        System.arraycopy(m_byBuffer, nBytesToFlush, m_byBuffer, 0, nBytesToMove);
        m_nDataSize -= nBytesToFlush;
      }

      // Append the new bytes read to the end of the buffer
      System.arraycopy(byData, 0, m_byBuffer, m_nDataSize, nBytesRead);
      m_nDataSize += nBytesRead;
    }

    int i;

    // If we are still looking for the MIME header in the buffer....
    if (m_bLookingForHeader) {
      int nHeaderTokenLength;
      // Search the buffer for a "Content" header or a "Connection" header
      int iContent =
          ftUtil.indexOf(
              m_byContentStringBytes, m_nContentStringLength, m_byBuffer,
              m_nDataSize, 0, false);

      int iConnection =
          ftUtil.indexOf(
              m_byConnectionStringBytes, m_nConnectionStringLength, m_byBuffer,
              m_nDataSize, 0, false);

      // Search for the last character of the last MIME header and some additional
      // information. The last MIME header can be either a "Content" header or a
      // "Connection" header. So we search for either CRLFCRLF following the last
      // character of the "Content" header or CRLFCRLF following the last character
      // of the "Connection" header, whichever comes last, it could be either one.
      if (iContent > iConnection) {
        i = iContent;
        nHeaderTokenLength = m_nContentStringLength;
      } else {
        i = iConnection;
        nHeaderTokenLength = m_nConnectionStringLength;
      }
      // The later of the two header names counts as the last header; if the chosen index is not
      // positive, nothing changes and the next chunk repeats the search over the larger buffer.
      if (i > 0) {
        // At this point, the i variable is pointing to the beginning of
        // either the "Content" or the "Connection" header.
        // Make sure we search from the end of that MIME token we found....
        int nStartIndex = i + nHeaderTokenLength;

        // Locate the token designating the end of the MIME header, it is CRLFCRLF
        // right after the last MIME-header. A MIME header is separated by a CRLF.
        nStartIndex =
            ftUtil.indexOf(
                m_byCRLFCRLFStringBytes, m_nCRLFCRLFStringLength, m_byBuffer,
                m_nDataSize, nStartIndex);
        // The header ends only at a CRLFCRLF after that name; until one arrives, the whole search
        // is redone from offset 0 on each chunk.
        if (nStartIndex > 0) {
          // nStartIndex is now pointing to the beginning of the last
          // CRLFCRLF. Adding (m_nCRLFCRLFStringLength) will make the nStartIndex
          // which now is pointing to the beginning of the data, it's start data
          nStartIndex += m_nCRLFCRLFStringLength;
          // We have found the MIME header, we now need to either look for the
          // MIME trailer or we are finished. We are finished if we are writing
          // to a user-specified output stream.
          m_bLookingForHeader = false;
          // With a caller stream the trailer is never stripped, so everything after the header
          // passes through unchanged.
          if (m_pc.m_OutputStream == null) {
            m_bLookingForTrailer = true;
          } else {
            m_bLookingForTrailer = false;
          }

          // Store a string copy of the header
          m_pc.m_sHeader = new String(m_byBuffer, 0, nStartIndex);
          int nContentLength = 0;
          // Parse out the length of the data from the MIME header
          if (m_pc.m_FormPoster != null) {
            // The length comes only from the form poster's parsed header, under the lowercase key;
            // no poster, no key or an unparsable number leaves 0, which means no byte count and
            // reading until end of stream.
            FTValList vlHeader =
                m_pc.m_FormPoster.postProcessMIMEHeader(m_pc.m_sHeader);
            String sContentLength =
                vlHeader.getValString("Content-length".toLowerCase());
            if (sContentLength != null) {
              try {
                nContentLength = Integer.parseInt(sContentLength);
              } catch (Exception e) {
              }
            }
          }

          // Shift any remaining bytes in the buffer down
          m_nDataSize -= nStartIndex;
          // Moving the content to offset 0 drops the header, so later writes start at the first
          // content byte.
          System.arraycopy(m_byBuffer, nStartIndex, m_byBuffer, 0, m_nDataSize);

          // If we have a data length, initialize the remaining data byte count
          if (nContentLength > 0) {
            // Bytes already buffered count toward the length: with 1000 declared and 300 already
            // past the header, 700 remain to be read.
            m_nDataBytesRemaining = nContentLength - m_nDataSize;
            m_bHaveDataByteCount = true;
          }
        }
      }
    }

    // If we still need to strip the MIME trailer....
    if (m_bLookingForTrailer) {
      // Search the buffer for the last occurrence of the FTCS status code marker
      int nEndIndex =
          ftUtil.lastIndexOf(
              m_byStatusCodeStringBytes, m_nStatusCodeStringLength, m_byBuffer,
              m_nDataSize);
      // If the MIME trailer has been found....
      if (nEndIndex >= 0) {
        // Set the looking for trailer flag off
        m_bLookingForTrailer = false;

        // If we have data before the trailer, write it
        if (nEndIndex > 0) {
          // The bytes before the marker are written after passing through Utils.cleanString, and
          // the buffer is then emptied; from here on, with no caller stream, later chunks are
          // neither buffered nor written.
          String CleanedByteToString =
              COM.AldeNo.Util.Utils.cleanString(new String(m_byBuffer));
          fos.write(CleanedByteToString.getBytes(), 0, nEndIndex);
        }

        // Discard the rest of the data (MIME trailer) in the buffer
        m_nDataSize = 0;
      }
    }
  }

  /**
   * Writes whatever is still buffered and ignores any write failure; read() calls it once, after
   * the last chunk.
   */
  protected void finishStream(OutputStream fos) {
    try {
      if (m_nDataSize > 0) {
        fos.write(m_byBuffer, 0, m_nDataSize);
      }
    } catch (Exception e) {
    }
  }

  /**
   * Runs the whole read on the calling thread and always reports through setOutputFileName and
   * setResponse, even after an error.
   */
  public void read() {
    int nBytesRead;
    int nBytesToRead;

    byte[] bData = new byte[POSTREADBUFFERSIZE];
    ByteArrayOutputStream baData = null;
    OutputStream fos = null;
    String sFileName = null;
    boolean bClose = true;

    // Read and filter the input stream
    try {
      // The output directory takes precedence over a caller stream; only when neither is set is
      // the raw, unfiltered response kept in memory.
      if (ftUtil.goodString(m_pc.m_sOutputFileDirectory)) {
        sFileName =
            ftUtil.getTempFileName(m_pc.m_sOutputFileDirectory, ".tmp");
        Path f = nioPath.get(sFileName);
        fos = Files.newOutputStream(f);
      } else if (m_pc.m_OutputStream != null) {
        fos = m_pc.m_OutputStream;
        // The caller owns this stream, so buffered data is written to it but it is not closed.
        bClose = false;
      } else {
        baData = new ByteArrayOutputStream();
      }

      // Compute number of bytes to read (if fixed-length MIME)
      nBytesToRead = bData.length;
      // With a known length, a read never asks for more than what remains, so bytes beyond the
      // declared content are not consumed.
      if (m_bHaveDataByteCount && m_nDataBytesRemaining < nBytesToRead) {
        nBytesToRead = m_nDataBytesRemaining;
      }

      // While we get bytes to read and nothing has failed....
      while (nBytesToRead > 0
          && (nBytesRead = m_is.read(bData, 0, nBytesToRead)) != -1) {
        // If we have byte count, decrement it
        if (m_bHaveDataByteCount) {
          // The count exists only after the header was parsed; for the chunk that held the header,
          // filterForStream has already subtracted the buffered bytes.
          m_nDataBytesRemaining -= nBytesRead;
        }

        // If we are filtering, filter the data
        if (fos != null) {
          filterForStream(fos, nBytesRead, bData);
        } else {
          baData.write(bData, 0, nBytesRead);
        }

        // Compute number of bytes to read (if fixed-length MIME)
        if (m_bHaveDataByteCount && m_nDataBytesRemaining < nBytesToRead) {
          nBytesToRead = m_nDataBytesRemaining;
        }
      }
    } catch (OutOfMemoryError om) {
      // Each failure sets its own negative m_nLastError code and nulls the file name and the
      // in-memory response, so the finally block reports neither.
      baData = null;
      sFileName = null;
      m_pc.m_nLastError = -3;
      return;
    } catch (InterruptedIOException iioe) {
      baData = null;
      sFileName = null;
      // Only a read timeout sets m_bTimedOut.
      m_pc.m_bTimedOut = true;
      m_pc.m_nLastError = -2;
      return;
    } catch (IOException ioe) {
      baData = null;
      sFileName = null;
      m_pc.m_nLastError = -4;
      return;
    } catch (Exception e) {
      baData = null;
      sFileName = null;
      m_pc.m_nLastError = -1;
      return;
    } finally {
      // This also runs after the returns in the catch blocks, so buffered data is written and an
      // owned file stream is closed on every path.
      if (fos != null) {
        try {
          finishStream(fos);
          if (bClose) {
            fos.close();
          }
        } catch (Exception e) {
        }
      }
      m_pc.setOutputFileName(sFileName);
      m_pc.setResponse(baData);
    }
  }
}
