package COM.AldeNo.Access;

import COM.AldeNo.Interfaces.FTValList;

import oracle.javatools.annotations.Exported;

/**
 * Export interface to create usermanagement plugins.
 * 
 */
@Exported
public interface IUsers {
	
	/**
	 * Logs a user in, returning the token representing
	 * the session or null upon failure to login.
	 * 
	 * @param user The name of the user trying to log in.
	 * @param pass The user's password.
	 * @param logicIn
	 * @param logicOut
	 * @return Returns the user session id.
	 * @throws UserError
	 */
	public String Login(String user, char[] pass, FTValList logicIn, FTValList logicOut) throws UserError;
	
	/**
	 * Logs a user out.
	 * 
	 * @param logicIn
	 * @param logicOut
	 * @throws UserError
	 */
	public void Logout(String user, FTValList logicIn, FTValList logicOut) throws UserError;
	
	/**
	 * Retrieves the acls for the user associated with the
	 * referenced session token or null if the session is
	 * not valid.
	 * 
	 * @param session The session (user token) to use.
	 * @return Returns a comma separated list of user ACLs.
	 * @throws UserError 
	 */
	public String GetACLs(String session) throws UserError;
	
	/**
	 * Lets the system know it needs to flush the user cache.
	 * 
	 * @throws UserError
	 */
	public void FlushCache() throws UserError;
	
}
