/*
 * Turns a RESTException into an HTTP response whose body is the exception's map, with a no-cache
 * header and, through toResponse, always status 500.
 */
package oracle.ralbevex.rest.provider;

import com.ralbevex.rest.resources.BaseExceptionMapper;

import javax.ws.rs.core.Response;

import oracle.ralbevex.rest.standard.exceptions.RESTException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RESTExceptionMapper extends BaseExceptionMapper<RESTException>
{

    private static Log log = LogFactory.getLog("oracle.wcsites.rest.resources.BaseExceptionMapper");

    @Override
    public Response toResponse(RESTException ex)
    {
        // The HTTP status set on the exception itself is not read; toBuilder takes its status from
        // the caller.
        return toBuilder(ex, Response.Status.INTERNAL_SERVER_ERROR).build();
    }

    protected Response.ResponseBuilder toBuilder(RESTException ex, Response.Status status)
    {
        if (log.isDebugEnabled())
        {
            log.debug(ex.getDetail(), ex);
        }
        Response.ResponseBuilder builder = Response.status(status);
        builder = builder.entity(ex.getRESTExceptionMap()).header("Cache-Control", "no-cache");
        return builder;
    }

}
