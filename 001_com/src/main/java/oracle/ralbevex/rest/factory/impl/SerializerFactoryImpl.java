/*
 * Default SerializerFactory. It keeps the injected ResponseFactory and hands it to every
 * CustomDateSerializer it builds, so each serializer is a new object while all share one response
 * factory.
 */
package oracle.ralbevex.rest.factory.impl;

import javax.inject.Inject;

import oracle.ralbevex.rest.factory.ResponseFactory;
import oracle.ralbevex.rest.factory.SerializerFactory;
import oracle.ralbevex.rest.serializer.CustomDateSerializer;

import org.jvnet.hk2.annotations.Service;

@Service
public class SerializerFactoryImpl implements SerializerFactory{
	private final ResponseFactory responseFactory;
	
	@Inject
	public SerializerFactoryImpl(ResponseFactory responseFactory) {
		this.responseFactory = responseFactory;
	}

	@Override
	public CustomDateSerializer createCustomDateSerializer() {
		// A new serializer per call, never cached.
		return new CustomDateSerializer(responseFactory);
	}

}
