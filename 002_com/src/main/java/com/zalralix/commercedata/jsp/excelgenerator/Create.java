/*
 * Tag that selects Generator method 4 and records the TYPE and OBJVARNAME parameters for it.
 */
package com.zalralix.commercedata.jsp.excelgenerator;

public class Create extends com.zalralix.commercedata.seed.Generator {
	public Create() {
		setMethod(4);
	}

	public void setType(String theType) {
				jspParams.setValString("TYPE",theType);
	}

	public void setObjvarname(String varname) {
				jspParams.setValString("OBJVARNAME",varname);
	}
}
