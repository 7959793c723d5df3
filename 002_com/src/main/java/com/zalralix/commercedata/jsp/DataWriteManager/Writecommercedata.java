/*
 * Tag for the writecommercedata method; besides TABLENAME it forwards every tag attribute, so a
 * table column's value can be given as an attribute named after that column.
 */
package com.zalralix.commercedata.jsp.DataWriteManager;

import COM.AldeNo.Interfaces.ICS;

public class Writecommercedata extends com.zalralix.commercedata.seed.DataWriteManager {
	public Writecommercedata() {
		setMethod(com.zalralix.commercedata.seed.DataWriteManager.writecommercedata);
	}

	public void setTablename(String myTablename) {
				jspParams.setValString("TABLENAME",myTablename);
	}

	protected int doEndTag(ICS ics, boolean debug) throws Exception {
		java.util.Iterator it = attributes().entrySet().iterator();
		while (it.hasNext())
		{
			try
			{
				java.util.Map.Entry entry = (java.util.Map.Entry)it.next();
				// An attribute whose value is null or fails conversion is skipped, and the
				// remaining attributes are still copied.
				jspParams.setValString((String)entry.getKey(), entry.getValue().toString());
			} catch (Exception e) {}
		}
		return super.doEndTag(ics, debug);
	}
}
