/*
 * Reads the CSElement asset type by adding element-catalog values to what the base strategy reads.
 * The base class is given the asset type and the list of special attribute names. For a
 * ControllerAsset, each requested special attribute is taken from its element catalog entry and
 * added to the MutableAssetData using the matching attribute definition. A null name list means
 * every special attribute is fetched.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.util.AssetUtil;
import com.zalralix.xcelerate.asset.ControllerAsset;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IElementCatalogEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.javatools.annotations.Exported;

@Exported
public final class ControllerAssetReadStrategy extends AbstractSpecialAssetReadStrategy implements AssetDataReadStrategy
{

  /**
   * Special attribute names handed to the base class in the constructor.
   */
  private static List<String> thisSpecialAttributes = Arrays.asList(
      new String[]
                {"resdetails1", "resdetails2", "url"});
   
  public static List<String> elementStandardAttributes = Arrays.asList(
      new String[]
                {"rootelement"});
  
  /**
   * Filled by the static block below, which runs after the two lists declared above it are set, so
   * the basic standard names come first, followed by rootelement.
   */
  public static List<String> allCSElementStandardAttributes = new ArrayList<String>();

  static
  {
    allCSElementStandardAttributes.addAll(BasicAssetDataReadStrategy.basicStandAttributes);
    allCSElementStandardAttributes.addAll(elementStandardAttributes);
  }

  public ControllerAssetReadStrategy(ICS ics)
  {
    super(ics, "CSElement", thisSpecialAttributes);
  }

  /* (non-Javadoc)
   * @see com.ralbevex.assetapi.data.AbstractSpecialAssetReadStrategy#allStandardAttributes(java.util.List)
   */
  @Override
  protected boolean allStandardAttributes(List<String> attributeNames)
  {
      // A null name list counts as standard-only; otherwise every requested name must be a basic
      // standard name or rootelement.
      boolean ret = true;
      if(null != attributeNames){
          ret = allCSElementStandardAttributes.containsAll(attributeNames);
      }
      return ret;
  }

  /* (non-Javadoc)
   * @see com.ralbevex.assetapi.data.AbstractSpecialAssetReadStrategy#retrieveSpecialAttributes(com.ralbevex.assetapi.data.MutableAssetData, com.zalralix.xcelerate.interfaces.IAsset, java.util.List)
   */
  @Override
  protected void retrieveSpecialAttributes(MutableAssetData data,
      IAsset asset, List<String> attributeNames) throws AssetAccessException
  {

      // A null name list means every special attribute is requested, so all five helpers run.
      if(null == attributeNames){
          _getAllSpecialAttributes(data, asset);
          return;
      }
      
    // elementname and description are served here even though they are absent from
    // thisSpecialAttributes; each replaces what the basic strategy read under its name.
    if(attributeNames.contains("elementname")){
        _getElementname(data, asset);
    }
    
    if(attributeNames.contains("description")){
        _getDescription(data, asset);
    }
    
    if (attributeNames.contains("resdetails1"))
    {
      _getResdetails1(data, asset);
    }
    if (attributeNames.contains("resdetails2"))
    {
      _getResdetails2(data, asset);
    }
    if (attributeNames.contains("url"))
    {
      _getUrl(data, asset);
    }
 
  }
  
  private void _getUrl(MutableAssetData data,
      IAsset asset) throws AssetAccessException
  {

    // Each helper adds nothing when the asset is not a ControllerAsset, so those attributes are
    // simply absent from the data.
    if (asset instanceof ControllerAsset)
    {
      ControllerAsset sInstance = (ControllerAsset) asset;
      IElementCatalogEntry entry = sInstance.getElementEntry();
      AttributeDef adef = _findAttributeDef("CSElement", _def
          .getAttributeDefs(), "url");
      // The blob combines the entry's URL spec as its filename, the ElementCatalog doc base, and
      // the file text encoded with the platform default charset.
      String docBase = AssetUtil.getDocBase(_ics, "ElementCatalog", false,  null);
      String urlSpec = entry.getUrlSpec();
      BlobObject urlBlobData = new BlobObjectImpl(urlSpec, docBase, entry.getUrlFileData().getBytes());
      AttributeData adata = new AttributeDataImpl(adef, adef.getName(), adef
          .getType(), urlBlobData);
      data.addAttributeData(adata);
    } 
  }

  private void _getResdetails2(MutableAssetData data, IAsset asset)
  {
    if (asset instanceof ControllerAsset)
    {
      ControllerAsset sInstance = (ControllerAsset) asset;
      IElementCatalogEntry entry = sInstance.getElementEntry();
      AttributeDef adef = _findAttributeDef("CSElement", _def
          .getAttributeDefs(), "resdetails2");
      AttributeData adata = new AttributeDataImpl(adef, adef.getName(), adef
          .getType(), entry.getResDetails2());
      data.addAttributeData(adata);
    }

  }

  private void _getResdetails1(MutableAssetData data, IAsset asset)
  {
    if (asset instanceof ControllerAsset)
    {
      ControllerAsset sInstance = (ControllerAsset) asset;
      IElementCatalogEntry entry = sInstance.getElementEntry();
      AttributeDef adef = _findAttributeDef("CSElement", _def
          .getAttributeDefs(), "resdetails1");
      AttributeData adata = new AttributeDataImpl(adef, adef.getName(), adef
          .getType(), entry.getResDetails1());
      data.addAttributeData(adata);
    }

  }
  
  private void _getDescription(MutableAssetData data, IAsset asset)
  {
    if (asset instanceof ControllerAsset)
    {
      ControllerAsset sInstance = (ControllerAsset) asset;
      IElementCatalogEntry entry = sInstance.getElementEntry();
      AttributeDef adef = _findAttributeDef("CSElement", _def
          .getAttributeDefs(), "description");
      AttributeData adata = new AttributeDataImpl(adef, adef.getName(), adef
          .getType(), entry.getDescription());
      data.removeAttributeData("description");
      data.addAttributeData(adata);
    }

  }

  private void _getElementname(MutableAssetData data, IAsset asset)
  {
    if (asset instanceof ControllerAsset)
    {
      ControllerAsset sInstance = (ControllerAsset) asset;
      IElementCatalogEntry entry = sInstance.getElementEntry();
      AttributeDef adef = _findAttributeDef("CSElement", _def
          .getAttributeDefs(), "elementname");
      AttributeData adata = new AttributeDataImpl(adef, adef.getName(), adef
          .getType(), entry.getElementname());
      data.removeAttributeData("elementname");
      data.addAttributeData(adata);
    }

  }
  
  
  /**
   * Adds elementname, description, resdetails1, resdetails2 and url in that order, each under the
   * same ControllerAsset check.
   */
  private void _getAllSpecialAttributes(MutableAssetData data, IAsset asset) throws AssetAccessException{
      
      _getElementname(data, asset);
      _getDescription(data, asset);
      _getResdetails1(data, asset);
      _getResdetails2(data, asset);
      _getUrl(data, asset);
      
  }
}
