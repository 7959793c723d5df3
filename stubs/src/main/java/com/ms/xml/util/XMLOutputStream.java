/*
 * Stand-in written from its callers for the XML object model's output stream, which no registry
 * serves: elements save themselves into it as UTF-8 text. In the COMPACT style whitespace-only text
 * nodes are left out; the DEFAULT style writes every node as it stands.
 */
package com.ms.xml.util;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class XMLOutputStream extends OutputStream {

    public static final int DEFAULT = 0;
    public static final int COMPACT = 2;

    private final OutputStream out;
    private int outputStyle = DEFAULT;

    public XMLOutputStream(OutputStream out) {
        this.out = out;
    }

    public void setOutputStyle(int style) {
        this.outputStyle = style;
    }

    public int getOutputStyle() {
        return outputStyle;
    }

    public void writeChars(String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        out.close();
    }
}
