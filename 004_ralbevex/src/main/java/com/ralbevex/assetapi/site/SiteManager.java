package com.ralbevex.assetapi.site;

import com.ralbevex.assetapi.common.SiteAccessException;
import com.ralbevex.assetapi.query.Condition;
import com.ralbevex.assetapi.query.QueryResultWrapper;
import com.ralbevex.assetapi.query.SortOrder;

import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * Manages ContentServer Sites
 * 
 */
@Exported
public interface SiteManager {
	/**
	 * List all Sites
	 * 
	 * @return list of sites
	 * @throws SiteAccessException
	 */
	List<SiteInfo> list() throws SiteAccessException;
	/**
	 * List Criteria
	 * 
	 * @param criteria
	 * @param sortOrder
	 * @param start
	 * @param count
	 * @return matching sites
	 * @throws SiteAccessException
	 */
	QueryResultWrapper<List<SiteInfo>> list(Condition criteria,
			List<SortOrder> sortOrder, int start, int count)
			throws SiteAccessException;

	/**
	 * Read Sites
	 * 
	 * @param names
	 * @return List<Site>
	 * @throws SiteAccessException
	 */
	List<Site> read(List<String> names) throws SiteAccessException;

	/**
	 * Read Criteria
	 * 
	 * @param criteria
	 * @return matching sites
	 * @throws SiteAccessException
	 */
	QueryResultWrapper<List<Site>> read(Condition criteria)
			throws SiteAccessException;

	/**
	 * Read Criteria
	 * 
	 * @param criteria
	 * @param sortOrder
	 * @param start
	 * @param count
	 * @return matching sites
	 * @throws SiteAccessException
	 */
	QueryResultWrapper<List<Site>> read(Condition criteria,
			List<SortOrder> sortOrder, int start, int count)
			throws SiteAccessException;

	/**
	 * update Sites
	 * 
	 * @param sites
	 *            Site objects to update
	 * @throws SiteAccessException
	 */
	void update(List<Site> sites) throws SiteAccessException;

	/**
	 * Create a list of Sites
	 * 
	 * @param sites
	 * @throws SiteAccessException
	 */
	void create(List<Site> sites) throws SiteAccessException;

	/**
	 * Delete a list of sites
	 * 
	 * @param ids
	 *            of sites to delete
	 * @throws SiteAccessException
	 */
	void delete(List<String> ids) throws SiteAccessException;
	/**
	 * Will set the roles for the users on the passed in Site.
	 */
	void loadUserRoles(Site site);
	}
