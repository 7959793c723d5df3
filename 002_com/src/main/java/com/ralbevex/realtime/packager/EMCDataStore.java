/*
 * Keeps a DataStore of Storable lists on the filesystem, one entry per key, in a store directory
 * below the export base folder; element JSP paths can be sent to a separate tree. Callers set the
 * store id (after any change of base dir) and then use get, put, remove, keys and the other
 * queries. Each of these first calls _init, which either creates the store directory or rebuilds
 * the in-memory key map by walking it for registry files. put writes every Storable to a path
 * built from the key, the resource type and a main token. It also writes a properties-format
 * registry file that lists those paths, formats and properties, which DSWalker reads back on the
 * next warmup. The storables map is the shared state that every query reads and every write keeps
 * in step with the files on disk.
 */
package com.ralbevex.realtime.packager;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DSKeyInfo;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.DataStore;
import com.ralbevex.cs.core.realtime.DataStoreException;
import com.ralbevex.cs.core.realtime.ResourceId;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.realtime.ResourceIdImpl;
import com.ralbevex.realtime.StorableImpl;
import com.ralbevex.realtime.util.Util;
import com.zalralix.xcelerate.util.XcelProperties;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import oracle.sites.nio.filters.DirectoryWalker;
import oracle.sites.nio.filters.FileFilterUtils;
import oracle.sites.nio.nioPath;
import oracle.sites.nio.nioUtil;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

///***************************************************************************************************
/// Filesystem based data store.
///***************************************************************************************************
public class EMCDataStore
    implements DataStore<Storable>


{
    /**
     * Shared by all instances; the constructor, path resolution and file deletion use it to report
     * progress and problems.
     */
    protected static final   Log log   = LogFactory.getLog("oracle.wcsites.xcelerate.publish");
    ///***************************************************************************************************
    /// The string used to separate count items in a key.
    ///***************************************************************************************************

    protected static final String COUNTSEP = ".";

    ///***************************************************************************************************
    /// The string used to separate table and id elements in a key.
    ///***************************************************************************************************

    protected static final String TYPESEP = "-";
    ///***************************************************************************************************
    ///***************************************************************************************************

    // registry
    protected static final String REGISTRY_STORABLE = "registry";
    /**
     * Separates filename, format and property list inside one registry entry; DSWalker splits on
     * it, escaped, because split takes a regular expression.
     */
    protected static final String INVENTORY_SEP = "|";
    /**
     * Used when building relative file names, and to tell absolute _storable_type paths (leading
     * slash) from relative ones.
     */
    protected static final String DIRECTORY_SEP = "/";
    /**
     * Registry entries are numbered from this prefix as storable0, storable1 and so on; the reader
     * stops at the first missing number.
     */
    protected static final String STORABLEPROP = "storable";
    /**
     * Pattern keysModifiedSince parses its argument with, so the cutoff falls at local midnight of
     * the given day.
     */
    protected static final String CSDT_DATE_FORMAT = "yyyy/MM/dd";

    ///***************************************************************************************************
    /// The file path separator character.
    ///***************************************************************************************************

    protected String     sep;

    ///***************************************************************************************************
    /// A string containing the top level dir for Datastores.
    ///***************************************************************************************************

    protected String     basedir;

    ///***************************************************************************************************
    /// A string containing the path to this datastore's root directory.
    ///***************************************************************************************************

    protected String     storedir;

    ///***************************************************************************************************
    /// A string containing the path to a distinct directory to be used for JSP compiler.
    ///***************************************************************************************************

    protected String     storejspdir;

    ///***************************************************************************************************
    /// A string containing the local name of this datastore (no / separators).
    ///***************************************************************************************************

    protected String     storeid;

    ///***************************************************************************************************
    /// The collection of java.io.File objects held by this datastore.
    ///***************************************************************************************************

    protected Map<String, List<Storable>>      storables = new HashMap<String, List<Storable>>();

    ///***************************************************************************************************
    /// The collection of physical files storing the java.io.File objects in this datastore.
    ///***************************************************************************************************

    protected Map<String, String>   storageFiles = new HashMap<String, String>();

    ///***************************************************************************************************
    ///***************************************************************************************************

    protected Context  context;

    ///***************************************************************************************************
    ///***************************************************************************************************

    protected boolean  initialized;

    ///***************************************************************************************************
    ///***************************************************************************************************

    protected boolean  useHashDirs;

    ///***************************************************************************************************
    /// Constructor
    ///***************************************************************************************************

    public EMCDataStore()
       {
         // The ICS is only needed to read the configuration properties below; it is not kept.
         ICS ics = null;

         try
            {
              // A failure to get the ICS is rethrown unchecked, so the store cannot be created
              // without it.
              ics = Util.getICS(null);
            }
         catch (DataException e)
            {
              // The constructor cannot declare DataException, so it is wrapped.
              throw new RuntimeException(e);
            }

         // pull base directory for datastore from XcelProperties object
         basedir = XcelProperties.getProperty(ics, "cs.pgexportfolder");
         // sep comes from the filesystem of the base folder, so paths joined with it match that
         // filesystem's convention.
         Path basis = nioPath.get(basedir);
         // sep is used only when building storedir and the default JSP directory; relative file
         // names built later always use DIRECTORY_SEP.
         sep = nioUtil.getSeparator(basis);

         //create storejspdir if flag set
         storejspdir = XcelProperties.getProperty(ics,"csdt.jsppath");
         // When csdt.jsppath is not set, element JSPs go to a subfolder of the JSP root, so
         // storejspdir is never null after construction unless storeJSPSeparately(false) clears
         // it.
         if (!Utilities.goodString(storejspdir))
            {
              // For example a JSP root of /app/jsp with sep "/" gives
              // /app/jsp/envision/cs_workspace.
              storejspdir = XcelProperties.getProperty(ics,"cs.jsproot") + sep + "envision/cs_workspace";
            }

         // storedir is not known yet; it is only set once setStoreId runs.
         log.debug("Started FSDataStore. basedir="+basedir+". storesjpdir="+storejspdir);
       }

    ///***************************************************************************************************
    /// Establishes the name of the datastore and hence the name of the Folder this datastore maps
    /// onto.
    ///
    /// @param id The ID of this datastore.
    ///***************************************************************************************************

    public void setStoreId(String id)
       {
         // fix name if it contains weird stuff (e.g. newline or commas)
         storeid  = Utilities.osSafeSpec(id);
         // storedir is computed from basedir at this moment, so setBaseDir must be called before
         // setStoreId for a new base to take effect. Every later path, and the _init check,
         // depends on this value.
         storedir = basedir + sep + storeid;
       }

    ///***************************************************************************************************
    /// Sets the base path all datastores use.
    ///
    /// @param b Base Path.
    ///***************************************************************************************************

    public void setBaseDir(String b)
       {
         // Does not recompute storedir; only a later setStoreId picks up the new base.
         basedir = b;
       }

    ///***************************************************************************************************
    /// Specifies whether to store JSP and non-CS pages in a separate directory subtree parallel to the
    /// one used for Content Server assets.
    ///
    /// @param flag If true, use separate JSP directory.
    ///***************************************************************************************************

    public void storeJSPSeparately(boolean flag)
       {
         // Passing true leaves storejspdir as the constructor set it; once cleared it cannot be
         // restored by this method.
         if (!flag)
            {
              // With null, _resolveFilePath maps /ELEMENTS/JSP into storedir/ELEMENTS instead of a
              // parallel tree.
              storejspdir = null;
            }
       }

    /**
     * Controls whether _getHashDirs inserts Utilities.getBLOBDir subfolders into asset paths. It
     * must match the setting used when the files were written, or the computed paths will not find
     * them.
     */
    public void useHashDirs(boolean flag)
       {
         // Changing this after _init has run does not reload anything; later path computations
         // simply use the new layout.
         this.useHashDirs = flag;
       }

    ///***************************************************************************************************
    /// Initializes this FSDataStore, if necessary. This method MUST be invoked BEFORE using this object.
    /// Invoking this method on an already initialized object has no effect.
    ///***************************************************************************************************

    protected void _init()
       {
         // Guards the one-time setup; every public accessor calls this first.
         if (!initialized)
            {
              // setStoreId must have run, otherwise there is no directory to open.
              if (!Utilities.goodString(storedir))
                 {
                    throw new RuntimeException("Cannot initialize store. Store ID not set.");
                 }

              // An empty new directory has nothing to load, so warmup only runs for an existing
              // one.
              Path     directory = nioPath.get(storedir);

              if (!Files.exists(directory))
                 {
                   try
                      {
                        // Creates missing parents as well, so a fresh base folder works too.
                        Files.createDirectories(directory);
                      }
                   catch (IOException e)
                      {
                        e.printStackTrace();
                        // The store cannot work without its folder, so setup stops here and
                        // initialized stays false.
                        throw new RuntimeException("Cannot create store folders " + e);
                      }
                 }
              else
                 {
                   // Fills the storables map from the registry files already on disk.
                   _warmup(nioPath.get(storedir));
                 }

              // Set only after creation or warmup succeeds; if warmup throws, the next call
              // retries it, and the map may keep entries loaded before the failure.
              initialized = true;
            }
       }

    ///***************************************************************************************************
    /// Internal method to scan the store's directory and build an in-memory representation of the files
    /// and keys they represent.
    ///
    /// @param directory The directory to be loaded (maybe recursively).
    ///***************************************************************************************************

    protected void _warmup(Path directory)
       {
         // The walker writes straight into this instance's storables map, so loaded entries are
         // visible as soon as handleFile stores them.
         try
            {
              // storables
              new DSWalker(storedir, storables).bootstrapDS(directory);
            }
         catch (IOException e)
            {
              // Any I/O failure aborts the whole warmup; _init then leaves the store
              // uninitialized.
              throw new RuntimeException("Cannot traverse directory " + directory, e);
            }
       }

    ///***************************************************************************************************
    /// Expands a file name to the physical file storing the underlying store. We do this to place all
    /// business assets under the storedir folder and all JSP/non-asset client files in another folder
    /// parallel (makes life easier).
    ///
    /// @param file Pseudo route for a datastore object. If file starts with /ELEMENTS/JSP, the folder
    ///             part of the file name is switched with a folder part from a different tree parallel
    ///             to the one used to store business assets.
    ///
    /// @return The java.io.Path object that corresponds to the file name specified as parameter.
    ///***************************************************************************************************

    private Path _resolveFilePath(String file)
       {
         // Takes a relative name, or an absolute /ELEMENTS/JSP name, as produced by
         // _filenameForStorable or read from a registry entry.
         log.debug("Resolving file path for "+file);
         Path f;
         Path base;

         // redirect files under /ELEMENTS/JSP in case they need to be stored elsewhere as well to be executed
         if (file.startsWith("/ELEMENTS/JSP"))
            {
              // Element JSPs go to the parallel JSP tree when one is configured.
              if (storejspdir!=null)
                 {
                   // For example /ELEMENTS/JSP/a/b.jsp with storejspdir /x/cs becomes
                   // /x/cs/a/b.jsp, checked against base /x/cs.
                   file = file.replace("/ELEMENTS/JSP",storejspdir);
                   base = nioPath.get(storejspdir);
                 }
              else
                 {
                   // Without a JSP tree the same name lands under storedir/ELEMENTS, for example
                   // storedir/ELEMENTS/a/b.jsp.
                   file = file.replace("/ELEMENTS/JSP",storedir+"/"+"ELEMENTS");
                   base = nioPath.get(storedir+"/"+"ELEMENTS");
                 }

              // Here the replaced string is already a full path, so it is not joined to storedir.
              f = nioPath.get(file);
            }
         else
            {
              // Every other name is joined to storedir, so even a leading slash is read relative
              // to the store.
              f = nioPath.get(storedir, file);
              base = nioPath.get(storedir);
            }

         // Every resolved path must stay under its base; names such as ../x that climb out of the
         // store throw IllegalArgumentException instead of being read or written.
         _ensureInside(base, f);

         log.debug("Path resolved to "+f);
         return(f);
       }

    /**
     * Throws unless f, once made absolute and normalized, lies under base.
     */
    private static void _ensureInside(Path base, Path f)
       {
         // Normalizing removes . and .. segments, so the comparison uses the real nesting and not
         // the spelling.
         Path b = base.toAbsolutePath().normalize();

         // Path.startsWith compares whole name elements, so /store2/x does not count as inside
         // /store even though the strings share a prefix.
         if (!f.toAbsolutePath().normalize().startsWith(b))
            {
              throw new IllegalArgumentException("Path " + f + " is outside of " + b);
            }
       }


   /// =================================================================================================
   /// Datastore-inherited Methods
   /// =================================================================================================

    ///***************************************************************************************************
    /// Returns the collection of java.io.File objects previously stored in this datastore under the
    /// specified key.
    ///
    /// @param key The key each FileStorable may have been stored under.
    ///
    /// @return The List of FileStorable objects for the specified key.
    ///***************************************************************************************************

   @Override
    public List<Storable> get(String key)
       {
         // assures store is open and loaded
         _init();

         // Returns the live list held in the map, or null for an unknown key; changes to it change
         // the store's in-memory view.
         return(storables.get(key));
       }

    ///***************************************************************************************************
    /// Stores an collection of Storable objects under the specified key.
    ///
    /// @param key    The key each FileStorable object should be stored under.
    /// @param storeUs The collection of objects to be stored.
    ///
    /// @throws DataStoreException if one or more objects cannot be added to this store.
    ///***************************************************************************************************

   @Override
    public List<Storable> put(String key, List<Storable> storeUs) throws DataStoreException
       {
         // assures store is loaded before running this
         _init();

         // delete potentially conflicting entry before creating a new one
         remove(key);

         // The token has to come from the caller's list before the registry entry is appended,
         // because file names are derived from it.
         String     mainToken = _getMainToken(storeUs);
         List<Storable> fileStorables = new ArrayList<Storable>();
         // This Date is mutable and _addInventoryStorable may overwrite it from an _updateddate
         // property, so every file, the registry included, gets that time as its modification
         // time.
         Date updateddate = new Date();

         // Loops over the caller's storables plus the registry storable appended last, so the
         // registry file is written and recorded in the map like any other file.
         for (Storable storable : _addInventoryStorable(key, storeUs, mainToken, updateddate))
            {
              // Gives the same name the registry recorded for this storable, since both use the
              // same key, storable and token.
              String   file  = _filenameForStorable(key, storable, mainToken);
              // Throws IllegalArgumentException if the name points outside the store or JSP tree.
              Path f     = _resolveFilePath(file);

              // try to ensure parent folder is ready for use
              Utilities.ensureFolder(f.getParent());

              // copy from streamable
              OutputStream fos = null;
              InputStream is = null;

              try
                 {
                   // Clears any stale file first so the new content fully replaces it.
                   Files.deleteIfExists(f);

                   // The file is written here; if a later storable fails, files already written
                   // remain on disk while the map holds no entry for the key.
                   fos = Files.newOutputStream(f);
                   // now w/ apache commoms IO :-)
                   is = storable.getInputStream();
                   // The format doubles as the character encoding of the written file.
                   String enc = storable.getFormat();

                   // With an encoding, bytes are read as characters in the platform default
                   // charset and written out in that encoding; without one they are copied byte
                   // for byte.
                   if (Utilities.goodString(enc))
                      {
                        IOUtils.copy(new InputStreamReader(is), fos, enc);
                      }
                   else
                      {
                        IOUtils.copy(is, fos);
                      }

                   // create new FileStorable with the file we just used but mark its encoding
                   FileStorableImpl fileStorable = new FileStorableImpl(f);
                   // The encoding is kept only in memory and in the registry, never inside the
                   // file.
                   fileStorable.setFormat(enc);
                   // The type decides later path building, so the returned storable keeps the
                   // caller's type.
                   fileStorable.setType(storable.getType());

                   // The in-memory entry points at the written file, not at the caller's streams.
                   fileStorables.add(fileStorable);
                   // carry over properties from the Storable to the FileStorable
                   fileStorable.getProperties().putAll(storable.getProperties());

                   // also take care of setting the updated date here
                   FileTime ft = FileTime.fromMillis(updateddate.getTime());
                   // Stamps the file with the shared update date so keys and keysModifiedSince
                   // report that time and not the moment of writing.
                   Files.setLastModifiedTime(f,ft);
                 }
              catch(Exception e)
                 {
                    // Any I/O failure aborts the whole put with an unchecked exception.
                    throw new RuntimeException(e);
                 }
              finally
                 {
                    // Streams are closed whether or not the copy succeeded.
                    if (fos!=null)
                       {
                         IOUtils.closeQuietly(fos);
                       }

                    if (is!=null)
                       {
                         IOUtils.closeQuietly(is);
                       }
                 }

         }

         // remove already dropped the old mapping at the start, so the value returned here is
         // normally null.
         return(storables.put(key, fileStorables));
       }

    ///***************************************************************************************************
    ///
    ///***************************************************************************************************

    // retrieve main token or at least a root through its filename
    private String _getMainToken(List<Storable> sts)
       {
         // An empty list, or one with no matching type, yields an empty token, and file names then
         // get no prefix.
         String ret = "";

         // Later matches overwrite earlier ones, so the last storable whose type ends in main.xml
         // sets the token.
         for (Storable s : sts)
            {
              // The _storable_type property holds the file name suffix or path each storable was
              // created with.
              String e = (String)s.getProperties().get("_storable_type");

              // For example page.main.xml gives the token page.
              if (e!=null && e.endsWith("main.xml"))
                 {
                    // removeEnd only strips the exact .main.xml ending; a type like xmain.xml
                    // keeps its full text.
                    ret = StringUtils.removeEnd(e, ".main.xml");
                 }
              else if (sts.size()==1 && Utilities.goodString(e))
                 {
                   // A lone storable without a main file uses its own type minus .xml, for example
                   // data.xml gives data.
                   ret = StringUtils.removeEnd(e, ".xml");
                 }
            }

         try
            {
              // URL-encoding keeps the token usable as part of a file name; UTF-8 is always
              // supported, so the catch is not expected to run.
              return(URLEncoder.encode(ret, "UTF-8"));
            }
         catch (Exception e)
            {
              throw new RuntimeException(e);
            }
       }

    ///***************************************************************************************************
    /// Keeps track of each file we have in the datastore in a storable, so in warm up
    /// its a matter of regenerating the files found from this inventory and adding them to the cache - we
    /// have only one inventory per entry which we keep at a consistent level with what we add as we need
    /// it anyway for each key/entry.
    ///
    /// @param key      Key used to identify this entry.
    /// @param list         List of Storables.
    /// @param mainToken    String containing first token to be used for naming
    ///
    /// @return Same list passed in with inventory storable added.
    ///***************************************************************************************************

    protected List<Storable> _addInventoryStorable(String key, List<Storable> list, String mainToken, Date updateddate)
       {
         // create a bigger list
         List<Storable> listWithInventory = new ArrayList<Storable>(list);
         // Holds one numbered entry per storable and, if present, a sites value.
         Properties props = new Properties();
         // The registry storable is built in memory and appended as the last element, so put
         // writes it and _deleteFilesFor can compute its name.
         Storable inventory = new StorableImpl();
         // assume it is always UTF-8
         inventory.setFormat("UTF-8");

         // This type gives the registry file its name suffix, which DSWalker's filter selects
         // during warmup.
         inventory.getProperties().put("_storable_type", REGISTRY_STORABLE);

         // i numbers entries contiguously from 0, which the reader relies on to stop at the first
         // gap.
         int i = 0;
         for (Storable s  : list)
            {
              // Works on a copy so removing sites and _updateddate leaves the caller's storable
              // untouched.
              Map<String, Object> propsCopy = new HashMap<String, Object>(s.getProperties());

              // The recorded name is relative, except for absolute /ELEMENTS paths, and is
              // resolved again on warmup.
              String filename = _filenameForStorable(key, s, mainToken);
              // After the loop the registry carries the type of the last storable, which decides
              // the directory its own file goes to.
              inventory.setType(s.getType());

              // recording info for each storable - sites marked as a special prop
              String sites = null;
              // Sites are stored once for the whole entry; if several storables carry them, the
              // last one wins.
              if (propsCopy.get("sites") != null)
                 {
                   // Removed so it is not repeated inside each entry's property list.
                   sites = (String)propsCopy.remove("sites");
                   props.setProperty("sites", sites);
                 }

              // remove update date from the properties as we use that to set back the file last modified attribute
              if (propsCopy.get("_updateddate") != null)
                 {
                   // Must be a Date, or the cast throws and the put fails.
                   Date d = (Date)propsCopy.remove("_updateddate");
                   // Writes into the caller's Date object, which is how put learns the timestamp
                   // to apply to all files.
                   updateddate.setTime(d.getTime());
                 }

              // Produces filename|format|props, for example dir/name.xml|UTF-8|a=b; a null format
              // is written as the text null and read back that way.
              String storablemeta = filename + INVENTORY_SEP + s.getFormat() + INVENTORY_SEP + Utilities.stringFromValList(propsCopy, true);

              // Entries are keyed storable0, storable1, and so on, in list order.
              props.setProperty(STORABLEPROP + i, storablemeta);

              i++;
            }

         try
            {
              OutputStream out = inventory.getOutputStream();
              // Properties.store writes Latin-1 with escapes for other characters, and
              // Properties.load reads it back the same way.
              props.store(out, "");
              out.flush();
              out.close();
            }
         catch (Exception e)
            {
              throw new RuntimeException(e);
            }

         // Appended last, so the caller's storables keep their order ahead of it.
         listWithInventory.add(inventory);

         return(listWithInventory);
       }

    ///***************************************************************************************************
    /// Removes a List of java.io.Objects previously stored under a specified key.
    ///
    /// @param key The key that may have been used to store a set of java.io.File objects.
    ///
    /// @return An empty list.
    ///***************************************************************************************************

    public List<Storable> remove(String key) throws DataStoreException
       {
         // Makes sure the map is loaded from disk before looking up the key.
         _init();

         // Drops the in-memory entry first; file deletion only happens when the key was known.
         List<Storable> ret = storables.remove(key);

         if (null!=ret)
            {
              // Removes the files, registry included, that the stored list maps to.
              _deleteFilesFor(key,ret);
            }

         // Always returns the shared empty list, whether or not anything was removed.
         return(Collections.EMPTY_LIST);
       }

    ///***************************************************************************************************
    /// Deletes the files stored for the specified key.
    ///***************************************************************************************************
    
    protected void _deleteFilesFor(String key, List<Storable> d)
       {
          // Recomputed from the stored list so the names match those put produced.
          String mainToken = _getMainToken(d);

          // Rebuilt only so the registry file's name can be derived and that file deleted along
          // with the rest; the new Date is discarded.
          List<Storable> deleteUs = _addInventoryStorable(key, d, mainToken, new Date());

          for (Storable storable : deleteUs)
            {
              // The same name derivation as put, so each stored file is found again.
              String   file  = _filenameForStorable(key, storable, mainToken);
              Path f     = _resolveFilePath(file);
              Path parent = f.getParent();

              // may race here
              boolean bExists;

              try {
                // A failure to delete is logged rather than thrown, so removal carries on with the
                // remaining files.
                bExists = Files.deleteIfExists(f);
              }
              catch (IOException e1) {
                bExists = false;
              }

              // Warns only when the file is still present, so a file already gone counts as
              // removed.
              if (!bExists && Files.exists(f))
                 {
                   log.warn("Cannot delete datastore file " + f);
                 }

              // optimistically delete parent if it is empty
              if (parent != null)
                 {
                   try
                      {
                        // Deleting a non-empty directory throws, which is caught; so the parent is
                        // only removed once it has become empty.
                        Files.deleteIfExists(parent);
                      }
                   catch (IOException e)
                      {
                        // and ignore
                        e.printStackTrace();
                      }
                 }
            }
       }

    ///***************************************************************************************************
    /// Returns the key information for the entry that owns the specified file.
    ///
    /// @param filename String containing absolute file name of file in datastore to search.
    ///
    /// @return The key information of the matching entry, or null if none matches.
    ///***************************************************************************************************

    public DSKeyInfo getKeyForFilename(String filename)
       {
         // Stays null when no entry owns the file.
         DSKeyInfo dskey      = null;

          // assures store is loaded before running this
          _init();

         // go through all entries and look for one that matches
         Path       infile    = nioPath.get(filename);

         // Scans every entry; when several keys match, the last one visited in the map's iteration
         // order is returned.
         for (String key : storables.keySet())
            {
              String sites = null;
              List<Storable> storableList = storables.get(key);
              boolean        isModified = false;
              // Needed to rebuild the same file names put used for this entry.
              String mainToken = _getMainToken(storableList);

              for (Storable s : storableList)
                 {
                   Path        file = _resolveFilePath(_filenameForStorable(key,s,mainToken));

                   try
                      {
                         // toRealPath resolves links and requires both files to exist; a stored
                         // file that is missing throws and aborts the search. The match ignores
                         // case.
                         if (file.toRealPath().toString().equalsIgnoreCase(infile.toRealPath().toString()))
                            {
                              // use storable's sites
                              sites = (String) s.getProperties().get("sites");
                              // break ends only the scan of this entry's files; the outer loop
                              // still visits the remaining keys.
                              isModified = true;

                              break;
                            }
                      }
                   catch (IOException e)
                      {
                        throw new RuntimeException(e);
                      }
                 }

            if (isModified)
               {
                 dskey = _newDSKey(key, -1, null, null, null, null, sites, null);
               }
            }

         // Null when no stored file matched.
         return(dskey);

       }

    ///***************************************************************************************************
    /// Reurns a list of keys for those objects/resources modified since a specific date.
    ///
    /// @param date A date string in yyyy/MM/dd format.
    ///
    /// @return The list of keys for entries with a file modified after that date.
    ///
    /// @throws DataStoreException if the specified date cannot be parsed.
    ///***************************************************************************************************

    public List<DSKeyInfo> keysModifiedSince(String date) throws DataStoreException
       {
         // assures store is loaded before running this
         _init();

         // Holds one key per entry that has any file newer than the cutoff.
         List<DSKeyInfo> list = new ArrayList<DSKeyInfo>();
         Date         lastModifiedDate = null;

         // subtree modified since this date with date specified as string
         DateFormat dateFormat   = new SimpleDateFormat(CSDT_DATE_FORMAT);

         try
            {
              // The date is read as midnight local time of that day.
              lastModifiedDate = dateFormat.parse(date);
            }
         catch (ParseException pex)
            {
              // A date that cannot be parsed is reported as a checked store error, unlike the file
              // errors below.
              throw new DataStoreException("Input date [" + date +"] is not in proper format , should be specified in ["+CSDT_DATE_FORMAT+"] format");
            }

         // Each entry is judged by the newest of its files, including its registry file.
         for (String key : storables.keySet())
            {
              List<Storable> storableList = storables.get(key);
              boolean        isModified = false;
              String mainToken = _getMainToken(storableList);

              for (Storable s : storableList)
                 {
                   Path        file = _resolveFilePath(_filenameForStorable(key,s,mainToken));

                   Date fileModifiedDate = null;

                   try
                      {
                        // A stored file missing from disk aborts the whole query with an unchecked
                        // exception.
                        fileModifiedDate = new Date(Files.getLastModifiedTime(file).toMillis());
                      }
                   catch (IOException e)
                      {
                        e.printStackTrace();
                        throw new RuntimeException(e);
                      }


                   // stop at the first modified file and report the key as changed
                   if (fileModifiedDate.after(lastModifiedDate))
                      {
                        // after is strict, so a file stamped exactly at the cutoff does not count.
                        isModified = true;
                        break;
                      }
                 }

              if (isModified)
                 {
                   // Only the key is reported; the other fields are empty.
                   list.add(_newDSKey(key, -1, null, null,null, null,null,null));
                 }
            }

         return(list);
       }

   /**
    * The epoch start is the lowest date, so any real file time replaces it when the newest time is
    * computed.
    */
   private static final Date LONGAGO = new Date(0L);
   /// -------------------------------------------------------------------------------------------------
    /// Returns a collection of all the keys stored in this datastore.
    ///
    /// @return The collection of keys (containing objects of type DSKeyInfo).
    ///
    /// @throws DataStoreException if no keys can be computed.
    /// -------------------------------------------------------------------------------------------------

    @Override
    public List<DSKeyInfo> keys() throws DataStoreException
       {
         // assures store is loaded before running this
         _init();

         // Builds one DSKeyInfo per entry, with its newest file time and, when found, details from
         // its main xml.
         List<DSKeyInfo>  list = new ArrayList<DSKeyInfo>();

         // Every file of each entry is read from disk, so the cost grows with the store's size.
         for (String key: storables.keySet())
            {
               // for each key, consider all its underlying files one level down
               Date   modDate = LONGAGO;
               List<Storable> storableList = storables.get(key);
               String mainToken = _getMainToken(storableList);
               // The shared empty map makes name and description null when no main xml is found.
               Map<String, String> vals = Collections.EMPTY_MAP;
               String sites = null;
               // Set from the file whose name ends in main.xml; if several do, the last one wins.
               String mainxml = null; // URI of the main xml file
               String elementFileIfAny = null;

               for (Storable s : storableList)
                  {
                    // Computed the same way as put named the file, so a missing file here aborts
                    // the listing.
                    Path        file = _resolveFilePath(_filenameForStorable(key, s, mainToken));

                    Date fileModifiedDate;

                    try
                       {
                         // The modification time is the one put stamped, unless the file has been
                         // changed since.
                         fileModifiedDate = new Date(Files.getLastModifiedTime(file).toMillis());
                       }
                    catch (IOException e)
                       {
                         e.printStackTrace();
                         throw new RuntimeException(e);
                       }

                    // keep the most recent modification date
                    if (modDate.before(fileModifiedDate))
                       {
                         // Keeps the maximum; for example files at t1 and t2 with t2 later leave
                         // modDate at t2.
                         modDate = fileModifiedDate;
                       }

                    // For element storables this holds an absolute /ELEMENTS path, used as the
                    // entry's element file.
                    String type = (String)s.getProperties().get("_storable_type");

                    // define some of this together with the main xml if possible
                    if (file.getFileName().toString().toLowerCase().endsWith("main.xml"))
                       {
                         // Stored as a URI so callers can locate the main file directly.
                         mainxml = file.toAbsolutePath().toUri().toString();
                         // Reads only the name and description tags from the file's text.
                         vals = _getValsFromXml(file, new String[]{"name", "description"});
                         sites = (String)s.getProperties().get("sites");
                       }
                    else if (Utilities.goodString(type) && type.startsWith("/ELEMENTS/"))
                       {
                         // The last /ELEMENTS type seen is the one reported.
                         elementFileIfAny = type;
                       }
                  }

              // A missing element is reported as an empty string, not null; size is always -1.
              list.add(_newDSKey(key, -1, vals.get("name"), (elementFileIfAny!=null? elementFileIfAny: ""), vals.get("description"), modDate, sites, mainxml));
            }

         return(list);
       }

    ///***************************************************************************************************
    ///
    ///***************************************************************************************************

    private Map<String, String> _getValsFromXml(Path file, String[] props)
       {
         // Closed in finally even when parsing fails.
         InputStream in = null;
         Map<String, String> map = new HashMap<String, String>();

         try
            {
              in = Files.newInputStream(file);

              // simple line-based scan, expects each tag and its value on a single line
              for (String line : IOUtils.readLines(in))
                 {
                   // Each line is checked for every wanted tag not yet found.
                   for (String prop : props)
                      {
                        // check if we can trim it
                        if (!map.containsKey(prop))
                           {
                             // Only the exact opening tag without attributes is recognised, for
                             // example <name>.
                             String begintag = "<" + prop + ">";

                             if (line.contains(begintag))
                                {
                                  // Opening and closing tag must be on the same line; for
                                  // <name>Home</name> this gives Home. A missing closing tag makes
                                  // indexOf return -1, substring throws, and the whole read fails.
                                  String val = line.substring(line.indexOf(begintag) + begintag.length(), line.indexOf("</" + prop + ">"));
                                  map.put(prop, val);
                                  // Stops after the first tag found on a line, so a second tag on
                                  // that same line is skipped.
                                  break;
                                }
                          }
                     }
                }
            }
         catch (Exception e)
            {
              // Any read or parse error is rethrown with the file name attached.
              throw new RuntimeException("Error while parsing " + file, e);
            }
         finally
            {
              IOUtils.closeQuietly(in);
            }

         return(map);
       }

    ///***************************************************************************************************
    ///
    ///***************************************************************************************************

   private DSKeyInfo _newDSKey(final String key, final int size, final String name, final String element, final String descr, final Date date, final String sitesIn, final String mainxml)
      {
        final String sites = (Utilities.goodString(sitesIn)?sitesIn:"<none>");

        // The anonymous DSKeyInfo captures the final parameters, so its values are fixed at
        // creation.
        return(new DSKeyInfo()
               {
                  @Override public long getSize()         { return(size);    }
                  @Override public String getName()       { return(key);     }
                  @Override public String getNaturalName(){ return(name);    }
                  @Override public Date getModifedDate()  { return(date);    }
                  @Override public String getDescription(){ return(descr);   }
                  @Override public String getSites()      { return(sites);   }
                  @Override public String getElementFile(){ return(element); }
                  @Override public String getMainFile()   { return(mainxml); }

                  // This store does not track a status code or an entry update date; both are
                  // always null.
                  @Override public String getStatusCode(){ return (null); }
                  @Override public Date getEntryUpdatedDate() { return (null); }

              });
      }

    ///***************************************************************************************************
    /// Removes all objects from this datastore.
    ///***************************************************************************************************

    @Override
    public void removeAll() throws DataStoreException
       {
          // Refuses to run without an id and a directory, so the emptyFolder call below never gets
          // an unset path.
          if (!Utilities.goodString(storeid) || !Utilities.goodString(storedir))
             {
               throw new DataStoreException("Cannot empty datastore with id " + storeid + " and path " + storedir);
             }

          // Loads the map first, so files listed in registry files are known before deletion.
          _init();

          // clear all known files
          for (String key : storables.keySet())
             {
                // Each entry's files are deleted through the same path logic put used.
                List<Storable> ret = storables.get(key);

                if (null!=ret)
                   {
                     // The map is only cleared after the loop, so iterating its keys here does not
                     // change it while it is read.
                     _deleteFilesFor(key,ret);
                   }
            }

          // Removes whatever is left in the store folder, including files no registry listed.
          Utilities.emptyFolder(storedir, true);

          // clear storables map
          storables.clear();
       }

    ///***************************************************************************************************
    /// Sets the context for this datastore.
    ///
    /// @param cred A context.
    ///***************************************************************************************************

    @Override
    public void setContext(Context cred)
       {
         // Only stored and returned; no other method here reads it.
         this.context = cred;
       }


    ///***************************************************************************************************
    /// Returns the context for this datastore.
    ///
    /// @return A context.
    ///***************************************************************************************************

    @Override
    public Context getContext()
       {
         // Returns whatever setContext last set, or null.
         return(this.context);
       }

   ///***************************************************************************************************
   /// Returns a key for a resource in a Datastore.
   ///
   /// @return A String corresponding to the key that would be used to store resource specified.
   ///***************************************************************************************************

   @Override
   public String getKey(ResourceId resource)
      {
        // we handle all assetdata derived resource id to be a normal assetid in storing their info in datastore
        ResourceType restype = resource.getType();

        // Asset-data ids are turned into plain asset ids so both map to the same key.
        if (ResourceType.ASSETDATA.equals(restype))
           {
             // Keeps the id and changes only the type.
             resource = new ResourceIdImpl<>(resource.getResourceId(), ResourceType.ASSET);
           }

        // The key is the resource id's string form.
        String key = String.valueOf(resource);
        // cannot use : as a character in Windows
        key = key.replaceAll(":", TYPESEP);

        // Every colon becomes a dash, for example X:Y:1 becomes X-Y-1; _filenameForStorable later
        // splits on that dash.
        return(key);
      }

    ///************************************************************************
    /// Returns a path corresponding to a filename for a Storable. Paths given
    /// as the '_storable_type' property starting with / are used as they are.
    /// Assets are stored under the asset directory, then their asset type and
    /// optional hash directories; other types under a directory named after
    /// the type followed by the id part of the key.
    ///
    /// @param s Storable object from which to generate this uniqe name.
    ///************************************************************************

   protected String _filenameForStorable( String key, Storable s, String mainToken)
      {
        // The _storable_type decides both the file suffix and, when it starts with a slash, the
        // whole path.
        String        ext = (String)s.getProperties().get("_storable_type"); // type of file may imply ext
        String       type = s.getType();
        String     retval = null;

        // Missing values become empty strings so the checks below never see null.
        if (null == ext)
           {
             ext = "";
           }

        if (null == type)
           {
             type = "";
           }

        if (null == mainToken)
           {
             mainToken = "";
           }

        // Only URL-encoding can throw here, and UTF-8 is always available.
        try
           {
              // absolute paths are used as they are
              if (ext.startsWith(DIRECTORY_SEP))
                 {
                   // Absolute types such as /ELEMENTS/JSP/x.jsp are returned unchanged and
                   // resolved by _resolveFilePath.
                   retval = ext;
                 }
              else
                 {
                    // prefix non-blob files with the main token
                    if (!ext.endsWith("main.xml") && !(Utilities.goodString((String)s.getProperties().get("_blob_prop"))) && Utilities.goodString(mainToken))
                       {
                         // The main file and blob files keep their own names; others get the
                         // token, for example ext data.xml with token page becomes page.data.xml.
                         ext = mainToken + "." + ext;
                       }

                    // id part of the key after the type separator
                    String idpart = key.substring(key.indexOf(TYPESEP)+1);

                    // Asset and asset-data storables share one directory tree, named after the
                    // asset type.
                    if (ResourceType.ASSET.toString().equalsIgnoreCase(type) || ResourceType.ASSETDATA.toString().equalsIgnoreCase(type))
                       {
                         // idpart must contain a dash, or typeAndId has one element and indexing
                         // [1] throws.
                         String[] typeAndId = idpart.split(TYPESEP);
                         // Builds asset/type/hash/ext; for key x-Page-123, ext page.data.xml and
                         // hash dirs off, this is the asset folder name, then Page/page.data.xml.
                         retval = URLEncoder.encode(ResourceType.ASSET.toString(), "UTF-8") + DIRECTORY_SEP + URLEncoder.encode(typeAndId[0], "UTF-8") + DIRECTORY_SEP + _getHashDirs(typeAndId[1]) + ext;
                      }
                    else
                       {
                         // If the key has no dash, indexOf gives -1 and idpart is the whole key;
                         // for type T, key T-abc and ext m.xml the result is T/abc.m.xml.
                         retval = URLEncoder.encode(type, "UTF-8") + DIRECTORY_SEP + URLEncoder.encode(idpart, "UTF-8");

                         // An empty ext adds no trailing dot.
                         if (Utilities.goodString(ext))
                            {
                              retval = retval + "." +  ext;
                            }
                      }
                 }
           }
        catch (UnsupportedEncodingException e)
           {
             throw new RuntimeException(e);
           }

        return(retval);
      }

   // in case counting for files, we get numbers in a directory so there are many just like by CS storage
   protected String _getHashDirs(String id)
      {
        // The value is placed straight before the file name, so it ends with a separator when
        // non-empty.
        String ret;

        // Reads the flag at call time, so writes and reads must use the same setting to agree on
        // paths.
        if (this.useHashDirs)
           {
             // Groups asset files in Utilities.getBLOBDir subfolders keyed on the id.
             ret = Utilities.getBLOBDir(id) + DIRECTORY_SEP;
           }
        else
           {
             ret = "";
           }

        return(ret);
      }

   /**
    * Rebuilds a store key from a registry file found during warmup, given the top-level type
    * directory name.
    */
   protected String _keyFromRegistryFile(String type, Path f)
      {
        String retval = null;

        try
           {
          // Only the last path element is parsed.
          String name = f.getFileName().toString();
          String resid;

          // all these cases are handled so we keep counting every file and also allow conversion of a blob file to its underlying id for lookup
          if (ResourceType.ASSET.toString().equalsIgnoreCase(type) || ResourceType.ASSETDATA.toString().equalsIgnoreCase(type))
             {
                // The id is taken between the last ( and ) of the file name and URL-decoded; a
                // name without them makes substring throw.
                resid = URLDecoder.decode(name.substring(name.lastIndexOf("(") + 1, name.lastIndexOf(")")), "UTF-8");

                // walk backwards checking if its a part of hashdirs we got as a part
                while (this._getHashDirs(resid).contains(f.getParent().toString()))
                   {
                     // Climbs while the parent path appears in the hash directory string for this
                     // id; with hash dirs off that string is empty, so the loop never runs.
                     f = f.getParent();
                   }

                // prefix with the parent path of this registry file
                resid = f.getParent().toString() + TYPESEP + resid;
             }
          else
             {
                // using . as a separator between type-id and encoding so other stuff is fine but also keeping TYPESEP to separate table from id
                resid = URLDecoder.decode(name.substring(0, name.indexOf(COUNTSEP)), "UTF-8");
             }

          // The result joins type, then the id part, with a dash, as in the keys getKey produces.
          retval = type + TYPESEP + resid;
           }
        catch (UnsupportedEncodingException e)
           {
             throw new RuntimeException(e);
           }

        return(retval);
      }

    ///***************************************************************************************************
    ///
    ///***************************************************************************************************

   @Override
   public DataStore copy()
      {
        // Returns this same instance, so the copy shares the map, the paths and the initialized
        // flag.
        return(this);
      }

   ///***************************************************************************************************
   /// Nested class encapsuating a straight mapping to the file part of a Storable abstraction.
   ///
   /// NOTE: The type the file was created with is stored as the '_storable_type' property.
   ///***************************************************************************************************

   public static  class FileStorableImpl
      implements Storable
      {
        /**
         * Set by the caller; not inferred from the file.
         */
        private String           type;
        private String           encoding;
        private Path             file;
        /**
         * The map is handed out directly, so callers fill it in place, as put and DSWalker do.
         */
        private Map<String,Object> props;

        ///***************************************************************************************************
        /// Constructor.
        ///
        /// @param file The file object to be wrapped by this FileStorable.
        ///***************************************************************************************************

        public FileStorableImpl(Path file)
           {
             // The file may not exist yet; it is only opened when a stream is asked for.
             this.file = file;
             this.props = new HashMap<String,Object>();
           }

        ///***************************************************************************************************
        /// Returns a view of the file as an input stream. Caller is responsible for closing it.
        ///***************************************************************************************************

        @Override
        public InputStream getInputStream()
           {
             InputStream ret = null;

             try
                {
                  // Fails unchecked if the file is missing or cannot be read.
                  ret = Files.newInputStream(file);
                }
             catch (IOException e)
                {
                   throw new RuntimeException(e);
                }

             return(ret);
           }

        ///***************************************************************************************************
        /// Returns the type of this storable.
        ///***************************************************************************************************

       @Override
       public String getType()
          {
            // Null until setType is called.
            return(type);
          }

        ///***************************************************************************************************
        /// Specifies the type of the file under which this file is in this table/recipe record group.
        ///
        /// @param t The type of the file in this directory.
        ///***************************************************************************************************

       @Override
       public void setType(String t)
          {
            this.type = t;
          }

        ///***************************************************************************************************
        /// Returns the format type of this storable.
        ///
        /// @return The format for the data in this storable.
        ///***************************************************************************************************

       @Override
       public String getFormat()
          {
            // Null until setFormat is called.
            return(encoding);
          }

        ///***************************************************************************************************
        /// Specifies the encoding this file is using for its content (never stored in-file!).
        ///
        /// @param enc The charset encoding for this file.
        ///***************************************************************************************************

       @Override
       public void setFormat(String enc)
          {
            this.encoding = enc;
          }

        ///***************************************************************************************************
        /// Returns a view of the file as an output stream. Caller is responsible for closing it.
        ///***************************************************************************************************

        @Override
        public OutputStream getOutputStream()
           {
             OutputStream ret = null;

             try
                {
                  // Default options create the file or truncate an existing one.
                  ret = Files.newOutputStream(file);
                }
             catch (IOException e)
                {
                  throw new RuntimeException(e);
                }

             return(ret);
           }

        ///***************************************************************************************************
        /// Returns any properties associated with this object.
        ///***************************************************************************************************

        @Override
        public Map<String,Object> getProperties()
           {
             // Returns the live map, so changes go straight into this storable.
             return(this.props);
           }

        ///***************************************************************************************************
        /// Computes and returns the size of this storable in bytes.
        ///
        /// @return An int representing the number of bytes in this storable.
        ///***************************************************************************************************

       @Override
       public int size()
          {
             try
                {
                   // The long size is narrowed to int; a null path gives 0.
                   return((file != null? (int)Files.size(file) : 0));
                }
             catch (IOException e)
                {
                   // A file that cannot be read counts as empty.
                   return(0);
                }
          }
        ///***************************************************************************************************
        ///***************************************************************************************************

       @Override
       public String toString()
          {
            // Calls size, so building the text reads the file system.
            return("" + file + " type=" + type + " encoding=" + encoding + " size=" + this.size());
          }
    }

    ///***************************************************************************************************
    /// Implementation of DirectoryWalker to recursively walk the logical directory tree and load up the
    /// key-to-File mapping this FSDataStore holds.
    ///***************************************************************************************************

    protected class DSWalker
       extends DirectoryWalker
       {
         /**
          * This field hides the outer storables map; the constructor is passed that map, so loads
          * land in the store itself.
          */
         private Map<String, List<Storable>> storables;
         private String storedir;

         ///***************************************************************************************************
         /// Majority of work is done by superclass. DataStore specific work to output to Collection once we
         /// loaded up contents of input File.
         ///
         /// @param storedir The Store's logical directory.
         /// @param storables The Map where we'll load file contents.
         ///***************************************************************************************************

        public DSWalker(String storedir, Map<String, List<Storable>> storables)
           {
             // Passes directories on for descent and only files whose names end in registry to
             // handleFile; -1 is the depth limit passed on.
             super(FileFilterUtils.orFileFilter(FileFilterUtils.directoryFileFilter(), FileFilterUtils.suffixFileFilter(REGISTRY_STORABLE)), -1);
             this.storedir = storedir;
             this.storables = storables;
           }

        ///***************************************************************************************************
        /// Recursively goes through directory tree and loads java.io.File paths outside of this method
        /// (this is, as entries are walked, otherwise we'll pay for memory; lest the tree be covered with
        /// a ton of small files).
        ///
        /// @param startDirectory Pathname of directory to start bootstrapping with (maybe recursive).
        ///
        /// @throws IOException Unable to read or not a directory.
        ///***************************************************************************************************

        public void bootstrapDS(Path startDirectory)
           throws IOException
           {
             // Unused; handleFile writes to the map and not to this list.
             List results = new ArrayList<String>();

             // Each registry file found goes to handleFile during this walk.
             this.walk(startDirectory, results);
           }

        ///***************************************************************************************************
        /// Handles storing a java.io.File object in a Storable abstraction properly mapped under
        /// a key that assures this entry remains unique within this datastore.
        ///
        /// @param file The file being processed (and needs to be stored).
        /// @param depth The depth of this file in the directory tree.
        /// @param results The Collection of results from the walk (not used here).
        ///***************************************************************************************************

       protected void handleFile(Path file, int depth, Collection results)
          {
             // 1st level is type and 2nd level is all else thru decoding (only for blobs)
             Path  typedir = file;

             // Climbs depth - 1 parents so that the directory whose name is used as the type sits
             // that many levels above the file.
             for (int i = 0; i < depth - 1; i++)
                {
                  typedir = typedir.getParent();
                }

             // The directory name must equal a resource type's text for the asset checks below to
             // match.
             String      type    = typedir.getFileName().toString();
             // The key is built from the original type, before ASSET is replaced, so it matches
             // the directory layout.
             String      key     = _keyFromRegistryFile(type, file);

             // for assets we store it as assetdata so it does not clash with metadata loads and is accurate as we use the id
             if (ResourceType.ASSET.toString().equalsIgnoreCase(type))
                {
                  // Loaded asset entries are typed as asset data, which _filenameForStorable
                  // treats like asset when building paths.
                  type = ResourceType.ASSETDATA.toString();
                }

             InputStream in = null;

             try
                {
                  // load it up
                  List<Storable> list = new ArrayList<Storable>();

                  in = Files.newInputStream(file);
                  // Reads the Latin-1 form written by Properties.store in _addInventoryStorable.
                  Properties props = new Properties();
                  props.load(in);

                  int i = 0;
                  List<String> storablemeta = new ArrayList<String>();

                  // load up props
                  while (true)
                     {
                       // Removing consumed entries leaves only non-numbered keys such as sites in
                       // props.
                       String p = (String)props.remove(STORABLEPROP + i);

                       // Stops at the first missing number, so a gap hides every later entry.
                       if (!Utilities.goodString(p))
                          {
                            break;
                          }

                       storablemeta.add(p);
                       i++;
                     }

                  // create storables
                  for (String val : storablemeta)
                     {
                       // Gives filename, format and an optional property list.
                       String[] vals = val.split("\\" + INVENTORY_SEP);
                       // The recorded name is resolved again against the current directories, so a
                       // changed JSP setting redirects element files.
                       FileStorableImpl storable = new FileStorableImpl(_resolveFilePath(vals[0]));
                       storable.setType(type);
                       // A null format written earlier comes back as the text null.
                       storable.setFormat(vals[1]);

                       Map<String, Object> storableProps = new HashMap<String, Object>();

                       // With no property part, only sites is added below.
                       if (vals.length > 2)
                          {
                            // Parses the recorded property list back into a map.
                            Utilities.getParams(vals[2], storableProps, true);
                            storable.getProperties().putAll(storableProps);
                          }

                       // sites is a special prop that can't be omitted
                       String sites = props.getProperty("sites");
                       // Sites from the registry, possibly null, are copied onto every storable of
                       // the entry.
                       storable.getProperties().put("sites", sites);

                       list.add(storable);
                     }

                  // A later registry file with the same key replaces the earlier entry.
                  storables.put(key, list);
                }
             catch(Exception e)
                {
                  throw new RuntimeException(e);
                }
             finally
                {
                  if (in!=null)
                     {
                       IOUtils.closeQuietly(in);
                     }
                }
          }
    }
}
