/*
 * Exposes user preference storage as static command entry points. Each one builds a
 * UserPreferencesTable over the ICS context and reads USERID, SITEID and PREFERENCENAME from the
 * argument list, plus VALUE or VARNAME where needed. It then performs one table operation and
 * clears the ICS error number. Install and Deinstall call the table's install and deinstall
 * instead. Any exception goes to an AssetPublicationDispatcher's processException with the
 * operation name. Every method returns null, so results travel only through ICS variables and
 * errno.
 */
package com.zalralix.xcelerate.commands;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.xcelerate.site.UserPreferencesTable;

public class UserPreferenceDispatcher extends BaseDispatcher {
	
	protected static final String ACLLIST = "ACLLIST";
	protected static final String PREFERENCENAME = "PREFERENCENAME";
	protected static final String PREFERENCEVALUE = "VALUE";
	protected static final String PREFERENCEUSERID = "USERID";
	protected static final String PREFERENCESITEID = "SITEID";
	protected static final String PREFERENCOUTVAR = "VARNAME";
	
	public static final String TYPE = "TYPE";

	public UserPreferenceDispatcher() {
		super();
	}

	public UserPreferenceDispatcher(ICS ics, FTValList argList) {
		super(ics, argList);
	}
	
	//-------------------------------------------------------------------------
	// Function: UserPreferenceDispatcher.Install()
	//-------------------------------------------------------------------------			
	public static String Install(ICS ics, FTValList argList)
	{
		// The dispatcher is created before the try so the catch block can reach it; here it is
		// used only for error reporting.
		AssetPublicationDispatcher dispatcher = new AssetPublicationDispatcher(ics, argList);
		
		try
		{
			UserPreferencesTable apt = new UserPreferencesTable(ics);
			apt.install();
			
			// ClearErrno is the last step of the try, so errno is reset only when install finished
			// without throwing.
			ics.ClearErrno();			
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "Install");
		}
		
		return null;
	}
	
	//-------------------------------------------------------------------------
	// Function: UserPreferenceDispatcher.Deinstall()
	//-------------------------------------------------------------------------				
	public static String Deinstall(ICS ics, FTValList argList)
	{
		AssetPublicationDispatcher dispatcher = new AssetPublicationDispatcher(ics, argList);
		
		try
		{
			UserPreferencesTable apt = new UserPreferencesTable(ics);
			apt.deinstall();		
			
			ics.ClearErrno();			
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "DeInstall");
		}
		
		return null;
	}
	
	/**
	 * Stores VALUE under the user, site and name keys; the four arguments are passed to
	 * addUserPreference as read, without checks here.
	 */
	public static String saveUserPreference(ICS ics, FTValList argList) {
		try
		{
			UserPreferencesTable apt = new UserPreferencesTable(ics);
			String userId = argList.getValString(PREFERENCEUSERID);
			String siteId = argList.getValString(PREFERENCESITEID);
			String name = argList.getValString(PREFERENCENAME);
			String value = argList.getValString(PREFERENCEVALUE);
			apt.addUserPreference(userId, siteId, name, value);		
			
			ics.ClearErrno();			
		}
		catch (Exception e)
		{
			// Unlike Install and Deinstall, the error-reporting dispatcher is built only inside
			// the catch, when an exception actually occurred.
			AssetPublicationDispatcher dispatcher = new AssetPublicationDispatcher(ics, argList);
			dispatcher.processException(e, "saveUserPreference");
		}
		
		return null;
	}
	
	/**
	 * Looks up the value for user, site and name, and publishes it only when a VARNAME argument
	 * names the target variable; without one the lookup still runs but its result is dropped.
	 */
	public static String getUserPreferrence(ICS ics, FTValList argList) {
		try
		{
			UserPreferencesTable apt = new UserPreferencesTable(ics);
			String userId = argList.getValString(PREFERENCEUSERID);
			String siteId = argList.getValString(PREFERENCESITEID);
			String name = argList.getValString(PREFERENCENAME);
			
			String preferenceValue = apt.getUserPreference(userId, siteId, name);
			
			if(argList.getValString(PREFERENCOUTVAR) != null)
				ics.SetVar(argList.getValString(PREFERENCOUTVAR), preferenceValue);
			
			ics.ClearErrno();			
		}
		catch (Exception e)
		{
			AssetPublicationDispatcher dispatcher = new AssetPublicationDispatcher(ics, argList);
			dispatcher.processException(e, "getUserPreferrence");
		}
		
		return null;
	}
	
	/**
	 * Removes the entry keyed by user, site and name, reading the same three arguments as the
	 * lookup.
	 */
	public static String deleteUserPreferrence(ICS ics, FTValList argList) {
		try
		{
			UserPreferencesTable apt = new UserPreferencesTable(ics);
			String userId = argList.getValString(PREFERENCEUSERID);
			String siteId = argList.getValString(PREFERENCESITEID);
			String name = argList.getValString(PREFERENCENAME);
			apt.removeUserPreference(userId, siteId, name);	
			
			ics.ClearErrno();		
		}
		catch (Exception e)
		{
			AssetPublicationDispatcher dispatcher = new AssetPublicationDispatcher(ics, argList);
			dispatcher.processException(e, "getUserPreferrence");
		}
		
		return null;
	}
}
