/*
 * Tag for the gettabledef method, which registers the column names and types of TABLENAME as a
 * COLNAME/COLTYPE list named by CDMLIST.
 */
package com.zalralix.commercedata.jsp.CommerceDataManager;

public class Gettabledef extends com.zalralix.commercedata.seed.CommerceDataManager {
	public Gettabledef() {
		setMethod(com.zalralix.commercedata.seed.CommerceDataManager.gettabledef);
	}

	public void setTablename(String myTablename) {
				jspParams.setValString("TABLENAME",myTablename);
	}

	public void setCdmlist(String myCdmlist) {
				jspParams.setValString("CDMLIST",myCdmlist);
	}
}
