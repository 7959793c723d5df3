/*
 * HK2 contract that wraps any value in a GenericRESTResponse of the same type.
 */
package oracle.ralbevex.rest.factory;

import com.ralbevex.rest.GenericRESTResponse;

import org.jvnet.hk2.annotations.Contract;

@Contract
public interface RESTFactory {

	public <T> GenericRESTResponse<T> createRESTResponse(T something);
}
