/*
 * Tag for the getcommercedata method: AFTERDATE and BEFOREDATE must be longs, TABLENAME must be
 * listed in cd.tablenames, and the query result is registered as a list named by CDMLIST.
 */
package com.zalralix.commercedata.jsp.CommerceDataManager;

public class Getcommercedata extends com.zalralix.commercedata.seed.CommerceDataManager {
	public Getcommercedata() {
		setMethod(com.zalralix.commercedata.seed.CommerceDataManager.getcommercedata);
	}

	public void setAfterdate(String myAfterdate) {
				jspParams.setValString("AFTERDATE",myAfterdate);
	}

	public void setBeforedate(String myBeforedate) {
				jspParams.setValString("BEFOREDATE",myBeforedate);
	}

	public void setTablename(String myTablename) {
				jspParams.setValString("TABLENAME",myTablename);
	}

	public void setCdmlist(String myCdmlist) {
				jspParams.setValString("CDMLIST",myCdmlist);
	}
}
