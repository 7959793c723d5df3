/*
 * Wraps a real FileChannel opened by TestFileSystemProvider and forwards each call to it. Most
 * opens, reads, writes, locks, maps, transfers and closes are also recorded as actions against the
 * file's path in TestFileSystemUtil's active-file table. Every channel on the same path shares one
 * TraceElement, whose open count rises in the constructor and falls on close. The entry is dropped
 * when the count reaches zero, which is what lets the provider's delete go ahead.
 */
package oracle.sites.nio.filesystem.test;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * This class provides a proxy for I/O operations.
 */
public class TestFileChannel extends FileChannel {

    private FileChannel realChannel;
    private String theFile;
    
    /**
     * Package-private, so only code in this package, such as the provider's newFileChannel,
     * creates it. theFile is the real path's string and is the key into the active-file table.
     */
    TestFileChannel(FileChannel realChannel, String theFile) {
        this.realChannel = realChannel;
        this.theFile = theFile;
        TraceElement element = TestFileSystemUtil.addFileAction(theFile, realChannel, "OpenFC");
        // With two channels open on one file the count is 2; closing one leaves 1 and the entry
        // stays.
        element.incrementOpens();
    }
    
    @Override
    public int read(ByteBuffer dst) throws IOException {
        TestFileSystemUtil.addFileAction(theFile, realChannel, "Read");
        return realChannel.read(dst);
    }

    @Override
    public int write(ByteBuffer src) throws IOException {
        TestFileSystemUtil.addFileAction(theFile, realChannel, "Write");
        return realChannel.write(src);
    }

    /**
     * position(), size(), position(long) and truncate are forwarded without adding a trace entry.
     */
    @Override
    public long position() throws IOException {
        return realChannel.position();
    }

    @Override
    public long size() throws IOException {
        return realChannel.size();
    }

    @Override
    public void force(boolean metaData) throws IOException {
        TestFileSystemUtil.addFileAction(theFile, realChannel, "Force");
    }

    @Override
    public FileLock lock(long position, long size, boolean shared) throws IOException {
        TestFileSystemUtil.addFileAction(theFile, realChannel, "Lock");
        return realChannel.lock(position, size, shared);
    }

    @Override
    public MappedByteBuffer map(MapMode mode, long position, long size)
            throws IOException {
        TestFileSystemUtil.addFileAction(theFile, realChannel, "Map");
        return realChannel.map(mode, position, size);
    }

    @Override
    public int read(ByteBuffer dst, long position) throws IOException {
        TestFileSystemUtil.addFileAction(theFile, realChannel, "Read");
        return realChannel.read(dst, position);
    }

    @Override
    public long read(ByteBuffer[] dsts, int offset, int length)
            throws IOException {
        TestFileSystemUtil.addFileAction(theFile, realChannel, "Read");
        return realChannel.read(dsts, offset, length);
    }

    @Override
    public long transferFrom(ReadableByteChannel src, long position, long count)
            throws IOException {
        TestFileSystemUtil.addFileAction(theFile, realChannel, "transferFrom");
        return realChannel.transferFrom(src, position, count);
    }

    @Override
    public long transferTo(long position, long count, WritableByteChannel target)
            throws IOException {
        TestFileSystemUtil.addFileAction(theFile, realChannel, "transferFrom");
        return realChannel.transferTo(position, count, target);
    }

    @Override
    public FileLock tryLock(long position, long size, boolean shared)
            throws IOException {
        TestFileSystemUtil.addFileAction(theFile, realChannel, "tryLock");        
        return realChannel.tryLock(position, size, shared);
    }

    @Override
    public int write(ByteBuffer src, long position) throws IOException {
        TestFileSystemUtil.addFileAction(theFile, realChannel, "Write");
        return realChannel.write(src, position);
    }

    @Override
    public long write(ByteBuffer[] srcs, int offset, int length)
            throws IOException {
        TestFileSystemUtil.addFileAction(theFile, realChannel, "Write");
        return realChannel.write(srcs, offset, length);
    }

    /**
     * Runs once per channel through FileChannel.close. The action is recorded before the count
     * drops, so the element keeps a record of this close.
     */
    @Override
    protected void implCloseChannel() throws IOException {
        TraceElement element = TestFileSystemUtil.addFileAction(theFile, realChannel, "implCloseChannel");
        int opens = element.decrementOpens();
        // At zero or below the path is removed; while other channels stay open it is kept, so the
        // provider's delete keeps refusing.
        if ( opens <= 0 )
            TestFileSystemUtil.getActiveFiles().remove(theFile);
        realChannel.close();
    }

    @Override
    public FileChannel position(long newPosition) throws IOException {
        return realChannel.position(newPosition);
    }

    @Override
    public FileChannel truncate(long size) throws IOException {
        realChannel.truncate(size);
        // Returns this wrapper, so later calls stay traced, whereas position(long) above returns
        // the real channel's own result.
        return this;
    }

}
