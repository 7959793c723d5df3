/*
 * Makes each accept overload fall back on the other, so a subclass must override at least one or
 * the two calls recurse forever.
 */
package oracle.sites.nio.filters;

import java.nio.file.Path;

import oracle.sites.nio.nioPath;

public abstract class AbstractFileFilter implements NIOFileFilter {
 
   
   public boolean accept(Path file) {
      return accept(file.getParent().toString(), file.getFileName().toString());
   } // end of public boolean accept(Path file)

   public boolean accept(String dir, String name) {
      return accept(nioPath.get(dir, name));
   }
}
