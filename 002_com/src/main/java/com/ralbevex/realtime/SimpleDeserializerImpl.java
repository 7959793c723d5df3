/*
 * Turns stored XML storables back into a ResourceData using XStream with a DOM driver, after
 * XStreamUtil applies its realtime allowlist to each XStream instance. execute reads every
 * storable in order and returns the object from the last one, or null for an empty list.
 */
package com.ralbevex.realtime;

import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.Deserializer;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.Storable;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.SunUnsafeReflectionProvider;
import com.thoughtworks.xstream.io.HierarchicalStreamDriver;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.Map;

import oracle.ralbevex.util.XStreamUtil;

public class SimpleDeserializerImpl implements Deserializer {

	private Context context;
	private Map<Object, Object> params;

	public void setParams(Map<Object, Object> params) {
		this.params = params;
	}

	public Map<Object, Object> getParams() {
		return this.params;
	}

	@Override
	public void setContext(Context cred) {
		this.context = cred;
	}

	@Override
	public Context getContext() {
		return this.context;
	}

	@Override
	public ResourceData execute(List<? extends Storable> sts)
			throws DataException {
		ResourceData ret = null;
		for (final Storable st : sts) {
			// A new XStream, driver and reader are built for each storable, so no reader state
			// carries over between storables.
			final XStream xstream = XStreamUtil.applyRealtimeSerializerAllowlist(new XStream(new SunUnsafeReflectionProvider()));
	        final HierarchicalStreamDriver driver = new DomDriver();
	        HierarchicalStreamReader reader = driver.createReader(st.getInputStream());
			try {
				ObjectInputStream in = xstream.createObjectInputStream(reader);
				try {
					// Each storable must hold an object castable to ResourceData. A failed read or
					// cast is wrapped in DataException, and an IOException from close is wrapped
					// by the outer catch.
					ret = (ResourceData) in.readObject();
				} catch (final Exception e) {
					throw new DataException(e);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new DataException(e);
			}
		}
		return ret;
	}

	@Override
	public Deserializer copy() {
		// Only the context is carried over; params are not copied, so getParams on the copy
		// returns null.
		Deserializer des = new SimpleDeserializerImpl();
		des.setContext(context);
		return des;
	}

	
}
