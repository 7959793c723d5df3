/*
 * Implements a java.nio FileSystem whose entries live in an FSFileStore and are addressed by INode
 * records built from a path's parent and file name, with "/" as the only root and separator.
 * Operations take a shared read-write lock and then check that the system is open, and mutating
 * calls first reject a read-only system. Byte channels work on a local temporary copy of the
 * entry, which is handed to FSFileChannel together with the store and an INode. Changes are
 * reported to every registered FSWatchService through processWatchers, which afterwards drops
 * services that have closed.
 */
package oracle.sites.nio.filesystem.database;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.ClosedFileSystemException;
import java.nio.file.CopyOption;
import java.nio.file.DirectoryStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileStore;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.NotDirectoryException;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.ReadOnlyFileSystemException;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchService;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.nio.file.spi.FileSystemProvider;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Pattern;

import oracle.sites.nio.filesystem.INode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FSFileSystem extends FileSystem {

  /**
   * Used for trace output in getFileAttributes and getTempPathForEntry, and only when trace is
   * enabled.
   */
  private static Log log = LogFactory.getLog("oracle.sites.nio.database");

  private final FSFileStore fileStore;
  private final FSFileSystemProvider provider;
  private final String defaultDir;
  /**
   * FSPath form of defaultDir "/", built in the constructor before the file store because the
   * store is created from it.
   */
  private final FSPath defaultdir;
  /**
   * Starts false; checkWritable and isReadOnly both read it.
   */
  private boolean readOnly = false;
  /**
   * Becomes true only after fileStore.initialize returns, so a failed initialisation throws from
   * the constructor and never yields an open system.
   */
  private boolean isOpen = false;

  /**
   * Every access in addWatchers and processWatchers synchronizes on this list object.
   */
  private ArrayList<FSWatchService> watchers = new ArrayList<>();

  private static final String GLOB_SYNTAX = "glob";
  private static final String REGEX_SYNTAX = "regex";

  /**
   * Construct a DatabaseFileSystem object
   * 
   * @param provider File system provider
   * @param context Context
   * @throws IOException throws IO Exception
   */
  FSFileSystem(FSFileSystemProvider provider, FSFileStoreContext context) throws IOException {
    this.provider = provider;
    this.defaultDir = "/";
    this.defaultdir = new FSPath(this, defaultDir.getBytes());
    this.fileStore = new FSFileStore(defaultdir);
    this.fileStore.initialize(context);
    this.isOpen = true;
  }

  /* Environment */
  public static final String SEPARATOR = "/";

  /**
   * Readers such as attribute reads, stream opens and directory listing share this lock, while
   * close, setTimes, createDirectory and copyFile hold it exclusively; each begin call below is
   * paired with its end call in a finally block.
   */
  private final ReadWriteLock rwlock = new ReentrantReadWriteLock();

  /**
   * Begin write
   */
  protected final void beginWrite() {
    rwlock.writeLock().lock();
  }

  /**
   * End write
   */
  protected final void endWrite() {
    rwlock.writeLock().unlock();
  }

  /**
   * Begin read
   */
  protected final void beginRead() {
    rwlock.readLock().lock();
  }

  /**
   * End read
   */
  protected final void endRead() {
    rwlock.readLock().unlock();
  }

  /**
   * Get file name as byte array
   * 
   * @param name File name
   * @return byte array
   */
  protected final byte[] getBytes(String name) {
    // Uses the platform default charset, as getString does, so names only round-trip when both
    // sides run with the same default.
    return name.getBytes();
  }

  /**
   * Get byte array as String
   * 
   * @param name byte array
   * @return Stringed name
   */
  protected final String getString(byte[] name) {
    return new String(name);
  }

  /**
   * Ensure that the file system is open. If it is not open the method will throw a
   * ClosedFileSystemException
   * 
   * @throws IOException declared for subclasses
   */
  protected void ensureOpen() throws IOException {
    if (!isOpen)
      throw new ClosedFileSystemException();
  }

  /**
   * Finalize method is overriden to close the file system.
   */
  @Override
  protected void finalize() throws IOException {
    // Safe to run after an explicit close because close returns early once isOpen is false.
    this.close();
  }

  /**
   * If read-only do not allow writing or exception
   * 
   * @throws IOException thrown if FS is read-only exception
   */
  protected void checkWritable() throws IOException {
    // check if writing is allowed, throw exception if not
    if (readOnly)
      throw new ReadOnlyFileSystemException();
  }

  /**
   * Get the current directory
   * 
   * @return Path object with the current directory
   */
  protected FSPath getDefaultDir() {
    return defaultdir;
  }

  /**
   * Get the file store that is attached to this file system
   * 
   * @return get the DatabaseFileStore object for this DatabaseFS
   */
  protected FileStore getFileStore() {
    return fileStore;
  }

  protected FSPath toFSPath(Path path) {
    // Plain cast, so a Path from another provider fails here with ClassCastException.
    return (FSPath) path;
  }

  /**
   * Prefixes a '/' to the given bytes, so "a/b" becomes the FSPath "/a/b" and an empty array
   * becomes "/".
   */
  protected FSPath toFSPath(byte[] path) {
    byte[] fullpath = new byte[path.length + 1];
    fullpath[0] = '/';
    System.arraycopy(path, 0, fullpath, 1, path.length);

    FSPath fn = new FSPath(this, fullpath);
    return fn;
  }

  /**
   * Helper method that returns the INode object for a given path
   * 
   * @param path Path
   * @return INode
   * @throws IOException thrown if error
   */
  protected INode getInode(Path path) throws IOException {
    // Splits the path into the INode's parent and child; for "/docs/a.txt" this gives
    // INode("/docs", "a.txt"), and a path with no parent falls back to parent "/".
    String parent = (path.getParent() == null ? "/" : path.getParent().toString());
    String child = "";

    // A missing or empty file name leaves child as "", which is the form the store uses for
    // directory records.
    if (path.getFileName() != null && path.getFileName().toString().length() > 0) {
      child += path.getFileName().toString();
    }

    return new INode(parent, child);

  }

  /**
   * Builds the directory form of an INode, with the full path as its name, an empty file name and
   * type "dir"; "/docs/sub" gives "/docs/sub", and "/sub" reuses the parent "/" without adding a
   * second slash. The root path gives the root's own row "/".
   */
  protected INode getDirectoryInode(Path path) {
    if (path.getParent() == null) {
      return new INode(SEPARATOR, "", "dir");
    }

    String directoryName = path.getParent().toString();
    if (!directoryName.endsWith("/")) {
      directoryName += "/";
    }

    directoryName += path.getFileName().toString();
    return new INode(directoryName, "", "dir");
  }

  /**
   * Helper function to check if open options do not specify a non supported option, throws illegal
   * argument exception
   * 
   * @param options
   */
  protected void checkOptions(Set<? extends OpenOption> options) {
    // check for options of null type and option is an intance of StandardOpenOption
    for (OpenOption option : options) {
      // A null option raises NullPointerException, and any option that is not a
      // StandardOpenOption, such as a LinkOption, raises IllegalArgumentException.
      if (option == null)
        throw new NullPointerException();
      if (!(option instanceof StandardOpenOption))
        throw new IllegalArgumentException();
    }
  }

  @Override
  public FileSystemProvider provider() {
    return provider;
  }

  /**
   * returns true if file system is open
   */
  @Override
  public boolean isOpen() {
    return isOpen;
  }

  /**
   * Returns true if file system is in read-only mode
   */
  @Override
  public boolean isReadOnly() {
    return readOnly;
  }

  /**
   * Get the default separator
   */
  @Override
  public String getSeparator() {
    return SEPARATOR;
  }

  /**
   * Gets root directory as iterable Path object
   */
  @Override
  public Iterable<Path> getRootDirectories() {
    ArrayList<Path> pathArr = new ArrayList<>();
    // The single root is a one-byte path holding the separator.
    pathArr.add(new FSPath(this, new byte[] {SEPARATOR.getBytes()[0]}));
    return pathArr;
  }

  /**
   * Gets the file stores for this file system
   * 
   * @return File Store for this file system
   */
  @Override
  public Iterable<FileStore> getFileStores() {

    // create new list of file stores and add the default file store and return the result
    ArrayList<FileStore> list = new ArrayList<>(1);
    // The file store created in the constructor is the only store.
    list.add(fileStore);
    return list;
  }

  /**
   * Supported attribute views
   */
  @Override
  public Set<String> supportedFileAttributeViews() {
    // Only the "basic" view is reported; the set cannot be modified.
    return supportedFileAttributeViews;
  }

  /**
   * supported attribute HashSet
   * 
   * supported attribute views static versions
   */
  private static final Set<String> supportedFileAttributeViews =
      Collections.unmodifiableSet(new HashSet<String>(Arrays.asList("basic")));

  /**
   * Converts a path string to a path, also handles path objects with multiple arguments.
   */
  @Override
  public Path getPath(String first, String... more) {

    // init path
    String path;

    // check path strings sent as argument and merge them into one
    if (more.length == 0) {
      // With no extra segments the first string is used as given, with no separator handling.
      path = first;
    } else {
      StringBuilder sb = new StringBuilder();
      sb.append(first);

      // loop through all strings in the array, pass on the separator and insert into string
      for (String segment : more) {
        // Empty segments are skipped, and a separator is added only when something precedes it:
        // ("a", "", "b") gives "a/b" and ("", "b") gives "b".
        if (segment.length() > 0) {
          if (sb.length() > 0)
            sb.append('/');
          sb.append(segment);
        }
      }

      // assign to string to return as path
      path = sb.toString();
    }

    // return final path to user
    return new FSPath(this, path.getBytes());
  }

  /**
   * Returns a PathMatcher object with supportive methods for this file system
   * 
   * its either a glob or regex
   */
  @Override
  public PathMatcher getPathMatcher(String syntaxAndInput) {

    // init variables from argument for pattern matching
    int pos = syntaxAndInput.indexOf(':');
    // A missing colon (-1) or an empty syntax name (0) is rejected; "glob:*.txt" splits into
    // syntax "glob" and input "*.txt".
    if (pos <= 0 || pos == syntaxAndInput.length()) {
      throw new IllegalArgumentException();
    }

    String syntax = syntaxAndInput.substring(0, pos);
    String input = syntaxAndInput.substring(pos + 1);

    // parse input for pattern creation and later matching
    String expr;
    if (syntax.equals(GLOB_SYNTAX)) {
      // Glob input is turned into a regular expression by FSUtils, while regex input is used
      // unchanged.
      expr = FSUtils.toRegexPattern(input);
    } else {
      if (syntax.equals(REGEX_SYNTAX)) {
        expr = input;
      } else {
        throw new UnsupportedOperationException("Syntax '" + syntax + "' not recognized");
      }
    }

    // create pattern compiler for matching
    final Pattern pattern = Pattern.compile(expr);

    // creates an anonymous object that can be used to match paths in this FS
    return new PathMatcher() {
      @Override
      public boolean matches(Path path) {
        // Must match the whole string form of the path, not just a part of it.
        return pattern.matcher(path.toString()).matches();
      }
    };
  }

  /**
   * Return a User Principle Lookup Service
   */
  @Override
  public UserPrincipalLookupService getUserPrincipalLookupService() {
    throw new UnsupportedOperationException();
  }

  /**
   * Returns a new watch service registered with this file system
   * 
   * @throws IOException If an I/O error occurs
   */
  @Override
  public WatchService newWatchService() throws IOException {
    // Registers the service so that later deletes, writes and channel opens reach it through
    // processWatchers.
    FSWatchService watchService = new FSWatchService();
    addWatchers(watchService);
    return watchService;

  }

  private void addWatchers(FSWatchService watchService) {
    synchronized (watchers) {
      watchers.add(watchService);
    }
  }

  /**
   * Rebuilds the list with only the services that are still open and then swaps it in for the old
   * list.
   */
  private void clearClosedWatchers() {
    ArrayList<FSWatchService> newWatchers = new ArrayList<>();

    synchronized (watchers) {
      for (FSWatchService ws : watchers) {
        if (!ws.isClosed()) {
          newWatchers.add(ws);
        }
      }
    }

    watchers = newWatchers;
  }

  /**
   * Passes the event to each registered service; a true return is taken to mean a service has
   * closed, and the list is pruned only after the synchronized block ends.
   */
  protected void processWatchers(Path path, WatchEvent.Kind<?> action) {

    boolean someClosed = false;

    synchronized (watchers) {
      for (FSWatchService watchService : watchers) {
        if (watchService.processWatchers(path, action)) {
          someClosed = true;
        }
      }
    }

    // check any watch services need to be cleared
    if (someClosed) {
      clearClosedWatchers();
    }

  }

  /**
   * use the filestore to verify a file exists and return the result
   * 
   * @param path Path
   * @return True if the path exists
   * @throws IOException throws exception if error
   */
  protected boolean exists(FSPath path) throws IOException {
    // Existence is decided by a metadata lookup on the file-form INode of the path.
    return fileStore.readINodeMetaData(getInode(path));
  }

  /**
   * Uses the directory-form INode, so both the metadata lookup and the INode's directory flag must
   * confirm a directory.
   */
  protected boolean isDirectory(FSPath path) throws IOException {
    INode inode = getDirectoryInode(path);
    boolean exists = fileStore.readINodeMetaData(inode);
    return exists && inode.isDirectory();
  }

  /**
   * get the file attributes for a given file
   * 
   * @param path path to read from
   * @return file attributes for the given file
   * @throws IOException throws IOExcpetion
   */
  protected FSFileAttributes getFileAttributes(FSPath path) throws IOException {
    // The INode is built outside the lock; readINode fills it in, and the attributes object is
    // created from the filled INode after the lock is released.
    INode inode = getInode(path);
    beginRead();
    try {

      ensureOpen();
      if (fileStore.readINode(inode, false) == false)
        throw new NoSuchFileException("File: " + path.toString());

      if (log.isTraceEnabled()) {
        log.trace("getFileAttributes: " + inode.toString());
      }

    } finally {
      endRead();
    }

    return new FSFileAttributes(inode);
  }

  /**
   * close the dbase file system
   */
  @Override
  public void close() throws IOException {
    // begin the write operation
    beginWrite();

    try {
      // A second close finds isOpen already false and returns without further work.
      if (isOpen) {
        isOpen = false;
      } else {
        return;
      }

    } finally {
      endWrite();
    }

  }

  protected void setTimes(Path path, FileTime mtime, FileTime atime, FileTime ctime) throws IOException {

    // The read-only check comes before the lock, so a read-only system fails without waiting for
    // other threads.
    checkWritable();
    beginWrite();
    try {
      ensureOpen();
      FSPath fsPath = toFSPath(path);

      // Read INode
      INode inode = getInode(fsPath);
      boolean exists = fileStore.readINode(inode, false);

      if (!exists) {
        throw new NoSuchFileException(path.toString());
      }

      // Set new times
      if (mtime != null) {
        inode.setUpdateTime(mtime.toMillis());
      }
      if (atime != null) {
        inode.setAccessTime(atime.toMillis());
      }
      if (ctime != null) {
        inode.setCreateTime(ctime.toMillis());
      }

      // Update inode mata data
      fileStore.updateINodeMetaData(inode);
    } finally {
      endWrite();
    }
  }

  /**
   * Lists the entries of a directory into a new list while holding the read lock and returns an
   * iterator over that snapshot, so later changes do not show up in it.
   */
  protected Iterator<Path> iteratorOf(Path path, DirectoryStream.Filter<? super Path> filter) throws IOException {

    beginRead();
    try {
      ensureOpen();

      FSPath fsPath = toFSPath(path);

      // Read INode
      INode inode = getDirectoryInode(fsPath);
      boolean exists = fileStore.readINode(inode, false);

      if (!exists || !inode.isDirectory()) {
        throw new NotDirectoryException(path.toString());
      }

      List<INode> nodes = fileStore.collectINodes(inode);
      List<Path> paths = new ArrayList<>();
      for (INode node : nodes) {

        // Rebuilds each entry's path from parent and file name, for example "/docs" and "a.txt"
        // give "/docs/a.txt"; a record with an empty file name, such as a subdirectory, uses its
        // parent string alone.
        String pathStr = node.getParent();
        if (node.getFilename() != null && node.getFilename().length() > 0) {
          if (!pathStr.endsWith("/")) {
            pathStr += "/";
          }
          pathStr += node.getFilename();
        }

        Path nodePath = new FSPath(this, pathStr.getBytes());
        if (filter == null || filter.accept(nodePath)) {
          paths.add(nodePath);
        }
      }

      return paths.iterator();
    } finally {
      endRead();
    }
  }

  protected void createDirectory(Path dir, FileAttribute<?>... attrs) throws IOException {
    checkWritable();
    beginWrite();
    try {
      ensureOpen();

      FSPath dirPath = toFSPath(dir);
      // Any path string of at most one character, including the root "/", is treated as already
      // existing.
      if (dir.toString().length() <= 1 || exists(dirPath))
        throw new FileAlreadyExistsException(dir.toString());

      String directory = dirPath.toString();
      // The directory is stored under its full path with an empty file name, the same form that
      // getDirectoryInode looks up.
      fileStore.createDirectory(new INode(directory, "", "dir"));

    } finally {
      endWrite();
    }
  }

  /**
   * Delete a file or directory in the database file system
   * 
   * @param thePath path to delete
   * @param failIfNotExists
   * @throws IOException IOException if error
   */
  protected void deleteFile(Path thePath, boolean failIfNotExists) throws IOException {
    // check if writing is allowed
    checkWritable();

    // Any path whose string form is at most one character, such as "/", is refused before the
    // store is touched.
    if (thePath != null && thePath.toString().length() <= 1) {
      throw new IOException("root directory </> cannot be deleted");
    }


    FSPath path = toFSPath(thePath);

    // Read INode
    INode inode = getInode(path);
    boolean exists = fileStore.readINode(inode, false);

    // When the entry is missing and failIfNotExists is false, execution still continues to the
    // delete step below.
    if (!exists && failIfNotExists) {
      throw new NoSuchFileException(path.toString());
    }

    // Delete inode
    if (inode.isDirectory()) {

      // A directory is deleted through its directory-form INode: parent "/docs" and file name
      // "sub" give "/docs/sub".
      String directoryName = inode.getParent();
      if (!directoryName.endsWith("/")) {
        directoryName += "/";
      }

      directoryName += inode.getFilename();

      fileStore.deleteDirectory(new INode(directoryName, "", "dir"), false);
    } else {
      fileStore.deleteINode(inode);
    }

    // The caller's original path is reported, not the converted FSPath.
    processWatchers(thePath, StandardWatchEventKinds.ENTRY_DELETE);
  }

  /**
   * Copy scrPath to the dstPath
   * 
   * @param deletesrc if we want to delete the source Path after the copy
   * @param src Source Path of copy
   * @param dst Destination Path of copy
   * @param options CopyOptions object for copy operation
   * @throws IOException throws if I/O error
   */
  protected void copyFile(boolean deletesrc, Path src, Path dst, CopyOption... options) throws IOException {

    // write test
    checkWritable();
    // Checked before the lock; copying an entry onto itself does nothing, even when deletesrc is
    // true.
    if (Files.isSameFile(src, dst)) {
      return;
    }

    // begin write operations
    beginWrite();

    try {
      // Check parameters and flags
      boolean srcExists = Files.exists(src);
      boolean dstExists = Files.exists(dst);
      boolean hasReplace = false;
      boolean hasCopyAttrs = false;

      // check if open
      ensureOpen();

      // if source file does not exist, throw exception
      if (!srcExists)
        throw new NoSuchFileException(src.toString());

      // For a directory, only the destination directory and any missing parents are created before
      // returning; the contents are not copied, the options are not read and the source is not
      // deleted.
      if (Files.isDirectory(src)) {
        Files.createDirectories(dst);
        return;
      }

      // check for type of option specified
      for (final CopyOption opt : options) {

        // Only REPLACE_EXISTING and COPY_ATTRIBUTES change behaviour; any other copy option is
        // ignored.
        if (opt == StandardCopyOption.REPLACE_EXISTING) {
          hasReplace = true;
        } else if (opt == StandardCopyOption.COPY_ATTRIBUTES) {
          hasCopyAttrs = true;
        }

      }

      // If could not be replaced and it already exists
      if (dstExists && !hasReplace) {
        throw new FileAlreadyExistsException(dst.toString());
      }

      // Copy the path
      if (hasCopyAttrs) {
        // REPLACE_EXISTING is always passed because the destination conflict was already decided
        // above.
        Files.copy(src, dst, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
      } else {
        Files.copy(src, dst, StandardCopyOption.REPLACE_EXISTING);
      }

      // check if source needs to be deleted, as per parameter
      if (deletesrc) {
        // A move is carried out as a full copy followed by deleting the source, both under the
        // write lock.
        Files.delete(src);
      }
    } finally {
      endWrite();
    }
  }

  /**
   * Write to a new output stream, throws illegal argument exception if the read option is
   * specified, and throws file already exists if the target is a directory or CREATE_NEW is given
   * for an existing file. Also throws no such file exists if file to write does not exist and its
   * not being created.
   */
  protected OutputStream newOutputStream(Path path, OpenOption... options) throws IOException {

    // Options are scanned before any lookup: READ is refused outright, and CREATE_NEW, CREATE and
    // APPEND set flags that choose a branch below.
    checkWritable();

    // init flags
    boolean hasCreateNew = false;
    boolean hasCreate = false;
    boolean hasAppend = false;

    // go through the options for know what to do
    for (final OpenOption opt : options) {

      // throw if read option enabled
      if (opt == StandardOpenOption.READ) {
        throw new IllegalArgumentException("READ not allowed");
      } else if (opt == StandardOpenOption.CREATE_NEW) {
        hasCreateNew = true;
      } else if (opt == StandardOpenOption.CREATE) {
        hasCreate = true;
      } else if (opt == StandardOpenOption.APPEND) {
        hasAppend = true;
      }

    }

    FSPath fsPath = toFSPath(path);

    beginRead();
    try {

      ensureOpen();

      INode inode = getInode(fsPath);
      // The type is set before the lookup, so an INode created by the create branch is a file.
      inode.setFiletype("file");

      if (fileStore.readINode(inode, false)) {
        // file already exists and either it is a directory, or CREATE_NEW was given
        if (inode.isDirectory() || hasCreateNew) {
          throw new FileAlreadyExistsException(path.toString());
        }

        // For APPEND, the whole existing content (fileSize bytes) is read into memory and written
        // to a new stream for the INode, so the caller's writes follow it; a 10-byte file is
        // rewritten as those 10 bytes first.
        if (hasAppend) {

          // decompose
          InputStream is = fileStore.getInputStreamForINode(inode);
          long blockSize = inode.getFileSize();
          byte[] block = new byte[(int) blockSize];
          is.read(block);
          is.close();

          // compose
          OutputStream os = fileStore.getOutputStreamForINode(inode, false);
          os.write(block);

          processWatchers(path, StandardWatchEventKinds.ENTRY_MODIFY);
          return os;
        }

        // no option for append redirect to the file store.
        processWatchers(path, StandardWatchEventKinds.ENTRY_MODIFY);

        return fileStore.getOutputStreamForINode(inode, false);
      } else if (hasCreate || hasCreateNew) {
        // checks if file has a valid parent directory
        // it does not make any sense that if a file can be created or exists and
        // doesnt have a parent folder to exist in.
        FSPath parent = toFSPath(path.getParent());
        // A new file needs its parent directory to exist; "/docs/a.txt" requires "/docs".
        if (!exists(parent)) {
          throw new NoSuchFileException("Missing parent directory");
        }

        // return the file to write
        processWatchers(path, StandardWatchEventKinds.ENTRY_CREATE);
        OutputStream os = fileStore.getOutputStreamForINode(inode, true);
        processWatchers(path, StandardWatchEventKinds.ENTRY_MODIFY);
        return os;
      }

      // Reached when the file is missing and neither CREATE nor CREATE_NEW was given.
      throw new NoSuchFileException(path.toString());
    } finally {
      endRead();
    }

  }

  /**
   * returns a readable input stream object, used to read the file provided by @param
   */
  protected InputStream newInputStream(Path path) throws IOException {

    beginRead();
    try {
      ensureOpen();

      FSPath fsPath = toFSPath(path);

      INode inode = getInode(fsPath);

      if (fileStore.readINode(inode, false) == false) {
        throw new NoSuchFileException(path.toString());
      }
      // A directory entry is rejected with a FileSystemException instead of being opened as a
      // stream.
      if (inode.isDirectory())
        throw new FileSystemException(path.toString(), " is a directory", null);

      return fileStore.getInputStreamForINode(inode);
    } finally {
      endRead();
    }
  }

  /**
   * Opens and returns a byte channel for the path provided as argument
   * 
   * @param path - path to file
   * @param options - file options
   * @param attrs - attributes is file
   */
  protected SeekableByteChannel newByteChannel(Path path, Set<? extends OpenOption> options, FileAttribute<?>... attrs)
      throws IOException {

    // Every byte channel is the FileChannel built by newFileChannel.
    FileChannel fileChannel = newFileChannel(path, options, attrs);
    return fileChannel;

  }

  protected FileChannel newFileChannel(Path path, Set<? extends OpenOption> options, FileAttribute<?>... attrs)
      throws IOException {

    checkOptions(options);

    FSPath fsPath = toFSPath(path);
    INode inode = getInode(fsPath);

    // Determine if Channel needs write access
    boolean forWrite =
        (options.contains(StandardOpenOption.WRITE) || options.contains(StandardOpenOption.APPEND) || options
            .contains(StandardOpenOption.CREATE));

    beginRead();
    try {

      // check if closed File system
      ensureOpen();

      // Read INode
      boolean exists = fileStore.readINode(inode, false);

      // Check file ccess depending on requested access
      if (forWrite) {

        // Forbid writing when read-only
        checkWritable();

        // Set necessary flags
        if (!exists) {
          // No file exists

          if (options.contains(StandardOpenOption.CREATE_NEW) || options.contains(StandardOpenOption.CREATE)) {
            // will create a new file
          } else {
            throw new NoSuchFileException(path.toString());
          }
        } else {
          // File exists

          if (options.contains(StandardOpenOption.CREATE_NEW)) {
            throw new FileAlreadyExistsException(path.toString());
          }

          if (inode.isDirectory()) {
            throw new FileAlreadyExistsException("directory <" + path.toString() + "> exists");
          }
        }

        // We remove "CREATE_NEW" and "CREATE" options,
        // because internally, the temporary file always exists.
        options.remove(StandardOpenOption.CREATE_NEW);
        // Both removals change the caller's set, so it must be mutable; an unmodifiable set throws
        // UnsupportedOperationException here.
        options.remove(StandardOpenOption.CREATE);

      } else {
        // Just for reading

        if (!exists || inode.isDirectory()) {
          // A read-only open needs an existing entry that is not a directory.
          throw new NoSuchFileException(path.toString());
        }

      }

      // Open temporary file in the default directory
      Path tmpfile = getTempPathForEntry(path);

      // The channel is opened by the provider of the temporary file's own file system, using the
      // options left after the removals above.
      FileChannel fch = tmpfile.getFileSystem().provider().newFileChannel(tmpfile, options, attrs);

      // A separate file-type INode is built from the path's parent and file name, so the path must
      // have both.
      INode iNode = new INode(fsPath.getParent().toString(), fsPath.getFileName().toString(), "file");
      // FSFileChannel receives whether the entry existed, whether it was opened for writing and
      // the temporary path.
      FileChannel fileChannel = new FSFileChannel(this, path, fileStore, iNode, exists, fch, forWrite, tmpfile);

      if (forWrite) {
        // Any open for writing reports ENTRY_CREATE, even when the file already existed.
        processWatchers(path, StandardWatchEventKinds.ENTRY_CREATE);
      }

      return fileChannel;

    } finally {
      endRead();
    }
  }

  /**
   * Creates a temporary file in the default temporary directory and, when the entry exists, copies
   * its content in through newInputStream; that call takes the read lock again, which the
   * reentrant lock allows for a thread that already holds it.
   */
  protected Path getTempPathForEntry(Path path) throws IOException {

    Path tmpPath = Files.createTempFile("WCS_DBASEFS-", ".IOtemp");
    long filesize = 0;

    boolean exists = false;
    if (path != null) {
      INode inode = getInode(toFSPath(path));
      exists = fileStore.readINode(inode, false);

      if (exists) {
        // The size is read only for the trace message below.
        filesize = inode.getFileSize();
        try (InputStream is = newInputStream(path)) {
          Files.copy(is, tmpPath, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }

    if (log.isTraceEnabled()) {
      log.trace("getTempPathForEntry: for " + path.toUri().toString() + ", exists=" + exists + ", size=" + filesize
          + " -> " + tmpPath.toUri().toString());
    }

    return tmpPath;

  };

}
