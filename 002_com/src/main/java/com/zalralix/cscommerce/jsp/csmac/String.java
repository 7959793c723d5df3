/*
 * Subclass of CSMAC bound to the string code; worker passes the required VALUE and STOREID to
 * generateMAC and writes the result through VARNAME.
 */
package com.zalralix.cscommerce.jsp.csmac;

import com.zalralix.cscommerce.seed.CSMAC;

public class String extends CSMAC {

	public String() {
		super();
		setMethod(string);
	}

	public void setStoreid(java.lang.String myStoreid) {
		jspParams.setValString("STOREID", myStoreid);
	}

	public void setVarname(java.lang.String myVarname) {
		jspParams.setValString("VARNAME", myVarname);
	}

	public void setValue(java.lang.String myValue) {
		jspParams.setValString("VALUE", myValue);
	}
}
