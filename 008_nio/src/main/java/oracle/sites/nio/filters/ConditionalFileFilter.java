/*
 * Declares how a filter that combines other filters is edited: adding at the end, listing,
 * removing and replacing the whole set. AndFileFilter implements it, and its getFileFilters
 * returns a read-only view.
 */
package oracle.sites.nio.filters;

import java.util.List;

public interface ConditionalFileFilter {
   
   /**
    * Adds the specified file filter to the list of file filters at the end of
    * the list.
    * 
    * @param ioFileFilter
    *            the filter to be added
    */
   public void addFileFilter(final NIOFileFilter ioFileFilter);
   
   /**
    * Returns this conditional file filter's list of file filters.
    *
    * @return the file filter list
    */
   public List<?> getFileFilters();
   
   /**
    * Removes the specified file filter.
    *
    * @param ioFileFilter filter to be removed
    * @return <code>true</code> if the filter was found in the list, <code>false</code> otherwise
    */
   public boolean removeFileFilter(NIOFileFilter ioFileFilter);
   
   /**
    * Sets the list of file filters, replacing any previously configured
    * filters on this filter.
    *
    * @param fileFilters  the list of filters
    */
   public void setFileFilters(List<Object> fileFilters);
   
}
