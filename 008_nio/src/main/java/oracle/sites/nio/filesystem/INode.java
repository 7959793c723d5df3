/*
 * One entry of the database file system: a directory row or a file, addressed by its parent path
 * and file name. A directory's own row has an empty file name and its full path as parent. Besides
 * the address it carries the metadata stored with the row (type "dir" or "file", times in
 * milliseconds, read-only flag, file size) and, when the file was read with its content, the
 * content as a buffer ready to be read.
 */
package oracle.sites.nio.filesystem;

import java.nio.ByteBuffer;

public class INode {

    public static final String DIRECTORY = "dir";
    public static final String FILE = "file";

    protected String parent;
    protected String filename;
    protected String filetype;
    protected long createTime;
    protected long updateTime;
    protected long accessTime;
    protected boolean readOnly;
    protected long fileSize;
    private ByteBuffer fileData;

    /**
     * An entry whose type is not known yet; reading it from the store fills the type in.
     */
    public INode(String parent, String filename) {
        this(parent, filename, null);
    }

    public INode(String parent, String filename, String filetype) {
        this.parent = parent;
        this.filename = filename;
        this.filetype = filetype;
    }

    /**
     * An entry named filename inside the directory whose own row is parentNode.
     */
    public INode(INode parentNode, String filename, String filetype) {
        this(parentNode.getParent(), filename, filetype);
    }

    public String getParent() {
        return parent;
    }

    public String getFilename() {
        return filename;
    }

    public String getFiletype() {
        return filetype;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public boolean isDirectory() {
        return DIRECTORY.equals(filetype);
    }

    public boolean isFile() {
        return FILE.equals(filetype);
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getAccessTime() {
        return accessTime;
    }

    public void setAccessTime(long accessTime) {
        this.accessTime = accessTime;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public ByteBuffer getFileData() {
        return fileData;
    }

    public void setFileData(ByteBuffer fileData) {
        this.fileData = fileData;
    }

    @Override
    public String toString() {
        return "INode[parent=" + parent + ", filename=" + filename + ", type=" + filetype + ", size=" + fileSize
                + ", readOnly=" + readOnly + "]";
    }
}
