/*
 * Answers GET with a small HTML page that prints an ftStatusCode filled with fixed success values
 * (error 0, result "It worked!"), as a check that the servlet code is deployed and reachable.
 */
package COM.AldeNo.Servlet;

import COM.AldeNo.Util.ftStatusCode;

import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 * Test Servlet
 */
public class SHelloCS extends HttpServlet
{
    protected void doGet(HttpServletRequest req, HttpServletResponse res)
        throws ServletException
    {
        /*
         * Setup the content type returned to the client.
         */
        res.setContentType("text/html");

        // The same fixed HOST_SERVICE header that SCookieServer sends.
        res.setHeader("HOST_SERVICE", "AldeNoContentServer:12c");

        try
        {
            /*
             * open the text response writer
             */
            PrintWriter out = res.getWriter();

            out.println("<html><head><title>Hello World!</title></head>");
            out.println("<body><b>Welcome to Oracle Oracle WebCenter Sites</b><br>");

            /*
             * create result object to output
             */
            out.println("<br><font color='blue'>");
            ftStatusCode code = new ftStatusCode();
            code.setReason("Success");
            code.setError(0);
            code.setCommand("Test CS jar install");
            code.setResult("It worked!");
            code.addParam("test", "true");
            out.println(code.getString());

            out.println("</body></html>");

            out.flush();
        }
        catch (Exception e)
        {
            // Only the message text of the caught exception is carried into the ServletException.
            throw new ServletException(e.getMessage());
        }
    }
}
