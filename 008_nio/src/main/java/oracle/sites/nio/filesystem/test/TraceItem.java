/*
 * One recorded action on a traced file: what was done, on which channel, from which caller, and
 * when.
 */
package oracle.sites.nio.filesystem.test;

public class TraceItem {

    private final String action;
    private final Object fileHandle;
    private final StackTraceElement caller;
    private final long time = System.currentTimeMillis();

    TraceItem(String action, Object fileHandle, StackTraceElement caller) {
        this.action = action;
        this.fileHandle = fileHandle;
        this.caller = caller;
    }

    @Override
    public String toString() {
        return time + " " + action + " on " + fileHandle + " from "
                + (caller == null ? "unknown" : caller.getClassName() + " (" + caller.getMethodName() + ":"
                        + caller.getLineNumber() + ")");
    }
}
