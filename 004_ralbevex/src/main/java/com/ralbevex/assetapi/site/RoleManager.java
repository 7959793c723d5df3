/*
 * Reads roles by name list or by Condition, with optional sort and paging, and creates, updates
 * and deletes them in lists.
 */
package com.ralbevex.assetapi.site;

import com.ralbevex.assetapi.common.SiteAccessException;
import com.ralbevex.assetapi.query.Condition;
import com.ralbevex.assetapi.query.QueryResultWrapper;
import com.ralbevex.assetapi.query.SortOrder;

import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * Reads and manages ContentServer Roles
 * 
 */
@Exported
public interface RoleManager {

	/**
	 * Read Roles by name.
	 * 
	 * @param names
	 * @return list of roles
	 * @throws SiteAccessException
	 */
	List<Role> read(List<String> names) throws SiteAccessException;

	/**
	 * Condition-only read with no sort or paging. The result comes wrapped in a QueryResultWrapper
	 * rather than as a bare list.
	 */
	QueryResultWrapper<List<Role>> read(Condition criteria)
			throws SiteAccessException;

	/**
	 * Read Roles
	 * 
	 * @param criteria
	 * @param sortOrder
	 * @param start
	 * @param count
	 * @return matching roles
	 * @throws SiteAccessException
	 */
	QueryResultWrapper<List<Role>> read(Condition criteria,
			List<SortOrder> sortOrder, int start, int count)
			throws SiteAccessException;

	void create(List<Role> roles) throws SiteAccessException;

	void update(List<Role> roles) throws SiteAccessException;

	/**
	 * Deletion is keyed by role name strings, while create and update take full Role objects.
	 */
	void delete(List<String> roleNames) throws SiteAccessException;
}
