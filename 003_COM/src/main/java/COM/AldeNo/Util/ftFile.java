/*
 * The contents of a file kept in memory together with the file's modification time, so a reader
 * can ask whether the file changed on disk and read it again.
 */
package COM.AldeNo.Util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ftFile
{
	private static final Log log = LogFactory.getLog("oracle.wcsites.file");

	private final File m_file;
	private long m_lModified = -1;
	private byte[] m_abData = null;

	/**
	 * Reads the file.
	 */
	public ftFile(String spec)
	{
		m_file = new File(ftUtil.osSafeSpec(spec));
		reread();
	}

	/**
	 * @return true when the file's modification time differs from the one read
	 */
	public boolean changed()
	{
		return m_file.lastModified() != m_lModified;
	}

	/**
	 * Reads the file again; a file that cannot be read leaves no bytes.
	 */
	public synchronized void reread()
	{
		long lModified = m_file.lastModified();
		try {
			m_abData = Files.readAllBytes(m_file.toPath());
		} catch (IOException exception) {
			log.error("Unable to read " + m_file, exception);
			m_abData = null;
		}
		m_lModified = lModified;
	}

	/**
	 * @return the bytes read, or null when the file could not be read
	 */
	public synchronized byte[] getBytes()
	{
		return m_abData;
	}
}
