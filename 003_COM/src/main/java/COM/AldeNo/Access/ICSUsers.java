package COM.AldeNo.Access;

import COM.AldeNo.Interfaces.FTValList;

import oracle.javatools.annotations.Exported;

/**
 * A user manager plugin that reads a user's ACLs and flushes its cache with the request's input
 * and output lists at hand.
 */
@Exported
public interface ICSUsers extends IUsers {

	/**
	 * @param userid the id of the user
	 * @return the user's ACLs, comma-separated
	 * @throws UserError
	 */
	public String GetACLs(String userid, FTValList logicIn, FTValList logicOut) throws UserError;

	/**
	 * Drops the cached user data.
	 *
	 * @throws UserError
	 */
	public void FlushCache(FTValList logicIn, FTValList logicOut) throws UserError;
}
