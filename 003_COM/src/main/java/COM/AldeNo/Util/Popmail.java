package COM.AldeNo.Util;

import java.io.ByteArrayOutputStream;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;

/**
 * Reads the messages of a mailbox from a POP3 server.
 */
public class Popmail
{
	private int m_nTimeout = 0;

	/**
	 * @param nTimeout connection and read timeout in milliseconds, 0 for none
	 */
	public void setTimeout(int nTimeout)
	{
		m_nTimeout = nTimeout;
	}

	/**
	 * Fetches all messages of the mailbox.
	 *
	 * @param bRemove true to delete the messages from the server once fetched
	 * @return each message in its full RFC 822 form, headers and body
	 */
	public Vector fetchMessages(String host, String user, char[] password, boolean bRemove) throws Exception
	{
		Properties props = new Properties();
		if (m_nTimeout > 0)
		{
			props.setProperty("mail.pop3.connectiontimeout", Integer.toString(m_nTimeout));
			props.setProperty("mail.pop3.timeout", Integer.toString(m_nTimeout));
		}
		Session session = Session.getInstance(props);
		Store store = session.getStore("pop3");
		Vector messages = new Vector();
		store.connect(host, user, password == null ? null : new String(password));
		try
		{
			Folder inbox = store.getFolder("INBOX");
			inbox.open(bRemove ? Folder.READ_WRITE : Folder.READ_ONLY);
			try
			{
				for (Message m : inbox.getMessages())
				{
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					m.writeTo(out);
					messages.add(out.toString("ISO-8859-1"));
					if (bRemove)
						m.setFlag(Flags.Flag.DELETED, true);
				}
			}
			finally
			{
				inbox.close(bRemove);
			}
		}
		finally
		{
			store.close();
		}
		return messages;
	}
}
