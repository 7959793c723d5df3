/*
 * Sends plugin messages to the Eclipse platform log as IStatus entries at error, warning, info,
 * cancel or OK severity, each prefixed with the plugin description. Debug output and timing only
 * do work while a system property named after the global state id plus .debug exists.
 * SmartStackTrace filters a stack trace down to this plugin's own frames and prints them one per
 * line.
 */
package com.ralbevex.csdt.util;

import com.ralbevex.csdt.projects.GlobalState;
import com.google.common.base.Stopwatch;

import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public final class Log {

    public static boolean debugEnabled(){
        // Only the key's presence counts, so a value of false still enables debug; it is read on
        // every call, so setting or clearing the property at run time takes effect at once.
        return System.getProperties().containsKey(GlobalState.INSTANCE.id() + ".debug");
    }

    public static void debug(String cause){
        if (debugEnabled()) {
            log(cause);
        }
    }

    /**
     * Logs at ERROR severity when enabled, because it goes through error.
     */
    public static void debug(String cause, Throwable t){
        if (debugEnabled()) {
            error(cause, t);
        }
    }

    /**
     * Returns null when debug is off; pass the result only to duration, which accepts null.
     */
    public static Stopwatch time(){
        if (debugEnabled()){
            return Stopwatch.createStarted();
        } else {
            return null;
        }
    }

    /**
     * Gives -1 when debug is off or no stopwatch was started.
     */
    public static long duration(Stopwatch sw) {
        if (debugEnabled() && sw != null) {
            return sw.elapsed(TimeUnit.MILLISECONDS);
        } else {
            return -1;
        }
    }

    public static void error(String cause,Throwable t){
        log(IStatus.ERROR, cause, t);
    }

    public static void error(String cause){
        error(cause,null);
    }

    public static void error(Throwable t){
        error(t.getMessage(),t);
    }

    public static void warn(String cause){
        log(IStatus.WARNING,cause,null);
    }

    public static void info(String cause){
        log(IStatus.INFO,cause,null);
    }

    public static void cancel(String cause){
        log(IStatus.CANCEL,cause,null);
    }

    /**
     * Plain messages use OK severity, not INFO.
     */
    public static void log(String cause){
        log(IStatus.OK,cause,null);
    }

    /**
     * For cause x and plugin description D the logged message is *** D: x.
     */
    private static void log(int statusValue,String cause,Throwable t){
        IStatus sts = new Status(statusValue, PluginUtil.pluginId(), "*** " + PluginUtil.pluginDescription() + ": " + cause, t);
        PluginUtil.log().log(sts);
    }

    public static class SmartStackTrace {
        private static final String OUR_PACKAGE = "com.ralbevex";
        private static final String OUR_PLUGIN_PACKAGE = OUR_PACKAGE + ".csdt";
        private static final String OUR_LOG_CLASS = OUR_PLUGIN_PACKAGE + ".util.Log";
        /**
         * A frame is kept only if every INCLUSIONS predicate passes and no EXCLUSIONS predicate
         * does. Matching uses contains, so Log's nested classes are excluded too, and frames with
         * no file name are always dropped.
         */
        private static final Collection<Predicate<StackTraceElement>> INCLUSIONS = Arrays.asList(
            item -> item.getClassName().contains(OUR_PLUGIN_PACKAGE)
        );
        private static final Collection<Predicate<StackTraceElement>> EXCLUSIONS = Arrays.asList(
            item -> item.getClassName().contains(OUR_LOG_CLASS),
            item -> item.getFileName() == null
        );
        private static final String SEPARATOR = System.lineSeparator();

        private final Collection<StackTraceElement> stackTrace;
        private final Collection<StackTraceElement> ours;

        private SmartStackTrace(StackTraceElement[] stackTrace) {
            this.stackTrace = Arrays.asList(stackTrace);
            this.ours = ours(this.stackTrace);
        }

        /**
         * For frames from com.ralbevex.csdt.ui.X, com.ralbevex.csdt.util.Log and java.lang.Thread
         * only the first is kept, in the original order; the result is computed once, in the
         * constructor.
         */
        private Collection<StackTraceElement> ours(Collection<StackTraceElement> stackTrace) {
            return stackTrace
                .stream()
                .filter(item -> {
                    return (
                        INCLUSIONS
                            .stream()
                            .allMatch(inFilter -> inFilter.test(item))
                        &&
                        EXCLUSIONS
                            .stream()
                            .allMatch(exFilter -> exFilter.negate().test(item))
                        );
                })
                .collect(Collectors.toList());
        }

        public static SmartStackTrace create(StackTraceElement[] stackTrace) {
            return new SmartStackTrace(stackTrace);
        }

        public Collection<StackTraceElement> getStackTrace() {
            return this.stackTrace;
        }

        public Collection<StackTraceElement> getOurs() {
            return this.ours;
        }

        /**
         * Each kept frame is followed by the platform line separator, so output ends with one and
         * is empty when no frame is kept.
         */
        public String prettyPrint() {
            StringBuilder builder = new StringBuilder();
            this.ours.stream().forEach(item -> builder.append(item).append(SEPARATOR));
            return builder.toString();
        }

        public String toString() {
            return this.prettyPrint();
        }
    }
}
