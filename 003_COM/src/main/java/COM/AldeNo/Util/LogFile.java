package COM.AldeNo.Util;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * A text file that messages are appended to, one line each, headed by the time of writing. If
 * the file cannot be opened, isError says so and nothing is written.
 */
public class LogFile
{
	private PrintWriter m_writer;

	public LogFile(String sFileName)
	{
		try
		{
			m_writer = new PrintWriter(new FileWriter(sFileName, true));
		}
		catch (IOException e)
		{
			m_writer = null;
		}
	}

	/**
	 * @return true if the file could not be opened
	 */
	public boolean isError()
	{
		return m_writer == null;
	}

	/**
	 * Appends the message as a new line.
	 */
	public synchronized void write(String s)
	{
		if (m_writer != null)
		{
			m_writer.println(new Date() + " " + s);
			m_writer.flush();
		}
	}
}
