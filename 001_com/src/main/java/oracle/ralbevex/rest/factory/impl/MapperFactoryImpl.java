/*
 * Default MapperFactory. HK2 injects a SerializerFactory through the constructor, and each create
 * call builds a new mapper around that same factory. Dependencies chain from mapper factory to
 * serializer factory to response factory.
 */
package oracle.ralbevex.rest.factory.impl;

import javax.inject.Inject;

import oracle.ralbevex.rest.factory.MapperFactory;
import oracle.ralbevex.rest.factory.SerializerFactory;
import oracle.ralbevex.rest.mapper.CustomJsonMapper;
import oracle.ralbevex.rest.mapper.CustomXmlMapper;

import org.jvnet.hk2.annotations.Service;

@Service
public class MapperFactoryImpl implements MapperFactory{
	
	/**
	 * Set once by injection and shared by every mapper this factory creates.
	 */
	private final SerializerFactory serializerFactory;
	
	@Inject
	public MapperFactoryImpl(SerializerFactory serializerFactory) {
		this.serializerFactory = serializerFactory;
	}

	@Override
	public CustomJsonMapper createCustomJsonMapper(){
		return new CustomJsonMapper(serializerFactory);
	}

	@Override
	public CustomXmlMapper createCustomXmlMapper(){
		return new CustomXmlMapper(serializerFactory);
	}
}
