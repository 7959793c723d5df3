/*
 * Provider of the caching file system (scheme "sharefs" unless configured otherwise), which
 * proxies the file system of another scheme ("file" unless configured otherwise). Its settings
 * are bean properties set from NIOSharedServices.xml: the CacheFileProvider shared by the cluster
 * members, the size up to which files are cached in memory, how long memory and disk copies live,
 * the temporary-file prefix and suffix of disk copies, whether expiry forces out copies in use,
 * and whether the store is published over JMX. Reads of a file go through the cache
 * (CacheFileChannel); writes, copies, moves and deletes go to the proxied file system after the
 * cached copy of the target is purged. Everything else is handed to the proxied file system.
 */
package oracle.sites.nio.filesystem.cache;

import java.io.IOException;
import java.net.URI;
import java.nio.channels.FileChannel;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.AccessMode;
import java.nio.file.CopyOption;
import java.nio.file.DirectoryStream;
import java.nio.file.FileStore;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.ProviderMismatchException;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.FileAttributeView;
import java.nio.file.spi.FileSystemProvider;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import oracle.sites.nio.nioPath;

public class CacheFileSystemProvider extends FileSystemProvider {

	private String scheme = "sharefs";
	private String proxyScheme = "file";
	private CacheFileProvider cacheFileProvider;
	/**
	 * 65536 is 64 × 1024; files larger than this are not kept in memory.
	 */
	private long memoryCutoff = 65536;
	private long memoryExpiration = 60000;
	/**
	 * With the defaults, disk copies live five times as long as memory copies (300000 against
	 * 60000).
	 */
	private long diskFileExpiration = 300000;
	private String diskCachePrefix = "WCS_CACHEFS-";
	private String diskCacheSuffix = ".cache";
	private boolean expireActive = false;
	private boolean allowJMX = false;

	/**
	 * The one file system this provider serves, made by newFileSystem; purge, getFileStore and the
	 * directory stream all read it, so a file system has to be created before paths of this scheme
	 * are used.
	 */
	private CacheFileSystem fileSystem;

	@Override
	public String getScheme() {
		return scheme;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	public void setProxyScheme(String proxyScheme) {
		this.proxyScheme = proxyScheme;
	}

	public CacheFileProvider getCacheFileProvider() {
		return cacheFileProvider;
	}

	public void setCacheFileProvider(CacheFileProvider cacheFileProvider) {
		this.cacheFileProvider = cacheFileProvider;
	}

	public long getMemoryCutoff() {
		return memoryCutoff;
	}

	public void setMemoryCutoff(long memoryCutoff) {
		this.memoryCutoff = memoryCutoff;
	}

	public long getMemoryExpiration() {
		return memoryExpiration;
	}

	public void setMemoryExpiration(long memoryExpiration) {
		this.memoryExpiration = memoryExpiration;
	}

	public long getDiskFileExpiration() {
		return diskFileExpiration;
	}

	public void setDiskFileExpiration(long diskFileExpiration) {
		this.diskFileExpiration = diskFileExpiration;
	}

	public String getDiskCachePrefix() {
		return diskCachePrefix;
	}

	public void setDiskCachePrefix(String diskCachePrefix) {
		this.diskCachePrefix = diskCachePrefix;
	}

	public String getDiskCacheSuffix() {
		return diskCacheSuffix;
	}

	public void setDiskCacheSuffix(String diskCacheSuffix) {
		this.diskCacheSuffix = diskCacheSuffix;
	}

	public boolean isExpireActive() {
		return expireActive;
	}

	public void setExpireActive(boolean expireActive) {
		this.expireActive = expireActive;
	}

	public boolean isAllowJMX() {
		return allowJMX;
	}

	public void setAllowJMX(boolean allowJMX) {
		this.allowJMX = allowJMX;
	}

	private void checkUri(URI uri) {
		if (!scheme.equalsIgnoreCase(uri.getScheme())) {
			throw new IllegalArgumentException("URI scheme is not '" + scheme + "': " + uri);
		}
	}

	/**
	 * Any path that is not a CachePath, including null and paths of the proxied file system, is
	 * rejected with ProviderMismatchException rather than being used directly.
	 */
	private CachePath toCachePath(Path path) {
		if (!(path instanceof CachePath)) {
			throw new ProviderMismatchException();
		}
		return (CachePath) path;
	}

	private Path real(Path path) {
		return toCachePath(path).getRealPath();
	}

	/**
	 * Drops the cached copy of the path from the current file system's store, so that a later read
	 * through the cache does not serve content from before the change.
	 */
	private void purge(Path path) {
		fileSystem.getCacheFileStore().purgeInstance(toCachePath(path), false);
	}

	@Override
	public synchronized FileSystem newFileSystem(URI uri, Map<String, ?> env) throws IOException {
		checkUri(uri);
		if (fileSystem != null && fileSystem.isOpen()) {
			throw new FileSystemAlreadyExistsException(uri.toString());
		}
		FileSystem proxyFileSystem = nioPath.get(proxyScheme + ":///").getFileSystem();
		fileSystem = new CacheFileSystem(this, proxyFileSystem, cacheFileProvider);
		return fileSystem;
	}

	@Override
	public synchronized FileSystem getFileSystem(URI uri) {
		checkUri(uri);
		if (fileSystem == null || !fileSystem.isOpen()) {
			throw new FileSystemNotFoundException(uri.toString());
		}
		return fileSystem;
	}

	@Override
	public Path getPath(URI uri) {
		CacheFileSystem fs = (CacheFileSystem) getFileSystem(uri);
		return new CachePath(fs, fs.getPath(uri.getPath()));
	}

	@Override
	public SeekableByteChannel newByteChannel(Path path, Set<? extends OpenOption> options, FileAttribute<?>... attrs)
			throws IOException {
		// Byte channels are file channels here, so both kinds of open go through the cache.
		return newFileChannel(path, options, attrs);
	}

	@Override
	public FileChannel newFileChannel(Path path, Set<? extends OpenOption> options, FileAttribute<?>... attrs)
			throws IOException {
		return new CacheFileChannel(toCachePath(path), real(path), options);
	}

	@Override
	public DirectoryStream<Path> newDirectoryStream(final Path dir, final DirectoryStream.Filter<? super Path> filter)
			throws IOException {
		final CachePath cacheDir = toCachePath(dir);
		// Each entry is wrapped as a CachePath before the caller's filter sees it, and again when
		// the iterator hands it out, so the caller compares only against paths of this file
		// system.
		final DirectoryStream<Path> stream = Files.newDirectoryStream(cacheDir.getRealPath(),
				entry -> filter.accept(new CachePath(fileSystem, entry)));
		return new DirectoryStream<Path>() {
			@Override
			public Iterator<Path> iterator() {
				final Iterator<Path> entries = stream.iterator();
				return new Iterator<Path>() {
					@Override
					public boolean hasNext() {
						return entries.hasNext();
					}

					@Override
					public Path next() {
						return new CachePath(fileSystem, entries.next());
					}
				};
			}

			@Override
			public void close() throws IOException {
				stream.close();
			}
		};
	}

	@Override
	public void createDirectory(Path dir, FileAttribute<?>... attrs) throws IOException {
		Files.createDirectory(real(dir), attrs);
	}

	@Override
	public void delete(Path path) throws IOException {
		// The purge comes first, so the cached copy is gone even when the delete then fails; the
		// next read fetches the file again.
		purge(path);
		Files.delete(real(path));
	}

	@Override
	public void copy(Path source, Path target, CopyOption... options) throws IOException {
		// Only the target changes in a copy, so the cached copy of the source stays valid.
		purge(target);
		Files.copy(real(source), real(target), options);
	}

	@Override
	public void move(Path source, Path target, CopyOption... options) throws IOException {
		// After a move, nothing is left at the source path and the target holds new content, so
		// both cached copies are dropped.
		purge(source);
		purge(target);
		Files.move(real(source), real(target), options);
	}

	@Override
	public boolean isSameFile(Path path, Path path2) throws IOException {
		return Files.isSameFile(real(path), real(path2));
	}

	@Override
	public boolean isHidden(Path path) throws IOException {
		return Files.isHidden(real(path));
	}

	@Override
	public FileStore getFileStore(Path path) throws IOException {
		// Every path gets the same cache store; the path argument is not consulted.
		return fileSystem.getCacheFileStore();
	}

	@Override
	public void checkAccess(Path path, AccessMode... modes) throws IOException {
		Path real = real(path);
		// The proxied provider is called directly so that its exception for a missing or
		// inaccessible file reaches the caller unchanged, because Files has no public method that
		// throws on a set of access modes.
		real.getFileSystem().provider().checkAccess(real, modes);
	}

	@Override
	public <V extends FileAttributeView> V getFileAttributeView(Path path, Class<V> type, LinkOption... options) {
		// Attribute views and reads go to the proxied file, so sizes and times reflect the real
		// file, not any cached copy.
		return Files.getFileAttributeView(real(path), type, options);
	}

	@Override
	public <A extends BasicFileAttributes> A readAttributes(Path path, Class<A> type, LinkOption... options)
			throws IOException {
		return Files.readAttributes(real(path), type, options);
	}

	@Override
	public Map<String, Object> readAttributes(Path path, String attributes, LinkOption... options) throws IOException {
		return Files.readAttributes(real(path), attributes, options);
	}

	@Override
	public void setAttribute(Path path, String attribute, Object value, LinkOption... options) throws IOException {
		Files.setAttribute(real(path), attribute, value, options);
	}
}
