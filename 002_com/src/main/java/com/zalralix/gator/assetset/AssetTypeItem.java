/*
 * Holds the search results for one asset type inside an asset set, and links to the next type
 * through next, forming a singly linked chain the caller walks. Four setters choose what the item
 * stands for: a search state for all assets of the type, a plain result list, a list carrying
 * confidences, or the output of a sort or filter, which keeps the previous list and state as
 * originals. Each setter clears the cached sorted list and the rating and confidence tables.
 * Derived views are built lazily on first request: the id-only list, the id-sorted list and the
 * confidence table. The item also keeps cursors over saved sort lists and logs rendering
 * dependencies by querying asset tables in slices of ids.
 */
package com.zalralix.gator.assetset;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.common.SingleStringList;
import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.IQueryListHash;
import com.zalralix.assetframework.interfaces.ITypedQueryList;
import com.zalralix.basic.common.FilterQuery;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQuery;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.gator.interfaces.IGroupableAssetManager;
import com.zalralix.gator.interfaces.ISearchState;
import com.zalralix.xcelerate.interfaces.EmbeddedReferenceTableFactory;
import com.zalralix.xcelerate.interfaces.IEmbeddedReferenceTable;
import com.zalralix.xcelerate.publish.Render;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Represents a particular asset type within a given asset set.
 * Contains all the information about the actual search results including
 * the original search state and result set before it was editted by
 * an asset set loader.
 *
 * @product cscommerce
 */
public class AssetTypeItem
{
	/**
	 * The asset type.
	 */
	private String name;
	/**
	 * The current result set.
	 */
	private IQueryList assetList;
	/**
	 * The current result set additionally pruned to include only asset ids.
	 */
	private IQueryList prunedAssetList;
	/**
	 * Sorted list of results.
	 */
	private IList sortedList;
	/**
	 * The current search state.
	 */
	private ISearchState searchState;
	/**
	 * The previous result set in the case of advanced collections.
	 */
	private IQueryList origAssetList;
	/**
	 * The previous search state in the case of advanced collections.
	 */
	private ISearchState origSearchState;
	/**
	 * Contains the sort values for the current result set.
	 */
	private SortList sortList;
	/**
	 * The pointer into the list of elements for the type that was in the
	 * sort list indicating which elements have already been gone across.
	 */
	private int withdrawalIndex;
	/**
	 * Contains sort-on-value values from segments or history fields for the
	 * current result set.
	 */
	private ValueSortListBase valueSortList;
	/**
	 * Contains the most recent calculated confidence values.
	 */
	private Hashtable confidenceTable;
	/**
	 * Contains the ratings.
	 */
	private Hashtable ratingTable;
	/**
	 * Flag indicating that the calculated confidence table is filled in.
	 */
	private boolean confidenceCalculated;
	/**
	 * Flag indicating whether or not the current result set is
	 * sorted.
	 */
	private boolean sortedQuery;
	/**
	 * Link to the next element in the list.
	 */
	private AssetTypeItem next;

	/**
	 * Name of the column holding the asset ids.
	 */
	protected final static String ASSETID = "assetid";
	/**
	 * Name under which temporary SQL results are registered.
	 */
	private static final String dummyResultName = "_DUMMYRESULT_";

	/**
	 * The Class Constructor.
	 * <b>Description:</b>
	 *  Creates an empty <code>AssetTypeItem</code> for the supplied asset type.
	 * @param name the asset type.
	 */
	public AssetTypeItem(String name)
	{
		// A new item has no list and no search state, so isDeterminedList is false and
		// getConfidence and getRating return their defaults of 1.0 and 100.
		this.name = name;
		assetList = null;
		prunedAssetList = null;
		sortedList = null;
		searchState = null;
		origAssetList = null;
		origSearchState = null;
		sortList = null;
		next = null;
		withdrawalIndex = 0;
		valueSortList = null;
		// The two tables are created once here and only cleared afterwards, so they are never
		// null.
		confidenceTable = new Hashtable();
		ratingTable = new Hashtable();
		confidenceCalculated = false;
		sortedQuery = false;
	}

	/**
	 * Returns whether or not a result set has been associated to this item.
	 * @return true if the query result set has been determined for this item.
	 */
	public boolean isDeterminedList()
	{
		// Any search state, current or previous, means the results are described by a search and
		// not a concrete list, so the answer is false. Otherwise a sorted item counts as
		// determined only when it holds a previous list, and an unsorted one only when it holds a
		// current list.
		if (searchState != null || origSearchState != null) {
			return(false);
		} else if (sortedQuery) {
			return(origAssetList != null);
		} else {
			return(assetList != null);
		} // end of else
	}

	/**
	 * Returns the asset type for this item.
	 * @return the asset type.
	 */
	public String getName()
	{
		return(name);
	}

	/**
	 * Returns the next asset type item in the list.
	 * @return the next asset type item.
	 */
	public AssetTypeItem getNext()
	{
		return(next);
	}

	/**
	 * Sets the link to the next asset type item in the list.
	 * @param assetTypeItem the next element.
	 */
	public void setNext(AssetTypeItem assetTypeItem)
	{
		next = assetTypeItem;
	}

	/**
	 * Sets the item to represent an unsorted list that represents all
	 * the assets of this type.
	 */
	public void setAll(ISearchState searchState)
	{
		// Afterwards the item holds only a search state, so getList, getSortedList and
		// getBestAssetList all return null, and isDeterminedList is false.
		assetList = null;
		prunedAssetList = null;
		sortedList = null;
		this.searchState = searchState;
		origAssetList = null;
		origSearchState = null;
		sortedQuery = true;
		// Resetting the flag and clearing both tables makes later confidence and rating lookups
		// start over for the new contents.
		confidenceCalculated = false;
		ratingTable.clear();
		confidenceTable.clear();
	}

	/**
	 * Sets the item to represent an unsorted list.
	 */
	public void setUnsortedList(IQueryList resultSet)
	{
		searchState = null;
		assetList = resultSet;
		// The same result set serves as the pruned list, so getList returns it as is, without
		// removing any columns.
		prunedAssetList = resultSet;
		origAssetList = null;
		origSearchState = null;
		sortedList = null;
		sortedQuery = false;
		confidenceCalculated = false;
		ratingTable.clear();
		confidenceTable.clear();
	}

	/**
	 * Sets the item back to represent an unsorted list.
	 */
	public void setUnsortedListWithConfidence(IQueryList resultSet)
	{
		searchState = null;
		// getConfidence reads confidences from assetList and not from the pruned list, so they
		// stay reachable after getList prunes the columns.
		assetList = resultSet; // now has confidences
		prunedAssetList = null; // way down the line, we'll prune the confidence out
		origAssetList = null;
		origSearchState = null;
		sortedList = null;
		sortedQuery = false;
		confidenceCalculated = false;
		ratingTable.clear();
		confidenceTable.clear();
	}

	/**
	 * Sets the item to represent the result of a sort or output filter.
	 * The current result set becomes the original result set.
	 */
	public void setList(IQueryList resultSet)
	{
		// The order matters: the current pruned list and search state are saved before being
		// overwritten below. Each call therefore keeps exactly one level of history, and a second
		// setList discards the originals saved by the first.
		origAssetList = prunedAssetList;
		origSearchState = searchState;
		searchState = null;
		assetList = resultSet;
		prunedAssetList = resultSet;
		sortedList = null;
		confidenceCalculated = false;
		sortedQuery = true;
		ratingTable.clear();
		confidenceTable.clear();
	}

	/**
	 * Returns the current search state.
	 * @return the current search state.
	 */
	public ISearchState getSearchState()
	{
		return(searchState);
	}

	/**
	 * Returns the previous result set.
	 * @return the previous result set.
	 */
	public IQueryList getOrigAssetList()
	{
		return(origAssetList);
	}

	/**
	 * Returns the previous search state.
	 * @return the previous search state.
	 */
	public ISearchState getOrigSearchState()
	{
		return(origSearchState);
	}
	
	/**
	 * Sets the rating for the specified asset to be the given value.
	 */
	public void setRating(String assetID, int rating)
	{
		// Ratings are keyed by asset id, and a later call for the same id replaces the earlier
		// one. Every set method clears this table, so ratings must be stored after the list is
		// set.
		ratingTable.put(assetID, new Integer(rating));
	}

	/**
	 * Returns the rating for the specified asset.
	 * @param assetID the asset
	 * @return the rating for the specified asset.
	 */
	public int getRating(String assetID)
	{
		/* If there is no asset list then the rating of any asset is
		 * 100.
		 */
		if (assetList == null) {
			return(100);
		} // end of if ()

		// An asset with no stored rating gets 100, the same default AssetSortList.setRowInfo uses.
		Integer rating = (Integer) ratingTable.get(assetID);
		if (rating == null) {
			return(100);
		} else {
			return((int)rating.intValue());
		}
	}

	/**
	 * Returns true if and only if the result set (first parameter) 
	 * includes a column called "confidence"
	 * @param list IList presumed to have this structure
	 */
	private boolean	hasConfidenceColumn(IList list) {
		int numCols = list.numColumns();
		// A list with one column or none is taken to hold ids only, so no column names are
		// examined. Otherwise the name must match "confidence" exactly.
		if (numCols <= 1) return (false);
		for (int j = 0; j < numCols; j++) {
			if (list.getColumnName(j).compareTo("confidence") == 0) return(true);
		}
		return(false);
	}


	/**
	 * Returns the confidence for the specified asset.
	 * @param assetID the asset
	 * @return the confidence for the specified asset.
	 * @exception AssetException If an error occurs.
	 */
	public double getConfidence(String assetID) throws AssetException
	{
		/* If there is no asset list then the confidence of any asset is
		 * one.
		 */
		if (assetList == null) {
			return(1.0);
		} // end of if ()

		if (confidenceCalculated == false) {
			// The flag is set before the read, so the table is built at most once per list. A read
			// that finds no confidence column or throws is not retried until a set method resets
			// the flag.
			confidenceCalculated = true;
			IList list = assetList.getResults();
			if (hasConfidenceColumn(list)) {
				try {
					String thisAsset;
					String confidence;
					Double x;

					int i = 0;
					// Walks the rows starting from row 1 until moveToRow reports no more. A row
					// with assetid 42 and an empty confidence stores 1.0 for "42". A non-numeric
					// confidence raises NumberFormatException, which is rethrown as
					// AssetException.
					while (list.moveToRow(3, i+1))
					{
						thisAsset = list.getValue(ASSETID);
						confidence = list.getValue("confidence");
						if (confidence.length() == 0) {
							confidence = "1.0";
						}
						x = new Double(confidence);
						confidenceTable.put(thisAsset, x);
						i++;
					} // end of while ()
				}
				catch (NoSuchFieldException e)
				{
					throw new  AssetException(e.getMessage());
				}
				catch (NumberFormatException e) {
					throw new  AssetException(e.getMessage());
				}
			}
		}

		// An asset missing from the table gets 1.0. That covers every asset when the list has no
		// confidence column.
		Double confidence = (Double)confidenceTable.get(assetID);
		if (confidence == null) {
			return(1.0);
		} else {
			return(confidence.doubleValue());
		}
	}



	/**
	 * Saves the sort list of values that represent the sort value of
	 * each element in the list so that later elements in the set of
	 * asset types may use the sort list to decide how a list should be
	 * sorted.
	 * @param sl the sort list to save.
	 */
	public void saveSortlist(SortList sl)
	{
		// Saving a new sort list rewinds the withdrawal cursor to its first element.
		sortList = sl;
		withdrawalIndex = 0;
	}

	/**
	 * Returns the number of sort items in the saved sort list.
	 * @return the number of sort items in the sort list.
	 */
	public int countSortItems()
	{
		if (sortList == null) {
			return(0);
		} else {
			return(sortList.getCount());
		}
	}

	/**
	 * Returns the current element of the saved sort list, or
	 * <code>null</code> once all elements have been withdrawn.
	 * @return the sort item.
	 */
	public SortItem getOrderedItem()
	{
		// Callers withdraw by calling getOrderedItem and then nextOrderedItem until null comes
		// back. The end is detected by equality with the count.
		if (sortList == null || withdrawalIndex == sortList.getCount()) {
			return(null);
		} else {
			return(sortList.getOrderedItem(withdrawalIndex));
		}
	}

	/**
	 * Moves to the next element of the saved sort list.
	 */
	public void nextOrderedItem()
	{
		withdrawalIndex++;
	}

	/**
	 * Saves the value list of values that represent the sort object of
	 * each element in the list so that later elements in the set of
	 * asset types may use the value list.
	 * @param vsl the value sort list to save.
	 */
	public void saveSortValueList(ValueSortListBase vsl)
	{
		valueSortList = vsl;
	}

	/**
	 * Returns the number of items in the saved value sort list.
	 * @return the number of items in the value sort list.
	 */
	public int countSortValues()
	{
		if (valueSortList == null) {
			return(0);
		} else {
			return(valueSortList.getCount());
		}
	}

	/**
	 * Returns the current value (as an object) of the value sort list.
	 * @return the object value.
	 */
	public Object getSortValueObject()
	{
		// Each value getter returns a neutral result when no value list is saved: null for objects
		// and strings, 0.0 for the ordinal, and -1 for the asset id.
		if (valueSortList == null) {
			return(null);
		}
		return(valueSortList.getCurrentObject());
	}

	/**
	 * Returns the current value (as a string) of the value sort list.
	 * @return the string value.
	 */
	public String getSortValueString()
	{
		if (valueSortList == null) {
			return(null);
		}
		return(valueSortList.getCurrentString());
	}

	/**
	 * Returns the current value (as an ordinal) of the value sort list.
	 * @return the ordinal value.
	 */
	public double getSortValueOrdinal()
	{
		if (valueSortList == null) {
			return(0.0);
		}
		return(valueSortList.getCurrentOrdinal());
	}

	/**
	 * Returns the current value (as a string version of the ordinal)
	 * of the value sort list.
	 * @return the string version of the ordinal value.
	 */
	public String getSortValueOrdinalString()
	{
		if (valueSortList == null) {
			return(null);
		}
		return(valueSortList.getCurrentOrdinalString());
	}

	/**
	 * Returns the current value (as an asset id) of the value sort list.
	 * @return the asset id value.
	 */
	public long getSortValueAssetID()
	{
		if (valueSortList == null) {
			return(-1);
		}
		return(valueSortList.getCurrentAssetID());
	}

	/**
	 * Returns the current value (as a string) the value sort list.
	 * @return the string version of the value.
	 */
	public String getSortValueAssetIDString()
	{
		if (valueSortList == null) {
			return(null);
		}
		return(valueSortList.getCurrentAssetIDString());
	}

	/**
	 * Moves to the next element in the value sort list.
	 */
	public void nextSortValue()
	{
		// Unlike the getters, this has no null check, so it must only follow saveSortValueList.
		valueSortList.nextObject();
	}

	/**
	 * Returns a query list that contains the same list of asset ids but which
	 * does not have an associated sort.
	 * @return the asset ids but not the associated values.
	 */
	public IQueryList getList(ICS ics) throws AssetException
	{
		/* If there us already a pruned list, we're done.
		 */
		if (prunedAssetList == null && assetList != null) {
			// With no current list the result is null. Otherwise, when no query backs the list,
			// its rows are copied into a new single-column assetid list.
			IQuery query = assetList.getQuery();
			if (query == null) {
				IList results = assetList.getResults();
				// A list with one column is taken to be ids only and is used directly.
				if (results.numColumns() > 1) {
					SingleStringList x = new SingleStringList(results.numRows(), "assetid");
					try {
						int i = 0;
						// Rows are read starting from 1 and written starting from 0, so result row
						// n becomes row n-1 of the copy.
						while (results.moveToRow(3, i+1)) {
							x.setRow(i++, results.getValue("assetid"));
						}
						prunedAssetList = QueryListFactory.makeList(x);
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
						// Sets an ICS error number before throwing, so callers that check errno
						// also see the failure.
						ics.SetErrno(-13050);
						throw new  AssetException(e.getMessage(), false);
					}
				} else {
					prunedAssetList = assetList;
				}
			}
			else {
				// For a query-backed list, the query is wrapped in a FilterQuery that selects only
				// assetid, and the original cache keys are kept.
				prunedAssetList = QueryListFactory.makeQuery(ics,
					new FilterQuery(query, new String[]{"assetid"}),
					assetList.getCacheKeys(), null);
			}
		}

		return(prunedAssetList);
	}

	/**
	 * Returns the very best list that we can associate with this item
	 * whether this is sorted or not.
	 * @return the most accurate list of assets for this type.
	 */
	public IQueryList getBestAssetList(ICS ics) throws AssetException
	{
		IQueryList results;
		
		// A pruned list with no query behind it is concrete and is returned. A query-backed one
		// yields the previous list instead, which is null unless setList saved one.
		results = getList(ics);
		if (results == null) return(results);

		if (results != null && results.getQuery() == null) {
			return(results);
		} else {
			return(origAssetList);
		}
	}

	/**
	 * Returns the very best search state that we can associate with this item
	 * whether this is sorted or not.
	 * @return the most accurate search state for this type.
	 */
	public ISearchState getBestSearchState(ICS ics) throws AssetException
	{
		IQueryList results;
		
		results = getList(ics);
		// Mirrors getBestAssetList: with no list, or with a concrete list, the current search
		// state is returned; otherwise the previous one is.
		if (results == null) return(searchState);

		if (results != null && results.getQuery() == null) {
			return(searchState);
		} else {
			return(origSearchState);
		}
	}

	/**
	 * Merge sort of row pointers.
	 * On output, pointers[*] is sorted by increasing assetID.
	 */
	private static void DoSort(IList myList,
		int[] pointers, int startIndex, int indexCount)
		throws NoSuchFieldException, java.lang.NumberFormatException
	{
		int insertValue, writeIndex;
		int newStart, firstSectionSize, secondSectionSize;
		long I1, I2;
		
		// Sorts the slice of pointers starting at startIndex, indexCount entries long, in place by
		// numeric assetid. A slice of zero or one entries is already sorted.
		if (indexCount <= 1) {
			return;
		}
		
		// For indexCount 5 starting at 0, newStart is 2, so the halves hold 2 and 3 entries.
		newStart = startIndex+(indexCount>>1); // midpoint
		firstSectionSize = newStart - startIndex;
		secondSectionSize = (startIndex+indexCount)-newStart;
		/*
		 * Make a first pass on half of the data
		 */
		DoSort(myList, pointers, startIndex, firstSectionSize); 
		/*
		 * Make a first pass on the other half of the data
		 */
		DoSort(myList, pointers, newStart, secondSectionSize);
		/*
		 * Now do a merge, leaving the results in the buffer created in the input
		 */
		while (firstSectionSize != 0 && secondSectionSize != 0) {
			// Each comparison moves the cursor to both candidate rows and parses their ids as
			// longs, so a non-numeric id raises NumberFormatException.
			myList.moveToRow(3, pointers[startIndex]+1);
			I1 = Long.parseLong(myList.getValue(ASSETID));
			myList.moveToRow(3, pointers[newStart]+1);
			I2 = Long.parseLong(myList.getValue(ASSETID));
			// Equal ids take the first half's entry, which keeps the sort stable.
			if (I1 <= I2) {
				startIndex++;
				firstSectionSize--;
			} else {
				/*
				 * Must do a buffer insert, and reset counters
				 */
				insertValue = pointers[newStart];
				newStart++;
				secondSectionSize = secondSectionSize-1;
				writeIndex = startIndex;
				startIndex++;
				System.arraycopy(pointers, 
					writeIndex, pointers, startIndex, firstSectionSize);
				pointers[writeIndex] = insertValue;
			}
		}
	}

	/**
	 * Returns the list of assets associated with this element, sorted
	 * by asset id unless the current result set is already sorted.
	 */
	public IList getSortedList()  throws AssetException
	{
		IList myList;
		int[] indexArray;
		int i, count;

		// Returns null with no current list. Otherwise the result is cached in sortedList until a
		// set method clears it.
		if (assetList == null) {
			return(null);
		}
		if (sortedList == null) {
			myList = assetList.getResults();
			if (sortedQuery) {
				// A result produced by a sort or filter keeps its own order.
				sortedList = myList;
			} else {
				// Otherwise an index array is sorted, so the underlying list is never reordered,
				// and the ids are then copied in ascending order into a one-column list.
				count = myList.numRows();
				indexArray = new int[count];
				for (i = 0; i < count; i++) {
					indexArray[i] = i;
				}
				try {
					DoSort(myList, indexArray, 0, count);
					SingleStringList ssl = new SingleStringList(count, ASSETID);
					i = 0;
					while (i < count) {
						myList.moveToRow(3, indexArray[i]+1);
						ssl.setRow(i++, myList.getValue(ASSETID));
					}
					sortedList = ssl;
				} catch (Exception e) {
					// Any failure during the sort or copy, including a non-numeric id, becomes an
					// AssetException.
					throw new  AssetException(e.getMessage());
				} // end of catch
			} // end of else
		}
		return(sortedList);
	}


	/**
	 * Logs the dependencies of the assets on the links or the like for this
	 * element of the list.
	 * @param ics the app's main object.
	 * @param depType the type of dependency to log.
	 * @param am the asset manager of the asset type the item represents if
	 *	known or <code>null</code> if not known.
	 * @param immediateOnly if true, ancestors are not looked up.
	 * @exception AssetException If an error occurs.
	 */
	public void logDependencies(ICS ics, 
		int depType, IAssetManager am, boolean immediateOnly) throws AssetException
	{
		// Works on the id-only list, so nothing is logged when the item holds only a search state.
		IQueryList assets = getList(ics);
		if (assets == null) return;
		IList assetList = assets.getResults();

		if (assetList.hasData() == false) {
			return;
		} 
		try {
			// With a groupable manager and immediateOnly false, the ancestors of the assets are
			// logged, grouped by their own type. Otherwise the assets are logged under this item's
			// type name, which also serves as the table queried.
			if (am != null && am instanceof IGroupableAssetManager && !immediateOnly) {
				ITypedQueryList myResults = ((IGroupableAssetManager)am).getAncestors(assets);
				IQueryListHash myHash = myResults.getQueryListHash();
				Enumeration e = myHash.getTypes();
				while (e.hasMoreElements()) {
					String typeName = (String)e.nextElement();
					IQueryList typeList = myHash.getList(typeName);
					logListDependencies(ics, depType, typeName, typeList.getResults());
				} // end of while ()					   
			} else {
				logListDependencies(ics, depType, name, assetList);
			}
			// log embedded link if any
			_logEmbeddedLink(ics,depType,name,assetList);
		}
		catch (NoSuchFieldException e)
		{
			// Sets an ICS error number before rethrowing a missing column as AssetException.
			ics.SetErrno(-13050);
			throw new AssetException(e.getMessage());
		}
	}
	/**
	 * For each of this item's own assets, fetches the references stored under this type and id in
	 * the embedded reference table. Each referenced asset is logged through its own single-id
	 * query, even when ancestors were logged instead of the assets.
	 */
	private void _logEmbeddedLink(ICS ics, int depType,String name,IList assetList)
		throws AssetException, NoSuchFieldException {
		IEmbeddedReferenceTable embeddedReferenceTable = EmbeddedReferenceTableFactory.make(ics);
		IList data;

		if (null==assetList || false==assetList.hasData()) 
			return;

		// The loop runs from row 1 to numRows.
		for (int i=1;i<=assetList.numRows();++i) {
			assetList.moveTo(i);
			String assetId = assetList.getValue("assetid");
			data = embeddedReferenceTable.getReferences(name,assetId);
			if (null!=data && data.hasData()) {
				for (int j=1;j<=data.numRows();++j) {
					data.moveTo(j);
					logDependenciesSlice(ics, depType, data.getValue("assettype"), data.getValue("assetid"));
				}
			}
		}
	}
	
	/**
	 * Logs the dependencies of the assets on the links or the like for this
	 * element of the list.
	 * @param ics the app's main object.
	 * @param depType the type of dependency to log.
	 * @param am the asset manager of the asset type the item represents if
	 *	known or <code>null</code> if not known.
	 * @exception AssetException If an error occurs.
	 */
	public void logDependencies(ICS ics, int depType, IAssetManager am) throws AssetException
	{
		// Behaves like the four-argument form with immediateOnly false: ancestors are always
		// looked up when the manager is groupable.
		IQueryList assets = getList(ics);
		if (assets == null) return;
		IList assetList = assets.getResults();

		if (assetList.hasData() == false) {
			return;
		} 
		try {
			if (am != null && am instanceof IGroupableAssetManager) {
				ITypedQueryList myResults = ((IGroupableAssetManager)am).getAncestors(assets);
				IQueryListHash myHash = myResults.getQueryListHash();
				Enumeration e = myHash.getTypes();
				while (e.hasMoreElements()) {
					String typeName = (String)e.nextElement();
					IQueryList typeList = myHash.getList(typeName);
					logListDependencies(ics, depType, typeName, typeList.getResults());
				} // end of while ()					   
			} else {
				logListDependencies(ics, depType, name, assetList);
			}
			// log embedded links if any
			_logEmbeddedLink(ics,depType,name,assetList);
		}
		catch (NoSuchFieldException e)
		{
			ics.SetErrno(-13050);
			throw new AssetException(e.getMessage());
		}
	}

	/**
	 * Logs the dependencies of the asset list for a particular dependency
	 * type (content vs. wiring links). This breaks the query up into
	 * slices to avoid sql problems with query statements that are too big.
	 * @param ics the app's main object.
	 * @param depType the type of dependency.
	 * @param primaryTable the table in which this is being logged.
	 * @param assetList the list of assets on which the caller to record a
	 *        dependency.
	 * @exception AssetException If an error occurs.
	 * @exception NoSuchFieldException if column is missing.
	 */
	private static void logListDependencies(ICS ics, int depType,
		String primaryTable, IList assetList)
		throws AssetException, NoSuchFieldException
	{
		StringBuffer sb;
		int i, k;
		// Each statement gets at most 200 ids, so 450 ids produce slices of 200, 200 and 50.
		int cutoff = 200;			/* Query passed to SQL no bigger than this */
		String assetID;

		if (assetList.hasData() == false) {
			return;
		} 

		sb = new StringBuffer();
		i = 0;
		k = 0;
		while (assetList.moveToRow(3, i + 1)) 
		{
			// A full slice is sent at the top of the loop, only once another row exists. The last
			// slice, full or partial, is sent after the loop.
			if (k == cutoff) {
				logDependenciesSlice(ics, depType, primaryTable, sb.toString());
				/* Start a new slice */
				sb.setLength(0);
				k = 0;
			}

			assetID = assetList.getValue(ASSETID);
			// Commas go only between ids, giving text such as 1,2,3 for the IN clause.
			if (k > 0) {
				sb.append(",");
			} // end of if ()
			sb.append(assetID);
			i++;
			k++;
		} // end of while ()

		/* Log the last slice. */
		if (k > 0) {
			logDependenciesSlice(ics, depType, primaryTable, sb.toString());
		} // end of if ()
	}

	/**
	 * The helper to log the dependencies of the assets on the links or the like for this
	 * element of the list for a particular slice of the assets.
	 * @param ics the app's main object.
	 * @param depType the type of dependency.
	 * @param primaryTable the table in which this is being logged.
	 * @param ids The slice itself (a comma separated list of ids.
	 * @exception AssetException If an error occurs.
	 * @exception NoSuchFieldException if column is missing.
	 */
	private static void logDependenciesSlice(ICS ics, int depType, 
		String primaryTable, String ids)
		throws AssetException, NoSuchFieldException
	{
		IList assetList;

		int j;

		// The table name and the comma-separated ids are joined directly into the statement text.
		// A one-id slice of 42 gives WHERE id IN (42).
		assetList = QuerySQL(ics, primaryTable,
			"SELECT * FROM " + primaryTable + " WHERE " + "id" + " IN (" + ids + ")");
		
		j = 0;
		// The id, updateddate and status of each returned row go to Render.TrackDependencies under
		// the given dependency type. The id is converted with new Long, so a non-numeric value
		// raises NumberFormatException.
		while (assetList.moveToRow(3, j+1)) {
			String assetID = assetList.getValue("id");
			String assetDate = assetList.getValue("updateddate");
			String assetStatus = assetList.getValue("status");
			Render.TrackDependencies(ics, depType, primaryTable,
				new Long(assetID), null, assetDate, assetStatus);
			j++;
		} // end of while () 
	}

	/**
     * Runs a sql query.
	 * @param csHandle the app's ICS object.
	 * @param tableName the starting table for the query.
	 * @param sqlStmt the SQL statement.
     * @return the resulting list.
	 * @exception AssetException If an error occurs.
     */
	private static IList QuerySQL(ICS csHandle, String tableName, String sqlStmt)
		throws AssetException
	{
		int sqlErrorNo;
		IList resultSet;
		StringBuffer sqlError = new StringBuffer();

		// Errno is cleared first, so a value read after a failure comes from this SQL call.
		csHandle.ClearErrno();
		resultSet = csHandle.SQL(tableName, sqlStmt, dummyResultName, -1, true, sqlError);

		if (resultSet == null) {
			sqlErrorNo = csHandle.GetErrno();
			// A null result means failure, and the message combines the error number with the
			// collected SQL error text.
			throw new AssetException("SQL statement failed " + sqlErrorNo + ":" + sqlError);
		} else {
			// On success errno is cleared again, and the temporary name is registered with null
			// once the list is in hand.
			csHandle.ClearErrno();
			csHandle.RegisterList(dummyResultName, null);
			return(resultSet);
		} // end of else
	}
}
