package COM.AldeNo.Servlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.UnaryOperator;

import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

import COM.AldeNo.Properties.KeyValueStoreProvider;

/**
 * Starts the web application from src/main/webapp (its WEB-INF/web.xml) in Jetty on a free
 * localhost port, with JSP support, as the servlet container does, and reads its pages.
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
        // JSP support (the jsp servlet of Jetty's webdefault.xml), as the jetty plug-in gives it
        webapp.addServletContainerInitializer(new JettyJasperInitializer());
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

    /**
     * Starts the web application on the seed database src/main/resources/db/cs (HSQLDB, read from
     * the class path) with a copy of src/main/webapp/WEB-INF/config/wcs_properties.json, since the
     * start listener writes to it, and of its logging-config.xml (the log file logs/sites.log);
     * config turns the text of the json copy into what the test needs.
     * The server's close() stops it and clears the sites.config and csDataSource.* properties
     * set here.
     */
    public static WebAppServer onSeedDatabase(UnaryOperator<String> config) throws Exception {
        String[][] properties = {{"sites.config", Files.createTempDirectory("sites-config").toString()},
                {"csDataSource.dburl", "jdbc:hsqldb:res:/db/cs"}, {"csDataSource.dbdriver", "org.hsqldb.jdbc.JDBCDriver"},
                {"csDataSource.dbuid", "SA"}, {"csDataSource.dbpwd", ""}};
        String json = new String(Files.readAllBytes(Path.of("src/main/webapp/WEB-INF/config/wcs_properties.json")),
                StandardCharsets.UTF_8);
        Files.write(Path.of(properties[0][1], "wcs_properties.json"), config.apply(json).getBytes(StandardCharsets.UTF_8));
        Files.copy(Path.of("src/main/webapp/WEB-INF/config/logging-config.xml"), Path.of(properties[0][1], "logging-config.xml"));
        for (String[] p : properties) {
            System.setProperty(p[0], p[1]);
        }
        try {
            KeyValueStoreProvider.reloadStore();
            return new WebAppServer() {
                @Override
                public void close() throws Exception {
                    try {
                        super.close();
                    } finally {
                        for (String[] p : properties) {
                            System.clearProperty(p[0]);
                        }
                    }
                }
            };
        } catch (Exception e) {
            for (String[] p : properties) {
                System.clearProperty(p[0]);
            }
            throw e;
        }
    }
}
