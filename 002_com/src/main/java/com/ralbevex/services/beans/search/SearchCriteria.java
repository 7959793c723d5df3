/*
 * What an asset search looks for: the site, name, id, description, tags and free text, the asset
 * type and subtype, whether all or any of the terms must match, locale, author, a modified-date
 * window and attribute values. A search form or a saved content query fills it in.
 */
package com.ralbevex.services.beans.search;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchCriteria {

    /**
     * Whether all the given terms must match, or any one of them.
     */
    public enum Operation {
        ALL, ANY
    }

    /**
     * A modified-date window ending now.
     */
    public enum DateOption {
        PASTDAY, PASTWEEK, PASTMONTH, PASTYEAR
    }

    /**
     * One attribute and the value it must have.
     */
    public static class AttributeValue {
        private String attributeName;
        private String attributeValue;

        public String getAttributeName() {
            return attributeName;
        }

        public void setAttributeName(String attributeName) {
            this.attributeName = attributeName;
        }

        public String getAttributeValue() {
            return attributeValue;
        }

        public void setAttributeValue(String attributeValue) {
            this.attributeValue = attributeValue;
        }
    }

    private Long siteId;
    private String name;
    private String id;
    private String description;
    private String tags;
    private String phrase;
    private String type;
    private String subType;
    private Operation operation;
    private String locale;
    private String author;
    private DateOption modifiedDateOption;
    private Date modifiedDateFrom;
    private Date modifiedDateTo;
    private final List<AttributeValue> attributeValues = new ArrayList<AttributeValue>();

    public Long getSiteId() {
        return siteId;
    }

    public void setSiteId(Long siteId) {
        this.siteId = siteId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getPhrase() {
        return phrase;
    }

    public void setPhrase(String phrase) {
        this.phrase = phrase;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public Operation getOperation() {
        return operation;
    }

    public void setOperation(Operation operation) {
        this.operation = operation;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public DateOption getModifiedDateOption() {
        return modifiedDateOption;
    }

    public void setModifiedDateOption(DateOption modifiedDateOption) {
        this.modifiedDateOption = modifiedDateOption;
    }

    public Date getModifiedDateFrom() {
        return modifiedDateFrom;
    }

    public void setModifiedDateFrom(Date modifiedDateFrom) {
        this.modifiedDateFrom = modifiedDateFrom;
    }

    public Date getModifiedDateTo() {
        return modifiedDateTo;
    }

    public void setModifiedDateTo(Date modifiedDateTo) {
        this.modifiedDateTo = modifiedDateTo;
    }

    /**
     * @return the live list of attribute values; add to it directly
     */
    public List<AttributeValue> getAttributeValues() {
        return attributeValues;
    }
}
