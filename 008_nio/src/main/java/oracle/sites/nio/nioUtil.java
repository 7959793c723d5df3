/*
 * Static helpers for nioPath and other callers. isNIO, isEncoded and encode decide how nioPath
 * encodes a path part, and getSeparator finds a separator from a Path or a scheme string.
 * getCallerId and formatCallerId name the first outside caller for trace logs, and
 * createNewBlankFile makes sure a file exists.
 */
package oracle.sites.nio;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.spi.FileSystemProvider;
import java.util.Arrays;
import java.util.List;

/**
 * 
 * Utility functions for shared services, mostly for java.nio.*
 *
 */
public class nioUtil {
	
	// UTF-8 Encoding
	public static final String ENCODING_UTF8 = "utf-8"; 
	public static final String NIO_SHARE_PATH_PREFIX = "sharefs:///Shared";
	public static final String NIO_DBASE_PATH_PREFIX = "dbasefs:///Shared";
	
	/**
	 * Return a list of the prefixes this package knows about (dbasefs: and sharefs:)
	 * @return
	 */
	private static List<String> NIO_PREFIXES = Arrays.asList("dbasefs:","sharefs:");
	/**
	 * The list comes from Arrays.asList, so it has a fixed size.
	 */
	public static List<String> getNIOPrefixes () {
		return NIO_PREFIXES;
	}
	
	public static String getSeparator (Path path) {
		return path.getFileSystem().getSeparator();
	}
	public static String getSeparator (String filespec) {
		if (filespec != null) {
			int index = filespec.indexOf(':');
			// The colon must be past index 1, so a drive such as "C:" falls through to the default
			// separator. Only installed providers are searched, matched case-insensitively, not
			// the providers registered in nioPath.
			if (index > 1) {
				String schema = filespec.substring(0,index);
				for (FileSystemProvider provider : FileSystemProvider.installedProviders()) {
					if ( provider.getScheme().equalsIgnoreCase(schema) ) {
						return provider.getFileSystem(URI.create(schema + ":///")).getSeparator(); // get FileSystem for URI
					}
				}
			}
		}
		return FileSystems.getDefault().getSeparator();
	}	

	/**
	 * Return the stack element of the first caller outside java and this package's internals.
	 * @return
	 */
	public static StackTraceElement getCallerId() {
		// Frames are walked from the top of the stack. The first frame is normally
		// Thread.getStackTrace, which the "java" prefix filters out. If every frame matches a
		// filter, the result is null.
		Thread current = Thread.currentThread();
		StackTraceElement[] elements = current.getStackTrace();
		StackTraceElement element = null;
		for (int i=0; i< elements.length; i++) {
			// The "java" prefix also covers javax packages, and "oracle.sites.nio.nio" covers
			// nioPath, nioUtil and nioFileSystemsConfig.
			if (!elements[i].getClassName().startsWith("sun.nio") 
				&& !elements[i].getClassName().startsWith("java")
				&& !elements[i].getClassName().startsWith("oracle.sites.nio.lucene")
				&& !elements[i].getClassName().startsWith("oracle.sites.nio.filesystem")
				&& !elements[i].getClassName().startsWith("oracle.sites.nio.nio")
				) {
				/* If it's not java stuff, then it's our stuff and the last one closest to the top of the stack */
				element = elements[i];
				break;
			}
		}
		return element;
	}
	
	/**
	 * Format the caller information
	 * @return
	 */
	public static String formatCallerId(StackTraceElement element) {
		// Passing null makes the caller lookup happen here, against the current stack.
		if (element == null) {element = getCallerId();}
		return element.getClassName() + " (" + element.getMethodName() + ":" + element.getLineNumber() + ")";
	}
	
	/**
	 * Return the part of the object's string form after the last "."
	 * @param obj
	 * @return
	 */
	public static String shortClassName(Object obj) {
		// Works on toString, not the class name, so "a.b.Foo@1f" gives "Foo@1f". A string with no
		// dot, or whose only dot is at index 0, is returned whole.
		String name = obj.toString();
		int index = name.lastIndexOf('.');
		if (index > 0) {
			name =  name.substring(index+1);
		}
		return name;
	}

	
	/**
	 * Check whether the file designation is for a dbasefs or sharefs.
	 * @param file
	 * @return
	 */
	public static boolean isNIO (String file) {
		boolean result = false;
		List<String> nioPrefixes = getNIOPrefixes();
		for (String nioPrefix : nioPrefixes) {
			if (file.toLowerCase().startsWith(nioPrefix)) {result = true; break;}
		}
		return result;
	}

	/**
	 * Lazy way to check string for encoding. Assume that if the string contains no "+"
	 * and URL decoding changes it, then it is already encoded. 
	 * @param desc
	 * @return
	 */
	public static boolean isEncoded(String desc) {
		boolean encoded = false;
		try {
			// "a%20b" decodes to "a b" and counts as encoded, while "a b" is unchanged and does
			// not. Any string containing "+" is treated as unencoded. A malformed escape such as
			// "%zz" makes decode throw, which also gives false.
			if (desc.contains("+")) {
				encoded = false; /* fails URL decode test b/c plus turns into a blank */
			} else { 
				String decodedStr = URLDecoder.decode(desc, ENCODING_UTF8);
				if (!desc.equals(decodedStr)) {encoded = true;}
			}
		} catch (Exception ex) {
			encoded = false; /* not decodable, so not encoded */
		}
		return encoded;
	}

	/**
	 * Return the encoded version of the URI.
	 * @param desc
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String encode (String desc) throws UnsupportedEncodingException {

		/* URL-encode the element */ 
		String encodedStr = URLEncoder.encode(desc, ENCODING_UTF8); 

		/*  URLEncoder turns blanks into "+"; a URI path needs them as %20.
		 * Literal plus signs were already encoded as %2B.
		 */
		encodedStr = encodedStr.replaceAll("\\+", "%20");

		// "a b+c" first becomes "a+b%2Bc" and then "a%20b%2Bc". Slashes come out as %2F.
		return encodedStr;
	}
	
	/**
	 * Create the file, or truncate an existing one, and write a single blank to it. 
	 * The aim here is to create the file.
	 * 
	 * @param path
	 * @return
	 * @throws IOException
	 */
	public static boolean createNewBlankFile(Path path) throws IOException {
		
		boolean isFileCreated = false;
		
		// CREATE with TRUNCATE_EXISTING makes a new file or empties an existing one, leaving one
		// space byte in the default charset.
		try (OutputStream os = 
						Files.newOutputStream(
									path, 
									StandardOpenOption.CREATE, 
									StandardOpenOption.TRUNCATE_EXISTING, 
									StandardOpenOption.WRITE);){
			String text = " ";
			byte[] data = text.getBytes();
			os.write(data);
			isFileCreated = true;
		}
		
		// Any failure comes out as an IOException, so the result is true whenever the method
		// returns normally.
		return isFileCreated;
		
	}


}
