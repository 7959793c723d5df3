/*
 * Tag for the createtables method, where TABLENAMES is a whitespace-separated list and every name
 * in it must appear in the cd.tablenames property.
 */
package com.zalralix.commercedata.jsp.CommerceDataManager;

public class Createtables extends com.zalralix.commercedata.seed.CommerceDataManager {
	public Createtables() {
		setMethod(com.zalralix.commercedata.seed.CommerceDataManager.createtables);
	}

	public void setTablenames(String myTablenames) {
				jspParams.setValString("TABLENAMES",myTablenames);
	}
}
