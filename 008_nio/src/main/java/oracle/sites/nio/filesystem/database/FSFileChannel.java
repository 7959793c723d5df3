/*
 * Wraps a FileChannel on a local temporary file, so reads and writes run against that file while
 * the lasting content lives in the FSFileStore. Every write first notifies the file system's
 * watchers with ENTRY_MODIFY and marks the channel as written; all other operations pass straight
 * to the real channel. On close, written content is copied from the temporary file into the
 * store's output stream for the iNode. The temporary file is then deleted whether or not anything
 * was written or the copy succeeded.
 */
package oracle.sites.nio.filesystem.database;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.StandardWatchEventKinds;

import oracle.sites.nio.filesystem.INode;
import oracle.sites.nio.nioUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FSFileChannel extends FileChannel {
	
	private static Log log			= LogFactory.getLog("oracle.sites.nio.database");
	private final FSFileStore fileStore;
	private final FSFileSystem fileSystem;
	private FileChannel realChannel;
	/**
	 * Passed negated as the create flag of getOutputStreamForINode at close, so a file new to the
	 * store is created and an existing one is overwritten.
	 */
	private final boolean exists;	// Does the file exist in the backend store
	private final Path thePath;
	private final Path tmpfile;
	private final INode iNode;
	/**
	 * Set by every write overload before it runs, even one that writes zero bytes; only a true
	 * value makes close copy the content to the store.
	 */
	private boolean written	= false;

	FSFileChannel(FSFileSystem fileSystem, Path thePath, FSFileStore fileStore, INode iNode, boolean exists, FileChannel realChannel, boolean forWrite, Path tmpfile) {
		this.fileSystem				= fileSystem;
		this.fileStore				= fileStore;
		this.realChannel			= realChannel;
		this.iNode					= iNode;
		this.exists					= exists;
		this.tmpfile				= tmpfile;
		this.thePath				= thePath;
		written						= false;
		if (log.isTraceEnabled())
			log.trace("FSFileChannel created: " + thePath.toString() + " " + this + " realChannel=" + realChannel + " tmpFile=" + tmpfile.toString() + " exists=" + exists + " called by " + nioUtil.formatCallerId(nioUtil.getCallerId()));
	}
	  
	@Override
	public int write(ByteBuffer src) throws IOException {
		// Watchers are notified before the write, so they receive the event even if the write then
		// fails.
		fileSystem.processWatchers(thePath, StandardWatchEventKinds.ENTRY_MODIFY);
		written	= true;
		return realChannel.write(src);
	}
	
	@Override
	public int read(ByteBuffer dst) throws IOException {
		return realChannel.read(dst);
	}

	@Override
	public long position() throws IOException {
		return realChannel.position();
	}

	@Override
	public FileChannel position(long newPosition) throws IOException {
		return realChannel.position(newPosition);
	}

	@Override
	public FileChannel truncate(long size) throws IOException {
		return realChannel.truncate(size);
	}

	@Override
	public long size() throws IOException {
		return realChannel.size();
	}

	@Override
	public void force(boolean metaData) throws IOException {
		realChannel.force(metaData);
	}

	@Override
	public FileLock lock(long position, long size, boolean shared)
		throws IOException {
		return realChannel.lock(position, size, shared);
	}

	@Override
	public MappedByteBuffer map(FileChannel.MapMode mode, long position, long size)
		throws IOException {
		// A mapped buffer would change the temporary file without going through the write
		// overloads, so written would stay false and close would not copy the change.
		throw new UnsupportedOperationException();
	}

	@Override
	public int read(ByteBuffer dst, long position) throws IOException {
		return realChannel.read(dst, position);
	}

	@Override
	public long read(ByteBuffer[] dsts, int offset, int length)
		throws IOException {
		return realChannel.read(dsts, offset, length);
	}

	@Override
	public long transferFrom(ReadableByteChannel src, long position, long count)
		throws IOException {
		return realChannel.transferFrom(src, position, count);
	}

	@Override
	public long transferTo(long position, long count, WritableByteChannel target)
		throws IOException {
		return realChannel.transferTo(position, count, target);
	}

	@Override
	public FileLock tryLock(long position, long size, boolean shared)
		throws IOException {
		return realChannel.tryLock(position, size, shared);
	}

	@Override
	public int write(ByteBuffer src, long position) throws IOException {
		fileSystem.processWatchers(thePath, StandardWatchEventKinds.ENTRY_MODIFY);
		written	= true;
		return realChannel.write(src, position);
	}

	@Override
	public long write(ByteBuffer[] srcs, int offset, int length)
		throws IOException {
		fileSystem.processWatchers(thePath, StandardWatchEventKinds.ENTRY_MODIFY);
		written	= true;
		return realChannel.write(srcs, offset, length);
	}

	@Override
	protected void implCloseChannel() throws IOException {
		OutputStream out	= null;
		if (log.isTraceEnabled())
			 log.trace("FSFileChannel closed: " + thePath.toString() + " " + this + " realChannel=" + realChannel + " tmpFile=" + tmpfile.toString() + " exists=" + exists + " written=" + written);
		try {
			if (written) {
				realChannel.close();
				// The write channel is closed and the temporary file is reopened read-only, so the
				// copy sees everything written through any overload.
				realChannel	= FileChannel.open(tmpfile, StandardOpenOption.READ);
				// Update the database with the temp file.
				boolean create		= exists ? false : true;
				realChannel.position(0);
				out		= fileStore.getOutputStreamForINode(iNode, create);
				// ByteBuffer.allocate gives a heap buffer, so array() holds the bytes just read.
				// For example, a 20000-byte file is copied as 8192, 8192 and 3616 bytes, and the
				// loop ends when read returns -1.
				ByteBuffer buffer	= ByteBuffer.allocate(8192);
				int length			= (int) 0;
				buffer.clear();
				while ((length = realChannel.read(buffer)) > 0) {
					buffer.flip();
					out.write(buffer.array(),0,length);
					buffer.clear();
				}
				out.close();
				realChannel.close();
				// Nulling both after a clean copy keeps the finally block from closing them a
				// second time.
				realChannel			= null;
				out					= null;
			}
		} catch (Exception ex) {
			// A failure while copying is only traced and not rethrown.
			if (log.isTraceEnabled())
				log.trace("Failure during channel close: " + ex);
		} finally {
			// After a failure, the stream and channel are still open and are closed here. When
			// nothing was written, this is where the original channel gets closed.
			if (out != null)
				out.close();
			if (realChannel != null)
				realChannel.close();
			try {
				// Runs on every close path, so the temporary file is removed whether or not
				// content was copied; a failed delete is only traced.
				Files.delete(tmpfile);
				if (log.isTraceEnabled())
					log.trace("Deleted at close: " + tmpfile.toString());
			} catch (IOException ioe) {
				// Leaving a tmp file around.
				log.trace("FSFileChannel delete failed " + thePath.toString() + " Error=" + ioe);
			}
		}
	}
}
