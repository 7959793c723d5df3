/*
 * Appends log lines and stack traces to a configured file, and renames or deletes that file once
 * it reaches a configured size. The constructor reads the size limit, roll count, file and
 * per-client flag once into final fields. Each write then resolves the target file for the calling
 * thread, rolls it if needed, and appends under one static lock shared by every instance. Client
 * identifiers live per thread, so setClientIdentifier must run before the writes meant for a
 * client file, and clearClientIdentifier resets both the identifier and its cached path.
 */
package com.ralbevex.cs.core.logging;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.nio.file.Path;

import org.apache.commons.logging.LogConfigurationException;

/**
 * A level-less implementation of Log, providing size-limited rolling logs.
 *
 * The "Write Lock" is static across all instances of the log; this is so
 * that the implementation is safe for per-client logs going to several
 * files where two threads might write to the same file.
 *
 * It uses a set of configuration key properties:
 * <ol>
 *   <li><code>{@value TraditionalLog#LOGGING_FILE}</code> (required),
 *       - the location of the roll-over log file.
 *       A String; no default value -- if absent, a LogConfigurationException will be thrown
 *   <li><code>{@value TraditionalLog#LOGGING_MAXLOGSIZE}</code>,
 *       - the maximum size of the log file before rolling.
 *       An integer; default value: no size limit (but roll is ignored)
 *   <li><code>{@value TraditionalLog#LOGGING_ROLL}</code>,
 *       - the number of extra log files to keep after roll;
 *       If 0 when the file size limit is reached,
 *       the log file is erased and restarted from the beginning.
 *       An integer greater than 0; default value: 0
 *   <li><code>{@value TraditionalLog#LOGGING_PER_CLIENT_LOG}</code>,
 *       - whether logging should be directed to client-specific logs
 *       A boolean; default value: false
 * </ol>
 *
 * Example rolling lengths: If roll is 1, both foo.log and foo.log.1 may accumulate up to {@value TraditionalLog#LOGGING_MAXLOGSIZE}
 * before foo.log is renamed to foo.log.1, erasing one oldest log file and
 * restarting on foo.log; thus roll of 1 equals 2x{@value TraditionalLog#LOGGING_MAXLOGSIZE}.
 *
 * Client IDs
 *
 * Log client IDs can be set per thread via TraditionalLog.setClientIdentifier()
 * and cleared via TraditionalLog.clearClientIdentifier().
 *
 * Directing to a per-client log requires the client ID and
 * the configured value of <code>{@value TraditionalLog#LOGGING_PER_CLIENT_LOG}</code>.
 *
 * The per-client log file format is as follows:
 *
 * <ul>
 *   <li> Given logging.file "x.y"
 *   <li> And <code>{@value TraditionalLog#LOGGING_PER_CLIENT_LOG}</code> true
 *   <li> And client identifier "8"
 * </ul>
 * the client-specific log file will be x-8.y
 *
 * If x is "x", the client-specific log file will be x8
 *
 * When rolling, the pattern .n just continues: x-8.y rolls to x-8.y.1, etc.
 *
 * This implementation does not attempt to find and avoid colliding file names.
 */
public class TraditionalLog extends AbstractLog implements Serializable {


    /**
     * Per-thread state: the client identifier and the client log path built from it, cached so the
     * path is derived once per identifier. It is reached only through _contextData, so each thread
     * sees its own copy.
     */
    private static class ContextData {
        private String clientIdentifier = null;
        private String currentLogFilePath = null;
        
        /**
         * Resets both fields together so a later identifier never reuses the earlier one's cached
         * path; calling it when no identifier is set throws rather than passing silently.
         */
        private void clearAll(){
            if(clientIdentifier==null)
                throw new  IllegalStateException("Data is already clear");
            clientIdentifier = null;
            currentLogFilePath = null;
        }
        private void setClientIdentifier(String clientIdentifier) {
            this.clientIdentifier = clientIdentifier;
        }
        private String getClientIdentifier() {
            return clientIdentifier;
        }
        private void setCurrentLogFilePath(String clientLogFilePath) {
            this.currentLogFilePath = clientLogFilePath;
        }
        private String getCurrentLogFilePath() {
            return currentLogFilePath;
        }
        
    }
    
    /**
     * Gives each thread an empty ContextData the first time it asks, so getContextData never
     * returns null.
     */
    private static final ThreadLocal<ContextData> _contextData = new ThreadLocal<ContextData>(){
        @Override
        protected synchronized ContextData initialValue() {
            return new ContextData();
        }
    };

    private static ContextData getContextData(){
        return _contextData.get();
    }

    /**
     * Use a static lock for all log writes for safety
     * across all TraditionalLog instances;
     * this is necessary for per-client logs -- there is only one lock for
     * X-y.log, X-z.log, etc
     */
    private static final Object WRITE_LOCK = new Object();

    public static final String LOGGING_FILE = "logging.file";

    public static final String LOGGING_MAXLOGSIZE = "logging.maxlogsize";

    public static final String LOGGING_ROLL = "logging.roll";

    public static final String LOGGING_PER_CLIENT_LOG = "logging.per-client-log";

    private final Path m_oFile;

    private final int m_iLogSize;

    private final int m_iRoll;

    private final boolean m_bPerClientLog;

    /**
     * Create a log
     * @param sName Name of the logger
     * @throws LogConfigurationException on an invalid or missing configuration property
     */
    public TraditionalLog(String sName) {
        super(sName);
        // -1 stands for no limit; rollLogFile only rolls when the limit is above zero, so a
        // missing, zero or negative value disables rolling and the file grows without bound.
        int iLogSize = -1;
        String sLogSize = null;
        try {
            if ( (sLogSize = getProperty(LOGGING_MAXLOGSIZE)) != null ) {
                iLogSize = Integer.parseInt(sLogSize);
            }
        } catch (NumberFormatException exception) {
            // Text that is not a plain integer, such as "10MB", makes construction fail here
            // instead of falling back to the default.
            throw new LogConfigurationException("Exception parsing log configuration property " + LOGGING_MAXLOGSIZE + " with value " + sLogSize + ": " + exception);
        }
        m_iLogSize = iLogSize;
        // The default of 0 means the file is deleted and restarted at the limit rather than
        // renamed.
        int iRoll = 0;
        String sRoll = null;
        try {
            if ( (sRoll = getProperty(LOGGING_ROLL)) != null ) {
                iRoll = Integer.parseInt(sRoll);
            }
        } catch (NumberFormatException exception) {
            throw new LogConfigurationException("Exception parsing log configuration property " + LOGGING_ROLL + " with value " + sRoll + ": " + exception);
        }
        m_iRoll = iRoll;
        // The file is checked after the numeric properties, so a bad size or roll value is
        // reported ahead of a missing file.
        String file = getProperty(LOGGING_FILE);
        if ( file == null ) {
            throw new LogConfigurationException("TraditionalLog cannot be created without a valid log file.  Check the configuration");
        }
        m_oFile = fileFromDirtyPath(file);
        // Boolean.valueOf gives true only for "true" in any letter case; an absent property (null)
        // or any other text gives false.
        m_bPerClientLog = Boolean.valueOf(getProperty(LOGGING_PER_CLIENT_LOG));
    }

    /**
     * Set a per-thread client identifier, appended to the log filename
     * @param id client identifier
     * @throws IllegalArgumentException on a null id
     */
    public final void setClientIdentifier(String id) {
        if ( id == null ){
            throw new IllegalArgumentException("Null client identifier not allowed");
        }
        // strip colons from the identifier
        id = id.replace(":","");
        // Colons are removed before storing, e.g. "host:8080" becomes "host8080". This does not
        // reset a path already cached for the thread, so clearClientIdentifier must run before a
        // thread switches to a different identifier, or its writes keep going to the earlier
        // client's file.
        getContextData().setClientIdentifier(id);
    }

    /**
     * Clear the thread's client identifier and cached log file path
     * @throws IllegalStateException if no client identifier is set
     */
    public final void clearClientIdentifier() {
        // Throws IllegalStateException when no identifier is set, so calls must pair one to one
        // with setClientIdentifier on the same thread.
        getContextData().clearAll();
    }

    /**
     * Appends the line, and the stack trace if any, to the current log file
     * @see com.ralbevex.cs.core.logging.AbstractLog#write(String, java.lang.Throwable)
     */
    @Override
    protected void write(String sLine, Throwable oThrowable) {
        // Resolved on every call because the target depends on the calling thread's identifier.
        java.nio.file.Path oFile = getCurrentLogFile();
        // The roll check runs before the append, so a line that pushes the file past the limit
        // stays in that file, and the roll happens at the start of the next write.
        rollLogFile(oFile);
        synchronized (WRITE_LOCK) {
            java.io.OutputStream fos = null;
            PrintWriter oPrintWriter = null;
            try {
                // CREATE with APPEND on every call means a file removed by a roll is recreated
                // empty and existing content is never truncated; each write opens and closes the
                // file.
                fos = java.nio.file.Files.newOutputStream(oracle.sites.nio.nioPath.get(oFile.toAbsolutePath()
                        .toUri()
                        .toString()),java.nio.file.StandardOpenOption.CREATE,java.nio.file.StandardOpenOption.WRITE,java.nio.file.StandardOpenOption.APPEND);
                oPrintWriter = new PrintWriter(fos);
                // No line separator is added here; sLine is written exactly as given.
                oPrintWriter.write(sLine);
                if (oThrowable != null) {
                    oThrowable.printStackTrace(oPrintWriter);
                }
            } catch (IOException e) {
                // A failure to open or write is printed to standard output and swallowed, so the
                // caller never sees an IOException from logging.
                System.out.println("Unexpected failure writing to the log file " + m_oFile.toAbsolutePath().toUri().toString() + ": " + e);
            } finally {
                // Closing the PrintWriter first flushes its buffered text into fos; closing only
                // fos would drop that text.
                if (null != oPrintWriter) oPrintWriter.close();
                if (null != fos) {
                    try {
                        fos.close();
                    }catch(IOException e)
                    {
                        // A failure while closing is reported on both standard output and standard
                        // error and is not rethrown.
                        String sMsg = e.getMessage();
                        System.out.println(sMsg);
                        System.err.println(sMsg);
                        System.out.println(e.toString());
                        System.err.println(e.toString());
                        e.printStackTrace();
                   }
                }
            }
        }
    }

    /**
     * Return the file that the current thread has to write to, based on
     * <ul>
     *   <li> client-specific logging
     *   <li> the thread's client identifier
     *   <li> The configured base file name (.y above)
     * </ul>
     *
     * @return the file containing all logs for the thread
     */
    private Path getCurrentLogFile() {
        // Starts as the configured file and is replaced only when per-client logging is on and
        // this thread has an identifier.
        Path oFile =  m_oFile;
        // use client-specific log only if necessary
        if ( m_bPerClientLog ){
            // get file based on the thread's client identifier
            final ContextData contextData = getContextData();
            String clientIdentifier = contextData.getClientIdentifier();
            if ( clientIdentifier != null ) {
                // prepend id to extension
                String sFile = contextData.getCurrentLogFilePath();
                // Built once per identifier and cached in ContextData; later calls reuse the
                // cached string.
                if ( sFile == null ) {
                    sFile = oFile.toAbsolutePath().toUri().toString();
                    String sExtension = extFromFile(sFile);
                    if( sExtension.length() > 0) {
                        sFile = sFile.substring(0,sFile.length() - sExtension.length()) + "-" + clientIdentifier + sExtension;
                    }
                    else{
                        // With no dot, the identifier is appended without a hyphen, e.g. ".../x"
                        // with "8" becomes ".../x8".
                        sFile = sFile + clientIdentifier;
                    }
                    contextData.setCurrentLogFilePath(sFile);
                }
                // client id present so we must redirect the log file
                oFile = fileFromDirtyPath(sFile);
            }
        }
        return oFile;
    }

    /**
     * Answers for the calling thread, so two threads using one instance can get different paths.
     */
    public final String getCurrentLogFilePath() {
        return getCurrentLogFile().toAbsolutePath().toUri().toString();
    }

    public final boolean perClientLog() {
        return m_bPerClientLog;
    }

    /**
     * Holds the shared lock so the size check, deletes and renames do not interleave with another
     * thread's append or roll.
     */
    private void rollLogFile(Path oFile) {
        synchronized (WRITE_LOCK) {
            long lSize  = 0;
            try {
                // A missing or unreadable file makes Files.size throw; the method then returns
                // without rolling, and the append that follows creates the file.
                lSize = java.nio.file.Files.size(oFile);
            }catch(IOException ioe)
                        {
                          return;
            }
            // Compares bytes with the configured limit: with a limit of 1000, a 1000-byte file
            // rolls and a 999-byte file does not.
            if ( m_iLogSize > 0 && lSize >= m_iLogSize ) {
                // roll so that
                // foo.log.m_iRoll        |  exists-> disappears
                // foo.log.i              |  exists-> foo.log.i+1
                // foo.log                |  exists-> foo.log.1
                if (m_iRoll > 0) {
                    // Starts at the oldest slot, foo.log.N where N is m_iRoll; the loop below
                    // steps oFile1 down one slot at a time.
                    Path oFile1 = fileFromDirtyPath(oFile.toAbsolutePath().toUri().toString() + '.' + Integer.toString(m_iRoll));
                    // delete foo.log.m_iRoll if it exists
                    if (java.nio.file.Files.exists(oFile1)) {
                        try {
                            // If the delete fails, the roll is abandoned and the write keeps
                            // appending to the current file.
                            java.nio.file.Files.deleteIfExists(oFile1);
                        } catch (IOException e) {
                            return;
                        }
                    }
                    // mv foo.log.i to foo.log.i+1
                    for (int i = m_iRoll - 1; i > 0; --i) {
                        Path oFile2 = fileFromDirtyPath(oFile.toAbsolutePath().toUri().toString() + '.' + Integer.toString(i));
                        if (java.nio.file.Files.exists(oFile2)) {
                            try {
                                // Files.move without options fails if the target exists, and the
                                // previous step has already emptied that slot.
                                java.nio.file.Files.move(oFile2,oFile1);
                            } catch (IOException e) {
                                return;
                            }
                        }
                        oFile1 = oFile2;
                    }

                    // mv foo.log to foo.log.1
                    try {
                        // After this move the base file no longer exists, and the write that
                        // follows recreates it.
                        java.nio.file.Files.move(oFile,oFile1);
                    } catch (IOException e) {
                        return;
                    }
                }
                else {
                    try {
                        // With a roll count of 0 or less, the file is simply deleted and the next
                        // append restarts it from empty.
                        java.nio.file.Files.deleteIfExists(oFile);
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Returns everything from the last dot, dot included, e.g. ".y" for "x.y", or "" when there is
     * no dot; the search covers the whole string, not just the final name.
     */
    private final static String extFromFile(String file){
        int index = file.lastIndexOf(".");
        if ( index >= 0 ){
            return file.substring(index);
        }
        else{
            return "";
        }
    }

    /**
     * Every % and $ is replaced with _ before the Path is built, so neither character reaches the
     * file name.
     */
    private final static Path fileFromDirtyPath(String s){
        s = s.replace('%','_');
        s = s.replace('$','_');
        return oracle.sites.nio.nioPath.get(s);
    }
}
