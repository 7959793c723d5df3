/*
 * Provider of the database file system, scheme "dbasefs". It holds one FSFileSystem, made by
 * newFileSystem with the default FSFileStoreContext (the store finds its database through the
 * "databaseConnector" bean), and hands every file operation to it. copy writes the target from the
 * source's content within the file system; move is FSFileSystem.copyFile, which copies through
 * Files.copy and then deletes the source.
 */
package oracle.sites.nio.filesystem.database;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.channels.FileChannel;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.AccessDeniedException;
import java.nio.file.AccessMode;
import java.nio.file.CopyOption;
import java.nio.file.DirectoryStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileStore;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.ProviderMismatchException;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.FileAttributeView;
import java.nio.file.attribute.FileTime;
import java.nio.file.spi.FileSystemProvider;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Every provider operation first maps the path to its own FSFileSystem through toFS and then works
 * only through that object's methods; the provider adds option defaults, the copy logic and the
 * attribute-name handling on top.
 */
public class FSFileSystemProvider extends FileSystemProvider {

  public static final String SCHEME = "dbasefs";

  /**
   * The one file system this provider serves. newFileSystem replaces it only once it is null or
   * closed, and getFileSystem refuses it in those same two states.
   */
  private FSFileSystem fileSystem;

  @Override
  public String getScheme() {
    return SCHEME;
  }

  private void checkUri(URI uri) {
    // The scheme is compared ignoring case, so "DBASEFS" passes; a URI with no scheme gives null
    // here and fails.
    if (!SCHEME.equalsIgnoreCase(uri.getScheme())) {
      throw new IllegalArgumentException("URI scheme is not '" + SCHEME + "': " + uri);
    }
  }

  /**
   * Paths of any other provider are rejected, and the file system used is the one the path belongs
   * to rather than the field.
   */
  private FSFileSystem toFS(Path path) {
    if (!(path instanceof FSPath)) {
      throw new ProviderMismatchException();
    }
    return (FSFileSystem) path.getFileSystem();
  }

  @Override
  public synchronized FileSystem newFileSystem(URI uri, Map<String, ?> env) throws IOException {
    checkUri(uri);
    // The env map is ignored, so every file system is built with a default FSFileStoreContext.
    if (fileSystem != null && fileSystem.isOpen()) {
      throw new FileSystemAlreadyExistsException(uri.toString());
    }
    fileSystem = new FSFileSystem(this, new FSFileStoreContext());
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
    return getFileSystem(uri).getPath(uri.getPath());
  }

  @Override
  public SeekableByteChannel newByteChannel(Path path, Set<? extends OpenOption> options, FileAttribute<?>... attrs)
      throws IOException {
    // The file system takes CREATE options out of the set, so it gets a copy.
    return toFS(path).newByteChannel(path, new HashSet<OpenOption>(options), attrs);
  }

  @Override
  public FileChannel newFileChannel(Path path, Set<? extends OpenOption> options, FileAttribute<?>... attrs)
      throws IOException {
    return toFS(path).newFileChannel(path, new HashSet<OpenOption>(options), attrs);
  }

  @Override
  public InputStream newInputStream(Path path, OpenOption... options) throws IOException {
    // The open options are dropped, so the stream is opened the same way whatever the caller asks
    // for.
    return toFS(path).newInputStream(path);
  }

  @Override
  public OutputStream newOutputStream(Path path, OpenOption... options) throws IOException {
    // With no options this uses the same defaults as Files.newOutputStream. Any options given are
    // passed on as they are, so APPEND alone comes without CREATE.
    if (options.length == 0) {
      options = new OpenOption[] {StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING,
          StandardOpenOption.WRITE};
    }
    return toFS(path).newOutputStream(path, options);
  }

  @Override
  public DirectoryStream<Path> newDirectoryStream(final Path dir, final DirectoryStream.Filter<? super Path> filter)
      throws IOException {
    // The listing is asked for as soon as the stream is opened, so its failures surface here.
    // iterator() hands back this same iterator on every call, so a second loop resumes where the
    // first stopped; close only sets the flag, and an iterator already taken keeps working.
    final Iterator<Path> entries = toFS(dir).iteratorOf(dir, filter);
    return new DirectoryStream<Path>() {
      private boolean closed;

      @Override
      public Iterator<Path> iterator() {
        if (closed) {
          throw new IllegalStateException("Directory stream is closed");
        }
        return entries;
      }

      @Override
      public void close() {
        closed = true;
      }
    };
  }

  @Override
  public void createDirectory(Path dir, FileAttribute<?>... attrs) throws IOException {
    toFS(dir).createDirectory(dir, attrs);
  }

  @Override
  public void delete(Path path) throws IOException {
    toFS(path).deleteFile(path, true);
  }

  @Override
  public void copy(Path source, Path target, CopyOption... options) throws IOException {
    FSFileSystem fs = toFS(source);
    // Same-file is checked before any other test, so copying a path onto itself does nothing even
    // without REPLACE_EXISTING.
    if (isSameFile(source, target)) {
      return;
    }
    boolean replace = Arrays.asList(options).contains(StandardCopyOption.REPLACE_EXISTING);
    // The source attributes are read once, then used both for the directory test and for
    // COPY_ATTRIBUTES.
    BasicFileAttributes attrs = fs.getFileAttributes((FSPath) source);
    // Without REPLACE_EXISTING an existing target fails. With it, an existing directory target is
    // kept, and a file target is opened with CREATE and WRITE only.
    if (!replace && fs.exists((FSPath) target)) {
      throw new FileAlreadyExistsException(target.toString());
    }
    // A directory is copied as an empty directory; its entries are not copied.
    if (attrs.isDirectory()) {
      if (!fs.exists((FSPath) target)) {
        fs.createDirectory(target);
      }
    } else {
      try (InputStream in = fs.newInputStream(source);
          OutputStream out = fs.newOutputStream(target, StandardOpenOption.CREATE, StandardOpenOption.WRITE)) {
        // try-with-resources closes both streams even when the transfer throws.
        in.transferTo(out);
      }
    }
    if (Arrays.asList(options).contains(StandardCopyOption.COPY_ATTRIBUTES)) {
      // All three times of the source are applied to the target in one setTimes call.
      fs.setTimes(target, attrs.lastModifiedTime(), attrs.lastAccessTime(), attrs.creationTime());
    }
  }

  @Override
  public void move(Path source, Path target, CopyOption... options) throws IOException {
    // The options go on unchanged, and the leading true is passed as copyFile's first argument.
    toFS(source).copyFile(true, source, target, options);
  }

  @Override
  public boolean isSameFile(Path path, Path path2) throws IOException {
    // No storage is looked up: the test is identity of the file systems plus equal normalized
    // absolute text, so "/a/./b" and "/a/b" match even if neither exists, and paths of two file
    // systems never match.
    return path.getFileSystem() == path2.getFileSystem()
        && path.toAbsolutePath().normalize().equals(path2.toAbsolutePath().normalize());
  }

  /**
   * As on Unix, a name starting with "." is hidden.
   */
  @Override
  public boolean isHidden(Path path) throws IOException {
    Path name = path.getFileName();
    // The root has no file name and so is never hidden.
    return name != null && name.toString().startsWith(".");
  }

  @Override
  public FileStore getFileStore(Path path) throws IOException {
    return toFS(path).getFileStore();
  }

  @Override
  public void checkAccess(Path path, AccessMode... modes) throws IOException {
    FSFileSystem fs = toFS(path);
    // The result is discarded; only a failure of this call affects the outcome.
    fs.getFileAttributes((FSPath) path);
    // Only WRITE is refused, and only on a read-only file system; READ and EXECUTE pass once the
    // attributes were read.
    if (Arrays.asList(modes).contains(AccessMode.WRITE) && fs.isReadOnly()) {
      throw new AccessDeniedException(path.toString());
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public <V extends FileAttributeView> V getFileAttributeView(final Path path, Class<V> type, LinkOption... options) {
    if (type != BasicFileAttributeView.class) {
      // Any view other than the basic one gives null, which the FileSystemProvider contract allows
      // for an unsupported view.
      return null;
    }
    // The view stores only the path, so every readAttributes call reads fresh attributes instead
    // of a snapshot.
    return (V) new BasicFileAttributeView() {
      @Override
      public String name() {
        return "basic";
      }

      @Override
      public BasicFileAttributes readAttributes() throws IOException {
        return toFS(path).getFileAttributes((FSPath) path);
      }

      @Override
      public void setTimes(FileTime lastModifiedTime, FileTime lastAccessTime, FileTime createTime)
          throws IOException {
        toFS(path).setTimes(path, lastModifiedTime, lastAccessTime, createTime);
      }
    };
  }

  @Override
  @SuppressWarnings("unchecked")
  public <A extends BasicFileAttributes> A readAttributes(Path path, Class<A> type, LinkOption... options)
      throws IOException {
    // Only this exact class is accepted; any subtype request throws.
    if (type != BasicFileAttributes.class) {
      throw new UnsupportedOperationException("Only basic attributes are supported");
    }
    return (A) toFS(path).getFileAttributes((FSPath) path);
  }

  /**
   * Reads "basic:" attributes by name ("*" for all), e.g. "size,lastModifiedTime".
   */
  @Override
  public Map<String, Object> readAttributes(Path path, String attributes, LinkOption... options) throws IOException {
    // Only the "basic:" prefix is stripped; "posix:size" keeps its prefix and then fails as an
    // unknown name.
    String names = attributes.startsWith("basic:") ? attributes.substring(6) : attributes;
    BasicFileAttributes a = readAttributes(path, BasicFileAttributes.class, options);
    // All nine basic attributes are gathered before filtering; fileKey is null, which HashMap
    // accepts.
    Map<String, Object> all = new HashMap<>();
    all.put("lastModifiedTime", a.lastModifiedTime());
    all.put("lastAccessTime", a.lastAccessTime());
    all.put("creationTime", a.creationTime());
    all.put("size", a.size());
    all.put("isRegularFile", a.isRegularFile());
    all.put("isDirectory", a.isDirectory());
    all.put("isSymbolicLink", a.isSymbolicLink());
    all.put("isOther", a.isOther());
    all.put("fileKey", a.fileKey());
    if (names.equals("*")) {
      return all;
    }
    Map<String, Object> result = new HashMap<>();
    // "size,isDirectory" yields two entries. Names are not trimmed, so "size, isDirectory" fails
    // on " isDirectory".
    for (String name : names.split(",")) {
      if (!all.containsKey(name)) {
        throw new IllegalArgumentException("Unknown attribute: " + name);
      }
      result.put(name, all.get(name));
    }
    return result;
  }

  /**
   * Sets one of the basic times: lastModifiedTime, lastAccessTime or creationTime.
   */
  @Override
  public void setAttribute(Path path, String attribute, Object value, LinkOption... options) throws IOException {
    String name = attribute.startsWith("basic:") ? attribute.substring(6) : attribute;
    // A value that is not a FileTime fails here with ClassCastException.
    FileTime time = (FileTime) value;
    switch (name) {
    case "lastModifiedTime":
      // The two other times are passed as null.
      toFS(path).setTimes(path, time, null, null);
      break;
    case "lastAccessTime":
      toFS(path).setTimes(path, null, time, null);
      break;
    case "creationTime":
      toFS(path).setTimes(path, null, null, time);
      break;
    default:
      // size, the is-type flags and fileKey cannot be set this way.
      throw new UnsupportedOperationException("Cannot set attribute " + attribute);
    }
  }
}
