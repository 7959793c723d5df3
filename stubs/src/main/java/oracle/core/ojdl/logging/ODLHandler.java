/*
 * Stand-in written from its callers for the diagnostic-logging library's log handler, which no
 * registry serves: a java.util.logging handler that writes formatted records to the file its
 * factory opens.
 */
package oracle.core.ojdl.logging;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

public class ODLHandler extends StreamHandler {

    public ODLHandler() {
        setFormatter(new SimpleFormatter());
    }

    /**
     * Appends to the file, replacing the output this handler had.
     */
    public void open(String path) throws IOException {
        setOutputStream(new FileOutputStream(path, true));
    }

    @Override
    public synchronized void publish(java.util.logging.LogRecord record) {
        super.publish(record);
        flush();
    }
}
