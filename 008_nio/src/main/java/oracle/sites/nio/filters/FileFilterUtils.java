/*
 * Factory of the NIO file filters: the directory filter, a filter on the end of the file name,
 * and the union of two filters.
 */
package oracle.sites.nio.filters;

import java.nio.file.Path;

public class FileFilterUtils {

   public static NIOFileFilter directoryFileFilter() {
      return DirectoryFileFilter.DIRECTORY;
   }

   /**
    * Accepts a path whose file name ends with the suffix, e.g. ".main.xml".
    */
   public static NIOFileFilter suffixFileFilter(final String suffix) {
      return new AbstractFileFilter() {
         public boolean accept(Path file) {
            return file.getFileName() != null && file.getFileName().toString().endsWith(suffix);
         }

         public boolean accept(String dir, String name) {
            return name.endsWith(suffix);
         }
      };
   }

   /**
    * Accepts a path that either filter accepts.
    */
   public static NIOFileFilter orFileFilter(final NIOFileFilter filter1, final NIOFileFilter filter2) {
      return new AbstractFileFilter() {
         public boolean accept(Path file) {
            return filter1.accept(file) || filter2.accept(file);
         }

         public boolean accept(String dir, String name) {
            return filter1.accept(dir, name) || filter2.accept(dir, name);
         }
      };
   }
}
