/*
 * Tracks, for each publishing target, which files under each alias have been distributed and the
 * modification time recorded for each. The rows live in a four-column table of target id, alias
 * name, file name and file date. getFilesToDistribute compares the files now on disk under each
 * alias's local directory, found through the alias manager, with the recorded rows. It returns a
 * change list of alias, filename, filedate and remove rows. noteDistributedFiles reads lists of
 * that same shape and writes them into the table. clearDistribution and deleteTarget drop every
 * row for a target.
 */
package com.zalralix.xcelerate.publish;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.common.FourColumnStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.AliasManagerFactory;
import com.zalralix.xcelerate.interfaces.IAliasManager;
import com.zalralix.xcelerate.interfaces.IDistributionList;
import com.zalralix.xcelerate.util.XcelProperties;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import oracle.sites.nio.nioPath;
import oracle.sites.nio.nioUtil;

public class DistributionList extends BaseTable
  implements IDistributionList
{
  private static final String tableName = "DistributionList";
  private static final String idField = "id";
  private static final String targetIDField = "cs_targetid";
  private static final String aliasField = "cs_aliasname";
  private static final String filenameField = "cs_filename";
  private static final String filedateField = "cs_filedate";
  /**
   * Created once in the constructor and used to map alias names to local directories.
   */
  private IAliasManager aliasManager;

  public DistributionList(ICS ics)
    throws AssetException
  {
    super(ics, "DistributionList");
    this.aliasManager = AliasManagerFactory.make(ics);
  }

  /**
   * Builds the createtable command as numbered colnameN/colvalueN pairs, all NOT NULL, with an ACL
   * of the edit role plus SiteGod. Target id and file date are BIGINT, the alias is a 64-character
   * varchar, and the file name is a varchar sized by the cc.maxvarcharsize property. The index on
   * target id plus alias matches the lookup that noteDistributedFiles runs once per alias.
   */
  public void install()
    throws AssetException
  {
    FTValList list = new FTValList();
    String editorAcl = XcelProperties.getRequiredProperty(getICS(), "xcelerate.editrole");
    String aclList = editorAcl + "," + "SiteGod";
    XcelProperties.getRequiredProperty(getICS(), "cc.null");
    String notNullDescriptor = " NOT NULL";
    String varcharValue = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
    String maxvarchar = XcelProperties.getProperty(getICS(), "cc.maxvarcharsize");
    list.setValString("ftcmd", "createtable");
    list.setValString("aclList", aclList);
    list.setValString("systable", "obj");
    list.setValString("tablename", getTableName());
    list.setValString("uploadDir", "/");
    list.setValString("colname0", "cs_targetid");
    list.setValString("colvalue0", "BIGINT" + notNullDescriptor);
    list.setValString("colname1", "cs_aliasname");
    list.setValString("colvalue1", varcharValue + "(64)" + notNullDescriptor);
    list.setValString("colname2", "cs_filename");
    list.setValString("colvalue2", varcharValue + "(" + maxvarchar + ")" + notNullDescriptor);
    list.setValString("colname3", "cs_filedate");
    list.setValString("colvalue3", "BIGINT" + notNullDescriptor);

    callCatalogManager(list);
    executeSQL(new StringBuilder().append("CREATE INDEX ").append(getIndexName()).append(" ON ").append(getTableName()).append(" (").append("cs_targetid").append(",").append("cs_aliasname").append(")").toString());
  }

  public void deinstall()
    throws AssetException
  {
    AssetException ae = null;
    int errcode = 0;
    FTValList list = new FTValList();

    list.setValString("ftcmd", "deletetable");
    list.setValString("tablename", getTableName());

    callCatalogManager(list);
    if (ae != null) {
      getICS().SetErrno(errcode);
      throw ae;
    }
  }

  /**
   * For each row of files, finds the existing table row with the same target, alias and file name
   * and sorts it into one of three batches. A matched row with remove=true is deleted by id, any
   * other matched row gets its cs_filedate updated, and an unmatched row is added. Each batch
   * numbers its keys from 0 with its own counter. The batches are sent in the order delete, add,
   * update, each only when non-empty.
   */
  public void noteDistributedFiles(String targetID, IList files)
    throws AssetException, NoSuchFieldException
  {
    FTValList dellist = new FTValList();
    dellist.setValString("tablename", getTableName());
    dellist.setValString("ftcmd", "deleterows");
    int del = 0;
    FTValList addlist = new FTValList();
    addlist.setValString("tablename", getTableName());
    addlist.setValString("ftcmd", "addrows");
    int add = 0;
    FTValList updlist = new FTValList();
    updlist.setValString("tablename", getTableName());
    updlist.setValString("ftcmd", "updaterows");
    int upd = 0;
    // Maps each alias to a table of file name to row id for this target, so each alias is queried
    // only once however many files it has.
    Hashtable aliasHash = new Hashtable();
    // Advances through the rows until moveToRow returns false.
    for (int i = 0; files.moveToRow(3, i + 1); i++) {
      String alias = files.getValue("alias");
      String filename = files.getValue("filename");
      String remove = files.getValue("remove");
      String filedate = files.getValue("filedate");
      // Only the exact string true counts as a removal.
      boolean removeFlag = remove.equals("true");
      Hashtable ht = (Hashtable)aliasHash.get(alias);
      if (ht == null) {
        ht = new Hashtable();
        aliasHash.put(alias, ht);
        // Long.valueOf rejects a non-numeric target id with NumberFormatException before any SQL
        // runs; the alias goes through quoteSQLString.
        IList x = querySQL(new StringBuilder().append("SELECT id,cs_filename FROM ").append(getTableName()).append(" WHERE ").append("cs_targetid").append("=").append(Long.valueOf(targetID)).append(" AND ").append("cs_aliasname").append("=").append(quoteSQLString(alias)).toString());

        for (int j = 0; x.moveToRow(3, j + 1); j++) {
          String fn = x.getValue("cs_filename");
          String id = x.getValue("id");
          ht.put(fn, id);
        }
      }
      String matchID = (String)ht.get(filename);
      if ((matchID != null) && (removeFlag)) {
        dellist.setValString("id" + del++, matchID);
      }
      else if (matchID != null) {
        updlist.setValString("id" + upd, matchID);
        updlist.setValString("cs_filedate" + upd, filedate);
        upd++;
      }
      else {
        // Unmatched rows are added whatever their remove flag says.
        addlist.setValString("cs_aliasname" + add, alias);
        addlist.setValString("cs_filename" + add, filename);
        addlist.setValString("cs_filedate" + add, filedate);
        add++;
      }
    }

    if (del > 0) {
      callCatalogManager(dellist);
    }
    if (add > 0) {
      callCatalogManager(addlist);
    }
    if (upd > 0)
      callCatalogManager(updlist);
  }

  /**
   * Returns the change set for a target as alias, filename, filedate and remove rows. Recorded
   * files no longer on disk get remove=true with an empty date. Files that are new, or whose disk
   * time differs from the recorded one, get remove=false with the disk time. Unchanged files are
   * left out.
   */
  public IList getFilesToDistribute(String targetID, IList fileList)
    throws AssetException, NoSuchFieldException
  {
    IList currentList = querySQL(new StringBuilder().append("SELECT * FROM ").append(getTableName()).append(" WHERE ").append("cs_targetid").append("=").append(Long.valueOf(targetID)).toString());

    // sourceAliasHash caches alias to local directory. sourceFileHash and remoteFileHash map an
    // Entry of alias and relative path to a millisecond timestamp, taken from disk and from the
    // table respectively.
    Hashtable sourceAliasHash = new Hashtable();
    Hashtable sourceFileHash = new Hashtable();
    Hashtable remoteFileHash = new Hashtable();

    int i = 0;

    while (fileList.moveToRow(3, i + 1)) {
      String alias = fileList.getValue("alias");
      String filename = fileList.getValue("filename");
      String localPath = (String)sourceAliasHash.get(alias);
      if (localPath == null) {
        localPath = this.aliasManager.findLocalDirectory(alias);

        // An alias with no local directory is skipped but not cached, so every row for that alias
        // asks the alias manager again.
        if (localPath == null) {
          i++;
          continue;
        }
        sourceAliasHash.put(alias, localPath);
      }

      // Splits filename into its parent and its last element. The parent plus a trailing separator
      // becomes subPath, and the last element is passed to fillFileNames as the path to list. With
      // no parent, subPath is just the separator; for img/logo.gif, subPath is img plus the
      // separator.
      Path file = nioPath.get(filename);
      Path parent = file.getParent();
      String subPath = parent != null ? parent.toString() : null;
      if (subPath != null)
        subPath = new StringBuilder().append(subPath).append(nioUtil.getSeparator(file)).toString();
      else
        subPath = nioUtil.getSeparator(file);
      fillFileNames(sourceFileHash, alias, localPath, subPath, file.getFileName().toString());

      i++;
    }

    try
    {
      i = 0;
      while (currentList.moveToRow(3, i + 1)) {
        String alias = currentList.getValue("cs_aliasname");
        String filename = currentList.getValue("cs_filename");
        String stamp = currentList.getValue("cs_filedate");
        // Recorded dates are parsed as long values so that they compare with the disk times
        // through Long.equals.
        Long datestamp = new Long(stamp);
        remoteFileHash.put(new Entry(alias, filename), datestamp);
        i++;
      }
    }
    catch (NoSuchFieldException e)
    {
      getICS().SetErrno(-12001);
      throw new AssetException(e.getMessage());
    }

    // Both counts are taken first because FourColumnStringList is sized up front; the fill loops
    // below repeat the same tests. Example: recorded {(a,x):100, (a,y):200} and on disk
    // {(a,x):100, (a,z):300} give one delete and one change, so two rows: (a, y, empty, true) and
    // (a, z, 300, false).
    int deleteCount = 0;
    Enumeration enoom = remoteFileHash.keys();
    while (enoom.hasMoreElements()) {
      Entry x = (Entry)enoom.nextElement();
      if (sourceFileHash.get(x) == null) {
        deleteCount++;
      }

    }

    int changedUpdateCount = 0;
    enoom = sourceFileHash.keys();
    while (enoom.hasMoreElements()) {
      Entry x = (Entry)enoom.nextElement();
      Long sourceTimestamp = (Long)sourceFileHash.get(x);
      Long remoteTimestamp = (Long)remoteFileHash.get(x);
      // A file with no recorded row counts as changed.
      if (remoteTimestamp == null) {
        changedUpdateCount++;
      }
      else if (!remoteTimestamp.equals(sourceTimestamp)) {
        changedUpdateCount++;
      }
    }
    FourColumnStringList tsl = new FourColumnStringList(deleteCount + changedUpdateCount, "alias", "filename", "filedate", "remove");
    int k = 0;
    // Removal rows are written before the add or update rows; within each group, order follows
    // Hashtable enumeration.
    enoom = remoteFileHash.keys();
    while (enoom.hasMoreElements()) {
      Entry x = (Entry)enoom.nextElement();
      if (sourceFileHash.get(x) == null) {
        tsl.setRow(k++, x.getAlias(), x.getFilename(), "", "true");
      }

    }

    enoom = sourceFileHash.keys();
    while (enoom.hasMoreElements()) {
      Entry x = (Entry)enoom.nextElement();
      Long sourceTimestamp = (Long)sourceFileHash.get(x);
      Long remoteTimestamp = (Long)remoteFileHash.get(x);
      if ((remoteTimestamp != null) && (remoteTimestamp.equals(sourceTimestamp)))
      {
        continue;
      }
      tsl.setRow(k++, x.getAlias(), x.getFilename(), sourceTimestamp.toString(), "false");
    }

    return tsl;
  }

  /**
   * Lists the directory at fullPath joined with filename and records every regular file under
   * alias, keyed by subPath plus its name. Subdirectories are descended with subPath extended by
   * the directory name and a separator, and with * as filename. Each entry is re-resolved against
   * fullPath by its name before it is tested.
   */
  private void fillFileNames(Hashtable sourceFileHash, String alias, String localPath, String subPath, String filename)
  {
    try
    {
      String fullPath = new StringBuilder().append(localPath).append(subPath).toString();
      Path file = nioPath.get(fullPath, filename);

      // If this path cannot be opened as a directory, the exception is swallowed below and nothing
      // is recorded for it.
      DirectoryStream stream = Files.newDirectoryStream(file);

      Iterator it = stream.iterator();
      while (it.hasNext()) {
        String actualFile = ((Path)it.next()).getFileName().toString();
        Path f = nioPath.get(fullPath, actualFile);
        if (Files.isDirectory(f))
        {
          fillFileNames(sourceFileHash, alias, localPath, new StringBuilder().append(subPath).append(actualFile).append(nioUtil.getSeparator(f)).toString(), "*");
        }
        else
        {
          // A file whose time cannot be read keeps 0 and is left out, as is a file whose time
          // really is 0.
          long datestamp = 0L;
          try {
            datestamp = Files.getLastModifiedTime(f).toMillis();
          }
          catch (IOException e)
          {
          }
          if (datestamp != 0L)
          {
            Entry x = new Entry(alias, new StringBuilder().append(subPath).append(actualFile).toString());
            sourceFileHash.put(x, new Long(datestamp));
          }
        }
      }

      // An IOException or SecurityException while listing ends this directory silently; entries
      // already put in the map stay there.
      stream.close();
    }
    catch (SecurityException|IOException e)
    {
    }
  }

  /**
   * Long.valueOf ensures only a parsed number goes into the DELETE; clearDistribution and
   * deleteTarget run the same statement.
   */
  public void clearDistribution(String targetID) throws AssetException {
    executeSQL(new StringBuilder().append("DELETE FROM ").append(getTableName()).append(" WHERE ").append("cs_targetid").append("=").append(Long.valueOf(targetID)).toString());
  }

  public void deleteTarget(String targetID)
    throws AssetException
  {
    executeSQL(new StringBuilder().append("DELETE FROM ").append(getTableName()).append(" WHERE ").append("cs_targetid").append("=").append(Long.valueOf(targetID)).toString());
  }

  /**
   * Key for the file maps: an alias plus a path relative to the alias directory. Two entries are
   * equal only when both strings are equal, and the hash, the sum of the two string hashes, is
   * consistent with that.
   */
  public class Entry
  {
    private String alias;
    private String filename;

    public Entry(String alias, String filename)
    {
      this.alias = alias;
      this.filename = filename;
    }

    public int hashCode()
    {
      return this.alias.hashCode() + this.filename.hashCode();
    }

    public boolean equals(Object o) {
      if (o == null) return false;
      if (!(o instanceof Entry)) return false;
      Entry x = (Entry)o;
      return (x.alias.equals(this.alias)) && (x.filename.equals(this.filename));
    }

    public String getAlias() {
      return this.alias;
    }

    public String getFilename() {
      return this.filename;
    }
  }
}
