/*
 * Contract for storing INode objects, started with initialize and an opaque context and ended with
 * terminate. Directories are created, deleted (optionally recursively) and listed through
 * collectINodes. File content moves either through readINode and writeINode or through input and
 * output streams, with an append choice for output. Metadata has separate read and update calls,
 * and createKey maps an INode to a String key.
 */
package oracle.sites.nio.filesystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public interface IINodeManager {
    
    public void initialize(Object context) throws Exception;
    public void terminate();
    public void createDirectory(INode iNode) throws IOException;
    public void deleteDirectory(INode iNode, boolean recursive) throws IOException;
    public List<INode> collectINodes(INode iNode) throws IOException;
    public boolean readINode(INode iNode, boolean dirContent) throws IOException;
    public boolean readINode(INode iNode) throws IOException;
    public InputStream getInputStreamForINode(INode iNode) throws IOException;
    public void writeINode(INode iNode, boolean content) throws IOException;
    public boolean deleteINode(INode iNode) throws IOException;
    public OutputStream getOutputStreamForINode(INode iNode, boolean append) throws IOException;
    public String createKey(INode iNode);

    public boolean readINodeMetaData(INode iNode) throws IOException;
    public void updateINodeMetaData(INode iNode) throws IOException;
}
