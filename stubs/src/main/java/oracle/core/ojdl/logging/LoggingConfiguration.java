/*
 * Stand-in written from its callers for the diagnostic-logging library's configuration, which no
 * registry serves. Constructing it reads the logging-config.xml named by the system property
 * oracle.core.ojdl.logging.config.file and applies it to java.util.logging: every
 * log_handlers/log_handler is built by its factory class (an ODLHandlerFactory) from its property
 * children, and every loggers/logger (the java.util.logging logger of that name, the root logger
 * for name '', kept while the program runs) gets its level, useParentHandlers and the handlers it
 * names.
 */
package oracle.core.ojdl.logging;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LoggingConfiguration {

    public static final String CONFIG_FILE_PROPERTY = "oracle.core.ojdl.logging.config.file";

    private static final List<Logger> CONFIGURED = new ArrayList<>();

    public LoggingConfiguration() throws LoggingConfigurationException {
        String file = System.getProperty(CONFIG_FILE_PROPERTY);
        if (file == null) {
            throw new LoggingConfigurationException("System property " + CONFIG_FILE_PROPERTY + " is not set");
        }
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file));
            Map<String, Handler> handlers = new HashMap<>();
            NodeList list = doc.getElementsByTagName("log_handler");
            for (int i = 0; i < list.getLength(); i++) {
                Element h = (Element) list.item(i);
                Properties properties = new Properties();
                NodeList props = h.getElementsByTagName("property");
                for (int j = 0; j < props.getLength(); j++) {
                    Element p = (Element) props.item(j);
                    properties.setProperty(p.getAttribute("name"), p.getAttribute("value"));
                }
                if (h.hasAttribute("level") && !properties.containsKey("level")) {
                    properties.setProperty("level", h.getAttribute("level"));
                }
                ODLHandlerFactory factory = (ODLHandlerFactory) Class.forName(h.getAttribute("class"))
                        .getDeclaredConstructor().newInstance();
                handlers.put(h.getAttribute("name"), factory.configure(new ODLHandler(), properties));
            }
            list = doc.getElementsByTagName("logger");
            for (int i = 0; i < list.getLength(); i++) {
                Element l = (Element) list.item(i);
                Logger logger = Logger.getLogger(l.getAttribute("name"));
                CONFIGURED.add(logger);
                if (l.hasAttribute("level")) {
                    logger.setLevel(level(l.getAttribute("level")));
                }
                if (l.hasAttribute("useParentHandlers")) {
                    logger.setUseParentHandlers(Boolean.parseBoolean(l.getAttribute("useParentHandlers")));
                }
                NodeList refs = l.getElementsByTagName("handler");
                for (int j = 0; j < refs.getLength(); j++) {
                    Handler handler = handlers.get(((Element) refs.item(j)).getAttribute("name"));
                    if (handler != null) {
                        logger.addHandler(handler);
                    }
                }
            }
        } catch (Exception e) {
            throw new LoggingConfigurationException("Cannot apply logging configuration " + file + ": " + e, e);
        }
    }

    /**
     * Maps an ODL level such as "NOTIFICATION:1" or "TRACE:16" onto a java.util.logging level;
     * any other name is read by Level.parse.
     */
    public static Level level(String value) {
        String[] parts = value.trim().split(":");
        int n = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 1;
        switch (parts[0].toUpperCase()) {
        case "INCIDENT_ERROR":
        case "ERROR":
            return Level.SEVERE;
        case "NOTIFICATION":
            return n > 1 ? Level.CONFIG : Level.INFO;
        case "TRACE":
            return n >= 32 ? Level.FINEST : n >= 16 ? Level.FINER : Level.FINE;
        default:
            return Level.parse(parts[0].toUpperCase());
        }
    }
}
