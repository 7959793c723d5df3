/*
 * Writes a start menu item for the developer tools' export: checks that the data is an
 * IStartMenuItem and writes it in the XML form that StartMenuDeserializer reads back (its
 * Dimension ids are mapped on import).
 */
package com.ralbevex.realtime.packager;

import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.Serializer;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.realtime.DefaultManifestSerializerImpl;
import com.zalralix.xcelerate.interfaces.IStartMenuItem;

import java.util.List;

public class StartMenuSerializer implements Serializer {

	private final Serializer delegate = new DefaultManifestSerializerImpl();

	@Override
	public List<Storable> execute(ResourceData res) throws DataException {
		// The data must be a IStartMenuItem; anything else throws ClassCastException before writing.
		IStartMenuItem.class.cast(res.getData());
		return delegate.execute(res);
	}

	@Override
	public void setContext(Context context) {
		delegate.setContext(context);
	}

	@Override
	public Context getContext() {
		return delegate.getContext();
	}
}
