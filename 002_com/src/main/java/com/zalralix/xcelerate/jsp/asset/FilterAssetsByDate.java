/*
 * Filters a registered list of assetid/assettype rows down to those whose startdate/enddate range
 * contains a chosen moment, and registers the result under a second name. doEndTag reads the
 * attributes and calls the static filter. filter chooses the comparison time from the
 * cs.sitepreview property and runs asset.list once per row to fetch each asset's dates.
 * checkDateRangeValidity then decides each row, using -1 to mean a missing date. After filtering,
 * the rows of the unfiltered input list are logged as page dependencies, unless site preview is
 * disabled or logdependency is "false".
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;

import com.ralbevex.cs.core.db.Util;
import com.zalralix.basic.interfaces.IListObject;
import com.zalralix.basic.interfaces.ListObjectFactory;
import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.publish.Render;

import java.text.ParseException;
import java.util.Date;

/**
 * Tag description: This tag accepts an IList, a date(YYYY-MM-DD HH:MI:SS) and a list name as arguments and returns a filtered list.  
 *                 The filtered list contains only assets from the input list which have the given date between the startdate and 
 *  				enddate attributes of the asset
 * Usage: <asset:filterassetsbydate inputlist="my_test_list" date="2012-06-01 12:05:57" outputlist="my_output_list"  deptype="exists" logdependency="true"/>
 */
public class FilterAssetsByDate extends Base {
	private static final long serialVersionUID = -4954269846261286607L;
	private static final String ID = "id";
	private static final String OUTPUT_LIST_FOR_TAG = "outputListForTag";
	private static final String ASSETTYPE = "assettype";
	private static final String ASSETID = "assetid";
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Read only in the export/deps branch of logDepdendancy, where it chooses the dependency code
	 * passed to LogExportDependencies.
	 */
	private  String deptype = null;
    /**
     * Only "false", in any letter case, turns dependency logging off. Any other value, including
     * null, leaves it on.
     */
    private  String logdependency = "true";
    
    /**
     * The input list name
     */
    private String m_sInputList = null;
    /**
     * The output list, the filtered input list
     */
    private String m_sOutputList = null;
    /**
     * The input date to compare with assetid's startdate and endate values
     */
    private String m_sDate = null;
	   
    /**
     * public void release()
     */
    public void release() {
    	m_sInputList = null;
    	m_sOutputList = null;
    	m_sDate = null;
    	//added additional parameters to support export of dependants
    	deptype = null;
        logdependency = "true";
        super.release();
    }

    /**
     * Returns the current errno without registering anything if either list name is missing. It
     * returns 0 with nothing registered if the input list is not found.
     */
    public int doEndTag(ICS ics, boolean bDebug) {

    	String inputListName = m_sInputList;
    	String outputListName = m_sOutputList;
    	String date = m_sDate;
    	IList inputList = null;
    	int returnValue = 0;
    	
    	// check if inputsListName or outputListName value are null
    	if (inputListName == null || outputListName == null) {
    		return ics.GetErrno();
    	}

    	inputList = ics.GetList(inputListName);
    	
    	if(inputList != null) {
    		returnValue = filter(inputList , outputListName, date, ics);

    		// Dependencies are logged for every row of the input list, not only the rows that
    		// passed the date filter.
    		if (ics.LoadProperty("aldeno.ini;aldeno_xcel.ini")) {
    			KeyValueStore kvStore = KeyValueStoreProvider.getStore();
    			String csSitePreview = (kvStore.getValue("cs.sitepreview","")).toString();

    			//Dependencies are not logged when site preview is disabled
    			if (!"disabled".equals(csSitePreview)) {
    				logDepdendancy(ics, inputList);
    			}
    		}
    	}
    	return returnValue;
    }

	/**
	 * @param startDate -- Start date of the asset's validity period
	 * @param endDate --  end date of the asset's validity period
	 * @param inputDate -- input date to used for the comparision
	 * @return Boolean value to indicate whether the given input date is with in the start and end date range of an asset
	 */
    public static boolean checkDateRangeValidity(long startDate, long endDate, long inputDate)
    {
    	//input date value should be greater than 0
    	if(inputDate < 0) {
    		// An unparseable input date arrives as -1 from convertInputDateToMillis, so every
    		// asset is rejected and the output list comes out empty.
    		return false;
    	} else if(startDate == -1 && endDate == -1) {
    		// if both start and end dates are not defined
    		return true;
    	} else if(startDate == -1 && endDate > 0) {
    		//if start date is blank then check with end date
    		return (inputDate < endDate);
    	} else if(endDate == -1 && startDate > 0) {
    		//if end date is blank then check with start date
    		return (startDate < inputDate);
    	} else if ((startDate <= inputDate) && (inputDate <= endDate)) {
    		// Both bounds are inclusive here. With start=100, end=200: input 200 gives true and
    		// 201 gives false. With only an end date the bound is exclusive: end=200, input 200
    		// gives false.
    		return true;
    	} else {
    		return false;
    	}
    }
    
    /**
     * 
     * @param date -- input date string
     * @return -- Date converted in milliseconds, or -1 if it cannot be parsed
     */
    public static long convertInputDateToMillis(String date) {
    	// Stays -1, the "no date" value, when parsing fails or yields null. Callers treat -1 as an
    	// open bound.
    	long dateResultInMillis = -1;
    	try {
    		// Add time to date before parsing for use with internal form input
    		if (null != date && date.length() == 10) {
    			// A date-only value gains midnight, so "2012-06-01" becomes "2012-06-01 00:00:00"
    			// before parsing.
    			date = date + " 00:00:00";
    		}

    		if (Util.USEMILLISECONDS) {
    			if (date.indexOf(".") == -1) {
    				// When the database layer uses milliseconds, a value without a fractional part
    				// gets ".000", giving "2012-06-01 00:00:00.000".
    				date = date + ".000";
    			}
    		}
    		//parse input date
    		Date dt = parseDate(date, DATE_FORMAT);
    		if(dt != null) {
    			dateResultInMillis = dt.getTime();
    		}
    		//return date in the milliseconds
    		return dateResultInMillis;
    	} catch (java.text.ParseException e) {
    		_log.error("Unparseable date string in the tag asset:filterassetsbydate: Given date is " + date);
    		return dateResultInMillis;
    	} catch (Exception e) {
    		_log.error("Exception trying to parse given date in the tag asset:filterassetsbydate. Given date is "+ date);
    		return dateResultInMillis;
    	}
    }
	
    /**
     * Utility method to parse the date; a null or empty date gives the current date
     * @param date
     * @param format
     * @return
     * @throws ParseException
     */
    private static Date parseDate(String date, String format) throws ParseException {
    	// A null or empty string returns the current time instead of failing. Any other string is
    	// parsed by Util.parseJdbcDate.
    	if (date == null || date.equals("")) {
    		return new Date();
    	} else {
    		return Util.parseJdbcDate(date);
    	}
    }
    
    /**
     * 
     * @param inputList
     * @param outputListName
     * @param date
     * @param ics
     * @return
     */
	public static int filter(IList inputList, String outputListName, String date, ICS ics) {
    	/**Logic to filter assets
    	 * 1.Run asset.list with id = asset id
    	 * 2.Compare the input date with the startdate and enddate values of the result of step 1
    	 * 3.Prepare output list
    	 */    	
    	long inputDateValueInMillis;
    	boolean dateRangeValid = false;
    	
        // The cs.sitepreview property decides the comparison time. "contentmanagement" uses the
        // supplied date, or now when the date is blank, and disables the fragment cache for this
        // request. "disabled" registers the input list unchanged and returns. Any other value, or
        // a failed property load, filters against the current time.
        if (ics.LoadProperty("aldeno.ini;aldeno_xcel.ini")) {
			KeyValueStore kvStore = KeyValueStoreProvider.getStore();
			String csSitePreview = (kvStore.getValue("cs.sitepreview","")).toString();
			
			if ("contentmanagement".equals(csSitePreview)){
				//Check whether input date is null or empty string then assign current date to inputDate
				if(null != date && !date.equals("")){
					//Format the date and time into milliseconds
					inputDateValueInMillis = convertInputDateToMillis(date);
				} else {
					inputDateValueInMillis = System.currentTimeMillis();
				}
				//Disabling the fragment cache in authoring mode
				ics.DisableFragmentCache();
			} else if ("disabled".equals(csSitePreview)){
				// The output name is bound to the same input IList object, not to a filtered copy.
				ics.RegisterList(outputListName, inputList);
				return ics.GetErrno();
			} else {
				//Get current time in milliseconds (from 01-01-1970 00:00:00:00)
				inputDateValueInMillis = System.currentTimeMillis();
			}
    	} else {
    		//Get current time in milliseconds (from 01-01-1970 00:00:00:00)
			inputDateValueInMillis = System.currentTimeMillis();
    	}
    
    	//CREATE THE ICS VARIABLES AND LISTS
    	FTValList tagArgs = new FTValList();
    	IList outputList = null;
    	IListObject listObject = null;
    	listObject = ListObjectFactory.newListObject();
    	// Output rows carry only these two columns, even if the input list has more.
    	listObject.setColumns(ASSETID + "," + ASSETTYPE);

    	//Register an empty list when there is no input list
    	if (null == inputList) {
    		outputList = listObject.getList();
    		ics.RegisterList(outputListName, outputList);
    		return ics.GetErrno();
    	}

    	//Run the loop to get each asset's id and type from the input list
    	for (int i = 1; inputList.moveTo(i); i++) {
    		String assetId = null;
    		String assetType = null;
    		try {
    			// Get asset id value and asset Type value from input list
    			assetId = inputList.getValue(ASSETID);
    			assetType = inputList.getValue(ASSETTYPE);
    		} catch (NoSuchFieldException e) {
    			_log.error("Error: Asset id/Asset type - No such field in the given input list");
    			// Any bad row stops the whole filter. What gets registered is the list built so
    			// far, which still holds the rows accepted for earlier assets.
    			outputList = listObject.getList();
    			ics.RegisterList(outputListName, outputList);
    			return ics.GetErrno();
    		} catch (Exception e) {
    			_log.error("Error: The input list does not contain valid asset id/asset type values");
    			outputList = listObject.getList();
    			ics.RegisterList(outputListName, outputList);
    			return ics.GetErrno();
    		}

    		if(assetId == null || assetType == null || assetId.equals("") || assetType.equals("")) {
    			_log.error("Error: The input list containsi null values for assetid/asset type");
    			outputList = listObject.getList();
    			ics.RegisterList(outputListName, outputList);
    			return ics.GetErrno();
    		}

    		/**
    		 *  Initialize tag Arguments
    		 *  TYPE=@assettype
    		 *  LIST=@outputListForTag
    		 *  FIELD1=id
    		 *  VALUE1=@assetid
    		 */
    		tagArgs.clear();
    		// Date values are set up again for each input asset, so one asset's dates never carry
    		// over into the next asset's check.
    		String startDate = "";
    		String endDate = "";
    		long startDateInMillis = -1;
    		long endDateInMillis = -1;
    		dateRangeValid = false;

    		tagArgs.setValString("TYPE", assetType);
    		tagArgs.setValString("LIST", OUTPUT_LIST_FOR_TAG);
    		tagArgs.setValString("FIELD1", ID);
    		tagArgs.setValString("VALUE1", assetId);

    		// run list query for each asset id
    		ics.runTag("asset.list", tagArgs);
    		IList tagOutputList = ics.GetList(OUTPUT_LIST_FOR_TAG);

    		// Each result row whose dates fit adds one output row for the asset. One matching row
    		// therefore gives one output row per input asset.
    		for(int j = 1; tagOutputList.moveTo(j); j++) {
    			try {
    				startDate = tagOutputList.getValue("startdate");
    				endDate = tagOutputList.getValue("enddate");
    			} catch(NoSuchFieldException ex) {
    				// Missing date columns are treated like blank dates, which keeps the -1 open
    				// bounds.
    				startDate = "";
    				endDate = "";
    			}
    			// Format start and end date values into milliseconds
    			if(!"".equals(startDate)) {
    				startDateInMillis = convertInputDateToMillis(startDate);
    			}

    			// format end date values into milliseconds
    			if(!"".equals(endDate)) {
    				endDateInMillis = convertInputDateToMillis(endDate);
    			}

    			//Check whether the input date within the range of start and end dates of the given asset id
    			dateRangeValid = checkDateRangeValidity(startDateInMillis, endDateInMillis, inputDateValueInMillis);

    			//If dates are with in the range create an output list with the asset id and asset type
    			if(dateRangeValid) {
    				listObject.startNewRow();
    				listObject.setColumnValue(ASSETID, assetId);
    				listObject.setColumnValue(ASSETTYPE, assetType);
    			}
    		}
    	}
    	outputList = listObject.getList();
    	ics.RegisterList(outputListName, outputList);
    	return ics.GetErrno();
    }
	
	public void setInputList(String sInputList) {
		m_sInputList = sInputList;
	}

	public void setOutputList(String sOutputList) {
		m_sOutputList = sOutputList;
	}

	public void setDate(String sDate) {
		m_sDate = sDate;
	}
	    
    public void setDeptype(String sDepType)
    {
    	deptype = sDepType;
    }

    public void setLogdependency(String logdep) 
    {
    	logdependency = logdep;
    }
    
	/**
	 * Render mode defaults to "live". The live, insite and preview modes record each asset with
	 * TrackDependencies. The export and deps modes use LogExportDependencies with a code chosen
	 * from deptype. Any other mode records nothing.
	 */
	private void logDepdendancy(ICS ics, IList inputList) {
        
        if ("false".equalsIgnoreCase(logdependency)){
            return;
        }
        
        String rm = ics.GetVar("rendermode");
        if (rm == null || rm.length() == 0){
            rm = "live";
        }
        
        if (rm.startsWith("insite") || rm.equals("live") || rm.startsWith("preview")) {
            //add each asset to the parent asset's dependent list
            for (int i = 1; inputList.moveTo(i); i++) {
                String assetId = null;
                String assetType = null;
                try {
                    assetId = inputList.getValue(ASSETID);
                    assetType = inputList.getValue(ASSETTYPE);
                    // A non-numeric assetid throws NumberFormatException. That row is logged and
                    // flagged with an error, and the loop goes on to the next row.
                    Long cid = new Long(assetId);
                    Render.TrackDependencies(ics, 0, assetType, cid, null, null, null);
                } catch (NoSuchFieldException e) {
                    _log.error("Error: Asset id/Asset type - No such field in the given list for reording dependancy");
                } catch (java.lang.NumberFormatException e) {
                    _log.error("Error: FilterAssetsByDate:logDepdendancy: Invalid cid " +assetId+ " pagename:" + ics.GetVar("pagename"));
                    ErrorCode.Set(ics,-10006);
                }
            }
        } else if (rm.startsWith("export") || rm.startsWith("deps")){
            //add each asset to the parent asset's dependent list for mirror to render
            //get the deptype
            int dep = 2;
            if (deptype != null){
                if (deptype.equalsIgnoreCase("exists")){
                    dep = 0;
                } else if (deptype.equalsIgnoreCase("greater")){
                    dep = 1;
                } else if (deptype.equalsIgnoreCase("exact")){
                    dep = 2;
                } else if (deptype.equalsIgnoreCase("none")){
                    dep = -1;
                } else {
                    String errmsg = "FilterAssetsByDate:logDepdendancy unknown deptype, "+deptype+", specified for pagename:" + ics.GetVar("pagename");
                    ErrorCode.Set(ics, -12007, errmsg);
                    _log.error(errmsg);
                }
            }
            //loop thru the list
            for (int i = 1; inputList.moveTo(i); i++) {
                String assetId = null;
                String assetType = null;
                try {
                    assetId = inputList.getValue(ASSETID);
                    assetType = inputList.getValue(ASSETTYPE);
                    Long cid = new Long(assetId);
                    Render.LogExportDependencies(ics, rm, assetType, cid, null, dep);
                } catch (NoSuchFieldException e) {
                    _log.error("Error: Asset id/Asset type - No such field in the given list for reording dependancy");
                } catch (java.lang.NumberFormatException e) {
                    _log.error("Error: FilterAssetsByDate:logDepdendancy: Invalid cid " +assetId+ " pagename:" + ics.GetVar("pagename"));
                    ErrorCode.Set(ics,-10006);
                }
            }
        }
    }
	    
	    
	}
