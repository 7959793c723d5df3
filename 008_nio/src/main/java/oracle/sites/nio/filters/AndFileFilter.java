/*
 * Combines any number of NIOFileFilter instances with a logical AND, using the order in which they
 * were added.
 */
package oracle.sites.nio.filters;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AndFileFilter extends AbstractFileFilter implements ConditionalFileFilter {
   
   /** The list of file filters. */
   private List<Object> fileFilters;
   
   public AndFileFilter() {
      this.fileFilters = new ArrayList<Object>();
   }
   
   /**
    * A null list gives an empty filter, which rejects everything. Otherwise the list is copied, so
    * later changes to the caller's list have no effect.
    */
   public AndFileFilter(final List<?> fileFilters) {
      if (fileFilters == null) {
          this.fileFilters = new ArrayList<Object>();
      } else {
          this.fileFilters = new ArrayList<Object>(fileFilters);
      }
   } // end of public AndFileFilter(final List<?> fileFilters)
   
   /**
     * Constructs a new instance of <code>AndFileFilter</code>
     * with the specified filters.
     *
     * @param filter1  the first file filter, not null
     * @param filter2  the second file filter, not null
     * @throws IllegalArgumentException if either filter is null
     */
   public AndFileFilter(final NIOFileFilter filter1, final NIOFileFilter filter2) {
      if (filter1 == null || filter2 == null) {
          throw new IllegalArgumentException("The filters must not be null");
      }
      this.fileFilters = new ArrayList<Object>();
      addFileFilter(filter1);
      addFileFilter(filter2);
   } // end of    public AndFileFilter(final NIOFileFilter filter1, final NIOFileFilter filter2)

   public void addFileFilter(final NIOFileFilter ioFileFilter) {
      this.fileFilters.add(ioFileFilter);     
   }

   /**
    * The read-only view still shows filters added or removed later through this object.
    */
   public List<Object> getFileFilters() {
      return Collections.unmodifiableList(this.fileFilters);
   }
   
   public boolean removeFileFilter(final NIOFileFilter ioFileFilter) {
      return this.fileFilters.remove(ioFileFilter);
   }
      
   /**
    * The list is copied, and a null argument makes the ArrayList constructor throw
    * NullPointerException.
    */
   public void setFileFilters(final List<Object> fileFilters) {
      this.fileFilters = new ArrayList<Object>(fileFilters);
   }

   public boolean accept(Path file) {   
      // An empty filter rejects rather than accepting every path.
      if (this.fileFilters.size() == 0) {
         // Fails by default.
         return false;        
      }
      
      Iterator<Object>            iter;            
      iter = fileFilters.iterator();
      
      while (iter.hasNext()) {
         NIOFileFilter fileFilter = (NIOFileFilter) iter.next();
         
         // Stops at the first rejection, so filters later in the list are not consulted.
         if (fileFilter.accept(file) == false) {
            return false;
         }
      }

      return true;
   } // end of public boolean accept(Path file)
      
   /** 
    * Accepts only if every filter accepts the given directory and name.
    */
   public boolean accept(Path file, String name) {   
      if (this.fileFilters.size() == 0) {
         // Fails by default.
         return false;        
      }
      
      Iterator<Object>            iter;            
      iter = fileFilters.iterator();
      
      while (iter.hasNext()) {
         NIOFileFilter fileFilter = (NIOFileFilter) iter.next();
         
         // Passes the whole Path as the directory string. DirectoryFileFilter and FileFileFilter
         // always reject in this form, so a list containing either one never matches here.
         if (fileFilter.accept(file.toString(), name) == false) {
            return false;
         }
      }

      return true;
   } // end of public boolean accept(Path file, String name)
   


}
