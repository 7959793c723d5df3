/*
 * Writer whose text goes straight to the response of an application logic, so a PrintWriter can
 * write a long answer (a table of rows) without collecting it first.
 */
package COM.AldeNo.Common;

import java.io.Writer;

class CSWriter extends Writer
{
	private final ftAppLogic m_app;

	CSWriter(ftAppLogic app)
	{
		m_app = app;
	}

	public void write(char[] cbuf, int off, int len)
	{
		m_app.streamResult(new String(cbuf, off, len));
	}

	public void flush()
	{
		m_app.iRequestObject.FlushPipe();
	}

	public void close()
	{
		flush();
	}
}
