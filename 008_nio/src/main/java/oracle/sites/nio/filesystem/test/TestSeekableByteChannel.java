/*
 * Wraps a real byte channel opened by TestFileSystemProvider, forwarding each call and recording
 * opens, reads, writes and the close against the file in TestFileSystemUtil's active-file table,
 * as TestFileChannel does for file channels.
 */
package oracle.sites.nio.filesystem.test;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;

public class TestSeekableByteChannel implements SeekableByteChannel {

    private final SeekableByteChannel realChannel;
    /**
     * The key of this file in TestFileSystemUtil's active-file table.
     */
    private final String theFile;

    TestSeekableByteChannel(SeekableByteChannel realChannel, String theFile) {
        this.realChannel = realChannel;
        this.theFile = theFile;
        // addFileAction returns the file's TraceElement, whose open count is raised once for each
        // channel.
        TestFileSystemUtil.addFileAction(theFile, realChannel, "OpenSBC").incrementOpens();
    }

    @Override
    public int read(ByteBuffer dst) throws IOException {
        // The action is recorded before the call, so a read that throws is still traced.
        TestFileSystemUtil.addFileAction(theFile, realChannel, "Read");
        return realChannel.read(dst);
    }

    @Override
    public int write(ByteBuffer src) throws IOException {
        TestFileSystemUtil.addFileAction(theFile, realChannel, "Write");
        return realChannel.write(src);
    }

    @Override
    public long position() throws IOException {
        // Position, size and truncate are forwarded without a trace.
        return realChannel.position();
    }

    @Override
    public SeekableByteChannel position(long newPosition) throws IOException {
        realChannel.position(newPosition);
        // Returns this wrapper rather than the real channel, so chained calls stay traced.
        return this;
    }

    @Override
    public long size() throws IOException {
        return realChannel.size();
    }

    @Override
    public SeekableByteChannel truncate(long size) throws IOException {
        realChannel.truncate(size);
        return this;
    }

    @Override
    public boolean isOpen() {
        return realChannel.isOpen();
    }

    @Override
    public void close() throws IOException {
        // A second close finds the real channel closed and returns, so the count is lowered only
        // once for each channel.
        if (!realChannel.isOpen()) {
            return;
        }
        TraceElement element = TestFileSystemUtil.addFileAction(theFile, realChannel, "close");
        // The file leaves the active table only when its last open channel closes; other channels
        // on the same file keep it there.
        if (element.decrementOpens() <= 0) {
            TestFileSystemUtil.getActiveFiles().remove(theFile);
        }
        // The real channel is closed only after the bookkeeping is done.
        realChannel.close();
    }
}
