/*
 * One slot override of a variant: the asset and slot it replaces, the template rendered there,
 * the asset placed in it, its arguments and its context string.
 */
package com.ralbevex.abtest.beans;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Jackson bean for one slot override of a variant. Unknown JSON properties are skipped on reading,
 * so extra keys in the input do not fail the mapping. Every property is a plain field with a
 * getter and setter, and none of them is checked.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SingleSlot {

    private String parentType;

    private String parentId;

    private String slotName;

    private String templateName;

    /**
     * The asset id is kept as a string, as it appears in the JSON.
     */
    private String assetId;

    private String context;

    /**
     * Maps each argument name to its values. It starts null, so a slot read without arguments
     * returns null here, not an empty map.
     */
    private Map<String, List<String>> arguments;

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

    public String getSlotName() {
        return slotName;
    }

    public void setSlotName(final String slotName) {
        this.slotName = slotName;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(final String templateName) {
        this.templateName = templateName;
    }

    public String getAssetId() {
        return assetId;
    }

    public void setAssetId(final String assetId) {
        this.assetId = assetId;
    }

    public String getContext() {
        return context;
    }

    public void setContext(final String context) {
        this.context = context;
    }

    public Map<String, List<String>> getArguments() {
        return arguments;
    }

    /**
     * The given map is stored as is, so later changes made by the caller show through the getter.
     */
    public void setArguments(final Map<String, List<String>> arguments) {
        this.arguments = arguments;
    }
}
