/*
 * Mutable record for one data store entry. It carries its type both as a free string and as an
 * ElementType value, along with its identity, descriptive text, modification date, site list and a
 * path to its metadata. Every setter returns the same instance, so an entry is built by chaining
 * calls on create(). Nothing checks that the two type fields agree or that any field is set.
 */
package com.ralbevex.csdt.valueobject.entry;

import com.ralbevex.csdt.valueobject.enumeration.ElementType;

import org.eclipse.core.runtime.IPath;

public class DataStoreEntry {

    private String type;
    private ElementType elementType;

    private String id;

    private String name;

    private String element;

    private String description;

    private String modifiedDate;

    /**
     * The array is stored and returned by reference, so a caller's changes to the array passed to
     * setSites or returned by getSites show up in the entry.
     */
    private String[] sites;

    /**
     * Held as an Eclipse path, unlike the other descriptive fields, which are plain strings.
     */
    private IPath metaData;

    public static DataStoreEntry create() {
        return new DataStoreEntry();
    }

    public String getType() {
        return this.type;
    }

    public DataStoreEntry setType(final String type) {
        this.type = type;
        return this;
    }

    public String getId() {
        return this.id;
    }

    public DataStoreEntry setId(final String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return this.name;
    }

    public DataStoreEntry setName(final String name) {
        this.name = name;
        return this;
    }

    public String getElement() {
        return this.element;
    }

    public DataStoreEntry setElement(final String element) {
        this.element = element;
        return this;
    }

    public String getDescription() {
        return this.description;
    }

    public DataStoreEntry setDescription(final String description) {
        this.description = description;
        return this;
    }

    public String getModifiedDate() {
        return this.modifiedDate;
    }

    public DataStoreEntry setModifiedDate(final String modifiedDate) {
        this.modifiedDate = modifiedDate;
        return this;
    }

    public String[] getSites() {
        return this.sites;
    }

    public DataStoreEntry setSites(final String[] sites) {
        this.sites = sites;
        return this;
    }

    public IPath getMetaData() {
        return this.metaData;
    }

    public DataStoreEntry setMetaData(final IPath metaData) {
        this.metaData = metaData;
        return this;
    }

    public ElementType getElementType() {
        return this.elementType;
    }

    public DataStoreEntry setElementType(final ElementType elementType) {
        this.elementType = elementType;
        return this;
    }
}
