/*
 * Collects the watch events for one watched directory: setEvent merges repeats of the same path
 * and kind into one event with a higher count, pollEvents returns a copy of the pending list, and
 * reset empties it. The key becomes invalid when it is cancelled or when an event names the
 * watched directory itself, and after that setEvent records nothing.
 */
package oracle.sites.nio.filesystem.database;

import java.nio.file.Path;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.Watchable;
import java.util.ArrayList;
import java.util.List;

/**
 * Database file system implementation of a watch key
 * 
 */
public class FSWatchKey implements WatchKey {

  /**
   * Writes in setEvent synchronize on this list.
   */
  private ArrayList<FSWatchEvent> watchEvents = new ArrayList<FSWatchEvent>();
  private boolean isValid = true;

  private Path directoryPath;
  private WatchEvent.Kind<?>[] eventKinds;

  /**
   * Get path to direcotry
   * 
   * @return directory path
   */
  public Path getDirectoryPath() {
    return directoryPath;
  }

  /**
   * Set the watched directory
   * 
   * @param directoryPath Path
   */
  public void setDirectoryPath(Path directoryPath) {
    this.directoryPath = directoryPath;
  }

  /**
   * Returns list of event watch kinds
   * 
   * @return event kind
   */
  public WatchEvent.Kind<?>[] getEventKinds() {
    return eventKinds;
  }

  /**
   * Sets the event kinds to watch
   * 
   * @param eventKinds event kinds
   */
  public void setEventKinds(WatchEvent.Kind<?>[] eventKinds) {
    this.eventKinds = eventKinds;
  }

  /**
   * Creates an event for a given path and a given event kind
   * 
   * @param path directory Path
   * @param eventType Event Kind
   */
  protected void setEvent(Path path, WatchEvent.Kind<?> eventType) {

    // Paths are compared by their string form; an event for "/docs" on a key watching "/docs"
    // invalidates the key and is not recorded.
    if (!isValid || path.toString().equals(this.directoryPath.toString()))
    {
      isValid=false;
      return;
    }

    synchronized (this.watchEvents) {

      boolean createNew = true;
      for (FSWatchEvent event : watchEvents) {
        // A repeat is matched by path string and kind, so two ENTRY_MODIFY events for
        // "/docs/a.txt" become one event with count 2.
        if (event.getFilePath().toString().equals(path.toString()) && event.getEventKind().equals(eventType)) {
          event.setEventCount(event.getEventCount() + 1);
          createNew = false;
          break;
        }
      }

      if (createNew) {
        FSWatchEvent we = new FSWatchEvent();
        we.setEventCount(1);
        we.setEventKind(eventType);
        we.setFilePath(path);
        this.watchEvents.add(we);
      }
    }
    return;

  }

  /**
   * Cancels the key from the watch service
   */
  @Override
  public void cancel() {
    isValid = false;
  }

  /**
   * returns true if the watch key is still valid, false if invalid
   */
  @Override
  public boolean isValid() {
    return isValid;
  }

  /**
   * returns a non-null list of events
   */
  @Override
  public List<WatchEvent<?>> pollEvents() {

    // A shallow copy, so a later reset does not empty the returned list, but counts added to the
    // same event objects after the poll still show in it.
    List<WatchEvent<?>> events = (List<WatchEvent<?>>) watchEvents.clone();

    return events;
  }

  /**
   * Resets a key and returns true if the key still valid, if the key is invalid one may not be added
   * to a watch service
   */
  @Override
  public boolean reset() {
    // Clears all pending events and reports whether the key is still valid.
    watchEvents.clear();
    return isValid;
  }

  /**
   * @return always null, not implemented
   */
  @Override
  public Watchable watchable() {
    return null;
  }

}
