package COM.AldeNo.Servlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts the web application from src/main/webapp (its WEB-INF/web.xml) in Jetty on a free
 * localhost port, as the servlet container does, and reads its pages.
 */
public class WebAppServer implements AutoCloseable {
    private final Server server = new Server();
    private final ServerConnector connector = new ServerConnector(server);

    public WebAppServer() throws Exception {
        connector.setHost("localhost");
        server.addConnector(connector);
        WebAppContext webapp = new WebAppContext("src/main/webapp", "/cs");
        webapp.setParentLoaderPriority(true);
        webapp.setThrowUnavailableOnStartupException(true);
        server.setHandler(webapp);
        server.start();
    }

    public HttpURLConnection open(String path) throws IOException {
        return (HttpURLConnection) new URL("http://localhost:" + connector.getLocalPort() + "/cs" + path).openConnection();
    }

    public static String body(HttpURLConnection c) throws IOException {
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(out);
        }
        return out.toString("UTF-8");
    }

    @Override
    public void close() throws Exception {
        server.stop();
    }
}
