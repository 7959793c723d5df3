/*
 * Tag that selects Generator method 1 and records the NAME and DOCNAME parameters for it.
 */
package com.zalralix.commercedata.jsp.excelgenerator;

public class Begin extends com.zalralix.commercedata.seed.Generator {
	public Begin() {
		setMethod(1);
	}

	public void setName(String theName) {
				jspParams.setValString("NAME",theName);
	}

	public void setDocname(String theDocname) {
				jspParams.setValString("DOCNAME",theDocname);
	}
}
