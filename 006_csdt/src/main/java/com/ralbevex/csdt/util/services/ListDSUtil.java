/*
 * Lists the entries of the project's local file-system datastore without contacting the server;
 * every failure, checked or not, is rethrown as ListException.
 */
package com.ralbevex.csdt.util.services;

import com.ralbevex.csdt.exceptions.ListException;
import com.ralbevex.csdt.service.impl.ListDSService;
import com.ralbevex.csdt.util.DataStoreUtil;
import com.ralbevex.csdt.util.Log;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.valueobject.entry.DataStoreEntry;

import java.util.List;

public class ListDSUtil {
	public static List<DataStoreEntry> getDataStoreListing(final ProjectId project) {
		try {
			Log.debug("Listing datastore " + project.name());
			// ListDSService lists the keys of the project's datastore directly, and DataStoreUtil
			// turns them into DataStoreEntry values.
			return DataStoreUtil.parseDSEntries(new ListDSService().listKeys(DataStoreUtil.getDatastore(project), null, null));
		} catch (Exception cause) {
			throw new ListException(cause);
		}
	}
}
