/*
 * Writes an asset type for the developer tools' export: checks that the data is an
 * AssetTypeWrapper (the type's descriptor with its system table rows) and writes it in the XML
 * form that SimpleDeserializerImpl reads back.
 */
package com.ralbevex.realtime.packager;

import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.Serializer;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.realtime.DefaultManifestSerializerImpl;
import com.ralbevex.realtime.AssetTypeWrapper;

import java.util.List;

public class CSDTAssetTypeSerializer implements Serializer {

	private final Serializer delegate = new DefaultManifestSerializerImpl();

	@Override
	public List<Storable> execute(ResourceData res) throws DataException {
		// The data must be a AssetTypeWrapper; anything else throws ClassCastException before writing.
		AssetTypeWrapper.class.cast(res.getData());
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
