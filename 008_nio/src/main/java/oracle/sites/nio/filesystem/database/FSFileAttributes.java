/*
 * The basic attributes of a database file system entry, read from its INode: its times, type and
 * size. The database keeps no links or other kinds of entry, and no file key.
 */
package oracle.sites.nio.filesystem.database;

import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;

import oracle.sites.nio.filesystem.INode;

public class FSFileAttributes implements BasicFileAttributes {

  private final INode inode;

  FSFileAttributes(INode inode) {
    this.inode = inode;
  }

  @Override
  public FileTime lastModifiedTime() {
    return FileTime.fromMillis(inode.getUpdateTime());
  }

  @Override
  public FileTime lastAccessTime() {
    return FileTime.fromMillis(inode.getAccessTime());
  }

  @Override
  public FileTime creationTime() {
    return FileTime.fromMillis(inode.getCreateTime());
  }

  @Override
  public boolean isRegularFile() {
    return inode.isFile();
  }

  @Override
  public boolean isDirectory() {
    return inode.isDirectory();
  }

  @Override
  public boolean isSymbolicLink() {
    return false;
  }

  @Override
  public boolean isOther() {
    return false;
  }

  @Override
  public long size() {
    return inode.getFileSize();
  }

  @Override
  public Object fileKey() {
    return null;
  }
}
