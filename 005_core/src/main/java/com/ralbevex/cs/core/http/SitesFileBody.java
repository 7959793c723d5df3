/*
 * Supplies a multipart file part whose bytes come from an NIO Path rather than a java.io.File. The
 * parent FileBody is built on a placeholder File in the system temp directory that is never read
 * here. Content, length and filename are all served from the path, and asking for the File itself
 * throws.
 */
package com.ralbevex.cs.core.http;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.entity.mime.content.FileBody;

public class SitesFileBody extends FileBody {

    private static Log log = LogFactory.getLog("com.ralbevex.cs.core.http.SitesFileBody");

    private static final String sfb_file = "sfb1.txt";

    private final Path path;

    public SitesFileBody(Path path, String mimeType) {
        // The parent constructor requires a File, so a fixed-name File under java.io.tmpdir is
        // passed; new File only builds a name and creates nothing on disk.
        super(getTempFile(), mimeType); // puts dummy file in temp
                                        // directory
        this.path = path;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Each call opens a fresh stream on the path, and the caller owns it.
        return Files.newInputStream(path);
    }

    @Override
    public void writeTo(final OutputStream out) throws IOException {
        if (out == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        // Copies the path to out in 4096-byte chunks and then flushes; the input is closed in
        // finally, while out is left open for the caller.
        InputStream in = Files.newInputStream(path);
        try {
            byte[] tmp = new byte[4096];
            int l;
            while ((l = in.read(tmp)) != -1) {
                out.write(tmp, 0, l);
            }
            out.flush();
        } finally {
            in.close();
        }

    }

    @Override
    public long getContentLength() {
        long size = 0L;
        try {
            // An I/O failure is logged and reported as a length of 0 rather than thrown.
            size = Files.size(path);
        } catch (IOException e) {
            log.error("Could not get size of file denoted by path", e);
        }
        return size;
    }

    @Override
    public File getFile() {

        throw new UnsupportedOperationException("Not a supported operation for com.ralbevex.cs.core.http.SitesFileBody class");
    }

    @Override
    public String getFilename() {
        final String file = path.getFileName().toString();
        return file;
    }

    /*
     * Get a temporary File object
     */
    private static File getTempFile() {
        final String tmpFileName = getTempFileName();
        File file = new File(tmpFileName);
        return file;
    }

    /*
     * Get the path to a temporary folder plus dummy File name
     */
    private static String getTempFileName() {
        String tmpDir = System.getProperty("java.io.tmpdir");
        // A separator is added only when the temp dir lacks a trailing one of either kind, e.g.
        // /tmp becomes /tmp/ while C:\Temp\ is kept as is.
        if (!tmpDir.endsWith(File.separator) && !tmpDir.endsWith("\\") && !tmpDir.endsWith("/")) {
            tmpDir = tmpDir + File.separator;
        }
        return tmpDir + sfb_file;
    }

}
