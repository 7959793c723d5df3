/*
 * The trace of one file of the test file system: the actions recorded on it, in order, and how
 * many channels on it are open.
 */
package oracle.sites.nio.filesystem.test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TraceElement {

    private final String theFile;
    private final List<TraceItem> actions = new CopyOnWriteArrayList<TraceItem>();
    private int opens = 0;

    TraceElement(String theFile) {
        this.theFile = theFile;
    }

    public String getTheFile() {
        return theFile;
    }

    void addAction(String action, Object fileHandle, StackTraceElement caller) {
        actions.add(new TraceItem(action, fileHandle, caller));
    }

    public List<TraceItem> getActions() {
        return actions;
    }

    synchronized int incrementOpens() {
        return ++opens;
    }

    synchronized int decrementOpens() {
        return --opens;
    }
}
