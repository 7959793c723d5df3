/*
 * Accepts entries whose name, from the first dot onward, equals the stored extension, so the
 * extension must include the dot; with ".dat", "a.dat" passes but "a.b.dat" does not.
 */
package com.zalralix.DatabaseLoader;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Path;

//FILTER FILES BY ENDING FILE TYPE
class FFilter implements DirectoryStream.Filter<Path> {
	private String fExt;
    public FFilter(String fext) { 
    	fExt = fext;
    }
    public boolean accept(Path entry) throws IOException {
      boolean ac = false;
      String name = entry.getFileName().toString(); 
      if (name.indexOf(".") != -1) {
    	  if (name.substring(name.indexOf(".")).equals(fExt)){
    		  ac = true;
    	  }
      } else {
          // Dotless names are rejected with a message, while names with a non-matching suffix are
          // rejected silently.
          System.out.println(name+" is not ."+fExt+" type: ignored");
      }
      return ac;
    }
  }
