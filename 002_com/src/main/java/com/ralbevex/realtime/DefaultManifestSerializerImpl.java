/*
 * Writes a resource, id, data and dependencies together, as one XML storable through XStream,
 * in the form SimpleDeserializerImpl reads back. The storable's type is the resource type's name.
 */
package com.ralbevex.realtime;

import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.Serializer;
import com.ralbevex.cs.core.realtime.Storable;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.SunUnsafeReflectionProvider;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

import oracle.ralbevex.util.XStreamUtil;

import org.apache.commons.io.IOUtils;

public class DefaultManifestSerializerImpl implements Serializer {

	/**
	 * Kept only for getContext; execute does not read it.
	 */
	private Context context;

	@Override
	public List<Storable> execute(ResourceData res) throws DataException {
		Storable s = new StorableImpl();
		// The storable's type is the resource type's name, so a reader can tell manifests,
		// parameters and table rows apart before deserializing.
		s.setType(res.getType().toString());
		OutputStream out = s.getOutputStream();
		try {
			// SunUnsafeReflectionProvider lets XStream handle classes without running their
			// constructors, and the realtime allowlist limits which types it accepts.
			XStream xstream = XStreamUtil.applyRealtimeSerializerAllowlist(new XStream(new SunUnsafeReflectionProvider()));
			HierarchicalStreamWriter writer = new DomDriver().createWriter(out);
			ObjectOutputStream os = xstream.createObjectOutputStream(writer);
			// Closing the object stream writes its closing element and flushes the writer; without
			// it the XML in the storable is left unfinished.
			os.writeObject(res);
			os.close();
		} catch (IOException e) {
			throw new DataException(e);
		} finally {
			// Closes the storable's stream on every path, including when writing throws, and
			// ignores a failure to close.
			IOUtils.closeQuietly(out);
		}
		// Every resource gives exactly one storable.
		return Collections.singletonList(s);
	}

	@Override
	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public Context getContext() {
		return context;
	}
}
