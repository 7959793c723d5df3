/*
 * Metadata of one index source as stored in the IndexSourceMetaDataConfig table. The field
 * descriptor string is either "_ALL_" (index every field with descriptors derived from the data)
 * or a list of "name:TYPE:tokenized:stored:boost" entries separated by ";", e.g.
 * "name:TEXT:true:true:20;updateddate:DATETIME:false:true:100;". Flags and boost may be left
 * out and then default to false, true and 100.
 */
package com.ralbevex.search.source;

import com.ralbevex.cs.core.search.data.FieldDescriptor;
import com.ralbevex.cs.core.search.data.FieldType;
import com.ralbevex.cs.core.search.source.IndexSourceMetadata;
import com.ralbevex.search.data.FieldDescriptorImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Holds one index source's settings, with the parsed field descriptors kept beside the descriptor
 * text they came from.
 */
public class IndexSourceMetaDataImpl implements IndexSourceMetadata {

    public static final String ALL_FIELDS = "_ALL_";

    private final String name;

    private final String uniqueIDField;

    private final String searchEngineName;

    private final String defaultSearchField;

    private final List<String> sortableFields;

    /**
     * Not final, because setFieldDescriptorString can replace it after construction, together with
     * fields.
     */
    private String fieldDescriptorString;

    /**
     * This is the parsed form of fieldDescriptorString. It is empty, not null, for "_ALL_", for
     * null text and for blank text.
     */
    private Map<String, FieldDescriptor> fields;

    private final Map<String, String> properties;

    public IndexSourceMetaDataImpl(String name, String uniqueIDField, String searchEngineName,
            String defaultSearchField, List<String> sortableFields, String fieldDescriptorString,
            Map<String, String> properties) {
        this.name = name;
        this.uniqueIDField = uniqueIDField;
        this.searchEngineName = searchEngineName;
        this.defaultSearchField = defaultSearchField;
        // Both collections are copied, so later changes to the caller's list or map do not reach
        // this object. A null argument becomes an empty collection, so getSortableFields and
        // getPropertyNames never return null.
        this.sortableFields = sortableFields == null ? new ArrayList<String>() : new ArrayList<String>(sortableFields);
        this.properties = properties == null ? new HashMap<String, String>() : new HashMap<String, String>(properties);
        // Parsing happens here, so an unknown type or a non-numeric boost in the text makes the
        // constructor throw (IllegalArgumentException or NumberFormatException).
        setFieldDescriptorString(fieldDescriptorString);
    }

    public String getName() {
        return name;
    }

    public FieldDescriptor getFieldDescriptor(String fieldName) {
        // Returns null for a name with no entry. Under "_ALL_" it returns null for every name,
        // even though indexableField accepts them all.
        return fields.get(fieldName);
    }

    public String getFieldDescriptorString() {
        return fieldDescriptorString;
    }

    public void setFieldDescriptorString(String indexSourceSpec) {
        this.fieldDescriptorString = indexSourceSpec;
        // Assigns the text and then parses it, so the descriptors always follow the latest text.
        this.fields = parseFieldDescriptors(indexSourceSpec);
    }

    public Set<String> getFieldNames() {
        // Gives a live view of the internal map's keys, in the order the entries appear in the
        // text.
        return fields.keySet();
    }

    public boolean indexableField(String fieldName) {
        // Under "_ALL_" any name counts as indexable. Otherwise only names with a parsed entry
        // count.
        return indexAllFields() || fields.containsKey(fieldName);
    }

    public boolean indexAllFields() {
        // The text is trimmed first, so "  _ALL_ " also selects all fields. Null text gives false.
        return fieldDescriptorString != null && ALL_FIELDS.equals(fieldDescriptorString.trim());
    }

    public List<String> getSortableFields() {
        // Returns the internal list, so changes made through it are kept.
        return sortableFields;
    }

    public String getUniqueIDField() {
        return uniqueIDField;
    }

    public String getDefaultSearchField() {
        return defaultSearchField;
    }

    public String getProperty(String key) {
        return properties.get(key);
    }

    public void setProperty(String key, String value) {
        // Writes only to this object's copy of the properties.
        properties.put(key, value);
    }

    public Set<String> getPropertyNames() {
        return properties.keySet();
    }

    public String getSearchEngineName() {
        return searchEngineName;
    }

    /**
     * Reads the descriptor list; "_ALL_", null and empty text give no named fields.
     */
    private static Map<String, FieldDescriptor> parseFieldDescriptors(String spec) {
        // LinkedHashMap keeps the entry order. A repeated field name replaces the earlier
        // descriptor but keeps the earlier position.
        Map<String, FieldDescriptor> ret = new LinkedHashMap<String, FieldDescriptor>();
        if (spec == null || ALL_FIELDS.equals(spec.trim())) {
            return ret;
        }
        // Newlines and carriage returns also separate entries, so a spec with one entry per line
        // parses the same as one joined with ";".
        StringTokenizer entries = new StringTokenizer(spec, ";\n\r");
        while (entries.hasMoreTokens()) {
            String entry = entries.nextToken().trim();
            if (entry.length() == 0) {
                continue;
            }
            // For example, "title" alone gives TEXT, false, true, 100, and "date:datetime:true"
            // gives DATETIME, true, true, 100. The type is upper-cased, so any case works.
            // Boolean.valueOf treats any text other than "true" as false, and parts after the
            // fifth are ignored.
            String[] parts = entry.split(":");
            String fieldName = parts[0].trim();
            FieldType type = parts.length > 1 ? FieldType.valueOf(parts[1].trim().toUpperCase()) : FieldType.TEXT;
            Boolean tokenized = parts.length > 2 ? Boolean.valueOf(parts[2].trim()) : Boolean.FALSE;
            Boolean stored = parts.length > 3 ? Boolean.valueOf(parts[3].trim()) : Boolean.TRUE;
            Integer boost = parts.length > 4 ? Integer.valueOf(parts[4].trim()) : Integer.valueOf(100);
            ret.put(fieldName, new FieldDescriptorImpl(type, tokenized, stored, boost));
        }
        return ret;
    }
}
