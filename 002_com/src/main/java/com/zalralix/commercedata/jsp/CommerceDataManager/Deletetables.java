/*
 * Tag for the deletetables method; if any whitespace-separated name in TABLENAMES is missing from
 * cd.tablenames, the call throws before anything is deleted.
 */
package com.zalralix.commercedata.jsp.CommerceDataManager;

public class Deletetables extends com.zalralix.commercedata.seed.CommerceDataManager {
	public Deletetables() {
		setMethod(com.zalralix.commercedata.seed.CommerceDataManager.deletetables);
	}

	public void setTablenames(String myTablenames) {
				jspParams.setValString("TABLENAMES",myTablenames);
	}
}
