/*
 * A flex asset or flex parent: a complex asset whose values beyond its row are attributes (held
 * in a NewAttributesFolderC, set on the asset or derived by filters), its parents (flex parents),
 * its definition (the template column of its row) and the relationships set for it. The manager of its type (a BaseFlexManager) reads the
 * attributes and parents with the row; serializeMe carries them all through a stream.
 */
package com.zalralix.gator.common;

import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.assetframework.common.BulkTransactionalAssetInstance;
import com.zalralix.basic.common.SingleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.gator.interfaces.IAttributableAssetInstance;
import com.zalralix.gator.interfaces.IBlobService;
import com.zalralix.gator.interfaces.IFilterableAssetInstance;
import com.zalralix.gator.interfaces.IGroupableAssetInstance;
import com.zalralix.gator.interfaces.ITemplateableAssetInstance;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BaseFlexInstance extends BulkTransactionalAssetInstance implements IAttributableAssetInstance,
        IFilterableAssetInstance, IGroupableAssetInstance, ITemplateableAssetInstance
{
    private static final long serialVersionUID = 1L;

    /** Template column of flex assets; flex parents name theirs through their manager. */
    public static final String TEMPLATE_COLUMN = "flextemplateid";

    protected NewAttributesFolderC attributes = new NewAttributesFolderC();
    /** The ids of the parents set on the asset. */
    protected Set<String> parents = new LinkedHashSet<String>();
    /** The relationships set for the asset: relationship id, asset type, asset id and confidence. */
    protected List<String[]> relationships = new ArrayList<String[]>();

    public BaseFlexInstance(ICS ics, String assetType)
    {
        this(ics, assetType, null);
    }

    public BaseFlexInstance(ICS ics, String assetType, Long id)
    {
        super(ics, assetType, id);
    }

    /** The column of the row that holds the id of the asset's definition. */
    protected String getTemplateColumn()
    {
        return assetManager instanceof BaseFlexManager ? ((BaseFlexManager) assetManager).getTemplateColumn()
                : TEMPLATE_COLUMN;
    }

    public String getGroupTypeName()
    {
        try
        {
            return assetManager instanceof BaseFlexManager ? ((BaseFlexManager) assetManager).getParentType() : null;
        }
        catch (AssetException e)
        {
            return null;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Definition

    public void setTemplateAssetID(String templateAssetID)
    {
        set(getTemplateColumn(), templateAssetID);
    }

    public String getTemplateAssetID()
    {
        return get(getTemplateColumn());
    }

    // ---------------------------------------------------------------------------------------
    // Attributes

    /** The values set on the asset; an attribute without any, as an empty list (with no file). */
    public IListBasic getAttribute(String attributeAssetID)
    {
        IListBasic values = attributes.get(null, attributeAssetID);
        return values == null ? new ValueList(0) : values;
    }

    public IListBasic getAttribute(String filterID, String attributeAssetID)
    {
        return attributes.get(filterID, attributeAssetID);
    }

    /** The values of the attribute set on the asset followed by those filters derived. */
    public IListBasic getMergedAttribute(String attributeAssetID)
    {
        return attributes.getMerged(attributeAssetID);
    }

    /** The ids of all attributes with values, in column assetid. */
    public IList getAllAttributes()
    {
        return attributes.getTotal();
    }

    public void setAttribute(String attributeAssetID, IListBasic attributeValues) throws NoSuchFieldException
    {
        attributes.set(null, attributeAssetID, attributeValues);
    }

    public void setAttributeSingle(String attributeAssetID, String attributeName, String ordinal)
    {
        attributes.setSingle(null, attributeAssetID, attributeName, ordinal);
    }

    /** fileAttributeClass names the upload field whose file becomes the value; null stores a plain value. */
    public void setAttributeSingle(ICS ics, String attributeAssetID, String attributeName, String ordinal,
            String fileAttributeClass, String folder)
    {
        FTVAL value = fileAttributeClass == null ? null : ics.GetCgi(fileAttributeClass);
        attributes.setSingle(null, attributeAssetID, attributeName, ordinal, value, folder);
    }

    public void setCgiAttribute(ICS ics, String attributeAssetID, IList attributeValues) throws NoSuchFieldException
    {
        attributes.setCgi(ics, null, attributeAssetID, attributeValues);
    }

    /** Takes the attribute values from the type's attribute rows (see NewAttributesFolderC.readNative). */
    public void setNativeAttributes(ICS ics, IList attributeList, IBlobService blobservice, boolean fillblobs)
            throws AssetException, NoSuchFieldException
    {
        attributes.readNative(ics, attributeList, blobservice, fillblobs);
    }

    public void clearAttributes()
    {
        attributes = new NewAttributesFolderC();
    }

    // ---------------------------------------------------------------------------------------
    // Values derived by filters

    public void addDerivedDataValue(String filterID, String attributeAssetID, String attributeValue)
    {
        addDerivedDataValue(filterID, attributeAssetID, attributeValue, "");
    }

    public void addDerivedDataValue(String filterID, String attributeAssetID, String attributeValue,
            String attributeOrdinal)
    {
        attributes.addAttribute(filterID, attributeAssetID, attributeValue, attributeOrdinal);
    }

    /** Makes the list the values the filter derived for the attribute; null removes them. */
    public void addDerivedDataValue(String filterID, String attributeAssetID, IListBasic attributeValues)
            throws NoSuchFieldException
    {
        attributes.set(filterID, attributeAssetID, attributeValues);
    }

    public void addDerivedDataValue(String filterID, String attributeAssetID, String fileName, FTVAL attributeFile)
    {
        addDerivedDataValue(filterID, attributeAssetID, fileName, "", attributeFile, "");
    }

    public void addDerivedDataValue(String filterID, String attributeAssetID, String fileName,
            String attributeOrdinal, FTVAL attributeFile, String attributeFolder)
    {
        attributes.addAttribute(filterID, attributeAssetID, fileName, attributeOrdinal, attributeFile, attributeFolder);
    }

    /** Adds a relationship of the asset to another (asset type and id) with the confidence. */
    public void addRelationship(String relationshipID, String assetType, String assetID, Double confidence)
    {
        relationships.add(new String[] {relationshipID, assetType, assetID,
                confidence == null ? "" : confidence.toString()});
    }

    // ---------------------------------------------------------------------------------------
    // Parents

    /** The ids of the parents, in column assetid. */
    public IList getParentAssetIDs()
    {
        SingleStringList list = new SingleStringList(parents.size(), "assetid");
        int i = 0;
        for (String id : parents)
            list.setRow(i++, id);
        return list;
    }

    public void addParentAssetID(String assetID)
    {
        parents.add(assetID);
    }

    public void deleteParentAssetID(String assetID)
    {
        parents.remove(assetID);
    }

    public void clearParentAssetIDs()
    {
        parents.clear();
    }

    // ---------------------------------------------------------------------------------------
    // Forms and streams

    public void serializeMe(ObjectOutputStream out) throws IOException
    {
        super.serializeMe(out);
        attributes.writeObject(out);
        out.writeObject(new ArrayList<String>(parents));
        out.writeObject(new ArrayList<String[]>(relationships));
    }

    @SuppressWarnings("unchecked")
    public void deSerializeMe(ObjectInputStream in) throws Exception
    {
        super.deSerializeMe(in);
        attributes = new NewAttributesFolderC(in);
        parents = new LinkedHashSet<String>((List<String>) in.readObject());
        relationships = (List<String[]>) in.readObject();
    }
}
