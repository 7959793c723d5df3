/*
 * Serialises access to one file by name. getQueuedFile() hands every caller the same instance for
 * a given name through the static fileHash registry. Each read, write, append or clear first calls
 * lock(), which combines the instance monitor with Utilities.lockFile. It then does its work
 * through a Utilities file call and releases the lock in a finally block through unlock(). A
 * failed call returns false or null and leaves a code in mError for getError().
 */
package com.zalralix.visitor.util;

import COM.AldeNo.Interfaces.Utilities;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;

import oracle.sites.nio.nioPath;

/**
 * QueuedFile class is intended to provide thread synchronized access to a single
 * file on the local disk. It grabs a lock equivalent to an application-level latch
 * via a Utility method and maintains a pool of concurrent threads waiting for that
 * lock.
 */
public class QueuedFile {

    /** Name of file to write to */
    private String mFileName;

    /** Current error type */
    private int mError = 0;

    /** Lock status */
    private boolean mbLocked = false;

    /** Wait period between lock attempts in ms */
    private long mWait = 500;

    static final byte [] mBytes = new byte[0];
    /**
     * Shared registry from the name given to getQueuedFile() to its instance; getQueuedFile()
     * guards it by locking the table itself.
     */
    static Hashtable fileHash = new Hashtable();

    /**
     * Kept distinct from -301 and -304 so callers can tell a lock timeout from an I/O failure.
     */
    public static final int lockFailed = -10200;

    /**
     * Opens a QueuedFile or returns a reference to an
     * existing one if one already exists. The QueuedFile
     * is identified by a unique name. A single QueuedFile
     * obviates the concurrent/multiple access to one or many
     * files sometimes required in a multi-threaded environment.
     *
     * @param filename The file to open.
     * @return A QueuedFile reference.
     */
    public static QueuedFile getQueuedFile( String filename )
    throws Exception
    {

        QueuedFile qf = null;
        // Holding the registry's monitor across both the lookup and the insert keeps two threads
        // from creating separate instances for the same name; if the constructor throws, nothing
        // is stored.
        synchronized( fileHash ) {
            qf = (QueuedFile)fileHash.get( filename );

            if( qf == null )
            {
                qf = new QueuedFile( filename );
                fileHash.put( filename, qf );
            }
        }
        return qf;
    }

    /**
     * Close this QueuedFile (ie, the physical file)
     */
    public void close()
    {
        // Releases any lock this instance holds before dropping it from the registry and clearing
        // its name.
        unlock();
        fileHash.remove( mFileName );
        mFileName = null;
    }

    /**
     * Constructor takes in a filename of which to access.
     * <p>
     */
    private QueuedFile( String name ) throws Exception {
        String err = "Invalid path specified: " + name;
        // Names that Utilities.goodString rejects are refused, using the same message as the check
        // below.
        if( !Utilities.goodString( name ) )
        { throw new Exception( err ); }
        name = Utilities.osSafeSpec( name );
        Path f = nioPath.get( name );
        // A path that is not an existing directory must have a parent, so a bare name such as
        // "log.txt", whose Path.getParent() is null, is refused.
        if( !Files.isDirectory(f) ) {
            Path p = f.getParent();
            if( p == null ) { throw new Exception (err); }
        }
        mFileName = name;
    }

    /**
     * After a QueuedFile access method returns false,
     * retrieve a valid QueuedFile error code.
     *
     * @return One of the following which indicates the
     *         condition of the file access:
     * <ul>
     * <i>
     * <li> QueuedFile.lockFailed   -- The queued file couldn't be locked within timeout.
     * <li> -301 -- The write or append failed.
     * <li> -304 -- The read failed.
     * </i>
     * </ul>
     */
    // if appendBytes or readBytes returns false,
    // you can call this function to determine
    // why
    public int getError()
        { return mError; }

    /**
     * Appends the contents of a byte array.
     *
     * @param b A byte array containing the data to append.
     * @return true If the operation was successful, or false if not.
     *         If the method returns false, call getError() to get an
     *         error code.
     */
    public boolean appendBytes( byte [] b )
        { return writeWorker( b, true, -1 ); }

    /**
     * Appends the contents of a byte array, with a lock attempt.
     *
     * @param b A byte array containing the data to append.
     * @param times The number of times to attempt a lock,
     *        before returning a lockFailed error. A value of -1 will cause
     *        the lock to try forever.
     * @return true, or false on failure.
     */
    public boolean appendBytes( byte [] b, int times )
        { return writeWorker( b, true, times); }

    /**
     * Writes the contents of a byte array.
     *
     * @param b A byte array containing the data to append.
     * @return true If the operation was successful, or false if not.
     *         If the method returns false, call getError() to get an
     *         error code.
     */
    public boolean writeBytes( byte [] b )
        { return writeWorker( b, false, -1 ); }

    /**
     * Writes the contents of a byte array, with a lock attempt
     *
     * @param b A byte array containing the data to append.
     * @param times The number of times to attempt a lock, before
     *        returning a lockFailed error. A value of -1 will
     *        cause the lock to try forever.
     * @return true, or false on failure.
     */
    public boolean writeBytes( byte [] b, int times )
        { return writeWorker( b, false, times); }

    /*
     * Does the donkey work of writing or appending
     * to the file;
     *
     * The QueuedFile will repeatedly make a lock attempt.
     * If it's successful it performs the write or append,
     * otherwise it returns false.
     *
     */
    private boolean writeWorker( byte [] b, boolean bAppend, int t )
    {
        boolean bRes = false;

        // Cleared on every call, so getError() describes only the latest operation.
        mError = 0;
        // Any Exception or Error thrown here is swallowed. The call then returns false with mError
        // as far as it was set, which is 0 if the throw came before a code was recorded.
        try {
            // grab lock
            if( lock( t ) )
            {
                // Append and write share the lock handling and differ only in the Utilities call;
                // either failure records -301.
                if( bAppend ) {
                    if( Utilities.appendFile(
                            mFileName,
                            b,
                            b.length) )
                        { bRes = true; }
                    else mError = -301;
                }
                else {
                    if( Utilities.writeFile(
                                mFileName,
                                b,
                                b.length) ) { bRes = true; }
                    else mError = -301;
                }
            }
            else mError = QueuedFile.lockFailed;
        }
        catch( Exception e ) { }
        catch( Error e ) { }
        finally {
            // release lock
            unlock();
        }
        return bRes;
    }

    /**
     * Clears the contents of a file.
     *
     * @return true If the operation was successful, or false
     *         if not. If the method returns false, call
     *         getError() to get an error code.
     */
    public boolean clear() { return clear( -1 ); }

    /**
     * Clears the contents of a file. A lock attempt is made,
     * which causes the operation to fail if a timeout is reached.
     *
     * @param times The number of times to attempt a lock,
     *        before returning a lockFailed error. A value of -1
     *        will cause the lock to try forever.
     * @return true, or false on failure.
     */
    public boolean clear( int times )
    {
        boolean bRes = false;

        mError = 0;
        try {
            // grab lock
            if( lock( times ) )
            {
                // Clearing deletes the file rather than truncating it; a failed delete prints a
                // message and returns false with mError still 0.
                if( !Utilities.deleteFile( mFileName ) )
                { System.out.println("Unable to delete file " + mFileName ); }
                else { bRes = true; }
            }
            else mError = QueuedFile.lockFailed;
        }
        catch( Exception e ) { }
        catch( Error e ) { }
        finally {
            // release lock
            unlock();
        }
        return bRes;
    }

    /**
     * Reads the entire contents of a file.
     *
     * @return The byte array, or null if the method failed
     */
    public byte [] readBytes() {return readBytes( -1 ); }

    /**
     * Reads the entire contents of a file.
     * @param t The number of times to attempt a lock,
     *        before returning a lockFailed error. A value of
     *        -1 will cause the lock to try forever.
     * @return The byte array, or null if the method failed.
     */
    public byte [] readBytes( int t) {

        byte [] blob = null;
        mError = 0;

        try {
            if( lock( t ) )
            {
                blob = Utilities.readByteFile( mFileName );
                // A null result from the read is recorded as -304; a failed lock is recorded as
                // lockFailed.
                if( blob == null )
                    mError = -304;
            }
            else mError = lockFailed;
        }
        catch( Exception e ) { }
        catch( Error e ) { }
        finally {
            unlock();
        }
        return blob;
    }

    /**
     * Unlocks a QueuedFile.
     */
    synchronized private boolean unlock()
    {
        // notifyAll() in the finally block wakes the threads waiting in lock() whatever the
        // outcome, so they re-check mbLocked at once instead of after their 500 ms timeout.
        boolean b = true;

        try {
            // Only an instance that holds the lock calls unlockFile, so the finally blocks can
            // call unlock() even after lock() failed.
            if( mbLocked  )
            {
                b = Utilities.unlockFile( mFileName );
                if( b ) mbLocked = false;
            }
        }
        catch( Exception e ){ b = false; }
        catch( Error er ) { b = false; }
        finally { notifyAll(); }

        return b;
    }

    /**
     * Locks a QueuedFile.
     */
    private boolean lock( int t )
    {
        int i = 0;
        boolean b = false;
        // An interrupt during wait or sleep, or any other throw, ends the attempt with false.
        try {
            while( true )
            {
                synchronized( this )
                {
                    // Threads sharing this instance wait on its monitor while one of them holds
                    // the lock, re-checking at least every mWait ms; wait() releases the monitor
                    // so that unlock() can run.
                    while( mbLocked ){ wait( mWait ); }
                    b = Utilities.lockFile( mFileName );
                    if( b  ) {
                        mbLocked = true;
                        return b;
                    }
                }
                i++;
                // t counts lockFile failures. t = 3 gives up after the third failure, having slept
                // twice for about 1 s in all; t = 0 behaves like 1, and a negative t retries
                // forever.
                if( ( t >= 0 ) && i >= t ) return false;
                // Sleeping outside the monitor lets other threads of this instance reach unlock()
                // or lockFile in the meantime.
                Thread.sleep( mWait );
            }
        }
        catch( Exception e ) { return false; }
        catch( Error e ) { return false; }

    }

    /* Old function names */
    public boolean LockFile( int retries ){ return lock( retries ); }
    /**
     * Public entry points to lock() and unlock(). The retries argument of LockFile follows the
     * same count rules as lock(), and each successful LockFile must be paired with UnlockFile or
     * other callers keep waiting.
     */
    public void UnlockFile(){ unlock(); }
}
