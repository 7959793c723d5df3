/*
 * A path of the caching file system: wraps the real path of the proxied file system, to which
 * every path operation is handed; paths it returns are wrapped again. The cache is keyed by the
 * real path, and toUri gives the caching file system's scheme with the real path.
 */
package oracle.sites.nio.filesystem.cache;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.FileSystem;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.ProviderMismatchException;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;

public class CachePath implements Path {

	private final FileSystem fileSystem;
	private final Path realPath;

	protected CachePath(FileSystem fileSystem, Path realPath) {
		this.fileSystem = fileSystem;
		this.realPath = realPath;
	}

	/**
	 * The path of the proxied file system this path stands for.
	 */
	public Path getRealPath() {
		return realPath;
	}

	/**
	 * Wraps a path of the proxied file system as a path of this one's class.
	 */
	protected CachePath wrap(Path path) {
		return path == null ? null : new CachePath(fileSystem, path);
	}

	private Path unwrap(Path other) {
		if (other == null || other.getClass() != getClass()) {
			throw new ProviderMismatchException();
		}
		return ((CachePath) other).realPath;
	}

	@Override
	public FileSystem getFileSystem() {
		return fileSystem;
	}

	@Override
	public boolean isAbsolute() {
		return realPath.isAbsolute();
	}

	@Override
	public Path getRoot() {
		return wrap(realPath.getRoot());
	}

	@Override
	public Path getFileName() {
		return wrap(realPath.getFileName());
	}

	@Override
	public Path getParent() {
		return wrap(realPath.getParent());
	}

	@Override
	public int getNameCount() {
		return realPath.getNameCount();
	}

	@Override
	public Path getName(int index) {
		return wrap(realPath.getName(index));
	}

	@Override
	public Path subpath(int beginIndex, int endIndex) {
		return wrap(realPath.subpath(beginIndex, endIndex));
	}

	@Override
	public boolean startsWith(Path other) {
		return realPath.startsWith(unwrap(other));
	}

	@Override
	public boolean startsWith(String other) {
		return realPath.startsWith(other);
	}

	@Override
	public boolean endsWith(Path other) {
		return realPath.endsWith(unwrap(other));
	}

	@Override
	public boolean endsWith(String other) {
		return realPath.endsWith(other);
	}

	@Override
	public Path normalize() {
		return wrap(realPath.normalize());
	}

	@Override
	public Path resolve(Path other) {
		return wrap(realPath.resolve(unwrap(other)));
	}

	@Override
	public Path resolve(String other) {
		return wrap(realPath.resolve(other));
	}

	@Override
	public Path resolveSibling(Path other) {
		return wrap(realPath.resolveSibling(unwrap(other)));
	}

	@Override
	public Path resolveSibling(String other) {
		return wrap(realPath.resolveSibling(other));
	}

	@Override
	public Path relativize(Path other) {
		return wrap(realPath.relativize(unwrap(other)));
	}

	@Override
	public URI toUri() {
		try {
			return new URI(fileSystem.provider().getScheme(), "", realPath.toAbsolutePath().toUri().getPath(), null);
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public Path toAbsolutePath() {
		return wrap(realPath.toAbsolutePath());
	}

	@Override
	public Path toRealPath(LinkOption... options) throws IOException {
		return wrap(realPath.toRealPath(options));
	}

	@Override
	public WatchKey register(WatchService watcher, WatchEvent.Kind<?>[] events, WatchEvent.Modifier... modifiers)
			throws IOException {
		return realPath.register(watcher, events, modifiers);
	}

	@Override
	public int compareTo(Path other) {
		return realPath.compareTo(unwrap(other));
	}

	@Override
	public boolean equals(Object other) {
		return other != null && other.getClass() == getClass() && realPath.equals(((CachePath) other).realPath);
	}

	@Override
	public int hashCode() {
		return realPath.hashCode();
	}

	@Override
	public String toString() {
		return realPath.toString();
	}
}
