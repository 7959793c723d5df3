/*
 * Supplies the names of the items held within a list.
 */
package COM.AldeNo.Interfaces;

/**
 *<p>
 * Interface for items stored within IList
 *
 */
public interface ListItems {
  public String[] getItemNames();
}
