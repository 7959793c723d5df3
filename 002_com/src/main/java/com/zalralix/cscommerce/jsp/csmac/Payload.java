/*
 * Subclass of CSMAC bound to the payload code; worker reads VALUE and STOREID as required
 * attributes and writes the result through VARNAME.
 */
package com.zalralix.cscommerce.jsp.csmac;

import com.zalralix.cscommerce.seed.CSMAC;

public class Payload extends CSMAC {

	public Payload() {
		super();
		setMethod(payload);
	}

	public void setStoreid(java.lang.String myStoreid) {
		jspParams.setValString("STOREID", myStoreid);
	}

	public void setValue(java.lang.String myValue) {
		jspParams.setValString("VALUE", myValue);
	}

	public void setVarname(java.lang.String myVarname) {
		jspParams.setValString("VARNAME", myVarname);
	}
}
