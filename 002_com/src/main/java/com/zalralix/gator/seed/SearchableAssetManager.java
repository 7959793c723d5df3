/*
 * Runs lookups and counts of assets and attribute values through an ISearchableAssetManager passed
 * in as obj, choosing the operation by mMethod from the names in mMethods. Optional inputs such as
 * ASSETS and CONSTRAINT may be absent and are then passed on as null. Results are registered as
 * lists under LISTVARNAME or written to the counter named by COUNTER. The by-asset variants take a
 * required asset list and a TYPE instead of a search state and site.
 */
package com.zalralix.gator.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.gator.interfaces.ISearchState;
import com.zalralix.gator.interfaces.ISearchableAssetManager;

import java.util.Hashtable;

public class SearchableAssetManager extends BaseSeedObj {

	static final int                getvalues = 1;
	static final int                countvalues = 2;
	static final int                getunique = 3;


	static final int                countunique = 4;
	static final int                getvaluesbyasset = 5;
	static final int                countvaluesbyasset = 6;

	static Hashtable        mMethods = new Hashtable();

	static
	{
		mMethods.put("getvalues", new Integer(getvalues));
		mMethods.put("countvalues", new Integer(countvalues));
		mMethods.put("getunique", new Integer(getunique));
		mMethods.put("countunique", new Integer(countunique));
		mMethods.put("getvaluesbyasset", new Integer(getvaluesbyasset));
		mMethods.put("countvaluesbyasset", new Integer(countvaluesbyasset));
	}


	/**
	 * Returns null when the list is absent so callers can pass null straight on; otherwise the
	 * IList is wrapped as an IQueryList.
	 */
	protected IQueryList getOptionalQueryList(ICS ics, FTValList vIn, String fieldName)
		throws Exception
	{
		IList list = getOptionalList(ics, vIn, fieldName);
		if ( list == null ) {
			return null;
		} else {
			return QueryListFactory.makeList(list);
		}
	}


	/**
	 * Same wrapping, but the list must be present.
	 */
	protected IQueryList getRequiredQueryList(ICS ics, FTValList vIn, String fieldName)
		throws Exception
	{
		IList list = getRequiredList(ics, vIn, fieldName);
		return QueryListFactory.makeList(list);
	}



	/**
	 * Returns null on every path; output goes only through registered lists and counters.
	 */
	protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut) throws Exception {

		ISearchableAssetManager isam = (ISearchableAssetManager)obj;

		switch ( mMethod ) {

			case getvalues:
			{
				IQueryList assetList = getOptionalQueryList(ics, vIn, "ASSETS");
				ISearchState ss = (ISearchState)getOptionalObject(ics, vIn, "CONSTRAINT");
				String assetID = getRequiredString(vIn, "ID");
				String listName = getRequiredString(vIn, "LISTVARNAME");
				// SITE is read directly and may be null; the manager's result object is unwrapped
				// with getResults before it is registered.
				ics.RegisterList(listName, isam.lookupAttributeValues(vIn.getValString("SITE"), assetList, ss, getRequiredString(vIn,"TYPENAME"), assetID, false).getResults()	);
				break;
			}

			case countvalues:
			{
				IQueryList assetList = getOptionalQueryList(ics, vIn, "ASSETS");
				ISearchState ss = (ISearchState)getOptionalObject(ics, vIn, "CONSTRAINT");
				String assetID = getRequiredString(vIn, "ID");
				String counterName = getRequiredString(vIn, "COUNTER");
				setCounter(ics, counterName, isam.countAttributeValues(vIn.getValString("SITE"), assetList, ss, getRequiredString(vIn,"TYPENAME"), assetID, false) );
				break;
			}

			case getunique:
			{
				IQueryList assetList = getOptionalQueryList(ics, vIn, "ASSETS");
				ISearchState ss = (ISearchState)getOptionalObject(ics, vIn, "CONSTRAINT");
				String listName = getRequiredString(vIn, "LISTVARNAME");
				// Unlike getvalues, no ID or TYPENAME is read; getAssetList gets only the site,
				// the asset list and the search state.
				ics.RegisterList(listName, isam.getAssetList(vIn.getValString("SITE"), assetList, ss).getResults() );
				break;
			}

			case countunique:
			{

				IQueryList assetList = getOptionalQueryList(ics, vIn, "ASSETS");
				ISearchState ss = (ISearchState)getOptionalObject(ics, vIn, "CONSTRAINT");
				String counterName = getRequiredString(vIn, "COUNTER");
				setCounter(ics, counterName, isam.countAssets(vIn.getValString("SITE"), assetList, ss) );
				break;
			}

			case getvaluesbyasset:
			{
				// ASSETS is required here, and the attribute type comes from TYPE rather than
				// TYPENAME.
				IQueryList assetList = getRequiredQueryList(ics, vIn, "ASSETS");
				String assetID = getRequiredString(vIn, "ID");
				String listName = getRequiredString(vIn, "LISTVARNAME");
				ics.RegisterList(listName, isam.lookupAttributeValuesByAsset(assetList, getRequiredString(vIn,"TYPE"), assetID, false).getResults()	);
				break;
			}

			case countvaluesbyasset: {
				IQueryList assetList = getRequiredQueryList(ics, vIn, "ASSETS");
				String assetID = getRequiredString(vIn, "ID");
				String counterName = getRequiredString(vIn, "COUNTER");
				setCounter(ics, counterName, isam.countAttributeValuesByAsset(assetList, getRequiredString(vIn,"TYPE"), assetID, false));
				break;
			}

			default:
				throw new Exception("Invalid tag method!");
		}
		return null;

	}


	/**
	 * Returns the shared static table filled when the class loads.
	 */
	protected Hashtable getMethodHash() {
		return mMethods;
	}




}
