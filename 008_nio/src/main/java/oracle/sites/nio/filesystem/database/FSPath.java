/*
 * A path of the database file system: "/"-separated names, absolute when it starts with "/".
 * Repeated and trailing separators are dropped when the path is made, so "/a//b/" is "/a/b".
 * Paths compare by their text; toUri gives scheme:///path of the file system's provider.
 */
package oracle.sites.nio.filesystem.database;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.FileSystem;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.ProviderMismatchException;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FSPath implements Path {

  private final FSFileSystem fileSystem;
  /**
   * Multiple and trailing slashes are already collapsed; every other method reads this text.
   */
  private final String path;

  /**
   * The bytes are turned into text by the file system's getString.
   */
  FSPath(FSFileSystem fileSystem, byte[] path) {
    this(fileSystem, fileSystem.getString(path));
  }

  private FSPath(FSFileSystem fileSystem, String path) {
    this.fileSystem = fileSystem;
    this.path = normalizeSeparators(path);
  }

  /**
   * "/a//b/" gives "/a/b", "//" gives "/", and "a/" gives "a"; "." and ".." are left for
   * normalize.
   */
  private static String normalizeSeparators(String p) {
    String s = p.replaceAll("/{2,}", "/");
    if (s.length() > 1 && s.endsWith("/")) {
      s = s.substring(0, s.length() - 1);
    }
    return s;
  }

  /**
   * The names of the path; the root has none and the empty path has one, "".
   */
  private List<String> names() {
    if (path.equals("/")) {
      return new ArrayList<>();
    }
    // "a/b" gives [a, b] and "/a/b" gives the same list; the empty path splits into the single
    // name "".
    return new ArrayList<>(Arrays.asList((isAbsolute() ? path.substring(1) : path).split("/")));
  }

  private FSPath of(String p) {
    return new FSPath(fileSystem, p);
  }

  private FSPath checkPath(Path other) {
    if (!(other instanceof FSPath)) {
      throw new ProviderMismatchException();
    }
    return (FSPath) other;
  }

  @Override
  public FileSystem getFileSystem() {
    return fileSystem;
  }

  @Override
  public boolean isAbsolute() {
    return path.startsWith("/");
  }

  @Override
  public Path getRoot() {
    return isAbsolute() ? of("/") : null;
  }

  @Override
  public Path getFileName() {
    List<String> names = names();
    if (names.isEmpty()) {
      return null;
    }
    // A one-name relative path is its own file name; otherwise the last name is returned as a
    // relative path, so "/a/b" gives "b".
    return names.size() == 1 && !isAbsolute() ? this : of(names.get(names.size() - 1));
  }

  @Override
  public Path getParent() {
    // "a" has no parent, "/a" has "/", and "/a/b" has "/a".
    int last = path.lastIndexOf('/');
    if (last < 0 || path.equals("/")) {
      return null;
    }
    return last == 0 ? of("/") : of(path.substring(0, last));
  }

  @Override
  public int getNameCount() {
    return names().size();
  }

  @Override
  public Path getName(int index) {
    List<String> names = names();
    if (index < 0 || index >= names.size()) {
      throw new IllegalArgumentException();
    }
    return of(names.get(index));
  }

  @Override
  public Path subpath(int beginIndex, int endIndex) {
    List<String> names = names();
    // The result is always relative: "/a/b/c" with 1 and 3 gives "b/c".
    if (beginIndex < 0 || beginIndex >= endIndex || endIndex > names.size()) {
      throw new IllegalArgumentException();
    }
    return of(String.join("/", names.subList(beginIndex, endIndex)));
  }

  @Override
  public boolean startsWith(Path other) {
    FSPath o = checkPath(other);
    // An absolute path and a relative one never prefix each other. Whole names are compared, so
    // "/ab" does not start with "/a".
    if (o.isAbsolute() != isAbsolute()) {
      return false;
    }
    List<String> names = names();
    List<String> prefix = o.names();
    return prefix.size() <= names.size() && names.subList(0, prefix.size()).equals(prefix);
  }

  @Override
  public boolean startsWith(String other) {
    return startsWith(of(other));
  }

  @Override
  public boolean endsWith(Path other) {
    FSPath o = checkPath(other);
    // An absolute suffix matches only the whole path text.
    if (o.isAbsolute()) {
      return o.path.equals(path);
    }
    List<String> names = names();
    List<String> suffix = o.names();
    // "/a/b/c" ends with "b/c" because the last two names match.
    return suffix.size() <= names.size() && names.subList(names.size() - suffix.size(), names.size()).equals(suffix);
  }

  @Override
  public boolean endsWith(String other) {
    return endsWith(of(other));
  }

  @Override
  public Path normalize() {
    // "." and empty names are dropped, and ".." drops the name before it. A leading ".." is kept
    // for a relative path and dropped for an absolute one: "/a/./b/../c" gives "/a/c", "../x"
    // stays, "/../x" gives "/x".
    List<String> result = new ArrayList<>();
    for (String name : names()) {
      if (name.equals(".") || name.isEmpty()) {
        continue;
      }
      if (name.equals("..") && !result.isEmpty() && !result.get(result.size() - 1).equals("..")) {
        result.remove(result.size() - 1);
      } else if (!(name.equals("..") && isAbsolute())) {
        result.add(name);
      }
    }
    return of((isAbsolute() ? "/" : "") + String.join("/", result));
  }

  @Override
  public Path resolve(Path other) {
    FSPath o = checkPath(other);
    // An absolute other wins outright; an empty other leaves this path, and an empty this path
    // yields the other's text.
    if (o.isAbsolute()) {
      return o;
    }
    if (o.path.isEmpty()) {
      return this;
    }
    return of(path.isEmpty() ? o.path : path + "/" + o.path);
  }

  @Override
  public Path resolve(String other) {
    return resolve(of(other));
  }

  @Override
  public Path resolveSibling(Path other) {
    Path parent = getParent();
    return parent == null ? other : parent.resolve(other);
  }

  @Override
  public Path resolveSibling(String other) {
    return resolveSibling(of(other));
  }

  @Override
  public Path relativize(Path other) {
    FSPath o = checkPath(other);
    // "/a/b" to "/a/c/d" shares one name, so one ".." is followed by "c/d", giving "../c/d".
    // Nothing is normalized first, so "." names count as ordinary names.
    if (o.isAbsolute() != isAbsolute()) {
      throw new IllegalArgumentException("'other' is different type of Path");
    }
    List<String> from = names();
    List<String> to = o.names();
    int common = 0;
    while (common < from.size() && common < to.size() && from.get(common).equals(to.get(common))) {
      common++;
    }
    List<String> result = new ArrayList<>();
    for (int i = common; i < from.size(); i++) {
      result.add("..");
    }
    result.addAll(to.subList(common, to.size()));
    return of(String.join("/", result));
  }

  @Override
  public URI toUri() {
    try {
      // URI rejects a path not starting with "/" once a scheme is given, which is why the absolute
      // path is used.
      return new URI(fileSystem.provider().getScheme(), "", toAbsolutePath().toString(), null);
    } catch (URISyntaxException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public Path toAbsolutePath() {
    return isAbsolute() ? this : fileSystem.getDefaultDir().resolve(this);
  }

  @Override
  public Path toRealPath(LinkOption... options) throws IOException {
    // The path is only normalized and checked for existence; the database has no links to follow,
    // so the options go unused.
    FSPath real = (FSPath) toAbsolutePath().normalize();
    if (!fileSystem.exists(real)) {
      throw new NoSuchFileException(real.toString());
    }
    return real;
  }

  @Override
  public WatchKey register(WatchService watcher, WatchEvent.Kind<?>[] events, WatchEvent.Modifier... modifiers)
      throws IOException {
    if (!(watcher instanceof FSWatchService)) {
      throw new ProviderMismatchException();
    }
    return ((FSWatchService) watcher).register(watcher, this, events);
  }

  @Override
  public int compareTo(Path other) {
    // The text alone decides the order, so "/a" < "/a/b" < "/b", and the file system is not
    // compared. equals also needs the same file system instance; hashCode uses only the text,
    // which equals implies.
    return path.compareTo(checkPath(other).path);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof FSPath && ((FSPath) other).fileSystem == fileSystem && ((FSPath) other).path.equals(path);
  }

  @Override
  public int hashCode() {
    return path.hashCode();
  }

  @Override
  public String toString() {
    return path;
  }
}
