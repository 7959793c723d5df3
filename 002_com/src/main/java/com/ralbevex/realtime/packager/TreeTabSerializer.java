/*
 * Writes a tree tab for the developer tools' export: checks that the data is an ITreeTab and
 * writes it in the XML form that SimpleDeserializerImpl reads back.
 */
package com.ralbevex.realtime.packager;

import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.Serializer;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.realtime.DefaultManifestSerializerImpl;
import com.zalralix.xcelerate.interfaces.ITreeTab;

import java.util.List;

public class TreeTabSerializer implements Serializer {

	private final Serializer delegate = new DefaultManifestSerializerImpl();

	@Override
	public List<Storable> execute(ResourceData res) throws DataException {
		// The data must be a ITreeTab; anything else throws ClassCastException before writing.
		ITreeTab.class.cast(res.getData());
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
