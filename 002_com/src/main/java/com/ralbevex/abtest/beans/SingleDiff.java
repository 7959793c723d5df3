/*
 * One field override of a variant: the asset (type and id, "*" for any id of the type) and field
 * it changes, the replacement values and their value type (e.g. "blob").
 */
package com.ralbevex.abtest.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SingleDiff {

    private String parentType;

    private String parentId;

    private String parentField;

    private String valueType;

    private String[] values = new String[0];

    public String getParentType() {
        return parentType;
    }

    public void setParentType(final String parentType) {
        this.parentType = parentType;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(final String parentId) {
        this.parentId = parentId;
    }

    public String getParentField() {
        return parentField;
    }

    public void setParentField(final String parentField) {
        this.parentField = parentField;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(final String valueType) {
        this.valueType = valueType;
    }

    public String[] getValues() {
        return values;
    }

    public void setValues(final String[] values) {
        this.values = values;
    }
}
