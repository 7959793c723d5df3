/*
 * Turns a RESTException into an HTTP response whose body is the exception's map, with a no-cache
 * header and, through toResponse, the status the exception carries (500 when it carries none).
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
        // The HTTP status set on the exception, else 500.
        Response.Status status = ex.getHttpStatus() == null ? null : Response.Status.fromStatusCode(ex.getHttpStatus());
        return toBuilder(ex, status == null ? Response.Status.INTERNAL_SERVER_ERROR : status).build();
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
