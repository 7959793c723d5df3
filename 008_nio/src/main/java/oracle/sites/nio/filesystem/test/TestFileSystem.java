/*
 * The tracing test file system: a view of the file system behind the provider's proxy scheme whose
 * paths are TestPaths, so every file operation goes through TestFileSystemProvider and is traced.
 * Closing it only marks it closed; the proxied file system stays open.
 */
package oracle.sites.nio.filesystem.test;

import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.FileSystem;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.WatchService;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.nio.file.spi.FileSystemProvider;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import oracle.sites.nio.nioPath;

public class TestFileSystem extends FileSystem {

    private final TestFileSystemProvider provider;
    private final FileSystem proxyFileSystem;
    /**
     * volatile, so a close on one thread is seen by isOpen on another.
     */
    private volatile boolean open = true;

    TestFileSystem(TestFileSystemProvider provider) {
        this.provider = provider;
        // The proxied file system is found once, from the root path of the provider's proxy
        // scheme, so that file system must be reachable when this one is built.
        this.proxyFileSystem = nioPath.get(provider.getProxyScheme() + ":///").getFileSystem();
    }

    @Override
    public FileSystemProvider provider() {
        return provider;
    }

    @Override
    public void close() throws IOException {
        // No method here checks the flag, so getPath and the rest keep working after close.
        open = false;
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public boolean isReadOnly() {
        return proxyFileSystem.isReadOnly();
    }

    @Override
    public String getSeparator() {
        return proxyFileSystem.getSeparator();
    }

    @Override
    public Iterable<Path> getRootDirectories() {
        List<Path> roots = new ArrayList<Path>();
        for (Path root : proxyFileSystem.getRootDirectories()) {
            // Each root is wrapped so that operations on it come back through this provider.
            roots.add(new TestPath(this, root));
        }
        return roots;
    }

    @Override
    public Iterable<FileStore> getFileStores() {
        // File stores, matchers, the principal service and watch services come unwrapped from the
        // proxied file system, so their use is not traced here.
        return proxyFileSystem.getFileStores();
    }

    @Override
    public Set<String> supportedFileAttributeViews() {
        return proxyFileSystem.supportedFileAttributeViews();
    }

    @Override
    public Path getPath(String first, String... more) {
        // The proxied file system parses the names and the result is wrapped.
        return new TestPath(this, proxyFileSystem.getPath(first, more));
    }

    @Override
    public PathMatcher getPathMatcher(String syntaxAndPattern) {
        return proxyFileSystem.getPathMatcher(syntaxAndPattern);
    }

    @Override
    public UserPrincipalLookupService getUserPrincipalLookupService() {
        return proxyFileSystem.getUserPrincipalLookupService();
    }

    @Override
    public WatchService newWatchService() throws IOException {
        return proxyFileSystem.newWatchService();
    }
}
