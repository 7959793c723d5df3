/*
 * Tag that selects Generator method 2 and records NAME, SHEETNAME, QUERY, TABLENAME and LIST for
 * it; Begin, Create and End select methods 1, 4 and 3 of the same Generator.
 */
package com.zalralix.commercedata.jsp.excelgenerator;

public class Addworksheet extends com.zalralix.commercedata.seed.Generator {
	public Addworksheet() {
		setMethod(2);
	}

	public void setName(String theName) {
				jspParams.setValString("NAME",theName);
	}

	public void setSheetname(String theSheetname) {
				jspParams.setValString("SHEETNAME",theSheetname);
	}

	public void setQuery(String queryValue) {
				jspParams.setValString("QUERY",queryValue);
	}

	public void setTablename(String tValue) {
				jspParams.setValString("TABLENAME",tValue);
	}

	public void setList(String listValue) {
				jspParams.setValString("LIST",listValue);
	}
}
