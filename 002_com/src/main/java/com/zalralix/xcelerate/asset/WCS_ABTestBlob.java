/*
 * Holds one blob value for an A/B test variant, keyed by variant, asset type, asset id, field name
 * and field index, and is Serializable so it can be stored or sent with its owner. Callers pick
 * the entry they need with matches and turn its value into a BlobObject with getBlobObject.
 */
package com.zalralix.xcelerate.asset;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.data.BlobAddressImpl;
import com.ralbevex.assetapi.data.BlobObject;
import com.ralbevex.assetapi.data.BlobObjectImpl;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.gator.interfaces.BlobServiceFactory;
import com.zalralix.gator.interfaces.IBlobService;

import java.io.Serializable;

public class WCS_ABTestBlob implements Serializable {
    
    private static final long serialVersionUID = -1958327393927390754L;
    
    private String variant = null;
    private String assettype = null;
    private Long assetid = null;
    private String fieldname = null;
    private Integer fieldindex = null;
    /**
     * Holds either a ready BlobObjectImpl or the id of a MungoBlobs row; getBlobObject handles
     * both.
     */
    private Object blobvalue = null;
    
    public WCS_ABTestBlob() {        
    }
    
    public WCS_ABTestBlob(String variant, String assettype, Long assetid, String fieldname,
                           Integer fieldindex, Object blobvalue) { 
        this.variant = variant;
        this.assettype = assettype;
        this.assetid = assetid;
        this.fieldname = fieldname;
        this.fieldindex = fieldindex;
        this.blobvalue = blobvalue;
    }

    public String getVariant() {
        return variant;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }

    public String getAssettype() {
        return assettype;
    }

    public void setAssettype(String assettype) {
        this.assettype = assettype;
    }

    public Long getAssetid() {
        return assetid;
    }

    public void setAssetid(Long assetid) {
        this.assetid = assetid;
    }

    public String getFieldname() {
        return fieldname;
    }

    public void setFieldname(String fieldname) {
        this.fieldname = fieldname;
    }

    public Integer getFieldindex() {
        return fieldindex;
    }

    public void setFieldindex(Integer fieldindex) {
        this.fieldindex = fieldindex;
    }

    public Object getBlobvalue() {
        return blobvalue;
    }

    public void setBlobvalue(Object blobvalue) {
        this.blobvalue = blobvalue;
    }
    
    /**
     * Matches only when every argument is non-null and equal. assetid and fieldindex are compared
     * as text against the stored numbers' toString, so "42" matches 42L but "042" does not. The
     * stored assetid and fieldindex must be non-null for the comparison to be reached.
     */
    public boolean matches(String variant, String assettype, String assetid, String fieldname, String fieldindex) {
        return (variant != null && variant.equals(this.variant)) &&
            (assettype != null && assettype.equals(this.assettype)) &&
            (assetid != null && assetid.equals(this.assetid.toString())) &&
            (fieldname != null && fieldname.equals(this.fieldname)) &&
            (fieldindex != null && fieldindex.equals(this.fieldindex.toString()));
    }
    
    /**
     * Same test as the five-argument form but without fieldindex, so it also matches entries whose
     * index is null.
     */
    public boolean matches(String variant, String assettype, String assetid, String fieldname) {
        return (variant != null && variant.equals(this.variant)) &&
            (assettype != null && assettype.equals(this.assettype)) &&
            (assetid != null && assetid.equals(this.assetid.toString())) &&
            (fieldname != null && fieldname.equals(this.fieldname));
    }
    
    /**
     * Returns the blob value itself if it is a blob object, otherwise builds one from the
     * MungoBlobs row the value identifies; null if that row cannot be read.
     */
    public BlobObject getBlobObject(ICS ics) {
        BlobObject blobObject = null;
        if (blobvalue instanceof BlobObjectImpl) {
            blobObject = (BlobObject)blobvalue;
        } else {
            // Any other value is treated as a row id and read through the blob service. urldata
            // supplies the file name and folder the folder, and the list is flushed once the
            // object is built.
            try {
                IBlobService blobManager = BlobServiceFactory.make(ics);
                IListBasic blobdata = blobManager.readBinaryData(blobvalue.toString());
                if (null != blobdata && blobdata.hasData()) {
                    String filename = blobdata.getValue("urldata");
                    String folder = blobdata.getValue("folder");
                    blobObject = new BlobObjectImpl(filename, folder, null, _getMungoBlobsBlobAddress(blobvalue), false);
                    blobdata.flush();
                }
            } catch (NoSuchFieldException nsfe) {
                // ignored, no blob object is returned
            } catch (AssetException ae) {
                // ignored, no blob object is returned
            }
        }
        return blobObject;
    }
    
    private BlobObject.BlobAddress _getMungoBlobsBlobAddress(Object blobid) {
        // Address pointing at the urldata column of the MungoBlobs row whose id column equals
        // blobid.
        return new BlobAddressImpl("MungoBlobs", "id", blobid, "urldata");
    }
    
}
