package COM.AldeNo.Util;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Gives the mail session the account and password of the configured mail server.
 */
public class MailAuthenticator extends Authenticator
{
	private final String m_sUser;
	private final String m_sPassword;

	public MailAuthenticator(String sUser, String sPassword)
	{
		m_sUser = sUser;
		m_sPassword = sPassword;
	}

	protected PasswordAuthentication getPasswordAuthentication()
	{
		return new PasswordAuthentication(m_sUser, m_sPassword);
	}
}
