/*
 * Subclass of CSMAC bound to the transactserver code: no STOREID is needed, and worker reads
 * PROTOCOL without the required check.
 */
package com.zalralix.cscommerce.jsp.csmac;

import com.zalralix.cscommerce.seed.CSMAC;

public class Transactserver extends CSMAC {

	public Transactserver() {
		super();
		setMethod(transactserver);
	}

	public void setVarname(java.lang.String myVarname) {
		jspParams.setValString("VARNAME", myVarname);
	}

	public void setProtocol(java.lang.String myProtocol) {
		jspParams.setValString("PROTOCOL", myProtocol);
	}
}
