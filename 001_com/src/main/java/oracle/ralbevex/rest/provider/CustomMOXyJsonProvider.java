/*
 * JAX-RS JSON provider built on EclipseLink MOXy that accepts only classes whose package is
 * exactly com.ralbevex.rest.beans. This is the reverse of the test in
 * CustomJacksonJaxbJsonProvider, so a JSON class is claimed by one of the two. For other types,
 * isReadable and isWriteable return false before the MOXy checks run.
 */
package oracle.ralbevex.rest.provider;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.Consumes;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

import org.eclipse.persistence.jaxb.rs.MOXyJsonProvider;

/**
 * JSON provider that handles only the types of the com.ralbevex.rest.beans package.
 */

@Provider
@Consumes({ MediaType.APPLICATION_JSON, "text/json" })
@Produces({ MediaType.APPLICATION_JSON, "text/json" })
public class CustomMOXyJsonProvider extends MOXyJsonProvider
{
    private static final String OLD_BEANS = "com.ralbevex.rest.beans";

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
        // Subpackages of com.ralbevex.rest.beans do not match and are refused.
        return OLD_BEANS.equals(type.getPackage().getName());
    }
}
