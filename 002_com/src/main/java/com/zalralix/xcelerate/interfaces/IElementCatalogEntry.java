/*
 * Declares one entry of the element catalog: the element name, its description, the element
 * file (url spec and contents) and the resource details.
 */
package com.zalralix.xcelerate.interfaces;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * An entry of the element catalog.
 */
public interface IElementCatalogEntry {

    String ELEMENTNAME = "elementname";
    String DESCRIPTION = "description";
    String URL = "url";
    String RESDETAILS1 = "resdetails1";
    String RESDETAILS2 = "resdetails2";

    String ELEMENTCATALOG = "ElementCatalog";

    /** Reads the fields from prefixed variables when the entry's table is selected. */
    void gather(ICS ics, String prefix, boolean fAssetData, FTValList attributes);

    /** Writes the fields to prefixed variables when the entry's table is selected. */
    void scatter(ICS ics, String prefix, boolean fAssetData, FTValList attributes);

    String get(String name);

    void set(String name, String value);

    /** Tells whether the name is a field of the entry. */
    boolean isAttribute(String name);

    /** Replaces the referring id in the resource details. */
    void setReferringId(String referringName, String substituteId);

    String getElementname();

    void setElementname(String elementname);

    String getDescription();

    void setDescription(String description);

    String getUrlSpec();

    void setUrlSpec(String urlSpec);

    String getUrlFileData();

    void setUrlFileData(String data);

    String getResDetails1();

    void setResDetails1(String resdetails1);

    String getResDetails2();

    void setResDetails2(String resdetails2);

    void writeObject(ObjectOutputStream out) throws IOException;
}
