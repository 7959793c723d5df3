/*
 * Deserializes a batch of storables only to recover dependency information: it picks the storable
 * whose _storable_type property is "deps", removes it from the list, and reads its XML stream
 * through XStream into a collection stored on a placeholder ResourceData. Other storables add
 * nothing to the result. No context is kept, so copy returns this instance.
 */
package com.ralbevex.realtime.packager;

import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.Deserializer;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.realtime.ResourceDataImpl;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.HierarchicalStreamDriver;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.List;

import oracle.ralbevex.util.XStreamUtil;

public class DeserializerDependencyFilter implements Deserializer {

	@Override
	public void setContext(Context cred) {

	}

	@Override
	public Context getContext() {
		return null;
	}

	@Override
	public Deserializer copy() {
		return this;
	}

	@Override
	public ResourceData execute(List<? extends Storable> sts)
			throws DataException {
		Storable deps = null;
		// If several storables are typed deps, the last one wins and the earlier ones stay in the
		// list.
		for (Storable s : sts) {
			if ("deps".equals(s.getProperties().get("_storable_type")))
				deps = s;
		}
		// The caller's list is changed in place, so it must be mutable.
		if (deps != null)
			sts.remove(deps);
		// Returned even when no deps storable exists; its dependencies are then not set here.
		ResourceData resData = new ResourceDataImpl("DummyResource",
				ResourceType.ASSETDATA, null);
		if (deps != null)
			_populateDeps(resData, deps);

		return resData;
	}

	private void _populateDeps(ResourceData resData, Storable s) {

		try {
			XStream xstream = XStreamUtil.getInstance();
			xstream.allowTypesByWildcard(new String[] { "com.ralbevex.realtime.packager.**" });
			xstream.alias("dependency", DependencyImpl.class);
			HierarchicalStreamDriver driver = new DomDriver();
			HierarchicalStreamReader reader = driver
					.createReader(s.getInputStream());
			ObjectInputStream in = xstream.createObjectInputStream(reader);
			@SuppressWarnings("unchecked")
			Collection val = (Collection) in
					.readObject();
			resData.setDependencies(val);
			if (in != null)
				in.close();
		} catch (Exception e) {
			// Any parse or stream failure is rethrown unchecked rather than as DataException.
			throw new RuntimeException(e);
		}
	}

}
