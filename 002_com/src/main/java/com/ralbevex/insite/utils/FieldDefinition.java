/*
 * What in-context editing needs to know about one editable field of an asset: its name and
 * description, whether it can be edited, holds several values, is required or is metadata, and
 * which asset types (and subtypes) it may refer to.
 */
package com.ralbevex.insite.utils;

import java.util.ArrayList;
import java.util.List;

public abstract class FieldDefinition {

    private String name;

    private String description;

    private boolean editable;

    private boolean multivalued;

    private boolean required;

    private boolean metadata;

    private List<String> legalAssetTypes = new ArrayList<String>();

    private List<String> legalSubtypes = new ArrayList<String>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isMultivalued() {
        return multivalued;
    }

    public void setMultivalued(boolean multivalued) {
        this.multivalued = multivalued;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isMetadata() {
        return metadata;
    }

    public void setMetadata(boolean metadata) {
        this.metadata = metadata;
    }

    public List<String> getLegalAssetTypes() {
        return legalAssetTypes;
    }

    public void setLegalAssetTypes(List<String> legalAssetTypes) {
        this.legalAssetTypes = legalAssetTypes == null ? new ArrayList<String>() : legalAssetTypes;
    }

    public List<String> getLegalSubtypes() {
        return legalSubtypes;
    }

    public void setLegalSubtypes(List<String> legalSubtypes) {
        this.legalSubtypes = legalSubtypes == null ? new ArrayList<String>() : legalSubtypes;
    }
}
