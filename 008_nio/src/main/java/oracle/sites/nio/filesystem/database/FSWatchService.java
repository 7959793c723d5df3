/*
 * Keeps a synchronized list of FSWatchKey objects, one per registered directory, and lets
 * consumers fetch keys that have pending events. register creates or updates the key for a
 * directory. processWatchers hands a file event to the key of that file's parent directory. poll,
 * poll(timeout) and take scan the list for a key whose pollEvents() is non-empty. Every list
 * access runs inside synchronized (watchKeys), but the closed flag is read outside it. Once
 * close() sets the flag, events are ignored, poll returns null and the waiting calls throw
 * InterruptedException.
 */
package oracle.sites.nio.filesystem.database;

import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.Files;
import java.nio.file.NotDirectoryException;
import java.nio.file.Path;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/**
 * Implements the java.nio.file.WatchService.
 * 
 */
public class FSWatchService implements WatchService {

    /**
     * Indicated if the WatchService has been "closed.".
     */
    private boolean isClosed = false;
    
    /**
     * The list of keys watched by this service.
     */
    private ArrayList<FSWatchKey> watchKeys = new ArrayList<FSWatchKey>();
    
    /**
     * Returns the status of the WatchService.
     * 
     * @return true if the WatchService is closed.
     */
    protected boolean isClosed() {
        return isClosed;
    }
    
    /**
     * Process any events for a file. If the file contents have changed then inform any
     * watchers.
     * 
     * @param path the path to the file.
     * @param action the action that was executed on the file.
     * @return true if the watcher has been terminated.
     */
    protected boolean processWatchers(Path path, WatchEvent.Kind<?> action) {
        // Only do this if the service is open
        
        if ( !isClosed ) {
            // Only the first valid key whose directory string equals the parent's string gets the
            // event. For /data/x.txt, the key for /data matches and a key for / does not, because
            // ancestors are not consulted.
            synchronized (watchKeys) {
                
                // Look for a WatchKey for the file
                
                for ( FSWatchKey watchKey : watchKeys ) {
                    
                    // We must have a valid key and the key must reference the file's parent
                    // directory. The match is done by path string.
                    
                    if (watchKey.isValid() == true &&
                        watchKey.getDirectoryPath().toString().equals(path.getParent().toString()) == true) {
                     
                        // OK - flag the event
                        
                        System.out.println(path.toString() + " " + action + " isClosed=" + isClosed);
                        watchKey.setEvent(path, action);
                        // register keeps at most one key per directory string, so stopping at the
                        // first match loses no other key.
                        break;
                    }
                }
            }
        }
            
        // The flag is read again here, so the caller learns whether the service is closed even
        // when no key matched.
        return isClosed;
    }

    /**
     * Method called to register a different directory path with this service.
     * 
     * @param watcher the WatcherService
     * @param path The directory path for the watcher
     * @param events the events to be watched for.
     * @return WatchKey the registered key
     * @throws IOException the function failed, see the IOException.
     */
    protected WatchKey register(WatchService watcher, Path path, WatchEvent.Kind<?>... events)
            throws IOException {
        // The closed check comes before the directory test, so a closed service reports
        // ClosedWatchServiceException even for a bad path.
        if (isClosed()) {
            throw new ClosedWatchServiceException();
        } else if (Files.isDirectory(path) == false) {
            // Only an existing directory can be watched; a plain file or a missing path gives
            // NotDirectoryException carrying the path text.
            throw new NotDirectoryException(path.toString());
        } else {
            synchronized (watchKeys) {
                // Check to see if this path already has a watcher
    
                for (FSWatchKey wk : watchKeys) {
                    // Directories are matched by string form, so two spellings of one directory
                    // that print differently get separate keys. A match reuses the existing key
                    // with setEventKinds applied to the new kinds.
                    if (wk.getDirectoryPath().toString()
                            .equals(path.toString())) {
                        // Yes - update the kinds only
    
                        wk.setEventKinds(events);
    
                        return wk;
                    }
                }
    
                // Create a watcher for the path and add it to our list
    
                FSWatchKey wk = new FSWatchKey();
                // The key is added before its path and kinds are set, which is harmless because
                // every reader iterates the list under this same lock.
                watchKeys.add(wk);
    
                wk.setDirectoryPath(path);
                wk.setEventKinds(events);
    
                return wk;
            }
        }
    }

    /**
     * Closes a WatchService.
     * 
     * @throws IOException if an I/O error occurs
     */
    @Override
    public void close() throws IOException {
        // Only the flag changes and registered keys stay in the list. A thread inside
        // poll(timeout) or take leaves its loop at its next check and throws InterruptedException.
        isClosed = true;
    }

    /**
     * Retrieves the next watch key with pending events, or null if none are present.
     * 
     * @return WatchKey the next entry or null
     */
    @Override
    public WatchKey poll() {
        
        // Exit if we have been closed
        
        if ( !isClosed ) {
            // Keys are checked in registration order, so a key that always has events can be
            // returned ahead of later keys on every call.
            synchronized (watchKeys) {
                for ( FSWatchKey wk : watchKeys) {
                    
                    // Check if we have any changes
                    
                    if ( !wk.pollEvents().isEmpty() )
                        return wk;                        
                }
            }
        }
        
        // Nothing found
        
        return null;
    }

    /**
     * Polls for the next event keys. The timeout and unit values are used to
     * configure the poll period.
     * 
     * @param timeout the length of time to wait before returning null
     * @param unit the period unit
     * @return the WatchKey or null if no event was detected
     * @throws InterruptedException if the thread is interrupted or the service is closed.
     */
    @Override
    public WatchKey poll(long timeout, TimeUnit unit)
            throws InterruptedException {
        
        long startTime   = System.currentTimeMillis();
        
        long endTime = System.currentTimeMillis();
        
        // A null unit makes timeout count as milliseconds. For 2 SECONDS this gives 2000, which
        // with 200 ms sleeps allows roughly ten polls.
        long timeoutMillis = unit != null ? unit.toMillis(timeout) : timeout;
        
        // Loop until we find a change or the watch service has been closed
        
        while ( !isClosed ) {
            WatchKey key = poll();
                
            // Check if we have found an event
            
            if ( key != null )
                return key;
            
            // Check if the timeout period has expired
            
            endTime = System.currentTimeMillis();
            // A timeout of zero or less returns null after a single poll, because the elapsed time
            // is already at least zero.
            if ( endTime - startTime >= timeoutMillis )
                return null;
            
            // Let other threads execute for a short while
            
            Thread.sleep(200L);
        }
        
        // The service has been closed
        
        throw new InterruptedException();
    }
    
    /**
     * Synchronously waits until events can be retrieved and returned or the watcher is "closed."
     * 
     * @return WatchKey a WatchKey if an event was available
     * @throws InterruptedException the thread is interrupted before a key is available.
     */
    @Override
    public WatchKey take() throws InterruptedException {
        
        // CHeck if the service has been closed
        
        while ( !isClosed ) {
            // Unlike poll(timeout), this loop sleeps only 10 ms and has no deadline, so it ends
            // only with a key or when the service closes.
            WatchKey key = poll();
            
            // Check if an event has been detected
            
            if ( key != null )
                return key;
            
            // Pause for a short while to allow other threads to execute
            
            Thread.sleep(10L);
        }
        
        // Service has been closed
        
        throw new InterruptedException();
    }

}
