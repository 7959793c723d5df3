/*
 * An InputStream that reads, in order, the text and streams appended to it (text as UTF-8);
 * parts may be appended while it is read.
 */
package com.ralbevex.cs.core.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;

/**
 * Chains appended text (as UTF-8 bytes) and streams into one stream that is read front to back.
 * Every method synchronizes on this object, so one thread may append while another reads.
 */
public class AppendableInputStream extends InputStream {
	private final LinkedList<InputStream> parts = new LinkedList<InputStream>();

	public synchronized void append(String text) {
		parts.add(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
	}

	public synchronized void append(InputStream in) {
		parts.add(in);
	}

	@Override
	public synchronized int read() throws IOException {
		while (!parts.isEmpty()) {
			int b = parts.getFirst().read();
			if (b >= 0) {
				return b;
			}
			// An exhausted part is closed and dropped so the loop moves on to the next one; -1
			// means no part is left, yet a later append gives more data.
			parts.removeFirst().close();
		}
		return -1;
	}

	@Override
	public synchronized int read(byte[] buf, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		while (!parts.isEmpty()) {
			int n = parts.getFirst().read(buf, off, len);
			if (n > 0) {
				return n;
			}
			if (n < 0) {
				parts.removeFirst().close();
			}
		}
		return -1;
	}

	@Override
	public synchronized void close() throws IOException {
		// Closes and drops every part that remains, including any not yet read.
		while (!parts.isEmpty()) {
			parts.removeFirst().close();
		}
	}
}
