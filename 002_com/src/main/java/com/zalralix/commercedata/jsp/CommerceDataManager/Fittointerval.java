/*
 * Tag for the fittointerval method: RAWNUMBER must be an integer, a TYPE of exactly age selects
 * the age settings and any other TYPE selects income, and the range label is set under INTERVAL.
 */
package com.zalralix.commercedata.jsp.CommerceDataManager;

public class Fittointerval extends com.zalralix.commercedata.seed.CommerceDataManager {
	public Fittointerval() {
		setMethod(com.zalralix.commercedata.seed.CommerceDataManager.fittointerval);
	}

	public void setRawnumber(String myRawnumber) {
				jspParams.setValString("RAWNUMBER",myRawnumber);
	}

	public void setType(String myType) {
				jspParams.setValString("TYPE",myType);
	}

	public void setInterval(String myInterval) {
				jspParams.setValString("INTERVAL",myInterval);
	}
}
