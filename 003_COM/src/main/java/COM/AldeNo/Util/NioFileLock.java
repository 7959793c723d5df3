/*
 * Provides cross-process file locking through a companion file named by appending ".ftlock" to the
 * given path, using an operating-system lock on a FileChannel. A static map keyed by the absolute
 * lock-file path records which locks this JVM holds, so a second lock request from the same JVM
 * answers 0 without reaching the channel. Locking opens or creates the file and tries a
 * non-blocking lock. Unlocking releases the lock, closes the channel, deletes the file and always
 * drops the map entry. While holding a lock, callers can touch the file to refresh its
 * modification time and read that time back.
 */
package COM.AldeNo.Util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.EnumSet;
import java.util.concurrent.ConcurrentHashMap;

import oracle.sites.nio.nioPath;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NioFileLock implements ftFileLock.IFileLocker {
    
    private static final Log log = LogFactory.getLog("oracle.wcsites.filelock");

    /**
     * Shared by all instances and also used as the monitor for check-then-act steps, since the
     * lookup and the put in _lockFile must happen as one step.
     */
    private static final ConcurrentHashMap<String,LockFile> s_hLocks = new ConcurrentHashMap<String, LockFile>();
    
    /**
     * Performs initialization; nothing is required.
     */
    public void init() {
        // Do nothing
    }
    
    /**
     * Lock or unlock the specified file.
     * 
     * @param  sFilePath  Path of the file to lock or unlock
     * @param  bLock      <code>true</code> if this is a lock operation, or <code>false</code> if it is an unlock operation
     * @return <code>1</code> if the file was successfully locked or unlocked, <code>0</code> if the file was already locked
     *         (or, when unlocking, was not locked by this virtual machine), and <code>-1</code> in the event of an unexpected failure
     * @see    COM.AldeNo.Util.ftFileLock.IFileLocker#lockFile(java.lang.String, boolean)
     */
    public int lockFile(String sFilePath, boolean bLock) {
        if (bLock) {
            return _lockFile(sFilePath);
        } else {
            return _unlockFile(sFilePath);
        }
    }
    
    /**
     * Not re-entrant: if this JVM already holds the lock, the answer is 0. A new LockFile opens or
     * creates the file; if its tryLock finds the lock held by another process, it closes itself
     * and is dropped, giving 0. Only a granted lock is registered. Failures creating the parent
     * folder or opening the file give -1.
     */
    private int _lockFile(String sFilePath) {
        Path path = _getOsSafeFile(sFilePath + ".ftlock");
        // Holding the map monitor across construction and locking keeps two threads in this JVM
        // from both passing the null check for the same path.
        synchronized (s_hLocks) {
            LockFile lockFile = s_hLocks.get(path.toString());
            if(lockFile != null) {
                if (log.isDebugEnabled())
                    log.debug("File [" + path.toAbsolutePath().toUri().toString() + "] already locked by this virtual machine");
                return 0;
            }
            try {
                lockFile = new LockFile(path);
                if(lockFile.lock()) {
                    s_hLocks.put(path.toString(), lockFile);
                    if (log.isDebugEnabled())
                        log.debug("File [" + path.toAbsolutePath().toUri().toString() + "] successfully locked by this virtual machine.");
                    return 1;
                }
                if (log.isDebugEnabled())
                    log.debug("File [" + path.toAbsolutePath().toUri().toString() + "] already locked by another virtual machine.");
                return 0;
            }
            catch (NioFileLockException e) {
                log.error("Unexpected failure locking file",e);
                return -1;
            }
        }
    }
    
    /**
     * Only unlocks a file this JVM locked; otherwise it returns 0. The finally block removes the
     * map entry even when release, close or delete throws, so a failed unlock returns -1 and
     * leaves no record, and the next lock call starts from scratch.
     */
    private int _unlockFile(String sFilePath) {
        Path path = _getOsSafeFile(sFilePath + ".ftlock");
        synchronized (s_hLocks) {
            LockFile lockFile = s_hLocks.get(path.toString());
            if(lockFile!=null) {
                try {
                    lockFile.unlock();
                    if (log.isDebugEnabled())
                        log.debug("File [" + path.toAbsolutePath().toUri().toString() + "] successfully unlocked by this virtual machine");
                    return 1;
                } catch (NioFileLockException e) {
                    log.error("Unexpected failure unlocking file",e);
                    return -1;
                } finally {
                    s_hLocks.remove(path.toString());
                }
            } else {
                if (log.isDebugEnabled())
                    log.debug("File [" + path.toAbsolutePath().toUri().toString() + "] is not locked by this virtual machine.  Unlock has nothing to do.");
                return 0;
            }
        }
    }

    /**
     * Writes to the lock file so that its modification time is updated.
     * 
     * @see COM.AldeNo.Util.ftFileLock.IFileLocker#touchFile(java.lang.String)
     */
    public boolean touchFile(String sFilePath) {
        // The lookup happens under the map monitor, but the write happens outside it, guarded only
        // by the LockFile's own monitor. If an unlock slips in between, checkValidity throws and
        // this returns false.
        Path path = _getOsSafeFile(sFilePath + ".ftlock");
        LockFile lockFile;
        synchronized (s_hLocks) {
            lockFile = s_hLocks.get(path.toString());
        }
        if(lockFile == null) {
            if (log.isDebugEnabled())
                log.debug("Can't touch file [" + path.toAbsolutePath().toUri().toString() + "] because it is not locked by this virtual machine.");
            return false;
        }
        try {
            lockFile.touch();
            if (log.isDebugEnabled())
                log.debug("Touched file [" + path.toAbsolutePath().toUri().toString() + "].");
            return true;
        }
        catch (NioFileLockException n) {
            log.error("Unexpected failure touching file",n);
            return false;
        }
    }
    
    /**
     * Returns the modification time in milliseconds, or 0 when this JVM does not hold the lock or
     * the time cannot be read, so 0 never stands for a real time.
     */
    public long getFileTouchTime(String sFilePath) {
        Path path = _getOsSafeFile(sFilePath + ".ftlock");
        LockFile lockFile;
        synchronized (s_hLocks) {
            lockFile = s_hLocks.get(path.toString());
        }
        if(lockFile == null) {
            return 0L;
        }
        try {
            return lockFile.lastModified();
        } catch (NioFileLockException e) {
            log.error("Unexpected failure getting file last modified time",e);
            return 0L;
        }
    }

    /**
	 * Return an OS-safe absolute Path for the specified spec.
	 * @param  sSpec   The absolute or relative path of the file.
	 * @return The path object for this file, with the path spec converted to work on the OS in use on this machine.
	 */
	private static Path _getOsSafeFile(String sSpec) throws IllegalArgumentException
	{
		// Made absolute so that relative and absolute specs for the same file yield the same map
		// key.
		return nioPath.get(ftUtil.osSafeSpec(sSpec)).toAbsolutePath();
	}
    
    /**
     * Exception thrown when the low-level Java runtime library throws an 
     * exception.  
     * 
     * @see NioFileLock
     */
    private static class NioFileLockException extends Exception {
        
        private Path path;
        
        /**
         * Constructs a NioFileLockException with the specified message and
         * cause.
         * 
         * @param message The message describing the error, without 
         * any details of the particular File related to this exception.
         * 
         * @param path The lock file related to this exception.
         * 
         * @param cause The exception that is being wrapped and decorated.
         */
        private NioFileLockException(final String message, Path path, Throwable cause) {
            super(message, cause);
            this.path = path;
        }
        
        /**
         * Overrides the behavior of the normal Exception class by adding the
         * path to the message.
         */
        public String getMessage() {
            return super.getMessage() + " [File: " + this.path.toAbsolutePath().toUri().toString() + "]"; 
        }
    }
  

    /**
     * The internal representation of the simple lock file implementation.
     * 
     */
    private static class LockFile {
        
        private final Path          m_Path;
        private final FileChannel     m_Channel;
        /**
         * Null until tryLock succeeds. unlock relies on it being set, which holds because only
         * LockFiles whose lock returned true are registered and so can reach unlock.
         */
        private FileLock         m_Lock;
        
        // false once the channel has been closed
        private volatile boolean isValid;
        
        /**
         * Constructs a LockFile reference on a candidate underlying file
         * system file.  This will first check and, if required, create the
         * parent directory, then open its underlying FileChannel.
         * 
         * @param path  The absolute path to the candidate file system
         *              file to be managed by this LockFile instance.
         * 
         * @throws NioFileLockException
         */ 
        private LockFile(Path path) throws NioFileLockException {
            m_Path = path;
            
            // Create parent folder if it does not exist
            Path parent = m_Path.getParent();
            // Missing parent folders are created first, because opening with CREATE makes only the
            // file itself.
            if(parent!=null && !Files.isDirectory(parent)) {
                if (log.isDebugEnabled())
                    log.debug("Creating parent folder for lock file [" +  path.toAbsolutePath().toUri().toString() + "]");
                try {
                    Files.createDirectories(parent);
                } catch (IOException ioe) {
                    throw new NioFileLockException("Failure creating parent directory", path, ioe);
                }
            }

            try {
                // With CREATE, an existing lock file left by another process is opened, not
                // replaced; the lock, not the file's existence, decides ownership.
                m_Channel = FileChannel.open(path, 
                        EnumSet.of(StandardOpenOption.CREATE, StandardOpenOption.READ, StandardOpenOption.WRITE));
                m_Lock = null;
                isValid = true;
                log.debug("Created lock file [" + path.toAbsolutePath().toUri().toString() + "].");
            } catch (IOException ioe) {
            throw new NioFileLockException("Failure opening lock file",path,ioe);
        }
                
    }
        
        /** 
         * Opens a synchronous read/write channel on the lock file, retrying
         * a number of times with a short wait between failed attempts.
         * 
         * @param path The candidate lock file's path.
         * @throws NioFileLockException if every attempt failed or the wait
         *  was interrupted.
         */
        private static FileChannel constructRandomAccessFile(Path path)
               throws NioFileLockException {
            // In the worst case there are 400 tries with a 25 ms sleep after each failure, about
            // ten seconds of waiting. The file is opened without CREATE, so a missing file fails
            // every attempt, and SYNC makes each write reach storage before returning.
            FileChannel rafile = null;
            final int SLEEP_MILLIS = 25;
            final int RETRY_ATTEMPTS = 400;
            
            Exception constructionException = null;
            
            for (int attempt = 1;
                 ((attempt <= RETRY_ATTEMPTS) && (rafile == null)); 
                 attempt++) {
                
                // Reset on each pass so that a later success clears an earlier failure and the
                // check after the loop sees null.
                constructionException = null;
                try {
                    rafile = FileChannel.open(path,
                            new StandardOpenOption[] {
                                StandardOpenOption.READ,
                                StandardOpenOption.WRITE,
                                StandardOpenOption.SYNC }); // rws flag
                }
                catch (Exception ex) {
                    constructionException = ex;
                    if (log.isWarnEnabled()) {
                        StringBuffer bf = new StringBuffer("Failed to create RandomAccessFile in NioFileLock for [");
                        bf.append(path.toAbsolutePath().toUri().toString()).append("].  Attempting a total of ").append(RETRY_ATTEMPTS);
                        bf.append(" times, waiting ").append(SLEEP_MILLIS).append("ms between attempts.  ");
                        bf.append("This failure occurred on attempt number ").append(attempt).append(".");
                        log.warn(bf, ex);
                    }
                    try {
                        Thread.sleep(SLEEP_MILLIS);
                    }
                    catch (InterruptedException ie) {
                        // An interrupt ends the retries at once and surfaces as
                        // NioFileLockException, with the InterruptedException as its cause.
                        throw new NioFileLockException(
                            "Unexpected InterruptedException thrown while " + 
                                "waiting to retry to create RandomAccessFile " +
                                "in FileLock constructor", path, ie);
                    }
                }
            }
    
            if (constructionException != null)
                throw new NioFileLockException(
                    "Low level failure constructing RandomAccessFile in " + 
                        "FileLock constructor.  It was attempted a total of " + 
                        RETRY_ATTEMPTS + " times, waiting " + SLEEP_MILLIS +" "+ 
                        "between attempts.", path, constructionException);
    
            return rafile;
        }

        /** 
         * Tries to lock the file; if the lock cannot be obtained, the channel
         * is closed and this LockFile becomes invalid.
         *        
         * @return  true if the file was successfully locked, and false if the
         *          file is already locked by a different channel
         */
        private synchronized boolean lock() throws NioFileLockException {
            checkValidity();
            try {
                // tryLock does not block, and null means another process holds the lock. The
                // channel is then closed and this object marked invalid, so it can never be locked
                // again and must be discarded, as _lockFile does.
                m_Lock  = m_Channel.tryLock();
                if(m_Lock!=null)
                  return true;
                else
                {
                  m_Channel.close();
                   log.debug("Closed from tryLock " + m_Channel.toString());
                  isValid = false;
                  return false;
                }
            }
            catch (IOException e) {
                throw new NioFileLockException("Unexpected failure locking file",m_Path,e);
            }
        }
        
        /**
         * Writes a single byte to the lock file.
         */
        private synchronized void touch() throws NioFileLockException {
            checkValidity();
            try {
                // Writes one zero byte at the channel's current position, and the position
                // advances, so each touch extends the file by one byte. The content is irrelevant;
                // the write exists to change the modification time.
                ByteBuffer buffer = ByteBuffer.allocate(1); 
                byte[] bits = new byte[1];
                bits[0] = 0x00; 
                buffer.put(bits);
                buffer.flip();
                m_Channel.write(buffer);
        
            } catch (IOException e) {
                throw new NioFileLockException("Unexpected failure touching lock file",m_Path,e);
            }
        }
        
        private synchronized long lastModified() throws NioFileLockException {
            checkValidity();
            try {
                // A reported time of 0 is treated as a missing file, so no caller ever receives 0
                // from here as a real time.
                long result = Files.getLastModifiedTime(m_Path).toMillis();
                if(result==0L)
                    throw new NioFileLockException("Lock file does not exist or an IO exception occurred trying to find out when the file was last modified", m_Path, null);
                else
                    return result;
            }
            catch(IOException ioe){
                throw new NioFileLockException("Lock file does not exist or an IO exception occurred trying to find out when the file was last modified", m_Path, ioe);
            }

        }
        
        private synchronized void unlock() throws NioFileLockException {
            checkValidity();
            
            // mark invalid before releasing, so later use fails fast
            isValid = false;

            try {
                // Releases the lock and closes the channel before deleting, so no handle from this
                // object is still open when the file is removed.
                m_Lock.release();
                m_Channel.close();
                log.debug("Closed from unlock " + m_Channel.toString());

                _deleteLockFile();
            }
            catch (IOException e) {
                throw new NioFileLockException("Unexpected failure unlocking file",m_Path,e);
            }
            
        }


        /**
         * Retries up to 400 times with 25 ms sleeps while deleteIfExists throws and the file still
         * exists, logging only the first failure. A file that is already gone counts as deleted,
         * and the final exception is raised only if the file still exists after every attempt.
         */
        private void _deleteLockFile() throws NioFileLockException {
            final int SLEEP_MILLIS = 25;
            final int RETRY_ATTEMPTS = 400;
            boolean isLogged = false;
            boolean bDeletedSuccessfully = false;
            for (int attempt = 1; 
                    ((attempt <= RETRY_ATTEMPTS) && !bDeletedSuccessfully); 
                    attempt++) {
                
                try {
                    Files.deleteIfExists(m_Path);
                    bDeletedSuccessfully = true;
                }
                catch (IOException e) {}
                  // If the delete threw but the file has since vanished, there is no sleep, and
                  // the next deleteIfExists returns without error, ending the loop.
                  if (!bDeletedSuccessfully && Files.exists(m_Path)) {
                    if (!isLogged && log.isDebugEnabled()) {
                        isLogged = true;
                        StringBuffer bf = new StringBuffer(
                                    "Failed to delete lock file in NioFileLock " + 
                                            "for [");
                        bf.append(m_Path.toAbsolutePath().toUri().toString()).append("].  Attempting a total of ").append(RETRY_ATTEMPTS);
                        bf.append(" times, waiting ").append(SLEEP_MILLIS).append("ms between attempts.  ");
                        log.debug(bf);
                    }
                    try {
                        Thread.sleep(SLEEP_MILLIS);
                    }
                    catch (InterruptedException ie) {
                        throw new NioFileLockException(
                            "Unexpected InterruptedException thrown while" +
                                " waiting to retry deleting lock file in " + 
                                "unlock()", m_Path, ie);
                    }
                }
            }
            
            // throw an exception if we couldn't delete the file
            if (!bDeletedSuccessfully && Files.exists(m_Path)) {
                throw new NioFileLockException(
                    "Unexpected failure deleting lock file after unlock: " + 
                        m_Path.toAbsolutePath().toUri().toString() + " was not deleted", m_Path, null);
            }
        }
        
    
        /**
         * Checks the cached isValid flag of this LockFile in advance of an
         * operation.
         * 
         * If the LockFile is invalid, it will throw an exception.
         * 
         * @throws NioFileLockException
         */
        private void checkValidity() throws NioFileLockException {
            // Guards every LockFile operation once a failed lock or an unlock has closed the
            // channel; the exception carries only the path, with no cause.
            if (!isValid)
                throw new NioFileLockException("Internal error: LockFile no longer valid", m_Path, null);
        }
        
    } // End LockFile Inner Class

    
}
