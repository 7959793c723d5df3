/*
 * Returns every line of a file that contains a match for a pattern, joined in file order with
 * their line endings kept. grep maps the whole file read-only and decodes it with the shared
 * decoder for the file.encoding charset. It cuts the text into lines with linePattern and runs the
 * caller's pattern with find() on each line, so a match anywhere in a line counts.
 */
package COM.AldeNo.Util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

/**
 *
 * Returns the lines of a file that match a regular expression. The file is
 * memory mapped and decoded with the platform file encoding.
 *
 */
public class Grep {

    private static Charset charset = Charset.forName(System.getProperty("file.encoding"));
    private static CharsetDecoder decoder = charset.newDecoder();
    private static java.util.regex.Pattern linePattern = java.util.regex.Pattern.compile(".*\r?\n");

    public static String grep(Path path, java.util.regex.Pattern p) throws IOException {

        StringBuilder fbytes = new StringBuilder();

        InputStream fis = null;
        FileChannel fc = null;
        try {
            fc = FileChannel.open(path, StandardOpenOption.READ);

            MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());

            CharBuffer cb = decoder.decode(bb);
            java.util.regex.Matcher lm = linePattern.matcher(cb);
            java.util.regex.Matcher pm = null;
            while(lm.find()){
                CharSequence cs = lm.group();
                // One matcher is created on the first line and reset for each later line instead
                // of being rebuilt.
                if(pm == null){
                    pm = p.matcher(cs);
                } else {
                    pm.reset(cs);
                }
                if(pm.find()){
                    fbytes.append(cs);
                }
                // Stops once a line ends exactly at the end of the decoded text.
                if(lm.end() == cb.limit()){
                    break;
                }
            }
        } finally {
            if(fc != null){
                fc.close();
            }
        }
        // An empty string when no line matches.
        return fbytes.toString();
    }
}
