/*
 * An input stream over a file that deletes the file once it is closed, either by the caller or
 * automatically when a single-byte read reaches end of stream.
 */
package com.ralbevex.cs.core.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * 
 * Be sure to close this inputstream!
 * 
 */
public class DeleteAfterReadFileInputStream extends InputStream {
	private Path _inner;

	private InputStream stream;

	public DeleteAfterReadFileInputStream(final Path file) throws IOException {
		this._inner = file;
		stream = Files.newInputStream(_inner);
	}

	/**
	 * Forwards to the inner InputStream, deleting the inner file upon receipt
	 * of an EOF.
	 * 
	 */
	public int read() throws IOException {
		int ret = stream.read();
		if (-1 == ret) {
			close();
		}
		return ret;
	}

	@Override
	public void close() throws IOException {
		super.close();
		stream.close();
		// deleteIfExists lets a second close, e.g. after the one triggered by EOF, pass without
		// failing on the already removed file.
		Files.deleteIfExists(_inner);
	}

}
