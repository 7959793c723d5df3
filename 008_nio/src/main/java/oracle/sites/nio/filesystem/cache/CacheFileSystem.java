/*
 * Wraps a proxied file system with a caching file store. The constructor finds the proxy's root
 * FileStore and wraps it in a CacheFileStore, which starts the cleanup timer and the cluster
 * monitor. It then initializes the cache file provider and only then marks the file system open.
 * Nearly every FileSystem query is answered by the proxy. The isOpen flag is the shared signal
 * that keeps the store's background work going; close clears it after closing the proxy, then
 * terminates the cache file provider.
 */
package oracle.sites.nio.filesystem.cache;

import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.FileSystem;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.WatchService;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.nio.file.spi.FileSystemProvider;
import java.util.Set;

import oracle.sites.nio.nioPath;

/**
 * Implements a {@link FileSystem} using another file system instance as a
 * proxy. Most operations, including directory listings, are passed through to
 * the proxy file system.
 * <p>
 * The cache instance is managed by a {@link CacheFileStore}, and coordination
 * messages between cache members go through the {@link CacheFileProvider}.
 * <ul>
 * <li>{@link #provider() provider()} returns the {@link CacheFileSystemProvider} that created the file system.
 * <li>{@link #isOpen()} tells whether or not the file system is open.
 * <li>{@link #getCacheFileStore getCacheFileStore()} returns the {@link CacheFileStore} object for the file system.
 * <li>{@link #getCacheFileProvider getCacheFileProvider()} returns the {@link CacheFileProvider} object for the file system.
 * <li>{@link #getCacheProvider getCacheProvider()} returns the {@link CacheFileSystemProvider} object for the file system.
 * </ul>
 */
public class CacheFileSystem extends FileSystem {

	// The cache and provider for this filesystem
	private CacheFileProvider cacheFileProvider;
	/**
	 * The same object is returned as a plain FileSystemProvider by provider() and as the concrete
	 * type by getCacheProvider().
	 */
	private CacheFileSystemProvider provider;

	// Reference to the backing store
	private FileSystem proxyFileSystem;

	// State
	private CacheFileStore fileStore;
	/**
	 * Stays false until the constructor finishes without error; close sets it back to false and
	 * nothing sets it true again.
	 */
	private boolean isOpen = false;

	/**
	 * Simple constructor.
	 *
	 * @param provider the {@link CacheFileSystemProvider} that created this file system 
	 * @param proxyFileSystem the {@link FileSystem} being proxied by this instance
	 * @param cacheFileProvider the {@link CacheFileProvider} cache for this file system
	 */
	public CacheFileSystem(CacheFileSystemProvider provider, FileSystem proxyFileSystem, CacheFileProvider cacheFileProvider) {

		// Pack in storage
		this.provider = provider;
		this.proxyFileSystem = proxyFileSystem;
		this.cacheFileProvider = cacheFileProvider;

		// Get the parent filesystem proxy store and store it in the cache
		String proxyScheme = proxyFileSystem.provider().getScheme();
		Path proxyPath = nioPath.get(proxyScheme + ":///");
		FileStore proxyFileStore;
		// Any exception here, checked or runtime, is turned into a RuntimeException with a fixed
		// message, and the file system is never marked open.
		try {
			// Create the cache store using the proxy fs as a reference store
			proxyFileStore = proxyFileSystem.provider().getFileStore(proxyPath);
			// The store is created before Initialize runs, so its timer and cluster monitor
			// already exist at that point.
			fileStore = new CacheFileStore(this, proxyFileStore, provider);

			// Run the overall cache Initialize before anything is called
			this.cacheFileProvider.Initialize();
		} catch (Exception ioe) {
			// File system root not ready
			throw new RuntimeException("CacheFileSystem unable to get proxy FileStore reference.");
		}

		// Ready for action
		isOpen = true;
	}

	/**
	 * Protected method for returning the {@link CacheFileStore} object for the filesystem.
	 * 
	 * @return {@link CacheFileStore} object for the filesystem
	 */
	protected CacheFileStore getCacheFileStore() {
		return fileStore;
	}

	/**
	 * Protected method for returning the {@link CacheFileProvider} object for the filesystem. 
	 * 
	 * @return {@link CacheFileProvider} object for the filesystem
	 */
	protected CacheFileProvider getCacheFileProvider() {
		return cacheFileProvider;
	}
	
	/**
	 * Protected method for returning the {@link CacheFileSystemProvider} object for the file system.
	 *
	 * @return {@link CacheFileSystemProvider} object for the filesystem
	 */
	protected CacheFileSystemProvider getCacheProvider() {
		return provider;
	}

	/**
	 * Returns the provider of this file system.
	 *
	 * @return The provider that created this filesystem.
	 * @see java.nio.file.spi.FileSystemProvider
	 */
	public FileSystemProvider provider() {
		return provider;
	}

	/**
	 * Closes this file system. Closes the proxy file system and stops the cache
	 * provider.
	 *
	 * @throws IOException If an I/O error occurs
	 */
	public void close() throws IOException {
		// The proxy is closed first, then the code waits 400 ms before clearing the open flag and
		// terminating the cache provider.
		proxyFileSystem.close();
		try {
			// Give the worker threads time to finish
			Thread.sleep(400);
		} catch (InterruptedException e) {
			// An interrupt only cuts the wait short, and close carries on.
			e.printStackTrace();
		}
		// Clearing the flag ends the cluster monitor loop and makes later timer runs do nothing.
		isOpen = false;

		// Stop the cache provider and shut everything down
		cacheFileProvider.terminate();
	}

	/**
	 * Tells whether or not this file system is open. Currently, does not support reopening.
	 *
	 * @return <code>true</code> if, and only if, this file system is open
	 * @see #close()
	 */
	public boolean isOpen() {
		return isOpen;
	}

	/**
	 * Tells whether the proxy file system is read only.
	 *
	 * @return {@code true} if the proxy file system is read only
	 */
	public boolean isReadOnly() {
		return proxyFileSystem.isReadOnly();
	}

	/**
	 * Returns the name separator of the proxy file system.
	 * 
	 * @return The name separator
	 */
	public String getSeparator() {
		return proxyFileSystem.getSeparator();
	}

	/**
	 * Returns an object to iterate over the paths of the backing proxy file system's root 
	 * directories.
	 *
	 * @return An object to iterate over the root directories
	 */
	public Iterable<Path> getRootDirectories() {
		return proxyFileSystem.getRootDirectories();
	}

	/**
	 * Returns an object to iterate over the underlying file stores.
	 *
	 * @return An object to iterate over the backing proxy file system's file stores
	 */
	@Override
	public Iterable<FileStore> getFileStores() {
		// Returns the proxy's stores, not the CacheFileStore; the cache store is reachable only
		// through getCacheFileStore.
		return proxyFileSystem.getFileStores();
	}

	/**
	 * Returns the set of the file attribute views supported by this file system.
	 *
	 * @return The immutable set of supported file attribute view names
	 */
	public Set<String> supportedFileAttributeViews() {
		return proxyFileSystem.supportedFileAttributeViews();
	}

	/**
	 * Converts a path string into a Path object using the proxy file system.
	 *
	 * @param first
	 *          The path string or initial part of the path string
	 * @param more
	 *          Additional strings to be joined to form the path string
	 *
	 * @return The resulting {@link Path} object
	 */
	public Path getPath(String first, String... more) {
		// Paths come from the proxy file system, so the result belongs to that file system rather
		// than this one.
		return proxyFileSystem.getPath(first, more);
	}

	/**
	 * Returns the proxy file system's PathMatcher for the given syntax and pattern.
	 *
	 * @param syntaxAndPattern
	 *          The syntax and pattern
	 *
	 * @return The resulting {@code PathMatcher}
	 */
	public PathMatcher getPathMatcher(String syntaxAndPattern) {
		return proxyFileSystem.getPathMatcher(syntaxAndPattern);
	}

	/**
	 * Returns the user principal lookup service supported by the proxy file system.
	 *
	 * @return The user principal lookup service
	 */
	public UserPrincipalLookupService getUserPrincipalLookupService() {
		return proxyFileSystem.getUserPrincipalLookupService();
	}

	/**
	 * Builds and returns a new {@link WatchService} from the proxy file system.
	 *
	 * @return  A new {@link WatchService}
	 *
	 * @throws IOException
	 *          If an I/O error occurs
	 */
	public WatchService newWatchService() throws IOException {
		// The watch service comes from the proxy, so it reports changes seen by the proxied file
		// system.
		return proxyFileSystem.newWatchService();
	}
}
