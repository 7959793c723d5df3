/*
 * The named counters of the Counters table (name, total, increment). A read returns the stored
 * total; an update adds the posted increment (else the counter's own, else 1) to it, stores it and
 * returns the latest total. The write is the caller's (the table's ACLs apply). An unknown name
 * gives NotFoundException, a refused write ServiceException with the ICS error number.
 */
package com.ralbevex.rest.service.impl;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.rest.GenericRESTResponse;
import com.ralbevex.rest.NotFoundException;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.CounterBean;
import com.ralbevex.rest.service.CounterService;

import java.util.Collections;

public class CounterServiceImpl extends BaseService implements CounterService {

	private static final String TABLE = "Counters";

	@Override
	public RESTResponse<CounterBean> getCounter(RuntimeContext context, String name) throws ServiceException {
		return new GenericRESTResponse<CounterBean>(_read(getICS(), name));
	}

	@Override
	public RESTResponse<CounterBean> updateCounter(RuntimeContext context, String name, CounterBean posted)
			throws ServiceException {
		ICS ics = getICS();
		CounterBean bean = _read(ics, name);
		Integer increment = posted != null && posted.getIncrement() != null ? posted.getIncrement()
				: bean.getIncrement() != null ? bean.getIncrement() : 1;
		bean.setTotal((bean.getTotal() == null ? 0 : bean.getTotal()) + increment);
		bean.setIncrement(increment);
		FTValList vals = new FTValList();
		vals.setValString("tablename", TABLE);
		vals.setValString("ftcmd", "updaterow");
		vals.setValString("tablekey", "name");
		vals.setValString("name", name);
		vals.setValString("total", bean.getTotal().toString());
		ApplicationServiceImpl._catalog(ics, vals, name, 0);
		return new GenericRESTResponse<CounterBean>(bean);
	}

	private static CounterBean _read(ICS ics, String name) throws ServiceException {
		PreparedStmt stmt = new PreparedStmt("SELECT * FROM " + TABLE + " WHERE name=?",
				Collections.singletonList(TABLE));
		stmt.setElement(0, TABLE, "name");
		StatementParam param = stmt.newParam();
		param.setString(0, name);
		IList row = ics.SQL(stmt, param, true);
		if (row == null || !row.hasData()) {
			throw new NotFoundException("Counter " + name + " not found");
		}
		row.moveTo(1);
		CounterBean bean = new CounterBean();
		bean.setName(name);
		bean.setTotal(_int(row, "total"));
		bean.setIncrement(_int(row, "increment"));
		return bean;
	}

	private static Integer _int(IList row, String column) {
		try {
			String v = row.getValue(column);
			return v == null || v.length() == 0 ? null : Integer.valueOf(v);
		} catch (NoSuchFieldException e) {
			return null;
		}
	}
}
