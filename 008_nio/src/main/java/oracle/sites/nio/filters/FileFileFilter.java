/*
 * Accepts a Path when Files.isRegularFile reports a regular file, following links, so directories
 * and missing paths are rejected.
 */
package oracle.sites.nio.filters;

import java.nio.file.Files;
import java.nio.file.Path;

public class FileFileFilter extends AbstractFileFilter {
   
   /** Singleton instance of file filter. */
   public static final NIOFileFilter FILE = new FileFileFilter();

   /**
    * Restricted constructor.
    */
   protected FileFileFilter() {
      super();
   }

   /**
    * Checks to see if the file is a file.
    * 
    * @param path
    *            the File to check
    * @return true if the file is a file
    */
   public boolean accept(final Path path) {
      return Files.isRegularFile(path);
   }

   /**
    * As with DirectoryFileFilter, the string form always rejects.
    */
   public boolean accept(String dir, String name) {
      return false;
   }
}
