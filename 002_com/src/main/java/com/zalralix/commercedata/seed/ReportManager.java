/*
 * Dispatches report tag calls. The static table maps each tag method name to a code, and worker
 * switches on the inherited mMethod to call the matching operation on an IReportManager built from
 * the current ICS. Operations that produce data hand it back through ICS: category and report
 * lists are registered under the LISTVARNAME attribute, and a new report's result is stored in the
 * variable named by VARNAME. install, deinstall and deletereport need no output name.
 */
package com.zalralix.commercedata.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.seed.BaseSeed;
import com.zalralix.commercedata.interfaces.IReportManager;
import com.zalralix.commercedata.interfaces.ReportManagerFactory;

import java.util.Hashtable;

public class ReportManager extends BaseSeed
{
	protected static final int install      = 1;	
	protected static final int deinstall    = 2;	
	protected static final int getcategories = 3;
	protected static final int getreports     = 4;
	protected static final int createreport    = 5;
	protected static final int deletereport    = 6;


	/**
	 * Filled once in the static block and shared by every instance; getMethodHash returns it to
	 * the base class.
	 */
	static Hashtable mMethods= new Hashtable();

	protected static final String name         	= "NAME";
	protected static final String description   	= "DESCRIPTION";
	protected static final String category			= "CATEGORY";
	protected static final String page				= "PAGE";
	protected static final String varname			= "VARNAME";
	protected static final String id					= "ID";
	protected static final String listvarname		= "LISTVARNAME";

	// initialize list of methods
	static
	{
		mMethods.put("install",new Integer(install));
		mMethods.put("deinstall",new Integer(deinstall));
		mMethods.put("getcategories",new Integer(getcategories));
		mMethods.put("getreports",new Integer(getreports));
		mMethods.put("createreport",new Integer(createreport));
		mMethods.put("deletereport",new Integer(deletereport));
	}

	protected String worker(ICS ics, FTValList vIn, FTValList vOut) throws Exception
	{
		// The manager is made before the switch, so an unknown method name still builds one before
		// the default case throws.
		IReportManager mng = ReportManagerFactory.make(ics);

		switch (mMethod)
		{
		case install:
			mng.install();
		break;
		case deinstall:
			mng.deinstall();
		break;
		case getcategories:
			{
				String listVarName = getRequiredString(vIn, listvarname);
				ics.RegisterList(listVarName, mng.getCategories());
				break;
			}
		case getreports:
			{
				String listVarName = getRequiredString(vIn, listvarname);
				// CATEGORY selects which reports are listed. A missing LISTVARNAME or CATEGORY
				// fails in getRequiredString before the manager is asked for reports.
				ics.RegisterList(listVarName, mng.getReports(getRequiredString(vIn, category)));
				break;
			}
		case createreport:
			{
				String theName = getRequiredString(vIn, name);
				String theDescription = getRequiredString(vIn, description);
				// All five attributes are required, so the report is created only once every one
				// is present.
				String theCategory = getRequiredString(vIn, category);
				String thePage = getRequiredString(vIn, page);
				String theVarName = getRequiredString(vIn, varname);


				ics.SetVar(theVarName,mng.createReport(theName, theDescription, theCategory, thePage));
				break;
			}
		case deletereport:
			{
				String theID = getRequiredString(vIn, id);
				mng.deleteReport(theID);
				break;
			}
		default:
			throw new Exception("Invalid tag method!");
		}
	// Output goes through ICS lists and variables, so the tag itself returns null.
	return null;
	}

	protected Hashtable getMethodHash()
	{
		return mMethods;
	}
}
