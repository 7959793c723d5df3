/*
 * Writes the CSElement asset type by turning the "url" blob in the incoming data into a new
 * element catalog entry on the ControllerAsset. The blob's filename becomes the URL spec, and its
 * stream contents become the URL file data as a string. The base class receives the special
 * attribute names through _getSpecialAttributes.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.zalralix.xcelerate.asset.ControllerAsset;
import com.zalralix.xcelerate.common.ElementCatalogEntry;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IElementCatalogEntry;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

final class ControllerAssetWriteStrategy extends AbstractSpecialAssetTypeWriteStrategy
{

  /**
   * Names returned to the base class as this type's special attributes.
   */
  private static List<String> thisSpecialAttributes = Arrays.asList(new String[]
  {"rootelement", "elementname", "resdetails1", "resdetails2", "url"});

    private static Log log = LogFactory
            .getLog(ControllerAssetWriteStrategy.class);
    

  public ControllerAssetWriteStrategy(ICS ics)
  {
    super(ics);
  }

  /**
   * {@inheritDoc}
   * @see com.ralbevex.assetapi.data.AbstractSpecialAssetTypeWriteStrategy#_getSpecialAttributes()
   */
  @Override
  protected List<String> _getSpecialAttributes()
  {
    return thisSpecialAttributes;
  }


  
  @Override
    protected void _populateSpecialAttributes(IAsset ret, AssetData data) throws AssetAccessException
    {
    // The asset must be a ControllerAsset, since any other IAsset makes this cast throw
    // ClassCastException.
    _populateElement((ControllerAsset)ret, data);
   
    }
    
    private void _populateElement(ControllerAsset instance, AssetData data){
        
        if(null != data){
            IElementCatalogEntry entry = new ElementCatalogEntry();
                // Only url is copied into the new entry, and the data must carry a url attribute,
                // or getAttributeData returns nothing to dereference.
                BlobObject url = (BlobObject) data.getAttributeData("url").getData();
                entry.setUrlSpec(url.getFilename());
                
                InputStream s = url.getBinaryStream();
                if(null != s){
                    try
                    {
                        // The buffer is sized from available() and filled by a single read, then
                        // decoded with the platform default charset.
                        byte[] bytes = new byte[s.available()];
                        s.read(bytes);                  
                        entry.setUrlFileData(new String(bytes));
                        s.close();
                    }
                    catch (IOException e)
                    {
                        // After an I/O error the entry still gets its URL spec and is set on the
                        // asset, but with no file data.
                        log.error("Failed to access the element file data ", e);
                    }
                }
            instance.setElementEntry(entry);
        }
    }
}
