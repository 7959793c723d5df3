package COM.AldeNo.Access;

import COM.AldeNo.Interfaces.FTValList;

import oracle.javatools.annotations.Exported;

/**
 * Export interface to manage user management.
 *
 */
@Exported
public interface IManageUsers extends IUsers {

	/**
	 * Creates a user in the system with the referenced name.
	 *
	 * @param user The name of the user to create.
	 * @param logicIn
	 * @param logicOut
	 * @throws UserError
	 */
	public void AddUser(String user, FTValList logicIn, FTValList logicOut) throws UserError;

	/**
	 * Modifies a user in the system.
	 *
	 * @param user  The name of the user.
	 * @param logicIn
	 * @param logicOut
	 * @throws UserError
	 */
	public void ModifyUser(String user, FTValList logicIn, FTValList logicOut) throws UserError;

	/**
	 * Deletes a user from the system, if exists.
	 *
	 * @param logicIn
	 * @param logicOut
	 */
	public void DeleteUser(String user, FTValList logicIn, FTValList logicOut) throws UserError;

	/**
	 * Add an acl to the system.
	 *
	 * @param acl The acl to add.
	 * @param logicIn
	 * @param logicOut
	 * @throws UserError
	 */
	public void AddACL(String acl, FTValList logicIn, FTValList logicOut) throws UserError;

}
