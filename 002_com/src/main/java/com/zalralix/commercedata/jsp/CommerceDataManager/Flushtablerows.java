/*
 * Tag for the flushtablerows method, which passes BEFOREDATE, parsed as a long, to the row
 * deletion for each listed table in TABLENAMES.
 */
package com.zalralix.commercedata.jsp.CommerceDataManager;

public class Flushtablerows extends com.zalralix.commercedata.seed.CommerceDataManager {
	public Flushtablerows() {
		setMethod(com.zalralix.commercedata.seed.CommerceDataManager.flushtablerows);
	}

	public void setTablenames(String myTablenames) {
				jspParams.setValString("TABLENAMES",myTablenames);
	}

	public void setBeforedate(String myBeforedate) {
				jspParams.setValString("BEFOREDATE",myBeforedate);
	}
}
