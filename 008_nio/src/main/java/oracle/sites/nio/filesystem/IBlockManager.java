/*
 * Contract for fixed-size block storage: initialize sets the block size and an opaque context,
 * createBlock returns a new long id, and getBlock, putBlock and deleteBlock address blocks by that
 * id until close.
 */
package oracle.sites.nio.filesystem;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface IBlockManager {
    
    public void initialize(int blockSize, Object context) throws IOException;
    public int getBlockSize();
    public Object getContext();
    
    public long createBlock() throws IOException;
    public boolean deleteBlock(long blockId) throws IOException;
    
    public ByteBuffer getBlock(long blockId) throws IOException;
    public boolean putBlock(long id, ByteBuffer data) throws IOException;
    
    public void close();
}
