/*
 * Static helpers that get an ICS and convert between a site's name and its id by listing
 * Publication rows. Each lookup returns null when the site is not found or the column cannot be
 * read.
 */
package com.ralbevex.assetapi.util;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.xcelerate.site.Publication;

public class Util {
	public static String _caller;

	static {
		_caller = "uecsbridge";
	}

	public static ICS getICS() {
		ICS ics = null;
		try {
			// Any failure is swallowed and gives null, so callers must check the result.
			ics = Factory.newCS();
		} catch (Exception e) {
		}
		return ics;

	}

	public static Long getSiteId(ICS ics, String siteName) {
		Long siteId = null;
		FTValList ftValList = new FTValList();
		ftValList.setValString("name", siteName);
		IList list = Publication.List(ics, ftValList, null);
		// Only the first matching publication row is used.
		if (null != list && list.hasData()) {
			list.moveTo(1);
			try {
				// Only NoSuchFieldException is caught here, and it leaves siteId null.
				siteId = Long.parseLong(list.getValue("id"));
			} catch (NoSuchFieldException e) {
				// Do nothing. returns default error value
			}
		}
		return siteId;
	}

	public static String getSiteName(ICS ics, Long siteId) {
		String siteName = null;
		FTValList ftValList = new FTValList();
		ftValList.put("id", siteId);
		IList list = Publication.List(ics, ftValList, null);
		if (null != list && list.hasData()) {
			list.moveTo(1);
			try {
				siteName = list.getValue("name");
			} catch (NoSuchFieldException e) {
				// Do nothing. returns default error value
			}
		}
		return siteName;
	}

}
