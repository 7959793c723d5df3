/*
 * A path of the tracing test file system: a CachePath over the real path of the proxied file
 * system, whose paths it returns are TestPaths again.
 */
package oracle.sites.nio.filesystem.test;

import java.nio.file.FileSystem;
import java.nio.file.Path;

import oracle.sites.nio.filesystem.cache.CachePath;

public class TestPath extends CachePath {

	TestPath(FileSystem fileSystem, Path realPath) {
		super(fileSystem, realPath);
	}

	@Override
	protected CachePath wrap(Path path) {
		return path == null ? null : new TestPath(getFileSystem(), path);
	}
}
