/*
 * Extends DirectoryStream.Filter so a filter can be passed to Files.newDirectoryStream,
 * redeclaring accept without IOException and adding a directory-plus-name form.
 */
package oracle.sites.nio.filters;

import java.nio.file.DirectoryStream;
import java.nio.file.Path;

public interface NIOFileFilter extends DirectoryStream.Filter<Path> {

   /**
    * <p>Checks to see if the path should be accepted by this filter.</p>
    * 
    * @param path  the File to check
    * @return true if this file matches the test
    */
   public boolean accept(Path path);
   
   /**
    * <p>Checks to see if the file should be accepted by this filter.</p>
    * 
    * @param dir  the File location to check
    * @param name  the String name to check
    * @return true if this file matches the test
    */
   public boolean accept (String dir, String name);
  
}
