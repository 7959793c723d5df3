/*
 * Puts BufferedOutputFilter alone in front of a servlet that writes "one ", flushes, writes "two"
 * and flushes again. The client must receive exactly "one two", so each flushed part reaches it
 * once, neither repeated nor dropped by the filter's buffering.
 */
package COM.AldeNo.Servlet;

import static org.junit.Assert.assertEquals;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Test;

public class BufferedOutputFilterTest {
    @Test
    public void aPageFlushedMidwaySendsEachPartOnce() throws Exception {
        // Port 0 lets the OS pick a free port; the actual port is read from the connector after
        // start.
        Server server = new Server(0);
        ServletContextHandler context = new ServletContextHandler();
        // Only REQUEST dispatches pass through the filter.
        context.addFilter(BufferedOutputFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest req, HttpServletResponse res) throws java.io.IOException {
                res.getWriter().print("one ");
                res.flushBuffer();
                res.getWriter().print("two");
                res.flushBuffer();
            }
        }), "/*");
        server.setHandler(context);
        server.start();
        try {
            int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + "/page").openConnection();
            assertEquals("one two", WebAppServer.body(c));
        } finally {
            // Stopping in finally frees the port even when the assertion fails.
            server.stop();
        }
    }
}
