/*
 * Lists the names of the ACLs, read from the SystemACL table with the current request's ICS.
 */
package com.ralbevex.rest.service.impl;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.rest.GenericRESTResponse;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.AclsBean;
import com.ralbevex.rest.service.ACLsService;

/**
 * Reads the names straight from the table through the request's ICS rather than through a manager.
 */
public class ACLsServiceImpl extends BaseService implements ACLsService {

	@Override
	public RESTResponse<AclsBean> getACLs(RuntimeContext context) throws ServiceException {
		ICS ics = getICS();
		StringBuffer errstr = new StringBuffer();
		IList list = ics.SelectTo("SystemACL", "aclname", null, "aclname", -1, null, true, errstr);
		// A null list is an error only when the error number is negative; a null list otherwise
		// gives an empty bean.
		if (list == null && ics.GetErrno() < 0) {
			throw new ServiceException("Reading SystemACL failed: " + errstr);
		}
		AclsBean bean = new AclsBean();
		if (list != null && list.hasData()) {
			try {
				// IList rows are visited from 1 up to numRows, and moveTo must precede getValue
				// for each row.
				for (int row = 1; row <= list.numRows(); row++) {
					list.moveTo(row);
					bean.getAcls().add(list.getValue("aclname"));
				}
			} catch (NoSuchFieldException e) {
				throw new ServiceException(e);
			}
		}
		return new GenericRESTResponse<AclsBean>(bean);
	}
}
