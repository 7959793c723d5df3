/*
 * Base of the search engines SearchFactory builds by class name (the built-in ones and those
 * listed in cs.searchenglist): each is made with the application logic of the request as its only
 * argument, reports the ID it registers under, and does the index and search work that the ICS
 * hands on to it (ICS.IndexCreate, IndexAdd, Search ...). The collections the ICS asked for when it
 * handed out the engine are kept here.
 */
package COM.AldeNo.Search;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.ISearchEngine;

public abstract class FTSearchEngine implements ISearchEngine
{
	protected final ftAppLogic app;
	private String collections;

	/**
	 * @param oApp the application logic of the request
	 */
	public FTSearchEngine(Object oApp)
	{
		app = (ftAppLogic) oApp;
	}

	/**
	 * @return the ID this engine registers under in SearchFactory
	 */
	public abstract String getIDAttributeValue();

	/**
	 * @param sCollections the comma-separated collections the engine works on
	 */
	public void setCollections(String sCollections)
	{
		collections = sCollections;
	}

	public String getCollections()
	{
		return collections;
	}

	private String lastError = "";
	/** the character set given to setCharSet, null for the default */
	protected String charSet = null;

	/** @return 1 when the engine is ready to use, else a negative error (see getLastError) */
	public int checkLoadOk()
	{
		if (app != null)
			return 1;
		lastError = "Search engine " + getIDAttributeValue() + " has no application logic.";
		return -806;
	}

	public String getLastError()
	{
		return lastError;
	}

	/** @return 1 when the character set (none for the default) is supported, else -807 */
	public int setCharSet(String sCharSet)
	{
		if (sCharSet != null && sCharSet.length() > 0 && !java.nio.charset.Charset.isSupported(sCharSet)) {
			lastError = "Unsupported character set " + sCharSet;
			return -807;
		}
		charSet = sCharSet;
		return 1;
	}

	public abstract boolean IndexCreate(FTValList oArgs, String sIndexName, String sIndexType, StringBuffer sbError);

	public abstract boolean IndexDestroy(String sIndexName, String sIndexType, StringBuffer sbError);

	public abstract boolean IndexExists(String sIndexName, String sIndexType, StringBuffer sbError);

	public abstract boolean IndexAdd(String sArgs, String sRowID, String sIndexName, String sIndexType, String sBlobName,
			String sURL, FTValList oSrcFields, FTValList oSrcValues, FTValList oFields, String sAttrTypes, String sLanguage,
			StringBuffer sbError);

	public abstract boolean IndexReplace(String sArgs, String sRowID, String sIndexName, String sAttributeID,
			String sBlobName, String sURL, FTValList oSrcFields, FTValList oSrcValues, FTValList oFields, String sAttrTypes,
			String sLanguage, StringBuffer sbError);

	public abstract boolean IndexRemove(String sArgs, String sRowID, String sIndexType, StringBuffer sbError);

	/**
	 * Writes the date in the engine's own format to sOut.
	 */
	public abstract boolean SearchDateToNative(String sDate, StringBuffer sOut, String sDateFormat, String sMask,
			StringBuffer sbError);

	/**
	 * @return the hits of the query on the collection, up to iMaxHits
	 */
	public abstract IList Search(String sCollection, String sQuery, String sSortMap, int iMaxHits, FTValList oFields,
			String sMask, String sOptions, String sTimeout, StringBuffer sbError);
}
