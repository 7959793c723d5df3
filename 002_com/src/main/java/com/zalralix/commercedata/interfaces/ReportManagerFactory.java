/*
 * Hands out one ReportManager per ICS context, creating it on first use and caching it under a
 * fixed key.
 */
package com.zalralix.commercedata.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.commercedata.reportmanager.ReportManager;

public class ReportManagerFactory {
	private static final String reportManager = "_ReportManager_";

	private ReportManagerFactory() {
	}

	public static IReportManager make(ICS ics) throws AssetException {
		Object o = ics.GetObj(reportManager);
		if (null == o || !(o instanceof IReportManager)) {
			// Any object already under the key that is not a report manager is overwritten.
			o = new ReportManager(ics);
			ics.SetObj(reportManager, o);
		}
		return (IReportManager) o;
	}
}
