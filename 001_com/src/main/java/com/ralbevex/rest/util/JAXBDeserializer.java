/*
 * What the deserializers of this package share: the context, a copy of the same class, and
 * reading the bean of the main storable that the JAXB serializers wrote; each subclass turns
 * that bean (and the other storables) into its resource.
 */
package com.ralbevex.rest.util;

import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.Deserializer;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.Storable;

import java.util.List;

public abstract class JAXBDeserializer implements Deserializer {

	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public Deserializer copy() {
		Deserializer d;
		try {
			d = getClass().getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot copy " + getClass().getName(), e);
		}
		d.setContext(context);
		return d;
	}

	public ResourceData execute(List<? extends Storable> sts) throws DataException {
		Storable main = JAXBStorables.findMain(sts);
		if (main == null) {
			throw new DataException("No main storable among " + sts);
		}
		return execute(JAXBStorables.read(main), sts);
	}

	/** The resource of the main storable's bean; sts are all the storables of the resource. */
	protected abstract ResourceData execute(Object bean, List<? extends Storable> sts) throws DataException;
}
