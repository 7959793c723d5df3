/*
 * Declares the hooks an Asset Maker asset type uses to save, read and create assets as AssetData,
 * list their publishing and render dependencies, and write or read their binary form. In the
 * default implementation in this document, init hands over the ICS context the other calls use,
 * and beforeSave and afterSave run around each single save. afterRead runs after each single read,
 * and postCreateType runs once the type has been installed. The two getPubDepsAll forms take
 * either an array of assets or the ids as one delimited string. The two binary read/write pairs
 * differ only by a trailing boolean flag.
 */
package oracle.ralbevex.api;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.cs.core.realtime.Deserializer;
import com.ralbevex.cs.core.realtime.Serializer;
import com.zalralix.xcelerate.asset.AssetList;
import com.zalralix.xcelerate.asset.DependentAsset;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.List;

/**
 * A runtime place holder for an Asset Maker asset type.
 * 
 * This interface can be implemented for XML based Asset Type creation by extending
 * 1. {@link DefaultAbstractAMAssetDelegate} 2. {@link DefaultAMAssetDelegate}
 * or by implementing {@link AMAssetDelegate} directly.
 */
public interface AMAssetDelegate  {
    
    /**
     * In the default implementation only the context is kept and assetType is ignored; every later
     * call works through that stored context.
     */
    void init(ICS ics, String assetType);
    void beforeSave(AssetData data, boolean publishOnSave);

    void afterSave(AssetData data, boolean publishOnSave);
    /**
     * The boolean is handed unchanged to beforeSave and afterSave; the default implementation
     * returns true or throws, so callers get failures as AssetAccessException.
     */
    public boolean save(AssetData asset, boolean bSaveAfterPublish) throws AssetAccessException;
    
    public boolean save(List<AssetData> assets) throws AssetAccessException;
    
    public void afterRead(AssetData assetData);
    
    /**
     * The default implementation passes all five arguments straight to the asset read and throws
     * when the read returns any non-zero code.
     */
    public AssetData read(AssetId asset, Integer iVersion, boolean bLock, final int iDep, final int iLoadOption) throws AssetAccessException;
    
    public List<AssetData> read(List<AssetId> assetIds) throws AssetAccessException;
    
    public AssetData create(String type);
    
    public AssetData create(String type, Long id);
    
    public Collection<DependentAsset> getPubDependencies(AssetData data);

    public void trackRenderDependencies(List<AssetId> assetIds, int defIndex);
    
    public Deserializer getDeserializer();
    
    public Serializer getSerializer();
    
    public void postCreateType();
    
    public List<AttributeDef> getAttributeDefs(String assettype);
    
    public void writeBinaryObject(ObjectOutputStream stream,  IAsset asset) throws IOException;

    public void readBinaryObject(ObjectInputStream stream, IAsset asset) throws Exception;

    public void writeBinaryObject(ObjectOutputStream stream, IAsset asset, boolean cleanUp) throws IOException;

    public void readBinaryObject(ObjectInputStream stream, IAsset asset, boolean copyAsset) throws Exception;
    
    public void getPubDepsAll(String tablename, IAsset[] ai, AssetList pubDepAssets, String filterQuery);

    public void getPubDepsAll(String tablename, String idColumn, char type, AssetList pubDepAssets, String filterQuery);
    
    public IAssetTypeProperties getAssetTypeProperties(String assettype);
    
    
    public int getLoadOption(AssetData assetData);
    
    /**
     * The default implementation does nothing with these arguments.
     */
    public void notifyOfGetReferring(String typeOnWhichReferringCalled, Long idOnWhichRefCalled, String typeRequested, FTValList args);
    
}
