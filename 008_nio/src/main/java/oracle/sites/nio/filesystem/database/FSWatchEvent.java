/*
 * Holds one watch event as a file path, an event kind and a repeat count; FSWatchKey fills it
 * through the setters, and consumers read it through the WatchEvent methods context, kind and
 * count.
 */
package oracle.sites.nio.filesystem.database;

import java.nio.file.Path;
import java.nio.file.WatchEvent;

public class FSWatchEvent implements WatchEvent<Object> {

  private Path filePath;
  /**
   * Starts at 0; FSWatchKey sets it to 1 when it creates the event and adds one for each repeat.
   */
  private int eventCount = 0;
  private Kind<?> eventKind;

  /**
   * 
   * @return Returns a path
   */
  public Path getFilePath() {
    return filePath;
  }

  /**
   * Set the file path
   * 
   * @param filePath Path
   */
  public void setFilePath(Path filePath) {
    this.filePath = filePath;
  }

  /**
   * Get event counts
   * 
   * @return The number of watch events
   */
  public int getEventCount() {
    return eventCount;
  }

  /**
   * Set event counts
   * 
   * @param eventCount Count of events
   */
  public void setEventCount(int eventCount) {
    this.eventCount = eventCount;
  }

  /**
   * Get WatchEvent Kind
   * 
   * @return event kind
   */
  public Kind<?> getEventKind() {
    return eventKind;
  }

  /**
   * Set event kind
   * 
   * @param eventKind Event type
   */
  public void setEventKind(Kind<?> eventKind) {
    this.eventKind = eventKind;
  }

  /**
   * Get path
   * 
   * @return path
   */
  @Override
  public Object context() {
    // Returns exactly the path passed to setFilePath, which FSWatchKey sets to the path of the
    // change.
    return filePath;
  }

  /**
   * Get count of watch events
   * 
   * @return count
   */
  @Override
  public int count() {
    return eventCount;
  }

  /**
   * Get watch event kind
   * 
   * @return Kind
   */
  @Override
  public Kind kind() {
    return eventKind;
  }

}
