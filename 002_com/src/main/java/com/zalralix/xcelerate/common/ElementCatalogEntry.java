/*
 * One entry of the ElementCatalog: the element name, its description, the element file (its
 * path, the url spec, and its text) and two resource detail strings. The resource details hold
 * name=value pairs joined by '&', such as "eid=123"; setReferringId replaces or adds one pair.
 * Fields are read from and written to page variables with a prefix by gather and scatter, like the
 * site catalog part of a site entry: with asset data wanted the entry takes part unless the
 * attributes list names the ElementCatalog table, and without it only when the list names it.
 * An entry is serialized as its six fields in order.
 */
package com.zalralix.xcelerate.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IElementCatalogEntry;

/**
 * Implementation of IElementCatalogEntry.
 */
public class ElementCatalogEntry implements IElementCatalogEntry {

    /** The variable name suffix of the element file's text. */
    static final String URL_FILEDATA = "_filedata";

    private static final List<String> FIELDS = Arrays.asList(ELEMENTNAME, DESCRIPTION, URL, RESDETAILS1, RESDETAILS2);

    private final Map<String, String> fields = new LinkedHashMap<String, String>();
    private String urlFileData = "";

    public ElementCatalogEntry() {
        for (String f : FIELDS)
            fields.put(f, "");
    }

    /**
     * The entry of the element as stored, or a new entry of that name (also when the stored entry
     * cannot be read, which is logged).
     */
    public ElementCatalogEntry(ICS ics, String elementname) {
        this();
        try {
            IElementCatalogEntry stored = new ElementCatalogTable(ics).getEntry(elementname, true);
            if (stored != null) {
                for (String f : FIELDS)
                    set(f, stored.get(f));
                urlFileData = stored.getUrlFileData();
            }
        } catch (AssetException e) {
            ics.LogMsg("ElementCatalogEntry: cannot read element " + elementname + ": " + e.getMessage());
        }
        setElementname(elementname);
    }

    /** Reads an entry written by writeObject. */
    public ElementCatalogEntry(ObjectInputStream in) throws IOException, ClassNotFoundException {
        this();
        for (String f : FIELDS)
            fields.put(f, in.readUTF());
        urlFileData = (String) in.readObject();
    }

    public void writeObject(ObjectOutputStream out) throws IOException {
        for (String f : FIELDS)
            out.writeUTF(fields.get(f));
        // The file text may exceed the limit of writeUTF, so it goes as an object.
        out.writeObject(urlFileData);
    }

    /**
     * Whether the entry takes part: with no list only when asset data is wanted, otherwise when
     * the list names the ElementCatalog table and asset data is not wanted, or the reverse.
     */
    private static boolean selected(boolean fAssetData, FTValList attributes) {
        if (attributes == null)
            return fAssetData;
        return (attributes.getValString(ELEMENTCATALOG) != null) != fAssetData;
    }

    public void gather(ICS ics, String prefix, boolean fAssetData, FTValList attributes) {
        if (!selected(fAssetData, attributes))
            return;
        String p = prefix == null ? "" : prefix;
        for (String f : FIELDS) {
            String v = ics.GetVar(p + f);
            if (v != null)
                set(f, v);
        }
        String data = ics.GetVar(p + URL + URL_FILEDATA);
        if (data != null)
            urlFileData = data;
    }

    public void scatter(ICS ics, String prefix, boolean fAssetData, FTValList attributes) {
        if (!selected(fAssetData, attributes))
            return;
        String p = prefix == null ? "" : prefix;
        for (String f : FIELDS)
            ics.SetVar(p + f, fields.get(f));
        ics.SetVar(p + URL + URL_FILEDATA, urlFileData);
    }

    public String get(String name) {
        return fields.get(name);
    }

    /** Sets a field of the entry; null is kept as the empty string. */
    public void set(String name, String value) {
        if (FIELDS.contains(name))
            fields.put(name, value == null ? "" : value);
    }

    public boolean isAttribute(String name) {
        return FIELDS.contains(name);
    }

    public void setReferringId(String referringName, String substituteId) {
        String details = fields.get(RESDETAILS1);
        StringBuilder rval = new StringBuilder();
        boolean found = false;
        if (details.length() > 0) {
            for (String pair : details.split("&")) {
                if (rval.length() > 0)
                    rval.append('&');
                if (pair.startsWith(referringName + "=")) {
                    rval.append(referringName).append('=').append(substituteId);
                    found = true;
                } else {
                    rval.append(pair);
                }
            }
        }
        if (!found) {
            if (rval.length() > 0)
                rval.append('&');
            rval.append(referringName).append('=').append(substituteId);
        }
        fields.put(RESDETAILS1, rval.toString());
    }

    public String getElementname() {
        return fields.get(ELEMENTNAME);
    }

    public void setElementname(String elementname) {
        set(ELEMENTNAME, elementname);
    }

    public String getDescription() {
        return fields.get(DESCRIPTION);
    }

    public void setDescription(String description) {
        set(DESCRIPTION, description);
    }

    public String getUrlSpec() {
        return fields.get(URL);
    }

    public void setUrlSpec(String urlSpec) {
        set(URL, urlSpec);
    }

    public String getUrlFileData() {
        return urlFileData;
    }

    public void setUrlFileData(String data) {
        urlFileData = data == null ? "" : data;
    }

    public String getResDetails1() {
        return fields.get(RESDETAILS1);
    }

    public void setResDetails1(String resdetails1) {
        set(RESDETAILS1, resdetails1);
    }

    public String getResDetails2() {
        return fields.get(RESDETAILS2);
    }

    public void setResDetails2(String resdetails2) {
        set(RESDETAILS2, resdetails2);
    }
}
