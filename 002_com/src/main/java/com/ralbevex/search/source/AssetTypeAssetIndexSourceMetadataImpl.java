/*
 * Asset index-source metadata. The per-type index states travel with the other properties under
 * the "AssetTypeIndexStatus" key, written as "type|subtype|STATUS|field+field" entries joined
 * by "," (an empty subtype or field part stands for all), so they are saved and read back with the
 * source's row. Types without an entry take the default status, kept under "DefaultStatus"
 * (DISABLED when unset).
 */
package com.ralbevex.search.source;

import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.cs.core.search.data.FieldDescriptor;
import com.ralbevex.cs.core.search.data.FieldType;
import com.ralbevex.search.data.FieldDescriptorImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The per-type entries live in statusObjects rather than in the superclass properties. getProperty
 * and getPropertyNames rebuild the status property from that list on each call, so changes made
 * through setAssetTypeIndexStatus or setStatusLists show in the property text.
 */
public class AssetTypeAssetIndexSourceMetadataImpl extends IndexSourceMetaDataImpl implements
        AssetIndexSourceMetadata {

    public static final String STATUS_PROPERTY = "AssetTypeIndexStatus";

    public static final String DEFAULT_STATUS_PROPERTY = "DefaultStatus";

    /**
     * The live list itself is what getSpecifiedStatusObjs hands out, so a caller that adds to or
     * edits it changes this metadata directly.
     */
    private final List<AssetTypeIndexStatusObject> statusObjects = new ArrayList<AssetTypeIndexStatusObject>();

    public AssetTypeAssetIndexSourceMetadataImpl(String name, String uniqueIDField, String searchEngineName,
            String defaultSearchField, List<String> sortableFields, String fieldDescriptorString,
            Map<String, String> properties, List<AssetTypeIndexStatusObject> statusObjects) {
        super(name, uniqueIDField, searchEngineName, defaultSearchField, sortableFields, fieldDescriptorString,
                properties);
        // A given list wins over the stored property. With null, the entries are parsed from the
        // superclass's raw value: "page|Home|ENABLED|title+body" gives one entry for type page,
        // subtype Home, status ENABLED, fields title and body.
        if (statusObjects != null) {
            this.statusObjects.addAll(statusObjects);
        } else {
            this.statusObjects.addAll(parseStatusObjects(super.getProperty(STATUS_PROPERTY)));
        }
    }

    @Override
    public String getProperty(String key) {
        // For the status key the text is formatted from the current list, not from the value
        // passed to the constructor, so it follows every later change.
        if (STATUS_PROPERTY.equals(key)) {
            return formatStatusObjects(statusObjects);
        }
        return super.getProperty(key);
    }

    @Override
    public Set<String> getPropertyNames() {
        // The copy keeps the superclass's set unchanged when the status key is added. The set
        // holds that key once even if the stored properties already name it.
        Set<String> names = new LinkedHashSet<String>(super.getPropertyNames());
        names.add(STATUS_PROPERTY);
        return names;
    }

    public FieldDescriptor getFieldDescriptor(AttributeDef attributeDef) {
        // A descriptor configured under the attribute name wins. Otherwise one is built from the
        // attribute's type, with the fixed flags and number shown.
        FieldDescriptor configured = getFieldDescriptor(attributeDef.getName());
        if (configured != null) {
            return configured;
        }
        return new FieldDescriptorImpl(fieldTypeOf(attributeDef), Boolean.FALSE, Boolean.TRUE, Integer.valueOf(100));
    }

    public Map<String, FieldDescriptor> getFieldDescriptors(AssetTypeDef assetDef) {
        Map<String, FieldDescriptor> ret = new LinkedHashMap<String, FieldDescriptor>();
        addDescriptors(ret, assetDef.getAttributeDefs());
        return ret;
    }

    public Map<String, FieldDescriptor> getAllFieldDescriptors(AssetTypeDef assetDef) {
        // Parent attributes only add names not already taken by the type's own attributes, so an
        // own attribute keeps its descriptor.
        Map<String, FieldDescriptor> ret = getFieldDescriptors(assetDef);
        addDescriptors(ret, assetDef.getParentDefs());
        return ret;
    }

    public boolean indexableField(String assettype, String subtype, String fieldname) {
        AssetTypeIndexStatusObject entry = findEntry(assettype, subtype);
        // An entry with a non-empty field list limits the type to exactly those names. A null or
        // empty list falls back to the source-wide check.
        if (entry != null && entry.getFields() != null && !entry.getFields().isEmpty()) {
            return entry.getFields().contains(fieldname);
        }
        return indexableField(fieldname);
    }

    public AssetTypeIndexStatusEnum getAssetTypeIndexStatus(String assettype, String subtype) {
        AssetTypeIndexStatusObject entry = findEntry(assettype, subtype);
        // Types with neither an exact nor a type-wide entry take the default status.
        return entry != null ? entry.getStatus() : getDefaultStatus();
    }

    public void setAssetTypeIndexStatus(String assettype, String subtype, AssetTypeIndexStatusEnum status) {
        // Because same treats null and "" alike, setting subtype "" updates an entry stored with a
        // null subtype instead of adding a second one.
        for (AssetTypeIndexStatusObject o : statusObjects) {
            if (same(o.getAssetType(), assettype) && same(o.getSubtype(), subtype)) {
                o.setStatus(status);
                return;
            }
        }
        statusObjects.add(new AssetTypeIndexStatusObjectImpl(assettype, subtype, status, null));
    }

    public List<AssetTypeIndexStatusObject> getSpecifiedStatusObjs() {
        return statusObjects;
    }

    public void setStatusLists(List<AssetTypeIndexStatusObject> objects) {
        statusObjects.clear();
        if (objects != null) {
            statusObjects.addAll(objects);
        }
    }

    public AssetTypeIndexStatusEnum getDefaultStatus() {
        String value = super.getProperty(DEFAULT_STATUS_PROPERTY);
        // valueOf throws IllegalArgumentException when the stored text is not one of the enum
        // names.
        return value == null ? AssetTypeIndexStatusEnum.DISABLED : AssetTypeIndexStatusEnum.valueOf(value);
    }

    /**
     * The entry of exactly this type and subtype, else the type's entry for all subtypes.
     */
    private AssetTypeIndexStatusObject findEntry(String assettype, String subtype) {
        // An exact type and subtype match returns at once; otherwise the last type-wide entry seen
        // is kept. With entries page||DISABLED and page|Home|ENABLED, findEntry("page","Home")
        // returns the second and findEntry("page","Article") returns the first.
        AssetTypeIndexStatusObject typeEntry = null;
        for (AssetTypeIndexStatusObject o : statusObjects) {
            if (!same(o.getAssetType(), assettype)) {
                continue;
            }
            if (same(o.getSubtype(), subtype)) {
                return o;
            }
            if (o.getSubtype() == null || o.getSubtype().length() == 0) {
                typeEntry = o;
            }
        }
        return typeEntry;
    }

    private static boolean same(String a, String b) {
        String x = a == null ? "" : a;
        String y = b == null ? "" : b;
        return x.equals(y);
    }

    private void addDescriptors(Map<String, FieldDescriptor> ret, List<AttributeDef> defs) {
        if (defs == null) {
            return;
        }
        for (AttributeDef def : defs) {
            // The first descriptor put under a name wins, so the order of the addDescriptors calls
            // decides precedence.
            if (!ret.containsKey(def.getName())) {
                ret.put(def.getName(), getFieldDescriptor(def));
            }
        }
    }

    private static FieldType fieldTypeOf(AttributeDef def) {
        // Attributes without a type are indexed as text, as are all kinds not listed below.
        if (def.getType() == null) {
            return FieldType.TEXT;
        }
        switch (def.getType()) {
        case INT:
        case FLOAT:
        case LONG:
        case MONEY:
            return FieldType.NUMERIC;
        case DATE:
            return FieldType.DATETIME;
        case LARGE_TEXT:
            return FieldType.LARGE_TEXT;
        case BLOB:
        case URL:
            return FieldType.INPUT_STREAM;
        default:
            return FieldType.TEXT;
        }
    }

    private static String formatStatusObjects(List<AssetTypeIndexStatusObject> objects) {
        StringBuilder sb = new StringBuilder();
        for (AssetTypeIndexStatusObject o : objects) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            // A null subtype is written as an empty part. A null field list leaves an empty fourth
            // part, which parseStatusObjects turns back into null: type page, no subtype, ENABLED,
            // no fields becomes "page||ENABLED|".
            sb.append(o.getAssetType()).append('|');
            sb.append(o.getSubtype() == null ? "" : o.getSubtype()).append('|');
            sb.append(o.getStatus().name()).append('|');
            if (o.getFields() != null) {
                for (int i = 0; i < o.getFields().size(); i++) {
                    sb.append(i > 0 ? "+" : "").append(o.getFields().get(i));
                }
            }
        }
        return sb.toString();
    }

    private static List<AssetTypeIndexStatusObject> parseStatusObjects(String value) {
        List<AssetTypeIndexStatusObject> ret = new ArrayList<AssetTypeIndexStatusObject>();
        if (value == null || value.length() == 0) {
            return ret;
        }
        for (String entry : value.split(",")) {
            // Limit -1 keeps trailing empty parts, so "page||ENABLED|" splits into four parts.
            // Entries with fewer than three parts are skipped, and a status part that is not an
            // enum name makes valueOf throw.
            String[] parts = entry.split("\\|", -1);
            if (parts.length < 3) {
                continue;
            }
            String subtype = parts[1].length() == 0 ? null : parts[1];
            List<String> fields = parts.length > 3 && parts[3].length() > 0
                    ? new ArrayList<String>(Arrays.asList(parts[3].split("\\+"))) : null;
            ret.add(new AssetTypeIndexStatusObjectImpl(parts[0], subtype, AssetTypeIndexStatusEnum.valueOf(parts[2]),
                    fields));
        }
        return ret;
    }
}
