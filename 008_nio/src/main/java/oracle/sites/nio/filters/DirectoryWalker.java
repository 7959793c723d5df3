/*
 * Walks a directory tree depth first, in listing order. Of each directory's entries, those the
 * filter accepts are taken: a directory is descended into (up to the depth limit, -1 for none) and
 * a file is passed to handleFile with its depth, the start directory's entries being at depth 1.
 */
package oracle.sites.nio.filters;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.NotDirectoryException;
import java.nio.file.Path;
import java.util.Collection;

public abstract class DirectoryWalker {

   private final NIOFileFilter filter;
   private final int depthLimit;

   protected DirectoryWalker(NIOFileFilter filter, int depthLimit) {
      this.filter = filter;
      this.depthLimit = depthLimit;
   }

   /**
    * @throws IOException if the start is not a directory or a directory cannot be read.
    */
   protected final void walk(Path startDirectory, Collection results) throws IOException {
      if (!Files.isDirectory(startDirectory)) {
         throw new NotDirectoryException(startDirectory.toString());
      }
      walk(startDirectory, 0, results);
   }

   private void walk(Path directory, int depth, Collection results) throws IOException {
      if (depthLimit >= 0 && depth >= depthLimit) {
         return;
      }
      try (DirectoryStream<Path> entries = Files.newDirectoryStream(directory, filter)) {
         for (Path entry : entries) {
            if (Files.isDirectory(entry)) {
               walk(entry, depth + 1, results);
            } else {
               handleFile(entry, depth + 1, results);
            }
         }
      }
   }

   protected abstract void handleFile(Path file, int depth, Collection results) throws IOException;
}
