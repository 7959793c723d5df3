/*
 * Subclass of CSMAC whose constructor passes the cookievalue method code to setMethod; each setter
 * stores one tag attribute under the key that CSMAC.worker reads.
 */
package com.zalralix.cscommerce.jsp.csmac;

import com.zalralix.cscommerce.seed.CSMAC;

public class Cookievalue extends CSMAC {

	public Cookievalue() {
		super();
		setMethod(cookievalue);
	}

	public void setStoreid(java.lang.String myStoreid) {
		jspParams.setValString("STOREID", myStoreid);
	}

	public void setUserid(java.lang.String myUserid) {
		jspParams.setValString("USERID", myUserid);
	}

	public void setVarname(java.lang.String myVarname) {
		jspParams.setValString("VARNAME", myVarname);
	}

	/**
	 * Optional: worker reads SECONDS without the required check.
	 */
	public void setSeconds(java.lang.String mySeconds) {
		jspParams.setValString("SECONDS", mySeconds);
	}
}
