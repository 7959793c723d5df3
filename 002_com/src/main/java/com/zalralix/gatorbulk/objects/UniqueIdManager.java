/*
 * Hands out numeric ids as strings from two independent pools, one for primary asset ids and one
 * for all other ids. Each pool is backed by a file that records how far ids have been reserved. A
 * pool reserves a block by writing the block's end to its file and then serves ids from memory
 * until that end. After a restart, numbering resumes at the recorded end, so ids given out earlier
 * are not repeated, but unused ids from the last block are skipped. Create with arguments must
 * succeed first, and the public getters lock the pool they use.
 */
package com.zalralix.gatorbulk.objects;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import oracle.sites.nio.nioPath;

public class UniqueIdManager
{
    //	this is a singleton class
    private static UniqueIdManager idManager = null;

    //	inner class
    private class UniqueIdPool
    {
        /**
         * currentId is the next id to hand out and upperLimit is the reserved end held in idFile;
         * currentId never passes upperLimit, and poolSize is how many ids each file write
         * reserves.
         */
        long startingId = 0L;
        long currentId = 0L;
        long upperLimit = 0L;
        int poolSize = 0;
        String idFile = null;

        private UniqueIdPool(long startingIdArg, int poolSizeArg, String idFileArg)
            throws Exception
        {
            startingId = startingIdArg;
            poolSize = poolSizeArg;
            idFile = idFileArg;
            BufferedReader br = null;
            try
            {
                Path idPath = nioPath.get(idFile);
                try
                {
                    // createFile succeeds only for a new file, which starts the pool at
                    // startingId; any IOException, including the file already existing, falls
                    // through to reading the recorded value.
                    Files.createFile(idPath);
                    currentId = startingId;
                }
                catch(IOException ioe){
                    // File already exists; read the running id from it
                    InputStream inputStream = Files.newInputStream(idPath );
                    BufferedInputStream bis = new BufferedInputStream(inputStream);
                    br =new BufferedReader(new InputStreamReader(bis));
                    String readVal;
                    // Only the first line is read, and it must parse as a long; an existing but
                    // empty file stops construction with an exception.
                    if ((readVal= br.readLine()) != null){
                        currentId = Long.parseLong(readVal);
                    }else{
                        throw new Exception("No running id exists in file:" +idFile);
                    }
                    br.close();
                }
                // Example: with startingId 1000 and poolSize 50 on a new file, ids 1000 to 1049
                // are reserved and 1050 is written; the next run reads 1050 and starts there.
                upperLimit = currentId + poolSize;


                // Persist the new upper limit
                PrintWriter out;
                out = new PrintWriter(Files.newBufferedWriter(idPath, StandardCharsets.UTF_8));
                out.println(String.valueOf(upperLimit));
                out.close();
            }
            catch (Exception e)
            {
                throw new Exception("File: " + idFile + " Exception error: " + e.getMessage());
            }
            finally
            {
                if (br != null)
                {
                    try
                    {
                        br.close();
                    }catch(Exception ioe){}
                }
            }



        }

        /* getNextId will pull the next id value from the unique id pool by incrementing the current id, and
           updating the file that maintains ids if needed.  This method is typically called by methods in
        this class that have synchronized on the individual objects referencing the pool.  */
        private String getNextId()
        {
            boolean bAppend = false;

            try{
                // Example: currentId 1050 and upperLimit 1050 raise the limit to 1100 and write it
                // before 1050 is returned, so the file always stays ahead of every id in use.
                if (currentId >= upperLimit)
                {
                    upperLimit += poolSize;
                    PrintWriter out;
                    if (bAppend)
                    {
                        out = new PrintWriter(Files.newBufferedWriter(nioPath.get(idFile), StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.APPEND));
                    }
                    else
                    {
                        // Truncating and rewriting leaves a single line holding the new limit,
                        // which is the form the constructor reads back.
                        out = new PrintWriter(Files.newBufferedWriter(nioPath.get(idFile), StandardCharsets.UTF_8));
                    }
                    out.println(String.valueOf(upperLimit));
                    out.close();
                }
            }
            catch (IOException ioe)
            {
                System.out.println("File: " + idFile + " IOException error: " + ioe.getMessage());
                System.exit(1);
            }
            return String.valueOf(currentId++);
        }

        /*	getNextIdSet will obtain a number of ids all at once from the pool by incrementing the
          current id by how_many ids.  This will reduce the need to update the file when
              many thousands of ids are access at once.  */
        public String getNextIdSet(long how_many)
        {
            boolean bAppend = false;

            // A zero or negative request is treated as a request for 100 ids.
            if (how_many <= 0)
                how_many = 100;

            try
            {
                if (currentId+how_many >= upperLimit)
                {
                    // The limit grows by the larger of poolSize and how_many, so the whole block
                    // fits. Example with currentId 1040, upperLimit 1050 and poolSize 50: how_many
                    // 20 gives a limit of 1100, while how_many 200 gives 1250 and moves currentId
                    // to 1240.
                    if (poolSize > how_many)
                        upperLimit += poolSize;
                    else
                        upperLimit += how_many;
                    PrintWriter out;
                    if (bAppend)
                    {
                        out = new PrintWriter(Files.newBufferedWriter(nioPath.get(idFile), StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.APPEND));
                    }
                    else
                    {
                        out = new PrintWriter(Files.newBufferedWriter(nioPath.get(idFile), StandardCharsets.UTF_8));
                    }
                    out.println(String.valueOf(upperLimit));
                    out.close();
                }
            }
            catch (IOException ioe)
            {
                System.out.println("File: " + idFile + " IOException error: " + ioe.getMessage());
                System.exit(1);
            }
            // The returned string is the first id of the block; the caller owns it and the
            // following how_many - 1 ids.
            long ret_val = currentId;
            currentId += how_many;
            return String.valueOf(ret_val);
        }

    }//	End of inner class UniqueIdPool

    //	Locking objects
    private Long GENERAL_ID_POOL_LOCK = new Long(0L);
    /**
     * Each pool has its own lock object, so calls on one pool are serialized, as the pool methods
     * require, while the other pool stays available.
     */
    private Long ASSET_PRIMARY_ID_POOL_LOCK = new Long(1L);

    private UniqueIdPool assetIdPool = null;
    private UniqueIdPool generalIdPool = null;

    private UniqueIdManager(long startingId, long maxPrimaryAssetIds, int primaryAssetIdPoolSize,
                            int poolSize, String idFile, String primaryAssetIdFile)
        throws Exception
    {
        assetIdPool = new UniqueIdPool(startingId, primaryAssetIdPoolSize, primaryAssetIdFile);
        // The general pool starts maxPrimaryAssetIds past startingId so that its range follows the
        // asset range; when its file already exists, the stored value is used instead.
        generalIdPool = new UniqueIdPool(startingId+maxPrimaryAssetIds, poolSize, idFile);
    }

    public static UniqueIdManager Create(long startingId, long maxPrimaryAssetIds,
                                         int primaryAssetIdPoolSize, int poolSize, String idFile, String primaryAssetIdFile)
    {
        // Only the first successful call builds the instance, and later arguments are ignored; a
        // failed construction is silently dropped and leaves null, so a later call tries again.
        if (idManager == null)
        {
            try
            {
                idManager = new UniqueIdManager(startingId, maxPrimaryAssetIds, primaryAssetIdPoolSize,
                                                poolSize, idFile, primaryAssetIdFile);
            }
            catch (Exception e)
            {
            }
        }

        return idManager;
    }

    /**
     * Returns null until a Create call with arguments has succeeded.
     */
    public static UniqueIdManager Create()
    {
        return idManager;
    }

    public String getNextId()
    {
        synchronized (GENERAL_ID_POOL_LOCK)
        {
            if (generalIdPool != null)
                return generalIdPool.getNextId();

            return null;
        }
    }

    public String getNextIdSet(long how_many)
    {
        synchronized (GENERAL_ID_POOL_LOCK)
        {
            if (generalIdPool != null)
                return generalIdPool.getNextIdSet(how_many);

            return null;
        }
    }

    public String getNextPrimaryAssetId()
    {
        synchronized (ASSET_PRIMARY_ID_POOL_LOCK)
        {
            if (assetIdPool != null)
                return assetIdPool.getNextId();

            return null;
        }
    }

    public String getNextPrimaryAssetIdSet(long how_many)
    {
        synchronized (ASSET_PRIMARY_ID_POOL_LOCK)
        {
            if (assetIdPool != null)
            {
                return assetIdPool.getNextIdSet(how_many);
            }

            return null;
        }
    }


}
