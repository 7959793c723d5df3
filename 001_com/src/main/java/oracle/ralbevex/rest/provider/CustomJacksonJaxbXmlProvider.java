/*
 * JAX-RS provider for application/xml and text/xml that serializes with the Jackson XML mapper
 * from the injected MapperFactory, so Dates use the custom serializer. Reading and writing are
 * refused for classes whose package is exactly com.ralbevex.rest.beans; every other type is passed
 * to the Jackson base checks.
 */
package oracle.ralbevex.rest.provider;

import com.fasterxml.jackson.jaxrs.xml.JacksonJaxbXMLProvider;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

import oracle.ralbevex.rest.factory.MapperFactory;

/**
 * XML provider that makes use of Jackson annotations.
 */
@Provider
@Consumes({ MediaType.APPLICATION_XML, MediaType.TEXT_XML })
@Produces({ MediaType.APPLICATION_XML, MediaType.TEXT_XML })
public class CustomJacksonJaxbXmlProvider extends JacksonJaxbXMLProvider
{
    private static final String OLD_BEANS = "com.ralbevex.rest.beans";

    private final MapperFactory _mapperFactory;

    @Inject
    public CustomJacksonJaxbXmlProvider(MapperFactory mapperFactory)
    {
        _mapperFactory = mapperFactory;
        // Set once at construction, and all later requests share this mapper.
        setMapper(_mapperFactory.createCustomXmlMapper());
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
        // Only an exact package-name match is excluded, so subpackages are accepted.
        return !OLD_BEANS.equals(type.getPackage().getName());
    }
}
