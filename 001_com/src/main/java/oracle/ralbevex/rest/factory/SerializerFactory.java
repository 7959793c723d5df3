/*
 * HK2 contract for obtaining CustomDateSerializer instances; the mapper factory injects it.
 */
package oracle.ralbevex.rest.factory;

import oracle.ralbevex.rest.serializer.CustomDateSerializer;

import org.jvnet.hk2.annotations.Contract;

@Contract
public interface SerializerFactory {
	public CustomDateSerializer createCustomDateSerializer();
}
