/*
 * Declares access to the data kept for one visitor. Single named attributes are saved and read as
 * strings, and history attributes are saved as maps of string values. A history attribute can be
 * queried between two long bounds for a count, for the sum of one field, or for the raw entries as
 * a list of maps. linkWith joins the current visitor to another visitor by id. Every method
 * declares AssetAccessException, so callers must handle a failure on each read and each write.
 */
package com.ralbevex.assetapi.data;

import com.ralbevex.assetapi.common.AssetAccessException;

import java.util.List;
import java.util.Map;

import oracle.javatools.annotations.Exported;

/**
 * Provides methods to access visitor context.
 *
 */
@Exported
public interface VisitorContext {

	/**
	 * Interface fields are implicitly public, static and final. This key is therefore one shared
	 * constant that callers can reference as VisitorContext.VISITOR_ID without an instance.
	 */
	public static final String VISITOR_ID = "visitorId";
	/**
	 * Saves the named attribute to visitor context.
	 *
	 * @param name visitor attribute
	 * @param value attribute value
	 * @throws AssetAccessException
	 */
	public void setAttribute(String name, String value) throws AssetAccessException;

	/**
	 * Retrieves the named attribute from visitor context.
	 *
	 * @param name visitor attribute
	 * @return visitor attribute value
	 * @throws AssetAccessException
	 */
	public String getAttribute(String name) throws AssetAccessException;

	/**
	 * Saves the named attribute to visitor history.
	 *
	 * @param name visitor attribute
	 * @param values map of historical values
	 * @throws AssetAccessException
	 */
	public void setHistoryAttribute(String name, Map<String, String> values)
			throws AssetAccessException;

	/**
	 * Retrieves the value's history count.
	 *
	 * @param name visitor attribute
	 * @param from the from date
	 * @param to the end date
	 * @return history count
	 * @throws AssetAccessException
	 */
	public int getHistoryCount(String name, long from, long to) throws AssetAccessException;

	/**
	 * Retrieves history sum.
	 *
	 * @param name visitor attribute
	 * @param field history field to use for sum calculation
	 * @param from the from date
	 * @param to the to date
	 * @return history sum
	 * @throws AssetAccessException
	 */
	public double getHistorySum(String name, String field, long from, long to)
			throws AssetAccessException;

	/**
	 * Returns visitor history
	 *
	 * @param name name of visitor history attribute
	 * @param from the from date
	 * @param to the to date
	 * @return visitor history attribute values
	 */
	public List<Map<String, String>> getHistory(String name, long from, long to)
			throws AssetAccessException;

	/**
	 * Links the current visitor with another visitor.
	 *
	 * @param visitorId the visitor id to link with
	 * @throws AssetAccessException
	 */
	public void linkWith(String visitorId) throws AssetAccessException;

}
