/*
 * Stand-in written from its callers for the diagnostic-logging library's handler factory, which no
 * registry serves. configure sets an ODLHandler up from a log_handler's properties: "path" is the
 * log file (its folders are created), "level" the lowest level written, "encoding" the file's
 * character set.
 */
package oracle.core.ojdl.logging;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Handler;

public class ODLHandlerFactory {

    public Handler configure(ODLHandler h, Properties properties) throws HandlerFactoryException {
        try {
            String encoding = properties.getProperty("encoding");
            if (encoding != null) {
                h.setEncoding(encoding);
            }
            String level = properties.getProperty("level");
            if (level != null) {
                h.setLevel(LoggingConfiguration.level(level));
            }
            String path = properties.getProperty("path");
            if (path != null) {
                File parent = new File(path).getAbsoluteFile().getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                h.open(path);
            }
            return h;
        } catch (IOException | IllegalArgumentException e) {
            throw new HandlerFactoryException(e);
        }
    }
}
