package oracle.sites.nio.filesystem.database;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.FileStore;
import java.nio.file.NotDirectoryException;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.FileAttributeView;
import java.nio.file.attribute.FileStoreAttributeView;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import oracle.sites.nio.filesystem.IINodeManager;
import oracle.sites.nio.filesystem.INode;
import oracle.sites.nio.filesystem.cache.CacheINode;
import oracle.sites.nio.nioPath;
import oracle.sites.nio.nioUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The database implementation of Java's {@link FileStore}.
 * Files and directories are kept as rows of a database table
 * (Oracle Database or Microsoft SQL Server), file data as a blob.
 * Metadata of nodes may be cached and is purged by a timer.
 */
public class FSFileStore extends FileStore implements IINodeManager {

	private static Log log = LogFactory.getLog("oracle.sites.nio.database");


        /** The file client **/
        private final FSFileSystem fileSystem;  //  extends FileSystem - which extends Closeable

        private FSFileStoreContext context;

        // - connection component with database
        private DatabaseConnector databaseConnector = null;
        // - Name of table that store files into database
        private String _TABLENAME = "WCS_SHAREDFILESYSTEM";


        /**
         * All DB keys are the unique index of the files table:
         *   parent + MAGIC + filename
         *
         * A directory has its own row with an empty filename, so its key ends with the separator.
         */
	static final String _MAGIC_NIBBLE = "~";
	static final String _MAGIC_SEPARATOR = ":~:";

	/**
	 * <p>
	 * Create the file store for the file system of the given path.
	 * </p>
	 * @param path - Path of the Shared folder
	 */
	public FSFileStore(Path path) {

          // - Unwrapping the file system
          this.fileSystem = (FSFileSystem)path.getFileSystem();

	}  // end of file store

        /**
         *  The key of the cachedNodes is the filepath and may contains the magic separator (parent + :~: + filename)
         */
        private static final Map<String, List<CacheINode>> cachedNodes = new ConcurrentHashMap<String, List<CacheINode>>();
        private Timer timer;

        /**
         *  Initialize the database connector
         *
         *  @param contextObject  - References a FileStoreContext reference holding establish database configuration paramineters
         */
        @Override
	public void initialize(Object contextObject) throws IOException {

          this.context = (FSFileStoreContext) contextObject;

          if ( context.isCacheEnabled()) {
            log.info("FSFileStore : initialize - DB Cache is enabled for NIO.  Starting timer service with interval(ms):" + context.getPurgeInterval());
            startTimer();
          }

          try {
            // - Load configuration on initilization
            databaseConnector = (DatabaseConnector)nioPath.getBean("databaseConnector");
            if ( databaseConnector == null ){
              throw new IOException("database connector bean does not exist");
            }

            databaseConnector.initializeConnector( DatabaseConnector.DbRepositoryType.SHARED_FS );
            _TABLENAME = databaseConnector.getDatabaseTable();

          } catch (Exception ex) {
             throw new IOException("connector initialization failed - " + ex);
          }


          // - Create the ROOT Directory if missing
            if (!readINode(new INode("/", ""), Boolean.FALSE) ) {
               createDirectory(new INode("/", "", "dir"));
            }

        }


        /**
         *   Shutdown the file store connector.
         */
        @Override
	public void terminate() {
          try {
            if ( this.databaseConnector != null ) {
              databaseConnector.terminateConnector();
            }
          } catch (Exception ex) {
            log.info("Exception in FSFileStore.terminate() : " + ex );
          }

          databaseConnector = null;
        }

        /**
         *   Return a connection structure from the pool, allocating one if necessary...
         */
        private DatabaseConnection getDatabaseConnectionObj() throws IOException {
           return this.databaseConnector.getDatabaseConnectionObj();
        }

        /**
         *   Add passed connection back to pool...
         */
        private void freeConnection(Connection cn) throws IOException {
           this.databaseConnector.freeConnection(cn);
        }

        /**
         * Return a string identifying this FileStore.
         */
        @Override
	public String name() {
            return fileSystem.toString() + "/";
        }

        /**
         * Return the type of this file store.
         */
        @Override
	public String type() {
            return "dbasefs";
        }

        /**
         * Return the read only attribute of the file system.
         */
        @Override
	public boolean isReadOnly() {
            return fileSystem.isReadOnly();
        }

        @Override
        public long getTotalSpace() throws IOException {
            return 9999999999l;
        }

        @Override
        public long getUsableSpace() throws IOException {
            return 8888888888l;
        }

        @Override
        public long getUnallocatedSpace() throws IOException {
            return 8888888888l;
        }

        /**
         * Does this FileStore support the given FileAttributeView?
         */
        @Override
        public boolean supportsFileAttributeView(Class<? extends FileAttributeView> type) {
            return (type == BasicFileAttributeView.class);
        }

        /**
         * Does this FileStore support the given FileAttributeView?
         */
        @Override
        public boolean supportsFileAttributeView(String name) {
            return name.equals("basic");
        }

        /**
         * Returns a FileStoreAttributeView of the given type.
         */
        @Override
        public <V extends FileStoreAttributeView>V
                getFileStoreAttributeView(Class<V> type)
        {
            if (type == null) throw new NullPointerException();
            return (V) null;
        }

        /**
         * Tells the file store to read an attribute.
         */
        @Override
        public Object getAttribute(String attribute)
                throws IOException
        {
            throw new UnsupportedOperationException("does not support the "
                    + "given attribute: " + attribute);
        }



    /**
     *   Convert INode to a key using a magic sequence
     */
    @Override
    public String createKey( INode iNode ) {

        /**
         *  all keys in this file store contains the parent and filename.   parent :~:  filename
         */
        String key = iNode.getParent();
        key = key + _MAGIC_SEPARATOR;
        String filename = iNode.getFilename();

        if (filename.contains("''")) {
           filename = filename.replaceAll("''", "'");
        }

        if (filename != null && filename.trim().length() > 0) {
            key = key + filename.trim();
        }
        return key;
    }

    /**
     * <p>
     * Collect the directory children.
     * </p>
     * @param directory  - the directory whose children are collected
     * @return List<INode>
     * @throws IOException
     */
    @Override
    public List<INode> collectINodes( INode directory ) throws IOException {

        List<INode> iNodes = new ArrayList<INode>();

        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        Connection database = null;


        if (directory.isDirectory()) {

          try {
               /*
                *   Create the key for universize with the filepath and directory name (tree in the database)
                */
               String key = createKey(directory);
               
               /**
                * Database query locate all files below tree
                */
               String cacheKey = key+ "%";
               List<CacheINode> cacheINodes = getCacheNode(cacheKey);
               if (cacheINodes == null) {
                   String query = "SELECT FILEPATH,FILENAME,FILETYPE,CREATE_TIME,ACCESS_TIME,UPDATE_TIME,READONLY FROM " + _TABLENAME + " WHERE FILEPATH LIKE ? || '%' ";

                   /**
                    * Initalize statement and connection
                    */
                   database = getDatabaseConnectionObj().getConnection();
                   preparedStatement = database.prepareStatement(query);
                   preparedStatement.setString(1, key);

                   resultSet = preparedStatement.executeQuery();
                   cacheINodes = new ArrayList<CacheINode>();
                   /**
                    * Traverse through the tree
                    */
                   while (resultSet.next()) {

                           String nodeKey = resultSet.getString("FILEPATH");
                           if (nodeKey.endsWith(_MAGIC_SEPARATOR)) {
                                continue; // we want children only
                           }
                           String parent = directory.getParent();
                           String filename = resultSet.getString("FILENAME");

                           String filetype = resultSet.getString("FILETYPE");
                           INode iNode = new INode( parent, filename, filetype );

                           /**
                            *  Read all the metadata from disk
                            */
                           Timestamp createTime = resultSet.getTimestamp("CREATE_TIME");
                           Timestamp accessTime = resultSet.getTimestamp("ACCESS_TIME");
                           Timestamp updateTime = resultSet.getTimestamp("UPDATE_TIME");

                           iNode.setAccessTime(accessTime.getTime());
                           iNode.setCreateTime(createTime.getTime());
                           iNode.setUpdateTime(updateTime.getTime());

                           String readOnly = resultSet.getString("READONLY");
                           iNode.setReadOnly("t".equals(readOnly));

                           iNodes.add(iNode);
                           if ( context.isCacheEnabled() && context.isDirCacheEnabled()) {
                               cacheINodes.add(createCacheNode(nodeKey, iNode));
                           }
                   }

                   if (!cacheINodes.isEmpty()) {
                      if ( log.isTraceEnabled() )
                         log.trace("FSFileStore : collectINodes - Adding new entry for node to cache with key:" + cacheKey);
                      cachedNodes.put(cacheKey, cacheINodes);
                   }
               } else {
                   if ( log.isTraceEnabled() )
                      log.trace("FSFileStore : collectINodes - Loading entry from cache for key -" + cacheKey);

                      /**
                       *  Iterate through the cache list
                       */
                      for (CacheINode cacheINode : cacheINodes) {
                           INode iNode = new INode(cacheINode.getParent(), cacheINode.getFilename(), cacheINode.getFiletype());

                           /**
                            * Set the meta data of the inode
                            */
                           iNode.setAccessTime(cacheINode.getAccessTime());
                           iNode.setCreateTime(cacheINode.getCreateTime());
                           iNode.setUpdateTime(cacheINode.getUpdateTime());

                           iNode.setReadOnly(cacheINode.isReadOnly());
                           iNodes.add(iNode);
                      }
                }
              return iNodes;


          } catch (SQLException sqlex) {
            log.info("Exception in FSFileStore.collectINodes() : " + sqlex );
            throw new IOException(sqlex);
          } finally {
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
           
                if (preparedStatement != null) {
                    preparedStatement.close();
                }

                if (database != null) {
                    freeConnection(database);
                }

            } catch (SQLException sqlex) {
               log.info("Exception in FSFileStore.collectINodes() finally catch block: " + sqlex );
            }
          }


        } else {
            throw new IOException("Supplied INode is not a directory");
        }
    }

    /**
     * <p>Create a directory</p>
     * @param iNode the directory identifier
     * @throws IOException
     */
    @Override
    public void createDirectory( INode iNode ) throws IOException {
       String path = iNode.getParent();

       String file = iNode.getFilename();
       if ( file != null && (file.length() > 0 || ! iNode.isDirectory()) ) {
            throw new NotDirectoryException(file);
       }

       if ( readINode( iNode, Boolean.FALSE )) {
               return;  // already exists
           }

       if ( path.equals("/")) {  // Parent is root
           innerWriteINode( iNode, true );  // Just create the root
           return;
        }

        // Now we have to split the path d1/d2/d3/a  says

        String levels[] = path.split("/");  // seq of levels /1/2/3  levels[0]=""  levels[1]=d1 ..
        INode parentNode = new INode( "/", "", "dir" );

        for (int j = 1; j < levels.length; j++ ) {   // For i = d1,d2,d3...
 
           INode thisNode = new INode( parentNode, levels[j], "dir" ); // Checking existence...

           if ( readINode( thisNode, Boolean.FALSE )) {  //  We ensure that is directory and update the parentNode

              if (! thisNode.isDirectory() )
               throw new NotDirectoryException(levels[j]);   // Supp /var/fil/xyz - var is file not folder

              // Node is a ok - create full path here from parentnode+/+levels[i]

              String nextPath = "";
              if ( ! parentNode.getParent().equals("/") )
                nextPath = nextPath + parentNode.getParent();

              nextPath = nextPath + "/" + levels[j];

              parentNode = new INode( nextPath, "", "dir" );

              // Continue loop search for parent in next level

          } else {        // level is not found, so create it

              // Create the entry for levels[j] in its parent directory

              INode d1 = new INode( parentNode.getParent(), levels[j] , "dir" );
          
              innerWriteINode( d1, true );

              // create the folder row for parent/levels[j]

              String outerParent = d1.getParent();
              if (! outerParent.endsWith("/")) outerParent = outerParent + "/";
              outerParent = outerParent + levels[j];

              INode f1 = new INode( outerParent , "", "dir" );  // new folder with name /d1

              innerWriteINode( f1, true ); // create for /d1

              parentNode = f1;

          }  // end creating
        }    // loop over all levels
    }
    /**
     * <p>
     * Delete a directory.
     * </p>
     * @param directory  - the directory to delete
     * @param children  - true to delete child directories recursively
     */
    @Override
    public void deleteDirectory( INode directory, boolean children )
            throws IOException
    {
        if (directory.isDirectory()) {
            try {
                List<INode> nodes = collectINodes(directory);
                // Without children, a directory holding any file or directory is not deleted.
                if (!children && !nodes.isEmpty()) {
                    throw new DirectoryNotEmptyException(
                    "directory" + directory.toString() +
                    " contains " + nodes.get(0).toString());
                }

                for (INode inode: nodes) {
                     if (children && inode.isDirectory()) {
                        String nextParent = inode.getParent();
                        if (!nextParent.endsWith("/")) {
                             nextParent += "/";
                        }
                        nextParent += inode.getFilename();
                        deleteDirectory(new INode(nextParent, "", inode.getFiletype()), children);
                     } else {
                        deleteINode(inode);
                     }
                }
             } catch (DirectoryNotEmptyException notEmpty) {
                 throw notEmpty;
             } catch (IOException ioe) {
                 log.info("IOException in FSFileStore.deleteDirectory() - " + ioe);
                 return;
            }

            /**
             * Remove the directory's own row and its entry in the parent directory.
             */
            if ( ! directory.getParent().equals("/") ) {
               deleteAnyINode(directory);

               String parent = directory.getParent();
               String[] levels = parent.split("/");
               String directoryName = levels[levels.length - 1];

               int index =  parent.lastIndexOf('/');

               String parentPath = (index>0) ? parent.substring(0, index) : "/";

               deleteAnyINode( new INode(parentPath, directoryName));


            }

        } else {
             throw new NotDirectoryException(directory.toString());
        }
    }

    @Override
    public boolean readINode( INode iNode )
    throws IOException
    {
          return readINode( iNode, Boolean.TRUE );
    }

    /**
     * <p>
     * Collect the metadata of the iNode.
     * </p>
     * @param iNode  - the node to read
     * @param fillBuffer  - true to also read the file data
     * @return boolean.
     * @throws IOException
     */
    @Override
    public boolean readINode( INode iNode, boolean fillBuffer )
    throws IOException
    {

      PreparedStatement preparedStatement = null;
      ResultSet resultSet = null;
      Connection database = null;

      /**

       *   Create the key for universize with the filepath and directory name (tree in the database)

       */

      String key = createKey( iNode );


      /**
       * Database query for the file
       */
      try {

        List<CacheINode> cacheINodes = getCacheNode(key);

        if ( fillBuffer || cacheINodes==null) {

                 String query = "SELECT * FROM " + _TABLENAME + " WHERE FILEPATH = ?";

               /**
                * Initalize statement and connection
                */
               database = getDatabaseConnectionObj().getConnection();
               preparedStatement = database.prepareStatement(query);
               preparedStatement.setString(1, key);
               resultSet = preparedStatement.executeQuery();

               /**
                * Select if a file exist
                */
               if (resultSet.next()) {
               
                   /**
                    *  Read all the metadata from disk
                    */
                    Timestamp createTime = resultSet.getTimestamp("CREATE_TIME");
                    Timestamp accessTime = resultSet.getTimestamp("ACCESS_TIME");
                    Timestamp updateTime = resultSet.getTimestamp("UPDATE_TIME");

                    iNode.setAccessTime(accessTime.getTime());
                    iNode.setCreateTime(createTime.getTime());
                    iNode.setUpdateTime(updateTime.getTime());
                    iNode.setFiletype(resultSet.getString("FILETYPE"));

                    String readOnly = resultSet.getString("READONLY");
                    iNode.setReadOnly("t".equals(readOnly));

                    if (iNode.isFile()) {

                       /*
                        *   Blob = Binery Large ObJect a data type from the database
                        */
                       Blob blockData = resultSet.getBlob("FILEDATA");
                       long block_size = blockData.length();

                       iNode.setFileSize(block_size);

                       if ( fillBuffer && block_size > 0 ) {

                              InputStream inputStream = blockData.getBinaryStream();
                             /*
                              *   Create buffer to store data information into
                              */
                             byte[] block = new byte[(int) block_size];
                             int amount = inputStream.read(block);
                             inputStream.close();

                             ByteBuffer buffer = ByteBuffer.allocate(amount);
                             buffer.put(block);
                             buffer.flip();

                            iNode.setFileData(buffer);
                        }
                    }
                
                    /**
                     * Only metadata read without data is put into the cache.
                     */
                    if ( context.isCacheEnabled() && !fillBuffer ) {

                         if ( log.isTraceEnabled() )
                            log.trace("FSFileStore : readINode - Adding new entry for node to cache with key:" + key);

                        cachedNodes.put(key, Arrays.asList(createCacheNode(key, iNode)));
                    }

                    if ( log.isTraceEnabled() )
                      log.trace("readINode found in database: " + iNode.toString());

                   return true;
               } else {
                   return false;
               }

          } else {

               if ( log.isTraceEnabled() )
                   log.trace("FSFileStore : readINode - Loading entry from cache for key -" + key);

                CacheINode cacheINode = cacheINodes.get(0);
                iNode.setAccessTime(cacheINode.getAccessTime());
                iNode.setCreateTime(cacheINode.getCreateTime());
                iNode.setUpdateTime(cacheINode.getUpdateTime());

                iNode.setFiletype(cacheINode.getFiletype());

                iNode.setReadOnly(cacheINode.isReadOnly());

                if (cacheINode.isFile()) {
                    iNode.setFileSize(cacheINode.getFileSize());
                }

                return Boolean.TRUE;
         }

      } catch (SQLException sqlx) {
          log.info("SQLException in FSFileStore.readINode() - " + sqlx );
          throw new IOException(sqlx);

      } finally {

        try {
            if (resultSet != null) {
                resultSet.close();
            }

            if (preparedStatement != null) {
                preparedStatement.close();
            }

            if (database != null) {
                freeConnection(database);
            }
        } catch (SQLException s) {
            log.info("SQLException in FSFileStore.readINode() finally catch block - " + s );
            /* We can do nothing */
        }
      }
    }

    private CacheINode createCacheNode(String key, INode iNode) {

        CacheINode cacheINode = new CacheINode(key, System.currentTimeMillis() + context.getCacheExpireTime());
        cacheINode.setFilename(iNode.getFilename());
        cacheINode.setParent(iNode.getParent());
        cacheINode.setAccessTime(iNode.getAccessTime());
        cacheINode.setCreateTime(iNode.getCreateTime());
        cacheINode.setUpdateTime(iNode.getUpdateTime());
        cacheINode.setFiletype(iNode.getFiletype());
        cacheINode.setReadOnly(iNode.isReadOnly());
        if (iNode.isFile()) {
            cacheINode.setFileSize(iNode.getFileSize());
        }
        return cacheINode;
    }
    
    private List<CacheINode> getCacheNode(String key) {

        List<CacheINode> cacheINodes = null;
        if ( context.isCacheEnabled()) {
           
           if ( log.isTraceEnabled() )
               log.trace("FSFileStore : getCacheNode - Fetching node from cache with key:" + key);

           cacheINodes = cachedNodes.get(key);
           if (cacheINodes == null || cacheINodes.isEmpty() || System.currentTimeMillis() > cacheINodes.get(0).getExpirationTime()) {
                
              if ( log.isTraceEnabled() )
                  log.trace("FSFileStore : getCacheNode - Node not found or is expired for key:" + key);
                 cacheINodes = null;
           } else {

              if ( log.isTraceEnabled() )
                  log.trace("FSFileStore : getCacheNode - Found cache node for key:" + key);

                 cacheINodes.get(0).setExpirationTime(System.currentTimeMillis() + context.getCacheExpireTime());
           }
       }
       return cacheINodes;
    }


    /**
     * <p>
     * Construct and returnb the InputStream for the file represented by the iNode.
     * </p>
     * @param iNode  The file identifier
     * @return the opened InputStream  successful
     */
    @Override
    public InputStream getInputStreamForINode( INode iNode )
    throws IOException
    {

        if (!iNode.isFile()) {
            throw new IOException("Cannot create InputStream for " + iNode.toString());
        }

        /**
         *   Create the key for universize with the filepath and directory name (tree in the database)
         */
        String key = createKey(iNode);
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        Connection database = null;

         try {

               String query = "SELECT FILEDATA FROM " + _TABLENAME + " WHERE FILEPATH = ?";

            /**
             * Initalize statement and connection
             */
            database = getDatabaseConnectionObj().getConnection();
            preparedStatement = database.prepareStatement(query);
            preparedStatement.setString(1, key);
            resultSet = preparedStatement.executeQuery();


            if (resultSet.next()) {

                    /*
                    *   Blob = Binery Large ObJect a data type from the database
                    */
                  Blob blockData = resultSet.getBlob("FILEDATA");

                      long block_size = blockData.length();

                      iNode.setFileSize(block_size);
                      
                      InputStream databaseStream = blockData.getBinaryStream();
                      ExternalInputStream externalStream = new ExternalInputStream(this, databaseStream, database, iNode, blockData);
                      return externalStream;
            }

        } catch (SQLException sqlx) {
            log.info("SQLException in FSFileStore.getInputStreamForINode() - " + sqlx );
            throw new IOException(sqlx);
        } finally {
            try {
                if (preparedStatement != null) {
                    preparedStatement.close();
                }

                if (resultSet != null) {
                    resultSet.close();
                }

                if (database != null) {
                	freeConnection(database);
                }
            } catch (SQLException sqlx) {
                log.info("SQLException in FSFileStore.getInputStreamForINode() finally catch block - " + sqlx );
                /* We can do nothing */
            }

        }
        return null;
    }

    /**
     * <p>
     * Write the file represented by the iNode.
     * </p>
     * @param iNode  The file identifier
     * @param create  - true if a new file is to be created
     * @throws IOException
     */
    @Override
    public void writeINode(INode iNode, boolean create)
    throws IOException
    {
        if (iNode.isDirectory()) {
            throw new NotDirectoryException(iNode.toString());
        }

        /**
         *   Write inode to database.
         */
        innerWriteINode(iNode, create);
    }


    @Override
    public void updateINodeMetaData(INode iNode) throws IOException {

        PreparedStatement ps = null;

        Statement statement = null;

        ResultSet resultSet = null;

        Connection database = null;

        try {

            /**
             * Initalize statement and connection
             */
            database = getDatabaseConnectionObj().getConnection();
            
            String query = "UPDATE " + _TABLENAME + " SET ACCESS_TIME=?,UPDATE_TIME=?,READONLY=? WHERE FILEPATH = ?";

            /**
             * Create key for file tree.
             */
            String key = createKey(iNode);

            /**
             * Set last access and update time.
             */
            try {

                 ps = database.prepareStatement(query);
                 ps.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
                 ps.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
                 
                 String readonly = iNode.isReadOnly() ? "t" : "f";
                 ps.setString(3, readonly);
                 
                 ps.setString(4, key);


            } catch (SQLException sqlex) {
                throw new IOException(sqlex);
            }

            ps.executeUpdate();
            database.commit();

            if ( context.isCacheEnabled()) {

                if ( log.isTraceEnabled() )
                    log.trace("FSFileStore : updateINodeMetaData - Removing entry from cache for key -" + key);
                    cachedNodes.remove(key);
                    
                    if ( context.isDirCacheEnabled() ) {
                        cachedNodes.remove(iNode.getParent() + _MAGIC_SEPARATOR + "%");
                    }
            }

        } catch (SQLException sqlx) {
          throw new IOException(sqlx);
      } finally {
          try {
              if (ps != null) {
                  ps.close();
              }

              if (resultSet != null) {
                  resultSet.close();
              }

              if (database != null) {
                  freeConnection(database);
              }
          } catch (SQLException s) {
              /* We can do nothing */
          }
      }
    }


    /**
     *  Insert new INode as a row into the database or update the row.
     *  Kept internal to be able to differentiate between writeINode
     *  and getOutputStreamForINode
     */
    private void innerWriteINode( INode iNode, boolean create )  throws IOException {


        PreparedStatement ps = null;

        Statement statement = null;

        ResultSet resultSet = null;

        Connection database = null;

        /**
         *   Create the key for universize with the filepath and directory name (tree in the database)
         */
        String key = createKey(iNode);

        try {

            /**
             * Initalize statement and connection
             */
            database = getDatabaseConnectionObj().getConnection();

            /**
             * If create is true, insert new files.
             * If create is false, update old file
             */
            ps = create ? prepareStatementForInsert(iNode, getDatabaseConnectionObj()) : prepareStatementForUpdate(iNode, database);

            /**
             * Insert or update the file.
             */
            ps.executeUpdate();

            database.commit();

            /**
             * Purge the cache in order to have the updated contents for the filestore infos.
             */
            if ( context.isCacheEnabled()) {
                if ( log.isTraceEnabled() )
                    log.trace("FSFileStore : innerWriteINode - Removing entry from cache for key -" + key);
                cachedNodes.remove(key);

                if ( context.isDirCacheEnabled() ) {
                   cachedNodes.remove(iNode.getParent() + _MAGIC_SEPARATOR + "%");
                }

            }

            if (ps != null) {
                ps.close();
            }

            /**
             * Check if the iNode has any data at all to write,
             * and if so write it into the blob of the row.
             */
            ByteBuffer buffer = iNode.getFileData();
            if ( iNode.isFile() && buffer != null && buffer.hasRemaining() ) {

              String query = "SELECT FILEDATA FROM " + _TABLENAME + " WHERE FILEPATH = ? FOR UPDATE";
              ps = database.prepareStatement(query);
              ps.setString(1, key);
              resultSet = ps.executeQuery();
              resultSet.next();
              Blob blockData = resultSet.getBlob("FILEDATA");
              byte[] byteBlock = buffer.array();

              /**
               * Make an outputstream to write binery data into database
               */
              OutputStream outputStream = blockData.setBinaryStream(1);
              outputStream.write(byteBlock);
              outputStream.close();
              database.commit();
            }

        } catch (SQLException sqlx) {
          log.info("SQLException in FSFileStore.innerWriteINode() - " + sqlx );
          throw new IOException(sqlx);
        } finally {
          try {
              if (ps != null) {
                  ps.close();
              }

              if (resultSet != null) {
                  resultSet.close();
              }

              if (statement != null) {
                  statement.close();
              }

              if (database != null) {
                  freeConnection(database);
              }
          } catch (SQLException s) {
              log.info("SQLException in FSFileStore.innerWriteINode() finally catch block - " + s );
          }
        }
    }

    /**
     * <p>
     * Construct and return the OutputStream for the file represented by the iNode.
     * </p>
     * @param iNode  - The file identifier
     * @param create  - true if a new file is to be created
     * @return the opened OutputStream if successful
     */
    @Override
    public OutputStream getOutputStreamForINode( INode iNode, boolean create )
    throws IOException
    {

        if (!iNode.isFile()) {
            throw new IOException("Cannot create OutputStream for " + iNode.toString());
        }

        PreparedStatement ps = null;

        Statement statement = null;

        ResultSet resultSet = null;

        Connection database = null;

        /**
         *   Create the key for universize with the filepath and directory name (tree in the database)
         */
        String key = createKey(iNode);

        try {

            /**
             * Initalize statement and connection
             */
            database = getDatabaseConnectionObj().getConnection();

            /**
             * If create is true, insert new files.
             * If create is false, update old file
             */
            ps = create ? prepareStatementForInsert(iNode, getDatabaseConnectionObj()) : prepareStatementForUpdate(iNode, database);

            /**
             * Insert or update the file.
             */
            ps.executeUpdate();
            database.commit();

            /**
             * Purge the cache in order to have the updated contents for the filestore infos.
             */
            if ( context.isCacheEnabled()) {
                if ( log.isTraceEnabled() )
                    log.trace("FSFileStore : getOutputStreamForINode - Removing entry from cache for key -" + key);
                    cachedNodes.remove(key);

                if ( context.isDirCacheEnabled() ) {
                   cachedNodes.remove(iNode.getParent() + _MAGIC_SEPARATOR + "%");
                }

            }

            if (ps != null) {
                ps.close();
            }

            /**
             * Create statement out of database connection.
             */
            statement = database.createStatement();

            if ( key.contains("'") ) {
                 key = key.replaceAll("'","''");
            }

            String query = "";
            if ( DatabaseConnection.DbType.ORACLE == getDatabaseConnectionObj().getDbType() ) {

                query = FSFileStoreOracle.getQuerySelectForUpdate(_TABLENAME, key);

            } else if ( DatabaseConnection.DbType.MSSQL == getDatabaseConnectionObj().getDbType()) {
                query = FSFileStoreMSSQL.getQuerySelectForUpdate(_TABLENAME, key);
            }

            /**
             * Retrive a ResultSet
             */
            resultSet = statement.executeQuery(query);

            resultSet.next();

            Blob blockData = resultSet.getBlob("FILEDATA");

            /**
             * Create Outputstream from the Blob Object; a driver whose blobs are read-only copies
             * (embedded databases) gets the data written into the row when the stream closes.
             */
            OutputStream databaseStream;
            try {
                databaseStream = blockData.setBinaryStream(1);
            } catch (SQLException readOnlyBlob) {
                databaseStream = new BlobUpdateStream(database, createKey(iNode));
            }
            ExternalOutputStream externalStream = new ExternalOutputStream(this, databaseStream, database, iNode, blockData);
            return externalStream;

        } catch (SQLException sqlx) {
          log.info("SQLException in FSFileStore.getOutputStreamForINode()  - " + sqlx );
          throw new IOException(sqlx);
        } finally {
          try {
              if (ps != null) {
                  ps.close();
              }

              if (resultSet != null) {
                  resultSet.close();
              }

              if (statement != null) {
                  statement.close();
              }

          } catch (SQLException s) {
              log.info("SQLException in FSFileStore.getOutputStreamForINode() finally catch block - " + s );
          }
        }
    }

    /**
     * <p>
     * Deletes a file specified form the given iNode.
     * </p>
     * @param iNode - the file identifier
     * @return true if the file is delete, false if no such file
     * @throws IOException
     */
    @Override
    public boolean deleteINode( INode iNode ) throws IOException
    {
        /* We are not deleting Directory!!! */
        if (iNode.isDirectory()) {
            throw new IOException("Deleting a directory using deleteINode is not permitted, iNode=" + iNode.toString());
        } else {
            return  deleteAnyINode(iNode);
        }
    }

    /**
     * <p>
     * Deletes a file/directory specified in the given iNode.
     * </p>
     * @param iNode - the file or directory identifier
     * @return true if the file/directory is deleted, false if no such file/deirectory
     * @throws IOException
     */
    private boolean deleteAnyINode( INode iNode ) throws IOException {

        /**
         *   Create key from filepath and filename
         */
        String key = createKey(iNode);

        String QUERY = "DELETE FROM " + _TABLENAME + " WHERE FILEPATH = ?";
        boolean result = false;

        PreparedStatement preparedStatement = null;
        Connection database = null;

        try {

            /**
             * Initalize statement and connection
             */
            database = getDatabaseConnectionObj().getConnection();
            preparedStatement = database.prepareStatement(QUERY);

            /**
             * Set the file path key in preparedStatement...
             */
            preparedStatement.setString(1, key);

            int nRows = preparedStatement.executeUpdate();
            if (nRows > 0) {
                result = true;
            }
            database.commit();

            if ( context.isCacheEnabled()) {

                if ( log.isTraceEnabled() )
                  log.trace("FSFileStore : deleteAnyINode - Removing entry from cache for key -" + key);

                  cachedNodes.remove(key);

                  if ( context.isDirCacheEnabled() ) {
                    cachedNodes.remove(iNode.getParent() + _MAGIC_SEPARATOR + "%");
                  }
            }

        } catch (SQLException sqlx) {
            log.info("SQLException in FSFileStore.deleteAnyINode() - " + sqlx );
            throw new IOException(sqlx);

        } finally {
          try {

                if (preparedStatement != null) {
                    preparedStatement.close();
                }

                if (database != null) {
                   freeConnection(database);
                }

            } catch (SQLException sqlx) {
                log.info("SQLException in FSFileStore.deleteAnyINode() finally catch block - " + sqlx );
                /* We can do nothing */
            }
        }
        return result;
    }

    private PreparedStatement prepareStatementForInsert(INode iNode, DatabaseConnection database) throws IOException {

             String queryFile = "";
             if ( DatabaseConnection.DbType.ORACLE == database.getDbType() ) {

             queryFile = FSFileStoreOracle.getQueryFile(_TABLENAME);

             } else if ( DatabaseConnection.DbType.MSSQL == database.getDbType() ) {
              queryFile = FSFileStoreMSSQL.getQueryFile(_TABLENAME);
             }

             String queryDirt = "INSERT INTO " + _TABLENAME + " (FILEPATH,CREATE_TIME,ACCESS_TIME,UPDATE_TIME,FILENAME,FILETYPE,READONLY)  VALUES(?,?,?,?,?,?,?)";
             String query = iNode.isFile() ? queryFile : queryDirt;
             PreparedStatement ps = null;

             try {

                ps = database.getConnection().prepareStatement(query);

                String keyINode = createKey( iNode );
                ps.setString(1, keyINode);

                log.info("createKey(iNode) - " + keyINode);

                ps.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
                ps.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
                ps.setTimestamp(4, new Timestamp(System.currentTimeMillis()));

                String filename = iNode.getFilename();

                if ( filename.contains("''") ) {
                    filename = filename.replaceAll("''", "'");
                }
                ps.setString(5, filename);
                log.info("filename - " + filename);

                ps.setString(6, iNode.getFiletype());

                String readonly = iNode.isReadOnly() ? "t" : "f";
                ps.setString(7, readonly);

                return ps;

            } catch (SQLException sqlex) {
               log.info("SQLException in FSFileStore.prepareStatementForInsert() finally catch block - " + sqlex );
               throw new IOException(sqlex);
            }
    }


    private PreparedStatement prepareStatementForUpdate(INode iNode, Connection database) throws IOException {
             String key = createKey(iNode);

             String query = "UPDATE " + _TABLENAME + " SET ACCESS_TIME=?,UPDATE_TIME=?,READONLY=? WHERE FILEPATH = ?";
             PreparedStatement ps = null;

             try {
                  ps = database.prepareStatement(query);

                  ps.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
                  ps.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
                  String readonly = iNode.isReadOnly() ? "t" : "f";
                  ps.setString(3, readonly);

                  ps.setString(4, key);

                  return ps;

             } catch (SQLException sqlex) {
                log.info("SQLException in FSFileStore.prepareStatementForUpdate() finally catch block - " + sqlex );
                throw new IOException(sqlex);
             }
    }


      /**
       * This class is used by the getInputStreamForINode method to create
       * a stream to be given to the out bound caller
       * See notes on the ExternalOutputStream for more information.
       */
      class ExternalInputStream extends InputStream {

        private InputStream in;

        /**
         * A reference to the file store
         */
        private FSFileStore store;

        /**
         * The database
         */
        private Connection database;

        /**
         * A file iNode
         */
        private INode iNode;

        /**
         * BLOB - Binary Large OBject
         */
        private Blob blob;


        /**
         *  Wraps the data stream read from the database
         */
        ExternalInputStream(FSFileStore store, InputStream in, Connection database, INode iNode, Blob blob) {
            this.in = in;
            this.store = store;
            this.database = database;
            this.iNode = iNode;
            this.blob = blob;
            log.trace("Creating ExternalInputStream " + nioUtil.shortClassName(this)
            + " INode=" + this.iNode );
        }


        @Override
        public int read() throws IOException {
            return this.in.read();
        }

        @Override
        public int read(byte[] b) throws IOException {
            return this.in.read(b);
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            return this.in.read(b, off, len);
        }

        @Override
        public long skip(long n) throws IOException {
            return this.in.skip(n);
        }

        @Override
        public int available() throws IOException {
            return this.in.available();
        }

        @Override
        public void mark(int readlimit) {
            this.in.mark(readlimit);
        }

        @Override
        public void reset() throws IOException {
            this.in.reset();
        }

        @Override
        public boolean markSupported() {
            return this.in.markSupported();
        }

        @Override
        public void close() throws IOException {
            this.in.close();

            if ( this.database != null ) {
                 store.freeConnection(this.database);
            }
        }
    }

    /**
     * Collects the data of a file and writes it into the FILEDATA of its row when closed.
     */
    class BlobUpdateStream extends ByteArrayOutputStream {

        private final Connection database;

        private final String key;

        BlobUpdateStream(Connection database, String key) {
            this.database = database;
            this.key = key;
        }

        @Override
        public void close() throws IOException {
            try (PreparedStatement ps = database.prepareStatement("UPDATE " + _TABLENAME + " SET FILEDATA = ? WHERE FILEPATH = ?")) {
                ps.setBytes(1, toByteArray());
                ps.setString(2, key);
                ps.executeUpdate();
            } catch (SQLException sqlx) {
                throw new IOException(sqlx);
            }
        }
    }

    /**
     * Wraps the output stream of the file's blob.
     * The close() method commits the data and frees the connection.
     */
    class ExternalOutputStream extends OutputStream {

        private OutputStream out;

        private FSFileStore store;

        private Connection database;

        private INode iNode;

        private Blob blob;


        ExternalOutputStream(FSFileStore store, OutputStream out, Connection database, INode iNode, Blob blob) {
            this.out = out;
            this.store = store;
            this.database = database;
            this.iNode = iNode;
            this.blob = blob;
            log.trace("Creating ExternalOutputStream " + nioUtil.shortClassName(this)
            + " INode=" + iNode );
        }

        @Override
        public void write(int b) throws IOException {
            this.out.write(b);
        }

        @Override
        public void write(byte[] b) throws IOException {
            this.out.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            this.out.write(b, off, len);
        }

        @Override
        public void flush() throws IOException {
            this.out.flush();
        }

        /**
         * This wil close the OutputStream, commit the written data
         * and give the database connection back to the pool.
         */
        @Override
        public void close() throws IOException {
            try {
               this.out.close();
               if ( this.database != null ) {
                  
                  log.trace("Committing output Stream: " + nioUtil.shortClassName(this)+ " INode=" + this.iNode );
                  log.info("Committing output Stream: " + nioUtil.shortClassName(this)+ " INode=" + this.iNode  );

                  database.commit();
                  store.freeConnection(this.database);

               }

            } catch (SQLException sqlException) {
                log.trace("Failure closing ExternalOutputStream: " + nioUtil.shortClassName(this) + " - " + sqlException );
                log.info("Failure closing ExternalOutputStream: " + nioUtil.shortClassName(this) + " - " + sqlException );
            }
        }
    }  // end ExternalOutputStream

    /**
    * <p>
     * This will return the metadata for a given inode, blob is not filled hence
    * </p>
    * @param iNode  - the node to read
    * @return boolean.
    * @throws IOException
    */
    @Override
    public boolean readINodeMetaData( INode iNode ) throws IOException
    {
      PreparedStatement pstatement = null;
      ResultSet resultSet = null;
      Connection database = null;

      /**
       * Create the key for universize with the filepath and directory name (tree in the database)
       */
      String key = createKey( iNode );

      /**
       * Database query for the file
       */
      try {

        List<CacheINode> cacheINodes = getCacheNode(key);

        if ( cacheINodes==null ) {

              String query = "SELECT CREATE_TIME,ACCESS_TIME,UPDATE_TIME,FILETYPE,READONLY FROM " + _TABLENAME + " WHERE FILEPATH = ?";

              /**
               * Initalize statement and connection
               */
              database = getDatabaseConnectionObj().getConnection();
              pstatement = database.prepareStatement(query);
              pstatement.setString(1, key);
              resultSet = pstatement.executeQuery();

              /**
               * Select if a file exist
               */
              if (resultSet.next()) {

                  log.trace(" Found the readINodeWithNoBlob " + key);

                   /**
                    * Read all the metadata from disk
                    */
                   Timestamp createTime = resultSet.getTimestamp("CREATE_TIME");
                   Timestamp accessTime = resultSet.getTimestamp("ACCESS_TIME");
                   Timestamp updateTime = resultSet.getTimestamp("UPDATE_TIME");

                   iNode.setAccessTime(accessTime.getTime());
                   iNode.setCreateTime(createTime.getTime());
                   iNode.setUpdateTime(updateTime.getTime());
                   iNode.setFiletype(resultSet.getString("FILETYPE"));

                   String readOnly = resultSet.getString("READONLY");
                   iNode.setReadOnly("t".equals(readOnly));

                   if ( log.isTraceEnabled() )
                      log.trace("readINodeWithNoBlob found in database: " + iNode.toString());

                   if ( context.isCacheEnabled()) {
                        if ( log.isTraceEnabled() )
                           log.trace("FSFileStore : readINodeWithNoBlob - Adding new entry for node to cache with key:" + key);
                        cachedNodes.put(key, Arrays.asList(createCacheNode(key, iNode)));
                    }

                    return true;

             } else {
                 return false;
             }

        } else {

            if ( log.isTraceEnabled() )
               log.trace("FSFileStore : readINodeMetaData - Loading entry from cache for key -" + key);

            CacheINode cacheINode = cacheINodes.get(0);
            iNode.setAccessTime(cacheINode.getAccessTime());
            iNode.setCreateTime(cacheINode.getCreateTime());
            iNode.setUpdateTime(cacheINode.getUpdateTime());

            iNode.setFiletype(cacheINode.getFiletype());

            iNode.setReadOnly(cacheINode.isReadOnly());

            return Boolean.TRUE;
        }

      } catch (SQLException sqlx) {
          throw new IOException(sqlx);

      } finally {

        try {

                if (resultSet != null) {
                    resultSet.close();
                }

                if (pstatement != null) {
                    pstatement.close();
                }

                if (database != null) {
                	freeConnection(database);
                }
            } catch (SQLException s) {
                /* We can do nothing */
            }
      }
    }

    public final class CacheCleanupTimerTask extends TimerTask {

        private FSFileStore fileStore;

        public CacheCleanupTimerTask(FSFileStore fileStore) {
            this.fileStore = fileStore;
        }

        boolean timerGate = false;

        @Override
        public void run() {

            if(timerGate) return;
            timerGate = true;

            if ( fileStore.fileSystem.isOpen()) {

            if ( log.isTraceEnabled()) {
                log.trace("FSFileStore : CacheCleanupTimerTask - Starting cleanup. Cache size : " + cachedNodes.size());
            }

            long now = System.currentTimeMillis();
            for (Map.Entry<String, List<CacheINode>> entry : cachedNodes.entrySet()) {

                String cacheKey = entry.getKey();

                List<CacheINode> cacheINodes = entry.getValue();

                if (cacheINodes == null || cacheINodes.isEmpty()) {
                    if ( log.isTraceEnabled())
                      log.trace("FSFileStore : CacheCleanupTimerTask - Cache node is empty : " + cacheKey);

                    cachedNodes.remove(cacheKey);
                } else {
                    long expiry = cacheINodes.get(0).getExpirationTime();
                    if (expiry > 0 && now > expiry) {

                        if ( log.isTraceEnabled())
                           log.trace("FSFileStore : CacheCleanupTimerTask - Timer expired : " + cacheKey);

                        cachedNodes.remove(cacheKey);
                   }
                }
            }

            if ( log.isTraceEnabled())
               log.trace("FSFileStore : CacheCleanupTimerTask - Cache size after cleanup : " + cachedNodes.size());

            timerGate = false;
           }
        }
    }

    /** Instantiate and start the timer */
    protected void startTimer() {
        TimerTask cacheTimerTask = new CacheCleanupTimerTask(this);
        timer = new Timer(true);
        timer.schedule(cacheTimerTask, context.getPurgeInterval(), context.getPurgeInterval());
    }

    /** Cancel the timer */
    protected void stopTimer() {
        if (timer != null) {
            timer.cancel();

            timer = null;
        }
    }

    /** Clear the cache manually */
    public static void purgeCache() {
        if (!cachedNodes.isEmpty()) {
            cachedNodes.clear();
        }
    }
}
