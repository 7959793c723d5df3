package COM.AldeNo.Access;

import COM.AldeNo.Interfaces.ICS;

import oracle.javatools.annotations.Exported;

/**
 * A user manager plugin that verifies a login made through single sign-on.
 */
@Exported
public interface ISingleSignOn {

	/**
	 * @param user the name of the user
	 * @param id the id the user was logged in with
	 * @return true if the login is valid
	 */
	public boolean verifyLogin(ICS ics, String user, String id);
}
