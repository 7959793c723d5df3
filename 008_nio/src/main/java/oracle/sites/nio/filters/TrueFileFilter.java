/*
 * Implements NIOFileFilter directly rather than through AbstractFileFilter, and both overloads
 * accept unconditionally. Inside AndFileFilter it therefore never causes a rejection, and an AND
 * holding only this filter accepts every path.
 */
package oracle.sites.nio.filters;

import java.nio.file.Path;

public class TrueFileFilter implements NIOFileFilter {
   
   /** Singleton true file filter instance. */
   public static final NIOFileFilter TRUE = new TrueFileFilter();
   
   /**
    * An alias for the same instance, so either name can be used and identity comparisons still
    * match.
    */
   public static final NIOFileFilter INSTANCE  = TRUE;

   /**
    * Restrictive constructor.
    */
   protected TrueFileFilter() {
   }

   /**
    * <p>
    * Checks to see if the path should be accepted by this filter. It always
    * returns true to indicate that the file should be accepted.
    * </p>
    * 
    * @param path
    *            path to check, being ignored.
    * 
    * @return always true to indicate that the file should be accepted.
    */
   public boolean accept(final Path path) {
      return true;
   }

   public boolean accept(String dir, String name) {
      return true;
   }
}
