/*
 * Describes an index source's fields and settings: per-field descriptors, the whole descriptor
 * spec as a string that can be read and replaced, which fields are indexable or sortable, the
 * unique ID and default search fields, free-form properties, and the engine it belongs to.
 */
package com.ralbevex.cs.core.search.source;

import com.ralbevex.cs.core.search.data.FieldDescriptor;

import java.util.List;
import java.util.Set;

import oracle.javatools.annotations.Exported;

/**
 * Holds the metadata information of an index source object
 */
@Exported
public interface IndexSourceMetadata {

    public String getName();

    public FieldDescriptor getFieldDescriptor(String name);

    public String getFieldDescriptorString();

    /**
     * Replaces the whole field descriptor spec, which getFieldDescriptorString returns as a
     * string.
     */
    public void setFieldDescriptorString(String indexSourceSpec);

    public Set<String> getFieldNames();

    public boolean indexableField(String fieldName);

    public boolean indexAllFields();

    public List<String> getSortableFields();

    public String getUniqueIDField();

    public String getDefaultSearchField();

    public String getProperty(String name);

    public void setProperty(String name, String value);

    public Set<String> getPropertyNames();

    public String getSearchEngineName();

}
