/*
 * Collects written bytes in memory until their total would exceed a threshold. At that point it
 * opens the given file, copies the buffered bytes into it and sends every later write there. After
 * close, callers check isInMemory and read the data back with getDataFromMemory, getDataFile,
 * getDataFromFile, toByteArray or writeTo; the getters refuse to run before close or from the
 * wrong location. The file is left in place after close.
 */
package com.ralbevex.cs.core.io;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

public final class FileOverflowOutputStream extends OutputStream {

	private final int threshold;

	private final ByteArrayOutputStream baos;

	private final Path file;

	private OutputStream fileOut;

	/**
	 * Running total of all bytes accepted, used only to decide when to spill to disk.
	 */
	private int bytesWritten;

	private boolean isClosed;

	public FileOverflowOutputStream(int threshold, Path file) {
		if (threshold < 0) {
			throw new IllegalArgumentException("Negative threshold not allowed");
		}
		this.threshold = threshold;
		this.baos = new ByteArrayOutputStream();
		if (file == null) {
			throw new IllegalArgumentException("Null file is not allowed");
		}
		this.file = file;
		this.bytesWritten = 0;
		this.fileOut = null;
		this.isClosed = false;
	}

	public void close() throws IOException {
		if (fileOut != null) {
			fileOut.close();
		}
		isClosed = true;
	}

	/**
	 * Only the file stream is flushed; bytes held in memory need no flushing.
	 */
	public void flush() throws IOException {
		if (fileOut != null) {
			fileOut.flush();
		}
	}

	public void write(byte[] b) throws IOException {
		int len = b.length;
		if (shouldDataGoToDisk(len)) {
			fileOut.write(b);
		} else {
			baos.write(b);
		}
		bytesWritten += len;
	}

	public void write(byte[] b, int off, int len) throws IOException {
		if (shouldDataGoToDisk(len)) {
			fileOut.write(b, off, len);
		} else {
			baos.write(b, off, len);
		}
		bytesWritten += len;
	}

	public void write(int b) throws IOException {
		if (shouldDataGoToDisk(1)) {
			fileOut.write(b);
		} else {
			baos.write(b);
		}
		bytesWritten++;
	}

	/**
	 * e.g. threshold 10: writing 6 bytes checks 0+6 > 10 and stays in memory. Writing 5 more
	 * checks 6+5 > 10, so the file is opened, the 6 buffered bytes are copied in and the 5 new
	 * ones follow. Once fileOut is set the check is skipped. With threshold 0 the first non-empty
	 * write spills.
	 */
	private boolean shouldDataGoToDisk(int numberOfPendingBytes)
			throws IOException {
		if (fileOut != null) {
			return true;
		}
		if (bytesWritten + numberOfPendingBytes > threshold) {
			if (!Files.exists(file)) {
				Files.createDirectories(file.getParent());
			}
			// Files.newOutputStream with no options truncates an existing file, so its earlier
			// contents are overwritten.
			fileOut = new BufferedOutputStream(Files.newOutputStream(file));
			if (baos.size() > 0) {
				baos.writeTo(fileOut);
			}
			return true;
		}
		return false;
	}

	public boolean isInMemory() {
		return fileOut == null;
	}

	public byte[] getDataFromMemory() {
		if (!isClosed) {
			throw new IllegalStateException("OutputStream not closed");
		}
		if (!isInMemory()) {
			throw new IllegalStateException("Bytes have spilled over to disk");
		}
		return baos.toByteArray();
	}

	public Path getDataFile() {
		if (!isClosed) {
			throw new IllegalStateException("OutputStream not closed");
		}
		if (isInMemory()) {
			throw new IllegalStateException("Bytes are still in memory");
		}
		return file;
	}

	/**
	 * Rereads the whole file into a new array in 1024-byte chunks.
	 */
	public byte[] getDataFromFile() throws IOException {
		if (!isClosed) {
			throw new IllegalStateException("OutputStream not closed");
		}
		if (fileOut == null) {
			throw new IllegalStateException("Bytes are still in memory");
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		InputStream fis = null;
		try {
			fis = Files.newInputStream(file);
			copy(fis, bos);
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
		return bos.toByteArray();
	}

	public byte[] toByteArray() throws IOException {
		return isInMemory() ? getDataFromMemory() : getDataFromFile();
	}

	/**
	 * Unlike the getters, this does not check that the stream has been closed.
	 */
	public void writeTo(OutputStream out) throws IOException {
		if (isInMemory()) {
			baos.writeTo(out);
		} else {
			InputStream fis = null;
			try {
				fis = Files.newInputStream(file);
				copy(fis, out);
			} finally {
				if (fis != null) {
					fis.close();
				}
			}
		}
	}

	private void copy(InputStream in, OutputStream out) throws IOException {
		int readThreshold = 1024;
		byte[] buffer = new byte[readThreshold];
		int read;
		while ((read = in.read(buffer, 0, readThreshold)) != -1) {
			out.write(buffer, 0, read);
		}
	}
}
