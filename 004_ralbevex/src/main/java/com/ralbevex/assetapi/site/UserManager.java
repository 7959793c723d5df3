package com.ralbevex.assetapi.site;

import com.ralbevex.assetapi.common.SiteAccessException;
import com.ralbevex.assetapi.query.Condition;
import com.ralbevex.assetapi.query.QueryResultWrapper;
import com.ralbevex.assetapi.query.SortOrder;

import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * Reads and manages ContentServer Users
 * 
 * 
 */
@Exported
public interface UserManager {

	/**
	 * Get the User model definition
	 * 
	 * @return a UserDef object
	 * @throws SiteAccessException
	 */
	UserDef getUserDef() throws SiteAccessException;

	/**
	 * A List all users' names.
	 * 
	 * @return list of user names
	 * @throws SiteAccessException
	 */
	public List<String> list() throws SiteAccessException;

	/**
	 * List user names matching the criteria.
	 * 
	 * @param criteria
	 * @param enabled
	 *            - restricts matches to enabled or disabled users
	 * @param start
	 * @param count
	 * @return matching user names
	 * @throws SiteAccessException
	 */

	public QueryResultWrapper<List<String>> list(Condition criteria,
			boolean enabled, int start, int count) throws SiteAccessException;

	/**
	 * Read Users.
	 * 
	 * @param names
	 * @return List of User objects
	 * @throws SiteAccessException
	 */
	List<User> read(List<String> names) throws SiteAccessException;

	/**
	 * Read Criteria
	 * 
	 * @param criteria
	 * @return matching User objects
	 * @throws SiteAccessException
	 */
	QueryResultWrapper<List<User>> read(Condition criteria)
			throws SiteAccessException;

	/**
	 * Read Criteria
	 * 
	 * @param criteria
	 * @param sortOrder
	 * @param start
	 * @param count
	 * @return matching User objects
	 * @throws SiteAccessException
	 */
	QueryResultWrapper<List<User>> read(Condition criteria,
			List<SortOrder> sortOrder, int start, int count)
			throws SiteAccessException;

	/**
	 * update Users
	 * 
	 * @param users
	 *            User objects to update
	 * @throws SiteAccessException
	 */
	void update(List<User> users) throws SiteAccessException;

	/**
	 * Create a list of Users
	 * 
	 * @param users
	 * @throws SiteAccessException
	 */
	void create(List<User> users) throws SiteAccessException;

	/**
	 * Delete a list of users
	 * 
	 * @param names
	 *            of users to delete
	 * @throws SiteAccessException
	 */
	void delete(List<String> names) throws SiteAccessException;

}
