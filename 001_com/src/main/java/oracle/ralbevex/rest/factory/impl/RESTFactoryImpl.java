/*
 * Default RESTFactory service; each call builds a new GenericRESTResponse around the given value
 * without inspecting it.
 */
package oracle.ralbevex.rest.factory.impl;

import com.ralbevex.rest.GenericRESTResponse;

import oracle.ralbevex.rest.factory.RESTFactory;

import org.jvnet.hk2.annotations.Service;

@Service
public class RESTFactoryImpl implements RESTFactory {

	@Override
	public <T> GenericRESTResponse<T> createRESTResponse(T something) {
		return new GenericRESTResponse<T>(something);
	}

}
