/*
 * HK2 contract for building JSON and XML mapper instances; MapperFactoryImpl is the service that
 * fulfils it.
 */
package oracle.ralbevex.rest.factory;

import oracle.ralbevex.rest.mapper.CustomJsonMapper;
import oracle.ralbevex.rest.mapper.CustomXmlMapper;

import org.jvnet.hk2.annotations.Contract;

@Contract
public interface MapperFactory {
	
	public CustomJsonMapper createCustomJsonMapper();
	public CustomXmlMapper createCustomXmlMapper();
}
