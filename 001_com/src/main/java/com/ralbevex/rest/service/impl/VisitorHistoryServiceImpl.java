/*
 * The recorded history of the current visitor: for each history attribute defined in the visitor
 * data, every record of the visitor, read through the asset API's engage manager, as a group of
 * the pair history (the attribute's name) and one pair for each field of the record.
 */
package com.ralbevex.rest.service.impl;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.assetapi.data.EngageManager;
import com.ralbevex.assetapi.data.VisitorContext;
import com.ralbevex.rest.GenericRESTResponse;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.KeyValuePair;
import com.ralbevex.rest.beans.KeyValuePairs;
import com.ralbevex.rest.beans.ListKeyValuePairs;
import com.ralbevex.rest.service.VisitorHistoryService;
import com.zalralix.visitor.interfaces.INamedObjectIterator;
import com.zalralix.visitor.interfaces.IVisitorDataConnection;
import com.zalralix.visitor.interfaces.VisitorDataFactory;

import java.util.Map;

public class VisitorHistoryServiceImpl extends BaseService implements VisitorHistoryService {

	@Override
	public RESTResponse<ListKeyValuePairs> getVisitorHistory(RuntimeContext context) throws ServiceException {
		ICS ics = getICS();
		IVisitorDataConnection connection = VisitorDataFactory.getConnection(ics);
		INamedObjectIterator defs = connection.getAllHistoryAttributeDefObjects(connection.getAccessKeyName());
		ListKeyValuePairs bean = new ListKeyValuePairs();
		if (defs == null) {
			return new GenericRESTResponse<ListKeyValuePairs>(bean);
		}
		try {
			EngageManager engage = getManager(EngageManager.class);
			VisitorContext visitor = engage.getVisitorContext();
			for (int i = 1; i <= defs.numRows(); i++) {
				defs.moveToRow(IList.gotorow, i);
				String name = defs.getObject().getName();
				// 0 to 0: the whole history, with no time condition
				for (Map<String, String> record : visitor.getHistory(name, 0, 0)) {
					KeyValuePairs pairs = new KeyValuePairs();
					pairs.getKeyValuePairs().add(pair("history", name));
					for (Map.Entry<String, String> field : record.entrySet()) {
						pairs.getKeyValuePairs().add(pair(field.getKey(), field.getValue()));
					}
					bean.getKeyValuePairs().add(pairs);
				}
			}
		} catch (Exception e) {
			throw new ServiceException(e);
		}
		return new GenericRESTResponse<ListKeyValuePairs>(bean);
	}

	private static KeyValuePair pair(String key, String value) {
		KeyValuePair pair = new KeyValuePair();
		pair.setKey(key);
		pair.setValue(value);
		return pair;
	}
}
