/*
 * Accepts a Path when Files.isDirectory reports a directory, following symbolic links. A path that
 * does not exist is rejected.
 */
package oracle.sites.nio.filters;

import java.nio.file.Files;
import java.nio.file.Path;

public class DirectoryFileFilter extends AbstractFileFilter {
   
   public static final NIOFileFilter DIRECTORY = new DirectoryFileFilter();
   
   /**
    * Both names refer to the same single instance, and the protected constructor leaves room only
    * for subclasses.
    */
   public static final NIOFileFilter INSTANCE  = DIRECTORY;
   
   /**
    * Restrictive constructor.
    */
   protected DirectoryFileFilter () {
      super();
   }
   
   /* (non-Javadoc)
    * @see java.nio.file.DirectoryStream.Filter#accept(java.lang.Object)
    */
   public boolean accept(Path file) {
      return Files.isDirectory(file);
   } // end of accept

   /**
    * The string form always rejects, whatever dir and name contain.
    */
   public boolean accept(String dir, String name) {    
      return false;
   }
   
   
   
}
