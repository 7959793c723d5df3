/*
 * Tag that selects Generator method 3, with a single NAME parameter.
 */
package com.zalralix.commercedata.jsp.excelgenerator;

public class End extends com.zalralix.commercedata.seed.Generator {
	public End() {
		setMethod(3);
	}

	public void setName(String theName) {
				jspParams.setValString("NAME",theName);
	}
}
