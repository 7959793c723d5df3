/*
 * JAX-RS provider that reads and writes JSON, schema JSON and text/json through Jackson, using the
 * mapper from the injected MapperFactory so that the custom Date serializer applies. isReadable
 * and isWriteable first reject any class whose package is exactly com.ralbevex.rest.beans, leaving
 * those to CustomMOXyJsonProvider; all other types go on to the Jackson base checks.
 */
package oracle.ralbevex.rest.provider;

import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

import oracle.ralbevex.rest.factory.MapperFactory;

/**
 * JSON provider that makes use of Jackson annotations.
 */
@Provider
@Consumes({ MediaType.APPLICATION_JSON, "application/schema+json", "text/json" })
@Produces({ MediaType.APPLICATION_JSON, "application/schema+json", "text/json" })
public class CustomJacksonJaxbJsonProvider extends JacksonJaxbJsonProvider
{
    private static final String OLD_BEANS = "com.ralbevex.rest.beans";

    private final MapperFactory _mapperFactory;

    @Inject
    public CustomJacksonJaxbJsonProvider(MapperFactory mapperFactory)
    {
        _mapperFactory = mapperFactory;
        setMapper(_mapperFactory.createCustomJsonMapper());
    }

    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType)
    {
        return isValid(type) ? super.isReadable(type, genericType, annotations, mediaType) : false;
    }

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType)
    {
        return isValid(type) ? super.isWriteable(type, genericType, annotations, mediaType) : false;
    }

    protected boolean isValid(Class<?> type)
    {
        // The whole package name must match, so a class in a subpackage of com.ralbevex.rest.beans
        // is still accepted here.
        return !OLD_BEANS.equals(type.getPackage().getName());
    }
}
