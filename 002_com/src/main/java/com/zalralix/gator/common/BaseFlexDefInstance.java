/*
 * A flex definition (of flex assets or of flex parents): a complex asset that names the attributes
 * its assets have (each required or not, at an ordinal), the definitions of the parents they may
 * have (each required or not, one or many, at an ordinal) and the filters that derive values for
 * them (at an ordinal). The lists come back as rows with the id in column assetid; serializeMe
 * carries them through a stream.
 */
package com.zalralix.gator.common;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.assetframework.common.BulkTransactionalAssetInstance;
import com.zalralix.basic.common.DoubleStringList;
import com.zalralix.basic.common.FourColumnStringList;
import com.zalralix.basic.common.TripleStringList;
import com.zalralix.gator.interfaces.ITemplateAssetInstance;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BaseFlexDefInstance extends BulkTransactionalAssetInstance implements ITemplateAssetInstance
{
    private static final long serialVersionUID = 1L;

    private static final String TRUE = "T";
    private static final String FALSE = "F";

    /** attribute id to {required, ordinal} */
    protected LinkedHashMap<String, String[]> attributeMap = new LinkedHashMap<String, String[]>();
    /** parent definition id to {required, multiple, ordinal} */
    protected LinkedHashMap<String, String[]> parentMap = new LinkedHashMap<String, String[]>();
    /** filter id to {ordinal} */
    protected LinkedHashMap<String, String[]> filterMap = new LinkedHashMap<String, String[]>();

    public BaseFlexDefInstance(ICS ics, String assetType)
    {
        this(ics, assetType, null);
    }

    public BaseFlexDefInstance(ICS ics, String assetType, Long id)
    {
        super(ics, assetType, id);
    }

    private static String flag(boolean b)
    {
        return b ? TRUE : FALSE;
    }

    /** The entries by their ordinal (the last field of each entry). */
    private static List<Map.Entry<String, String[]>> byOrdinal(Map<String, String[]> map)
    {
        List<Map.Entry<String, String[]>> entries = new ArrayList<Map.Entry<String, String[]>>(map.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, String[]>>()
        {
            public int compare(Map.Entry<String, String[]> a, Map.Entry<String, String[]> b)
            {
                return Integer.parseInt(a.getValue()[a.getValue().length - 1])
                        - Integer.parseInt(b.getValue()[b.getValue().length - 1]);
            }
        });
        return entries;
    }

    // ---------------------------------------------------------------------------------------
    // Attributes

    public void addAttribute(String attributeID, boolean required, int ordinal)
    {
        attributeMap.put(attributeID, new String[] {flag(required), Integer.toString(ordinal)});
    }

    public void removeAttribute(String attributeID)
    {
        attributeMap.remove(attributeID);
    }

    public boolean getAttributeRequired(String attributeID)
    {
        String[] a = attributeMap.get(attributeID);
        return a != null && TRUE.equals(a[0]);
    }

    /** The attribute's ordinal; -1 when the definition does not name it. */
    public int getAttributeOrdinal(String attributeID)
    {
        String[] a = attributeMap.get(attributeID);
        return a == null ? -1 : Integer.parseInt(a[1]);
    }

    /** Rows of assetid, required (T/F) and ordinal, by ordinal. */
    public IList getAttributeList()
    {
        TripleStringList list = new TripleStringList(attributeMap.size(), "assetid", "required", "ordinal");
        int i = 0;
        for (Map.Entry<String, String[]> e : byOrdinal(attributeMap))
            list.setRow(i++, e.getKey(), e.getValue()[0], e.getValue()[1]);
        return list;
    }

    // ---------------------------------------------------------------------------------------
    // Parent definitions

    public void addParentGroupTemplate(String templateID, boolean required, boolean multiple, int ordinal)
    {
        parentMap.put(templateID, new String[] {flag(required), flag(multiple), Integer.toString(ordinal)});
    }

    public void removeParentGroupTemplate(String templateID)
    {
        parentMap.remove(templateID);
    }

    public boolean getParentGroupRequired(String templateID)
    {
        String[] p = parentMap.get(templateID);
        return p != null && TRUE.equals(p[0]);
    }

    public boolean getParentGroupMultiple(String templateID)
    {
        String[] p = parentMap.get(templateID);
        return p != null && TRUE.equals(p[1]);
    }

    /** Rows of assetid, required (T/F), multiple (T/F) and ordinal, by ordinal. */
    public IList getParentGroupTemplates()
    {
        FourColumnStringList list = new FourColumnStringList(parentMap.size(), "assetid", "required", "multiple",
                "ordinal");
        int i = 0;
        for (Map.Entry<String, String[]> e : byOrdinal(parentMap))
            list.setRow(i++, e.getKey(), e.getValue()[0], e.getValue()[1], e.getValue()[2]);
        return list;
    }

    // ---------------------------------------------------------------------------------------
    // Filters

    public void addFilter(String filterID, int ordinal)
    {
        filterMap.put(filterID, new String[] {Integer.toString(ordinal)});
    }

    public void clearFilters()
    {
        filterMap.clear();
    }

    /** Rows of assetid and ordinal, by ordinal. */
    public IList getFilters()
    {
        DoubleStringList list = new DoubleStringList(filterMap.size(), "assetid", "ordinal");
        int i = 0;
        for (Map.Entry<String, String[]> e : byOrdinal(filterMap))
            list.setRow(i++, e.getKey(), e.getValue()[0]);
        return list;
    }

    // ---------------------------------------------------------------------------------------
    // Streams

    public void serializeMe(ObjectOutputStream out) throws IOException
    {
        super.serializeMe(out);
        out.writeObject(attributeMap);
        out.writeObject(parentMap);
        out.writeObject(filterMap);
    }

    @SuppressWarnings("unchecked")
    public void deSerializeMe(ObjectInputStream in) throws Exception
    {
        super.deSerializeMe(in);
        attributeMap = (LinkedHashMap<String, String[]>) in.readObject();
        parentMap = (LinkedHashMap<String, String[]>) in.readObject();
        filterMap = (LinkedHashMap<String, String[]>) in.readObject();
    }
}
