/*
 * Compares two files byte by byte, possibly on different file systems; used to verify a copy.
 * compare returns null when the files hold the same bytes, else a description of the first
 * difference (size or offset).
 */
package oracle.sites.nio.filesystem.utility;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

public class NIOcompare {

    public String compare(Path a, Path b) throws IOException {
        long sizeA = Files.size(a);
        long sizeB = Files.size(b);
        if (sizeA != sizeB) {
            return "size differs: " + sizeA + " != " + sizeB;
        }
        try (InputStream inA = new BufferedInputStream(Files.newInputStream(a));
                InputStream inB = new BufferedInputStream(Files.newInputStream(b))) {
            for (long offset = 0; offset < sizeA; offset++) {
                int byteA = inA.read();
                int byteB = inB.read();
                if (byteA != byteB) {
                    return "content differs at byte " + offset;
                }
            }
        }
        return null;
    }
}
