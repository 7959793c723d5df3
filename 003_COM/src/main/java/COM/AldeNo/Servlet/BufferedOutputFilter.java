/*
 * Holds a servlet response body in memory instead of sending it as it is written. doFilter wraps
 * each response in BufferedHttpResponseWrapper, sizes its buffer from the filter's size setting,
 * and passes the wrapper down the chain. Whatever the chain writes through getOutputStream or
 * getWriter lands in one BufferedServletOutputStream, which keeps the bytes in a
 * ByteArrayOutputStream. Bytes reach the real response stream only when flush or flushBuffer is
 * called, while headers and status go straight to the original response.
 */
package COM.AldeNo.Servlet;

import COM.AldeNo.Interfaces.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BufferedOutputFilter implements Filter {

  private static Log log = LogFactory.getLog("oracle.wcsites.jsp");

  /**
   * Starting buffer capacity in bytes: 16384 (4 × 4096) unless init reads a size parameter.
   * ByteArrayOutputStream grows past it as needed, so it is not a limit.
   */
  private int mSize = 4 * 4096;

  public void destroy() {
  }

  public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain filterChain)
          throws IOException, ServletException {
      // Setup the streams
      final HttpServletResponse httpResponse = (HttpServletResponse) response;
      // Use an Extended ServletResponse that replaces the OuputStream with our BufferedServletOutputStream
      final BufferedHttpResponseWrapper wrapper = new BufferedHttpResponseWrapper(httpResponse);
      // Runs before the chain writes anything, because setBufferSize swaps in a new buffer and
      // would drop bytes already written.
      wrapper.setBufferSize(this.mSize);

      // Process the URL
      filterChain.doFilter(request, wrapper);
  }

  public void init(final FilterConfig filterConf) throws ServletException {
      // Get the default size of the Buffer
      final String sSize = filterConf.getInitParameter("size");
      // Without a usable size parameter the default stays. A non-numeric value makes
      // Integer.parseInt throw NumberFormatException, which propagates out of init.
      if (Utilities.goodString(sSize)) {
          this.mSize = Integer.parseInt(sSize);
      }
  }

  /**
   * Routes the body into a BufferedServletOutputStream and keeps the servlet rule that one
   * response hands out either a stream or a writer, never both.
   */
  public class BufferedHttpResponseWrapper extends HttpServletResponseWrapper {
      private BufferedServletOutputStream bufferedServletOut;
      private PrintWriter printWriter = null;
      private ServletOutputStream outputStream = null;
      private HttpServletResponse origResponse = null;


      public BufferedHttpResponseWrapper(final HttpServletResponse origResponse) throws IOException {
          super(origResponse);
          this.origResponse = origResponse;
          // Claims the original response's output stream up front, so under the servlet rules the
          // original response's getWriter can no longer be used; all output must go through this
          // wrapper.
          this.bufferedServletOut = new BufferedServletOutputStream(origResponse.getOutputStream());
      }

      public byte[] getBuffer() {
          return this.bufferedServletOut.getBuffer();
      }

      /**
       * The PrintWriter has no auto-flush and encodes with the platform default charset, not the
       * response's character encoding. Text written through it stays in the writer until flushed,
       * so getBuffer can miss it. Repeated calls return the same writer.
       */
      @Override
      public PrintWriter getWriter() throws IOException {
          // If getOutputStream( ) has already been called,
          // throw an exception.
          if (this.outputStream != null) {
              throw new IllegalStateException("Cannot call getWriter( ) after getOutputStream( ) has been called");
          } else if (this.printWriter == null) {
              // Create a new PrintWriter and return it.
              this.printWriter = new PrintWriter(this.bufferedServletOut);
          }

          return this.printWriter;
      }

      @Override
      public ServletOutputStream getOutputStream() throws IOException {
          if (this.printWriter != null) {
              throw new IllegalStateException("Cannot call getOutputStream( ) after getWriter( ) has been called");
          } else if (this.outputStream == null) {
              // The buffered stream itself is handed out, so the stream and the writer both end in
              // the same bytes.
              this.outputStream = this.bufferedServletOut;
          }

          return this.outputStream;
      }

      /**
       * Flushing the writer pushes its pending characters into the buffered stream and then
       * flushes that stream. Either branch therefore ends in BufferedServletOutputStream.flush
       * copying the buffer to the original stream; nothing happens if neither was requested.
       */
      @Override
      public void flushBuffer() throws IOException {
          if (this.outputStream != null) {
              this.outputStream.flush();
          } else if (this.printWriter != null) {
              this.printWriter.flush();
          }
      }

      /**
       * Returns how many bytes are buffered now, not the capacity given to setBufferSize: after 10
       * bytes are written into a 16384-byte buffer it returns 10.
       */
      @Override
      public int getBufferSize() {
          return this.bufferedServletOut.getBuffer().length;
      }

      /**
       * Clears only the buffered body; headers and status already passed to the original response
       * are kept.
       */
      @Override
      public void reset() {
          this.bufferedServletOut.reset();
      }

      @Override
      public void resetBuffer() {
          this.bufferedServletOut.reset();
      }

      @Override
      public void setBufferSize(final int size) {
          this.bufferedServletOut.setBufferSize(size);
      }

      public void writeTo(final OutputStream outs) throws IOException {
          this.bufferedServletOut.writeTo(outs);
      }

      /**
       * Headers bypass the buffer and go to the original response at once, so they can still
       * change while the body is held back.
       */
      @Override
      public void setHeader(final String hdrName, final String hdrValue) {
          if (log.isDebugEnabled()) {
              log.debug("Getting " + hdrName + ": " + hdrValue);
          }
          final String strHeaderName = hdrName;
          final String strHeaderValue = hdrValue;

          if (log.isDebugEnabled()) {
              log.debug("Setting  " + strHeaderName + ": " + strHeaderValue);
          }
          this.origResponse.setHeader(strHeaderName, strHeaderValue);
      }

      @Override
      public void setStatus(final int statusCode) {
          this.origResponse.setStatus(statusCode);
      }

  } //end of BufferedHttpResponseWrapper class

  /**
   * This is Wrapper class used to capture (in our case)  everything that is written to the Output Stream during execution.
   */
  public class BufferedServletOutputStream extends ServletOutputStream {
      private ByteArrayOutputStream bos = new ByteArrayOutputStream();
      private ServletOutputStream origOS;

      public BufferedServletOutputStream(final ServletOutputStream outputStream) {
          super();
          this.origOS = outputStream;

      }

      //to get the Byte Array of the Output Stream
      public byte[] getBuffer() {
          if (log.isTraceEnabled()) {
              log.trace("returning buffer: " + this.bos.toByteArray());
          }
          return this.bos.toByteArray();
      }

      // This is because javax.servlet.ServletOutputStream is an abstract class
      // and you are required to at least this method to write to its output stream.
      @Override
      public void write(final int data) {
          if (log.isTraceEnabled()) {
              log.trace("writing int: " + data);
          }
          this.bos.write(data);
      }

      public void reset() {
          if (log.isTraceEnabled()) {
              log.trace("reset");
          }
          this.bos.reset();
      }

      public void setBufferSize(final int size) {
          if (log.isTraceEnabled()) {
              log.trace("setting buffer to " + size);
          }
          // Discards anything written so far. size is only the new starting capacity, and a
          // negative value makes the ByteArrayOutputStream constructor throw
          // IllegalArgumentException.
          this.bos = new ByteArrayOutputStream(size);
      }

      public void writeTo(final OutputStream outs) throws IOException {
          if (log.isTraceEnabled()) {
              log.trace("writing to outs");
          }
          this.bos.writeTo(outs);
      }

      @Override
      public void write(final byte[] b, final int off, final int len) throws IOException {
          if (log.isTraceEnabled()) {
              log.trace("writing byte[]");
          }
          this.bos.write(b, off, len);
      }

      @Override
      public void write(final byte[] b) throws IOException {
          if (log.isTraceEnabled()) {
              log.trace("writing byte[]: " + new String(b));
          }
          this.bos.write(b);
      }

      @Override
      public void close() throws IOException {
          if (log.isTraceEnabled()) {
              log.trace("closing");
          }
          // Closing a ByteArrayOutputStream has no effect, so the buffer stays readable and the
          // original stream stays open.
          this.bos.close();
      }

      @Override
      public void flush() throws IOException {
          if (log.isTraceEnabled()) {
              log.trace("flushing");
          }
          // Sends what was buffered since the last flush to the original stream, then empties the
          // buffer, so a page flushed midway does not send its start twice.
          this.origOS.write(this.bos.toByteArray());
          this.origOS.flush();
          this.bos.reset();
      }

  }// end of the BufferedServletOutputStream class

}
