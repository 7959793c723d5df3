/*
 * Tag for the convertdatetolong method: its setters record INPUTDATE, a fixed-position date-time
 * string, and OUTPUTDATE, under which the converted milliseconds are set.
 */
package com.zalralix.commercedata.jsp.CommerceDataManager;

public class Convertdatetolong extends com.zalralix.commercedata.seed.CommerceDataManager {
	public Convertdatetolong() {
		setMethod(com.zalralix.commercedata.seed.CommerceDataManager.convertdatetolong);
	}

	public void setInputdate(String myInputdate) {
				jspParams.setValString("INPUTDATE",myInputdate);
	}

	public void setOutputdate(String myOutputdate) {
				jspParams.setValString("OUTPUTDATE",myOutputdate);
	}
}
