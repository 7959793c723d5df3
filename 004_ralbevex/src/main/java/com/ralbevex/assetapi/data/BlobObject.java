/*
 * Holder for one blob or text attribute value: its file name and folder, the raw bytes read back
 * as an InputStream, related web references, and a BlobAddress that locates the stored value by
 * table, column and identifier.
 */
package com.ralbevex.assetapi.data;

import java.io.InputStream;
import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * Object to hold all the blob related information
 * This is available for all the data types of type text and blob
 * It associates the Blob raw data {@link java.io.InputStream} and the {@link #getWebReferences() web references} associated with it.
 */
@Exported
public interface BlobObject {

    String getFilename();

    void setFilename(String fileName);

    String getFoldername();

    void setFoldername(String filePath);

    InputStream getBinaryStream();

    /**
     * Bytes go in as an array but come back out of getBinaryStream as a stream.
     */
    void setBinaryData(byte[] data);

    List<WebReference> getWebReferences();

    void setWebReferences(List<WebReference> webRef);

    BlobAddress getBlobAddress();

    @Exported
    public interface BlobAddress {
        String getTableName();
        String getColumnName();
        Object getIdentifier();
        String getIdentifierColumnName();
    }

}
