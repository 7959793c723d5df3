package com.zalralix.xcelerate.util;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.MutableAssetData;
import com.ralbevex.system.Session;
import com.ralbevex.system.SessionFactory;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.asset.ProxyAssetType;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.Arrays;

/**
 * Provides some helper methods for use on entities that are not stored in CC.
 */
public class ProxyUtils {

    public static final String FIELD_ID = "id";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_ASSETTYPE_DESCRIPTION = "AssetType_Description";
    public static final String FIELD_UPDATED_DATE = "updateddate";
    public static final String FIELD_ASSET = "asset";
    public static final String FIELD_TAGS = "tags";
    public static final String FIELD_IDENTIFIER = "identifier";
    public static final String FIELD_NUMROWS = "numRows";
    public static final String FIELD_ITEMS = "items";
    public static final String SUFFIX_TOTALRESULTS = "TotalResults";

    /**
     * Simple interface to get an AssetID for a proxied entity if it exists.
     *
     * @param ics
     * @param assetType
     * @param externalId
     * @return
     */
    public static AssetId getId(final ICS ics, final String assetType, final String externalId) {
        AssetId id = null;
        String internalId = ProxyAssetType.getID(ics, assetType, externalId);
        if (internalId != null) {
            id = new AssetIdImpl(assetType, Long.valueOf(internalId));
        }
        return id;
    }

    /**
     * Returns whether a proxied entity exists for the provided parameters.
     *
     * @param ics
     * @param assetType
     * @param externalId
     * @return
     */
    public static boolean exists(final ICS ics, final String assetType, final String externalId) {
        return getId(ics, assetType, externalId) != null;
    }

    /**
     * register a new proxy entity in xcelerate
     * 
     * @param ics
     * @param assetType
     *            asset type (one that should exist in the DB)
     * @param externalId
     *            the unique external id key from Endeca
     * @param name
     *            the name of the asset
     * @return AssetId the id of the registered element
     * @throws AssetAccessException
     * @throws UnsupportedEncodingException
     */
    public static AssetId register(final ICS ics, final String assetType, final String externalId, final String name)
        throws AssetAccessException, UnsupportedEncodingException {
        AssetId proxyId = getId(ics, assetType, externalId);

        if (proxyId == null) {
            final Session ses = SessionFactory.getSession();
            final AssetDataManager mgr = (AssetDataManager) ses.getManager(AssetDataManager.class.getName());
            final MutableAssetData assetData = mgr.newAssetData(assetType, "");
            final String nameNew = truncateExtraBytes(ics, name);
            assetData.getAttributeData("name").setData(nameNew);
            assetData.getAttributeData("externalid").setData(externalId);
            assetData.getAttributeData("Publist").setData(Arrays.asList("0"));

            mgr.insert(Arrays.<AssetData>asList(assetData));
            proxyId = assetData.getAssetId();
        }
        return proxyId;
    }

    /**
     * truncate extra bytes from a string.
     * 
     * @param ics
     * @param input
     * @return string
     * @throws UnsupportedEncodingException
     */
    private static String truncateExtraBytes(final ICS ics, final String input) throws UnsupportedEncodingException {
        String output = null;

        if (input != null) {
            final KeyValueStore kvStore = KeyValueStoreProvider.getStore();
            final String encoding = kvStore.getValue("cs.dbencoding", null).toString();
            final Charset utf8Charset = Charset.forName(encoding);

            final CharsetDecoder charDecoder = utf8Charset.newDecoder();
            final byte[] inBytes = input.getBytes("UTF-8");
            final int size = Math.min(inBytes.length, 64);
            final ByteBuffer byteBuf = ByteBuffer.wrap(inBytes, 0, size);
            final CharBuffer charBuf = CharBuffer.allocate(size);

            charDecoder.onMalformedInput(CodingErrorAction.IGNORE);
            charDecoder.decode(byteBuf, charBuf, true);
            charDecoder.flush(charBuf);
            output = new String(charBuf.array(), 0, charBuf.position());
        }

        return output;
    }

    /**
     * Creates a new Asset Type of "proxy". proxy means to be used with ProxyAssetType logic.
     * 
     * @param ics
     * @param name
     * @param description
     * @param plural
     */
    public static boolean createProxyAssetType(final ICS ics, final String name, final String description,
        final String plural) {
        AssetType assetType = new AssetType();
        assetType.Set("assettype", name);
        assetType.Set("logic", ProxyAssetType.class.getName());
        assetType.Set("description", description);
        assetType.Set(assetType.CANBECHILD, "T");
        assetType.Set(assetType.USEDIMENSION, "F");
        assetType.Set(assetType.PLURAL, plural);
        assetType.Set(assetType.SEARCHMODE, "0");
        assetType.Set(assetType.URLDESCRIPTOR + "_file", name + ".xml");
        String descriptor =  ProxyAssetType.defaultDescriptor;
		descriptor = descriptor.replaceAll(ProxyAssetType.assetTypeString,name);
		descriptor = descriptor.replaceAll(ProxyAssetType.descriptionString,description);
        assetType.Set(assetType.URLDESCRIPTOR, descriptor);
      
        int ret = assetType.Save(ics);

        return (0 == ret) ? true : false;
    }

}
