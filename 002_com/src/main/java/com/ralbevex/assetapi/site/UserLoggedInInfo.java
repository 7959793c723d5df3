/*
 * Reads and writes each user's last-login row in the UIUserLoggedInDetails table through
 * BaseTable's query and catalog-manager calls. getUserColumnValue finds the row by username with
 * pubid 0, and the other methods build on it. populateLastLoggedInDetails parses loggedintime into
 * the User. updateLastLoggedIn rewrites that column on the row whose id it reads back, so it
 * depends on a row already added by addlastLoggedIn. Database failures are logged and never
 * rethrown.
 */
package com.ralbevex.assetapi.site;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Util.Utils;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.BaseTable;

import java.sql.Timestamp;
import java.util.regex.Pattern;

import oracle.javatools.annotations.Exported;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Exported
public class UserLoggedInInfo extends BaseTable {

	private static final String USERTABLE = "UIUserLoggedInDetails";
	private static final String LOGGEDINTIME = "loggedintime";
	private static final String USERNAME = "username";
	private static final String ID = "id";
	private static final String PUBID = "pubid";

	private static final Log log_auth = LogFactory.getLog("oracle.wcsites.auth");

	/**
	 * Matches a date-only value: a four-digit year starting with 1 to 3, a month from 1 to 12 and
	 * a day from 1 to 31, with optional leading zeros and no time part.
	 */
	private static final String YYYY_MM_DD = "^([1-3][0-9]{3,3})-(0?[1-9]|1[0-2])-(0?[1-9]|[1-2][0-9]|3[0-1])";
	private ICS ics;

	public UserLoggedInInfo(ICS ics) {
		super(ics, USERTABLE);
		this.ics = ics;
	}

	public void populateLastLoggedInDetails(User user) {
		String loggedInTime = getUserColumnValue(user, LOGGEDINTIME);
		// A missing or empty value, which also covers no row or a failed query, resets the user's
		// last login to null.
		if (loggedInTime != null && loggedInTime.length() > 0) {
			// Timestamp.valueOf rejects text with no time of day, so a date-only value is padded
			// to midnight first.
			if (Pattern.matches(YYYY_MM_DD, loggedInTime))
				loggedInTime = loggedInTime + " 00:00:00";

			user.setLastLoggedIn(Timestamp.valueOf(loggedInTime));

		}
		else
			user.setLastLoggedIn(null);

	}

	public void updateLastLoggedIn(User user) {
		// Timestamp.toString writes the value in the same form that Timestamp.valueOf reads back
		// in populateLastLoggedInDetails.
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		String rowId = getUserColumnValue(user, ID);
		FTValList lst = new FTValList();
		lst.setValString("tablename", USERTABLE);
		lst.setValString("ftcmd", "updaterow");
		lst.setValString("tablekey", ID);
		lst.setValString("tablekeyvalue", rowId);
		lst.setValString(LOGGEDINTIME, ts.toString());

		try {
			callCatalogManager(lst);

		} catch (AssetException e) {
			log_auth.error(
					"Excepion in updating last logged in time for the user: " + user.getName(), e);

		}

	}

	public void addlastLoggedIn(User user) {

		Timestamp ts = new Timestamp(System.currentTimeMillis());
		FTValList list = new FTValList();

		list.setValString("ftcmd", "addrow");
		list.setValString("tablename", getTableName());
		list.setValString(USERNAME, user.getName());
		list.setValString(LOGGEDINTIME, ts.toString());

		// New rows always get pubid 0, which is the value getUserColumnValue filters on.
		list.setValString(PUBID, "0");
		log_auth.debug("adding last logged in time user:" + user.getName());

		try {
			callCatalogManager(list);

		} catch (AssetException e) {
			log_auth.error("Excepion in adding last logged in time for the user: " + user.getName(),
					e);

		}

	}

	public String getUserColumnValue(User user, String columnName) {
		StringBuffer sb;
		String columnValue = null;

		IList rval;
		try {
			sb = new StringBuffer();

			// The user name goes through Utils.escapeSql before it is placed inside the quoted
			// literal.
			sb.append("select * from " + USERTABLE + " where " + USERNAME + "='"
					+ Utils.escapeSql(user.getName()) + "' and " + PUBID + "=0");

			rval = querySQL(sb.toString(), false);

		} catch (AssetException e) {
			log_auth.error("Error in getting the user loggedin details" + e);
			return null;
		}

		// Only the first matching row is read. A column that cannot be read is logged and gives
		// null.
		if (rval.hasData()) {
			rval.moveTo(1);
			try {
				columnValue = rval.getValue(columnName);
			} catch (Exception e) {
				log_auth.error(e);
			}
		}
		return columnValue;

	}
}
