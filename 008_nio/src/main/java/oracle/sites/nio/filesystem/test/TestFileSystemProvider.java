/*
 * Provides a tracing file system for the test scheme that forwards every operation to the provider
 * behind a second scheme, sharefs by default. newFileSystem finds that provider through a dummy
 * path and creates the single TestFileSystem. getPath swaps the scheme in the URI and wraps the
 * real path in a TestPath, and every other operation unwraps the TestPath back to the real path
 * before delegating. Channels are returned wrapped so TestFileSystemUtil can count opens per file,
 * and delete refuses to remove a file that still has open channels. The provider, file system and
 * both scheme names are static, so all instances share them.
 */
package oracle.sites.nio.filesystem.test;

import java.io.IOException;
import java.net.URI;
import java.nio.channels.FileChannel;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.AccessMode;
import java.nio.file.CopyOption;
import java.nio.file.DirectoryStream;
import java.nio.file.FileStore;
import java.nio.file.FileSystem;
import java.nio.file.LinkOption;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.FileAttributeView;
import java.nio.file.spi.FileSystemProvider;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import oracle.sites.nio.nioPath;
import oracle.sites.nio.nioUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class that implements the FileSystemProvider instance for this type of file.
 */
public class TestFileSystemProvider extends FileSystemProvider {

    /**
     * All trace output goes to this one logger name, so it can be switched on or off separately
     * from other logging.
     */
    private static Log log = LogFactory.getLog("oracle.sites.nio.iotrace");
    
    /**
     * This is the FileSystemProvider class used for the read/write
     * operation on the file itself.
     */
    private static FileSystemProvider provider;
    
    /**
     * This is the Filesystem object for this instance.
     */
    private static FileSystem fileSystem;
    
    /**
     * This is the scheme associated with this FileSystemProvider instance.
     */
    private static String providerScheme = "test";

    /**
     * This is the scheme associated with the underlying FileSystemProvider
     * instance.
     */
    private static String proxyScheme = "sharefs";
    
    /**
     * Contructor for the provider.
     */
    public TestFileSystemProvider() {
        
    }
    
    /* (non-Javadoc)
     * @see java.nio.file.spi.FileSystemProvider#getScheme()
     */
    @Override
    public String getScheme() {
        return providerScheme;
    }
    
    @Override
    public FileSystem newFileSystem(URI uri, Map<String, ?> env)
            throws IOException {
        
        // To test we simple get an instance of another scheme and we obtain the
        // associated FileSystem class that it used. Once this is obtained we
        // then can associate a new filesystem with it.
        
        Path dummyPath = nioPath.get(proxyScheme + ":///");
        // The underlying provider is whichever one serves the proxy scheme. Changing proxyScheme
        // later has no effect on it until newFileSystem runs again.
        provider = dummyPath.getFileSystem().provider();
        // Each call creates a new TestFileSystem and replaces the static one that getFileSystem,
        // getPath and the directory stream use.
        fileSystem = new TestFileSystem(this);
        return fileSystem;
    }
    
    /**
     * This method returns the scheme associated with this FileSystemProvider.
     * 
     * @return a string containing the scheme name.
     */
    public String getProviderScheme() {
        return providerScheme;
    }
    
    /**
     * This method us used to set the scheme name associated with this Filesystem
     * provider.
     * 
     * @param providerScheme is the scheme name.
     */
    public void setProviderScheme(String providerScheme) {
        // Writes the static field, so the change applies to every instance, including the text
        // getPath replaces.
        TestFileSystemProvider.providerScheme = providerScheme;
    }

    /**
     * This method is a getter method for the underlying FileSystemProvider scheme that
     * is to be used by operations on this FileSystemProvider instance.
     * 
     * @return a string containing the scheme name.
     */
    public String getProxyScheme() {
        return proxyScheme;
    }
    
    /**
     * This method is a setter method for the underlying FileSystemProvider scheme that
     * is to be used by operations on this FileSystemProvider instance.
     * 
     * @param proxyScheme is the proxy scheme name.
     */
    public void setProxyScheme(String proxyScheme) {
        TestFileSystemProvider.proxyScheme = proxyScheme;
    }
    
    /* (non-Javadoc)
     * @see java.nio.file.spi.FileSystemProvider#getFileSystem(java.net.URI)
     */
    @Override
    public FileSystem getFileSystem(URI uri) {
        // The URI is ignored because there is only one file system, and it is null until
        // newFileSystem has run.
        return fileSystem;
    }

    /* (non-Javadoc)
     * @see java.nio.file.spi.FileSystemProvider#getPath(java.net.URI)
     */
    @Override
    public Path getPath(URI uri) {
        
        // Since the scheme is pretty simple we swap the scheme names in the URI
        // and then convert the URI to a path.
        
        String uristr = uri.toString().replace(providerScheme + ":", proxyScheme + ":");
        URI newURI = URI.create(uristr);
        // The real path comes from the underlying provider and is wrapped so that later operations
        // on it route back through this provider.
        return new TestPath(fileSystem, provider.getPath(newURI));
    }
    
    private Path realPath(Path fakePath) {
        // Every Path given to this provider must be a TestPath, and any other Path fails the cast
        // with ClassCastException.
        return ((TestPath)fakePath).getRealPath();
    }
    
    @Override
    public SeekableByteChannel newByteChannel(Path fakePath,
            Set<? extends OpenOption> options, FileAttribute<?>... attrs)
            throws IOException {
        SeekableByteChannel realChannel = provider.newByteChannel(realPath(fakePath), options, attrs);        
        // The channel is keyed by the real path's string, the same key TestFileChannel uses, so
        // both channel kinds count toward the same file's opens.
        return new TestSeekableByteChannel(realChannel, realPath(fakePath).toString());
    }
    
    @Override
    public FileChannel newFileChannel(Path fakePath,
            Set<? extends OpenOption> options, FileAttribute<?>... attrs)
            throws IOException {
        FileChannel realChannel = provider.newFileChannel(realPath(fakePath), options, attrs);
        return new TestFileChannel(realChannel, realPath(fakePath).toString());
    }
    
    /**
     * Wraps a directory stream so that opening and closing are logged with the caller, and every
     * entry comes back as a TestPath of this file system.
     */
    class OuterStream implements DirectoryStream<Path> {

        private DirectoryStream<Path> innerStream = null;
        private Iterator<Path> iterator = null;
        
        public OuterStream(DirectoryStream<Path> innerStream) {
            this.innerStream = innerStream;
            // Only one inner iterator is taken, here, so every call to iterator() shares it and
            // entries already read are not returned again.
            iterator = innerStream.iterator();
            
            log.trace("Open DirectoryStream " + innerStream.toString() + " from " + 
                    nioUtil.formatCallerId((StackTraceElement)null));
        }
        
        @Override
        public void close() throws IOException {
            log.trace("Close DirectoryStream " + innerStream.toString() + " from " +
                      nioUtil.formatCallerId((StackTraceElement)null));
            innerStream.close();
        }

        @Override
        public Iterator<Path> iterator() {
            return new Iterator<Path>() {

                @Override
                public boolean hasNext() {
                    return iterator.hasNext();
                }

                @Override
                public Path next() {
                    // Wrap the underlying path so that it belongs to this filesystem
                    return new TestPath(fileSystem, iterator.next());
                }

                // remove does nothing, so no entry is ever removed through the stream.
                @Override
                public void remove() {
                    
                }
                
            };
        }
        
    }
    
    /* (non-Javadoc)
     * @see java.nio.file.spi.FileSystemProvider#newDirectoryStream(java.nio.file.Path, java.nio.file.DirectoryStream.Filter)
     */
    public DirectoryStream<Path> newDirectoryStream(Path dir,
            DirectoryStream.Filter<? super Path> filter) throws IOException {
        // The filter is passed straight through, so it sees the underlying paths rather than
        // TestPath wrappers.
        DirectoryStream<Path> innerStream = provider.newDirectoryStream(realPath(dir), filter);
        return new OuterStream(innerStream);
    }
    
    /* (non-Javadoc)
     * @see java.nio.file.spi.FileSystemProvider#createDirectory(java.nio.file.Path, java.nio.file.attribute.FileAttribute)
     */
    public void createDirectory(Path dir, FileAttribute<?>... attrs)
            throws IOException {
        Path rp = realPath(dir);
        log.trace("createDirectory " + rp.toString() + " from " + nioUtil.formatCallerId((StackTraceElement)null));
        provider.createDirectory(rp, attrs);
    }
    
    /* (non-Javadoc)
     * @see java.nio.file.spi.FileSystemProvider#delete(java.nio.file.Path)
     */
    public void delete(Path path) throws IOException {
        // An entry in the active-file table means at least one channel on this file has not been
        // closed.
        TraceElement element = (TraceElement)TestFileSystemUtil.getActiveFiles().get(realPath(path).toString());
        if ( element != null ) {
            // Instead of deleting, the outstanding close is logged with the file's full action
            // history. The method then returns without an exception and leaves the file in place.
            log.error("ERROR - Outstanding close(s) for " + element.getTheFile() + " when deleting from " +
                      nioUtil.formatCallerId((StackTraceElement)null));
            for ( TraceItem item : element.getActions() )
                log.error("---> " + item.toString());
        } else {
            // Only a file with no open channels reaches the real delete.
            log.trace("Deleting file: " + realPath(path).toString() + 
                              " from " + nioUtil.formatCallerId((StackTraceElement)null));
            provider.delete(realPath(path));
        }
    }

    /* (non-Javadoc)
     * @see java.nio.file.spi.FileSystemProvider#copy(java.nio.file.Path, java.nio.file.Path, java.nio.file.CopyOption)
     */
    public void copy(Path source, Path target, CopyOption... options)
            throws IOException {
        // Both paths are unwrapped, and neither copy nor move makes the open-channel check that
        // delete makes.
        log.trace("copy " + realPath(source) + " --> " + realPath(target));
        provider.copy(realPath(source), realPath(target), options);
    }

    /* (non-Javadoc)
     * @see java.nio.file.spi.FileSystemProvider#move(java.nio.file.Path, java.nio.file.Path, java.nio.file.CopyOption)
     */
    public void move(Path source, Path target, CopyOption... options)
            throws IOException {
        log.trace("move " + realPath(source) + " --> " + realPath(target));
        provider.move(realPath(source), realPath(target), options);
    }
    
    /**
     * This and the methods below only unwrap their paths and delegate, with no tracing.
     */
    public boolean isSameFile(Path path, Path path2) throws IOException {
        return provider.isSameFile(realPath(path), realPath(path2));
    }

    public boolean isHidden(Path path) throws IOException {
        return provider.isHidden(realPath(path));
    }

    public FileStore getFileStore(Path path) throws IOException {
        return provider.getFileStore(realPath(path));
    }

    public void checkAccess(Path path, AccessMode... modes) throws IOException {
        provider.checkAccess(realPath(path), modes);
    }

    @Override
    public <V extends FileAttributeView> V getFileAttributeView(Path path,
            Class<V> type, LinkOption... options) {
        return provider.getFileAttributeView(realPath(path), type, options);
    }

    @Override
    public <A extends BasicFileAttributes> A readAttributes(Path path,
            Class<A> type, LinkOption... options) throws IOException {
        return provider.readAttributes(realPath(path), type, options);
    }

    @Override
    public Map<String, Object> readAttributes(Path path, String attributes,
            LinkOption... options) throws IOException {
        return provider.readAttributes(realPath(path), attributes, options);
    }

    public void setAttribute(Path path, String attribute, Object value,
            LinkOption... options) throws IOException {
        provider.setAttribute(realPath(path), attribute, value);
        
    }

}
