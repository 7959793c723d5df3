/*
 * Describes a fixed asset index layout of seven fields with set types and boosts. It also lists
 * the fields that are sortable and says that every field is indexed. It has a small property map
 * that starts with FullTextIndex set to "false". IndexSourceIteratorTestImpl reads
 * getFieldDescriptors, indexAllFields, getSortableFields and getDefaultSearchField from it to
 * build rows. The asset-type status and field-descriptor-string members only return constants,
 * null or stored values.
 */
package com.ralbevex.search.test;

import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.cs.core.search.data.FieldDescriptor;
import com.ralbevex.cs.core.search.data.FieldType;
import com.ralbevex.search.data.FieldDescriptorImpl;
import com.ralbevex.search.source.AssetIndexSourceMetadata;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IndexSourceMetadataTestImpl implements AssetIndexSourceMetadata {

    private String                           name;

    private String fieldDescriptorString;
    
    /**
     * Key under which the iterator stores each row's combined text of all fields.
     */
    private String           defaultSearchField = "defaultSearchField";
    private String           uniqueIDField      = "id";
    private Map<String, String>              property           = new HashMap<String, String>();
    /**
     * One map backs getFieldDescriptor, getFieldNames, getFieldDescriptors and
     * getAllFieldDescriptors. The same live instance is returned each time, so a change made
     * through any of them shows in all the others.
     */
    Map<String, FieldDescriptor>             allFields          = new HashMap<String, FieldDescriptor>();
    private static List<String>              noneTokenFields = Arrays.asList("id","name","description");
    /**
     * Fields listed here, and present in allFields, receive an extra "_sortfield_" copy in each
     * generated row.
     */
    private static List<String>              sortableField = Arrays.asList("name","description","updateddate","createddate","id");

    public IndexSourceMetadataTestImpl() {
        // Default set before any setProperty call, which can overwrite it since the map keeps one
        // value per key.
        property.put("FullTextIndex", "false");
        _init();
    }

    private void _init() {
        // Boosts differ by field: description 120, name 20, the rest 100.
        allFields.put("description", new FieldDescriptorImpl(FieldType.LARGE_TEXT, false, true, 120));
        allFields.put("name", new FieldDescriptorImpl(FieldType.TEXT, false, true, 20));
        allFields.put("id", new FieldDescriptorImpl(FieldType.NUMERIC, false, true, 100));
        allFields.put("startdate", new FieldDescriptorImpl(FieldType.DATETIME, false, true, 100));
        allFields.put("enddate", new FieldDescriptorImpl(FieldType.DATETIME, false, true, 100));
        allFields.put("updateddate", new FieldDescriptorImpl(FieldType.DATETIME, false, true, 100));
        allFields.put("createdby", new FieldDescriptorImpl(FieldType.TEXT, false, true, 100));
    }
    public String getName() {
        return name;
    }

    public FieldDescriptor getFieldDescriptor(String name) {
        return allFields.get(name);
    }

    public FieldDescriptor getFieldDescriptor(AttributeDef attributeDef) {
        return null;
    }

    public String getFieldDescriptorString() {
        return this.fieldDescriptorString;
    }

    public void setFieldDescriptorString(String fieldDescritporString) {
        this.fieldDescriptorString = fieldDescritporString;
    }

    /**
     * Key-set view of allFields, so it follows any later change to that map.
     */
    public Set<String> getFieldNames() {
        return allFields.keySet();
    }
      /**
       * The asset type argument is ignored; the iterator passes null and still gets every field.
       */
      public Map<String, FieldDescriptor> getFieldDescriptors(AssetTypeDef assetDef) {
        return allFields;
    }

    public Map<String, FieldDescriptor> getAllFieldDescriptors(AssetTypeDef assetDef) {
        return allFields;
    }

    /**
     * The per-asset-type check accepts every field, while the single-name overload below rejects
     * every field.
     */
    public boolean indexableField(String assettype, String subtype, String fieldname) {
        return true;
    }

    public boolean indexableField(String fieldname) {
        return false;
    }

    /**
     * Always true, so IndexSourceIteratorTestImpl takes its branch that walks every field
     * descriptor.
     */
    public boolean indexAllFields() {
        return true;
    }

    public List<String> getSortableFields() {
        return sortableField;
    }

    public String getUniqueIDField() {
        return uniqueIDField;
    }

    public String getDefaultSearchField() {
        return defaultSearchField;
    }

    public String getProperty(String key) {
        return property.get(key);
    }

    public void setProperty(String key, String value) {
        property.put(key, value);
    }

    public Set<String> getPropertyNames() {
        return property.keySet();
    }

    @Override
    public String getSearchEngineName() {
        return "lucene";
    }

    public AssetTypeIndexStatusEnum getAssetTypeIndexStatus(String assettype,
            String subtype) {
        // Every asset type and subtype is reported as enabled, whatever arguments are given.
        return AssetTypeIndexStatusEnum.ENABLED;
    }

    public List<AssetTypeIndexStatusObject> getSpecifiedStatusObjs() {
        return null;
    }

    public void setAssetTypeIndexStatus(String assettype, String subtype,
            AssetTypeIndexStatusEnum status) {

    }

    public void setStatusLists(List<AssetTypeIndexStatusObject> objects) {

    }

    public AssetTypeIndexStatusEnum getDefaultStatus() {
        return null;
    }

}
