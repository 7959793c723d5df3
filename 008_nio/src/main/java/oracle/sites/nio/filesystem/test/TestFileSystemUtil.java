package oracle.sites.nio.filesystem.test;

import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.sites.nio.nioUtil;

/**
 * This class is used to get an instance of the FileSystem used by the test class.
 * 
 *
 */
public class TestFileSystemUtil {

    /**
     * Keyed by the real path string; an entry lives from its first recorded action until its open
     * count reaches zero on close.
     */
    private static ConcurrentHashMap<String, TraceElement> activeFiles = new ConcurrentHashMap<String, TraceElement>();
    
    static FileSystem fileSystem = null;
    
    /**
     * Method called to initialize this test Filesystem.
     * @throws IOException if the FileSystem can't be created.
     */
    public static void initialize() throws IOException {
        Map<String,String> env = new HashMap<String, String>();
        
        // newFileSystem picks the installed provider whose scheme is test, which returns the
        // TestFileSystem it creates.
        fileSystem = FileSystems.newFileSystem(URI.create("test:///"), env);
        
        System.out.println("FileSystem setup by newFileSystem is " + fileSystem.toString());
    }

    /**
     * Method called at the end of a test program.
     * @throws IOException if the FileSystem can't be closed.
     */
    public static void terminate() throws IOException {
        if ( fileSystem != null ) {
            // The default file system can't be closed, so it is only forgotten.
            if ( !fileSystem.equals(FileSystems.getDefault())) {
                fileSystem.close();
                System.out.println("FileSystem closed: " + fileSystem.toString());
            }
            fileSystem = null;
        }
    }
    
    static TraceElement addFileAction(String theFile, Object fileHandle, String action) {
        TraceElement element = activeFiles.get(theFile);
        // The first action for a file creates its element, and later actions append to that same
        // element.
        if ( element == null )
            element = new TraceElement(theFile);
        element.addAction(action, fileHandle, nioUtil.getCallerId());
        activeFiles.put(theFile, element);
        return element;
    }
    
    static Map<String, TraceElement> getActiveFiles() {
        return activeFiles;
    }
    
    static StackTraceElement getCaller() {
        Thread current = Thread.currentThread();
        StackTraceElement[] elements = current.getStackTrace();
        StackTraceElement element = null;
        for ( int i = 0; i < elements.length; i++) {
            // Picks the first frame outside the JDK and test-file-system packages, and the java
            // prefix also skips javax frames. If every frame matches, null is returned.
            if ( !elements[i].getClassName().startsWith("sun.nio") &&
                 !elements[i].getClassName().startsWith("java") &&
                 !elements[i].getClassName().startsWith("oracle.sites.nio.testfilesystem")) {
                element = elements[i];
                break;
            }
        }
        return element;
    }

    public static void dumpFiles() {
        for ( Map.Entry<String, TraceElement> entry : TestFileSystemUtil.getActiveFiles().entrySet()) {
            System.out.println("### File actions for " + entry.getKey());
            for ( TraceItem te : entry.getValue().getActions())
                System.out.println("---> " + te.toString());
        }
    }
}
