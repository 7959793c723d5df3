package COM.AldeNo.Access;

import COM.AldeNo.Interfaces.FTValList;

import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * A user manager plugin that can list users and read their attributes.
 */
@Exported
public interface IListUsers extends IUsers {

	/**
	 * One attribute of a user: its name and its values.
	 */
	public static class AttributeList {
		public final String m_strName;
		public final List m_lstValues;

		public AttributeList(String strName, List lstValues) {
			m_strName = strName;
			m_lstValues = lstValues;
		}
	}

	/**
	 * @param group the group whose users to list; empty for all users
	 * @return the user names
	 * @throws UserError
	 */
	public List ListUsers(String group, FTValList logicIn, FTValList logicOut) throws UserError;

	/**
	 * @param requestedAtts names of the attributes to read
	 * @return an AttributeList for each attribute found
	 * @throws UserError
	 */
	public List GetAttributes(String userid, List requestedAtts, FTValList logicIn, FTValList logicOut)
			throws UserError;
}
