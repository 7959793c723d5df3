/*
 * Presents a file as a FileChannel that may be served from the file cache. The constructor picks
 * the backing: a real channel on the real path for WRITE or CREATE opens, made after purging any
 * cached copy; a real channel on the real path when the store returns no cache instance; or a
 * shared cached instance read either through a read-only channel on its disk copy or straight from
 * its in-memory bytes. Every method delegates to realChannel when it exists, and otherwise only
 * reads, position and size work. The shared instance's active count rises on open and falls on
 * close, and a written channel purges its instance on close.
 */
package oracle.sites.nio.filesystem.cache;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Set;

import oracle.sites.nio.nioUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CacheFileChannel extends FileChannel {

    private static Log log = LogFactory.getLog("oracle.sites.nio.cache");
    /**
     * Shared cached copy of the file; it stays null for write opens and for paths the store does
     * not cache, and then close neither changes a count nor purges.
     */
    private CacheFileInstance fileInstance;
    /**
     * Read offset into the in-memory bytes, used only while realChannel is null; a real channel
     * keeps its own position.
     */
    private long position = 0;
    private CacheFileSystem fileSystem;
    private CacheFileStore fileStore;
    /**
     * Its presence decides the branch in every method: non-null means all work is delegated, null
     * means the channel serves in-memory content only.
     */
    FileChannel realChannel = null;
    private CachePath cachePath;
    private Path realPath;
    /**
     * Set by every write method before it delegates or throws; at close it makes the channel purge
     * its cached instance so later readers see fresh content.
     */
    private boolean written = false;
    
    CacheFileChannel(CachePath cachePath, Path realPath, Set<? extends OpenOption> options)
            throws IOException {
        
        this.cachePath = cachePath;
        this.realPath = realPath;

        this.fileSystem = (CacheFileSystem)cachePath.getFileSystem();
        this.fileStore = fileSystem.getCacheFileStore();
        this.fileInstance = null;
        this.written = false;
        
        if(log.isTraceEnabled()) {
            log.trace("CacheFileChannel created: " + cachePath + " " + this +
                    " called by " + nioUtil.formatCallerId(nioUtil.getCallerId()));
        }

        // the file is accessed for write
        if(options.contains(StandardOpenOption.WRITE) ||
            options.contains(StandardOpenOption.CREATE)) {
            
            if(log.isTraceEnabled()) {
                log.trace("Non-cached for write: " + cachePath + " " + this);
            }
            
            // make sure nothing located in the file cache area
            // so there is no chance of reading a partially written file
            fileStore.purgeInstance(cachePath, false);
            // Write opens return here, before any cache instance is requested, so fileInstance
            // stays null for this channel.
            realChannel = FileChannel.open(realPath, options);
            
            return;
        }
        
        // obtain a cached file instance for the path
        this.fileInstance = fileStore.createCacheInstance(cachePath, realPath);
        // A null instance means this path is not cached, so the channel behaves like a plain
        // FileChannel opened with the caller's options.
        if(fileInstance == null) {

            // we do not cache this instance, read directly from the file system
            realChannel = FileChannel.open(realPath, options);
            
            return;
        }
        
        // if the file needs to be read from the disk we need to create
        // a FileChannel to process read request
        if(fileInstance.getFileOnDisk() != null) {
            
            // When the cached copy lives on disk, reads go through a READ-only channel on that
            // copy; with no disk copy realChannel stays null and reads use getFileInMemory.
            realChannel = FileChannel.open(fileInstance.getFileOnDisk(),
                    StandardOpenOption.READ);
        }
        
        // increment the reference count of the shared file instance
        synchronized(fileInstance) {
            
            // The increment is done under the instance's monitor because several channels can
            // share one instance; implCloseChannel decrements under the same lock.
            fileInstance.setActiveCount(fileInstance.getActiveCount() + 1);
        }
        
        if(log.isTraceEnabled()) {
            log.trace("cache file instance: " + fileInstance.getCacheKey() +
                    ", size=" + fileInstance.getFileSize() +
                    ", active="+ fileInstance.getActiveCount() +
                    ", disk=" + fileInstance.getFileOnDisk());
        }
    }
    
    @Override
    public int read(ByteBuffer dst) throws IOException {

        if(realChannel != null) {
            
            int length = realChannel.read(dst);
            
            if(log.isTraceEnabled()) {
                log.trace("cache read from disk " + length + " bytes, realChannel=" + realChannel);
            }
            
            return length;
        }

        // else we read from memory saved file content
        int remaining = (int)(fileInstance.getFileSize() - position);
        if(remaining <= 0) {
            
            return -1;
        }
        
        int amount = Math.min(dst.remaining(), remaining);
        // Copies out of the shared array without changing it, so concurrent readers of one
        // instance need only their own position.
        dst.put(fileInstance.getFileInMemory(), (int)position, amount);
        position += amount;
        
        if(log.isTraceEnabled()) {
            log.trace("cache read from memory " + amount + " bytes, instance:" +
                fileInstance.getCacheKey());
        }
        
        return amount;
    }

    @Override
    public int write(ByteBuffer src) throws IOException {
        
        written = true;
        
        if(realChannel != null) {
            
            return realChannel.write(src);
        }

        // Memory-backed channels cannot be written.
        throw new UnsupportedOperationException();
    }

    @Override
    public long position() throws IOException {
        
        if(realChannel != null) {
            
            return realChannel.position();
        }
        
        return position;
    }

    @Override
    public long size() throws IOException {
        
        if(realChannel != null) {
            
            return realChannel.size();
        }
        
        // The size recorded in the instance is what bounds in-memory reads.
        return fileInstance.getFileSize();
    }

    @Override
    public void force(boolean metaData) throws IOException {
        
        // Throws even when a real channel exists, so no flush is available through this channel.
        throw new UnsupportedOperationException();
    }

    @Override
    public FileLock lock(long position, long size, boolean shared)
            throws IOException {
        if(realChannel != null) {
            
            return realChannel.lock(position, size, shared);
        }
        throw new UnsupportedOperationException();
    }

    @Override
    public MappedByteBuffer map(MapMode mode, long position, long size)
            throws IOException {
        if(realChannel != null) {

            return realChannel.map(mode, position, size);
        }
        throw new UnsupportedOperationException();
    }

    @Override
    public int read(ByteBuffer dst, long position) throws IOException {
        
        if(realChannel != null) {
            
            return realChannel.read(dst, position);
        }
        
        // Unlike read(ByteBuffer), this positional read leaves the channel's own position
        // unchanged. Example: size 100, position 90 and 64 bytes free copy 10 bytes.
        if(position < 0) {
            
            throw new IllegalArgumentException("negative position");
        }

        int remaining = (int)(fileInstance.getFileSize() - position);
        if(remaining <= 0) {
            
            return -1;
        }
        
        int amount = Math.min(dst.remaining(), remaining);
        dst.put(fileInstance.getFileInMemory(), (int)position, amount);
        
        return amount;
    }

    @Override
    public long read(ByteBuffer[] dsts, int offset, int length)
            throws IOException {

        if(realChannel != null) {
            
            return realChannel.read(dsts, offset, length);
        }
        
        // Scattering reads are available only with a real channel.
        throw new UnsupportedOperationException();
    }

    @Override
    public long transferFrom(ReadableByteChannel src, long position, long count)
            throws IOException {
        
        if(realChannel != null) {
            
            return realChannel.transferFrom(src, position, count);
        }
        throw new UnsupportedOperationException();
    }

    @Override
    public long transferTo(long position, long count, WritableByteChannel target)
            throws IOException {

        if(realChannel != null) {
            
            return realChannel.transferTo(position, count, target);
        }
        
        throw new UnsupportedOperationException();
    }

    @Override
    public FileLock tryLock(long position, long size, boolean shared)
            throws IOException {
        
        if(realChannel != null) {
            
            return realChannel.tryLock(position, size, shared);
        }
        
        throw new UnsupportedOperationException();
    }

    @Override
    public int write(ByteBuffer src, long position) throws IOException {
        
        written = true;
        
        if(realChannel != null) {
            
            return realChannel.write(src, position);
        }
        
        throw new UnsupportedOperationException();
    }

    @Override
    public long write(ByteBuffer[] srcs, int offset, int length)
            throws IOException {
        
        written = true;
        
        if(realChannel != null) {
            
            return realChannel.write(srcs, offset, length);
        }
        
        throw new UnsupportedOperationException();
    }

    /**
     * Closes the real channel first, then releases the shared instance; the purge runs after the
     * lock on the instance is released.
     */
    @Override
    protected void implCloseChannel() throws IOException {
        
        if(log.isTraceEnabled())
        {
            log.trace("CacheFileChannel closed: " + cachePath + " realChannel=" +
                    realChannel + " fileInstance=" + fileInstance);
        }

        // if there was an actual file open, close it
        if(realChannel != null) {
        
            realChannel.close();
        }

        // erase instance reference
        if(fileInstance != null) {
            
            // decrement the reference count, note more than one user may
            // use the same file
            int count = 0;
            synchronized(fileInstance) {
                
                count = fileInstance.getActiveCount();
                // The guard keeps the count from going below zero.
                if(count > 0) {
                    
                    fileInstance.setActiveCount(count - 1);
                }
            }
            
            // if the file was written to, remove its representation in the cache
            // so new readers can get a chance to get the new content
            if(written)
            {
                // Only reached when a cache instance was attached, since write opens leave
                // fileInstance null.
                fileStore.purgeInstance(cachePath, true);
            }
        }
    }
    
    @Override
    public FileChannel position(long newPosition) throws IOException {
        if(realChannel != null) {
            
            return realChannel.position(newPosition);
        }
        // Any new position is accepted; one at or past the end makes the next in-memory read
        // return -1.
        position = newPosition;
        return this;
    }

    @Override
    public FileChannel truncate(long size) throws IOException {
        
        if(realChannel != null) {
            
            realChannel.truncate(size);
            
            return this;
        }
        
        throw new UnsupportedOperationException();
    }
}
