/*
 * Writes a resource for the developer tools' export with DefaultManifestSerializerImpl, which also
 * holds the context, after checking that the data is of the type the subclass names: anything
 * else throws ClassCastException before writing.
 */
package com.ralbevex.realtime.packager;

import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.Serializer;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.realtime.DefaultManifestSerializerImpl;

import java.util.List;

public abstract class TypedManifestSerializer implements Serializer {

	private final Serializer delegate = new DefaultManifestSerializerImpl();

	private final Class<?> type;

	protected TypedManifestSerializer(Class<?> type) {
		this.type = type;
	}

	@Override
	public List<Storable> execute(ResourceData res) throws DataException {
		type.cast(res.getData());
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
