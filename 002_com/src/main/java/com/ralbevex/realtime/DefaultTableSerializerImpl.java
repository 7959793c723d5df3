/*
 * Writes a table row resource, whose data is the map of the row's column values, in the same XML
 * form as DefaultManifestSerializerImpl.
 */
package com.ralbevex.realtime;

import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.Storable;

import java.util.List;
import java.util.Map;

public class DefaultTableSerializerImpl extends DefaultManifestSerializerImpl {

	@Override
	public List<Storable> execute(ResourceData res) throws DataException {
		if (!(res.getData() instanceof Map)) {
			throw new DataException("Table row " + res.getResourceId() + " has no column values");
		}
		return super.execute(res);
	}
}
