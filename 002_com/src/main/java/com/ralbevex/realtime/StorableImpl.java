/*
 * Holds a storable's bytes together with its type, format and property map. The bytes go into
 * SpilloverBuffer, which keeps them in memory up to 5 MB and then moves them to a temporary file.
 * Writers use getOutputStream and readers use getInputStream, which reads from memory or from the
 * file depending on whether the spill happened, and size reports the number of bytes written.
 */
package com.ralbevex.realtime;

import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.cs.core.realtime.Storable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StorableImpl implements Storable {
    private String type;
    private String encoding;
    private SpilloverBuffer buffer;
    private Map<String, Object> props = new HashMap<String, Object>();
    private static Log log = LogFactory.getLog("Storable");

    public StorableImpl() {
        this.buffer = new SpilloverBuffer();
    }

    @Override
    public InputStream getInputStream() {
        return buffer.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() {
        return buffer.getOutputStream();
    }

    @Override
    public int size() {
        return buffer.size();
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getFormat() {
        return this.encoding;
    }

    @Override
    public Map<String, Object> getProperties() {
        return props;
    }

    @Override
    public void setType(final String type) {
        this.type = type;
    }

    @Override
    public void setFormat(final String encoding) {
        this.encoding = encoding;
    }

    /**
     * This class drives Storable OutputStream
     */

    private class SpilloverBuffer extends OutputStream {
        private Path path;
        private ByteArrayOutputStream baos = new ByteArrayOutputStream();
        private OutputStream ostream = baos;
        /**
         * Becomes true once the data has moved to the file, and it never returns to memory.
         */
        private boolean isSecondary = false;
        private int count;

        // defaults to 5 mb
        private static final int MAX_INMEMORY_SIZE = 5 * 1024 * 1024;

        public SpilloverBuffer() {
        }

        @Override
        public void write(int b) throws IOException {
            // Only write(int) is overridden, so bulk writes also arrive here one byte at a time.
            // With a limit of 5,242,880, the 5,242,881st byte triggers the copy to the file and is
            // then written to the file.
            count += 1;
            if (!isSecondary && count > MAX_INMEMORY_SIZE) {
                _doSpillover();
            }

            ostream.write(b);
        }

        public int size() {
            return count;
        }

        @Override
        public void close() throws IOException {
            // Closing the file stream flushes the BufferedOutputStream, so the file holds every
            // byte before getInputStream reads it.
            if (null != this.ostream) {
                this.ostream.close();
            }
            this.ostream = null;
        }

        OutputStream getOutputStream() {
            return this;
        }

        /**
         * Each call returns a new stream positioned at the start: a copy of the bytes in memory,
         * or a new reader over the file. If the file cannot be opened, the error is logged and
         * null is returned.
         */
        InputStream getInputStream() {
            InputStream istream = null;
            if (isSecondary) {
                try {
                    istream = new BufferedInputStream(Files.newInputStream(path));
                } catch (IOException e) {
                    // log and get out -- this may happen if we are not able to
                    // create a file.
                    // Since we cannot create an empty Input stream, get out.
                    StorableImpl.log.error("Cannot create storable input stream because the file "
                            + path.toAbsolutePath().toUri().toString() + " cannot be opened", e);

                }
            } else {
                istream = new ByteArrayInputStream(baos.toByteArray());
            }
            return istream;
        }

        /**
         * Copies the bytes written so far to a new temporary file and then switches ostream to it.
         * If an IOException occurs, the buffer stays in memory and isSecondary remains false, so
         * the next write tries the spill again.
         */
        private void _doSpillover() {
            try {
                this.path = Utilities.createTempFile(true);
                OutputStream ostreamNew = new BufferedOutputStream(Files.newOutputStream(path));
                byte[] bufArray = baos.toByteArray();
                for (byte b : bufArray)
                    ostreamNew.write(b);
                isSecondary = true;
                this.ostream = ostreamNew;
                // Help GC by nulling *ByteArrayOutputStream fields* in
                // SpilloverBuffer
                baos.reset();
                baos = null;

            } catch (IOException e) {
                // leave things the way they are
                StorableImpl.log.error("Cannot create storable output stream to file "
                        + path.toAbsolutePath().toUri().toString(), e);
            }
        }
        
        @Override
        public void finalize(){
            // Removes the temporary file when the buffer is collected; a failed deletion is
            // ignored.
            if (null != this.path){
                try {
                    Files.deleteIfExists(path);
                } catch (IOException e) {
                   
                }
                this.path=null;
            }
        }

    }

}
