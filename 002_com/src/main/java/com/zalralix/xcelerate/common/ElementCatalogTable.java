/*
 * Reads and writes entries of the ElementCatalog table, keyed by element name. The url column is
 * a file column: its file name (url_file) is that of the url spec and its file data is the
 * element's text. Writing an entry replaces the row of its name.
 */
package com.zalralix.xcelerate.common;

import java.util.Arrays;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IElementCatalogEntry;

/**
 * The element catalog.
 */
public class ElementCatalogTable {

    private static final String TABLE = IElementCatalogEntry.ELEMENTCATALOG;

    private final ICS ics;

    public ElementCatalogTable(ICS ics) {
        this.ics = ics;
    }

    /** The entry of the element, or a new, empty entry of that name. */
    public IElementCatalogEntry getEntry(String elementname) throws AssetException {
        IElementCatalogEntry entry = getEntry(elementname, true);
        if (entry == null) {
            entry = new ElementCatalogEntry();
            entry.setElementname(elementname);
        }
        return entry;
    }

    /**
     * The entry of the element; when it is not in the catalog, null if nullIfMissing and
     * otherwise a new, empty entry of that name.
     */
    public IElementCatalogEntry getEntry(String elementname, boolean nullIfMissing) throws AssetException {
        PreparedStmt stmt = new PreparedStmt("SELECT * FROM " + TABLE + " WHERE " + IElementCatalogEntry.ELEMENTNAME + "=?",
            Arrays.asList(TABLE));
        stmt.setElement(0, TABLE, IElementCatalogEntry.ELEMENTNAME);
        StatementParam param = stmt.newParam();
        param.setString(0, elementname);
        ics.ClearErrno();
        IList row = ics.SQL(stmt, param, true);
        if (ics.GetErrno() == -101)
            ics.ClearErrno();
        if (row == null || !row.hasData()) {
            if (nullIfMissing)
                return null;
            return getEntry(elementname);
        }
        row.moveTo(1);
        ElementCatalogEntry entry = new ElementCatalogEntry();
        try {
            entry.setElementname(row.getValue(IElementCatalogEntry.ELEMENTNAME));
            entry.setDescription(row.getValue(IElementCatalogEntry.DESCRIPTION));
            entry.setUrlSpec(urlSpec(row));
            entry.setResDetails1(row.getValue(IElementCatalogEntry.RESDETAILS1));
            entry.setResDetails2(row.getValue(IElementCatalogEntry.RESDETAILS2));
            String spec = entry.getUrlSpec();
            if (spec != null && spec.length() > 0)
                entry.setUrlFileData(row.getFileString(IElementCatalogEntry.URL));
        } catch (NoSuchFieldException e) {
            ics.SetErrno(-12001);
            throw new AssetException(e.getMessage(), e);
        }
        return entry;
    }

    /**
     * The file of url_file where the url column holds the element itself (data in the database),
     * a bare file name taken in the element name's folder, else the path the url column holds.
     */
    private static String urlSpec(IList row) throws NoSuchFieldException {
        try {
            String file = row.getValue(IElementCatalogEntry.URL + "_file");
            String folder = Utilities.pathFromSpec(row.getValue(IElementCatalogEntry.ELEMENTNAME));
            if (file == null || file.length() == 0 || folder == null || Utilities.pathFromSpec(file) != null)
                return file;
            return folder + "/" + file;
        } catch (NoSuchFieldException e) {
            return row.getValue(IElementCatalogEntry.URL);
        }
    }

    /** Writes the entry, replacing the row of its element name. */
    public void setEntry(IElementCatalogEntry entry) throws AssetException {
        FTValList args = new FTValList();
        args.setValString("ftcmd", "replacerow");
        args.setValString("tablename", TABLE);
        args.setValString("tablekey", IElementCatalogEntry.ELEMENTNAME);
        args.setValString(IElementCatalogEntry.ELEMENTNAME, entry.getElementname());
        args.setValString(IElementCatalogEntry.DESCRIPTION, entry.getDescription());
        args.setValString(IElementCatalogEntry.RESDETAILS1, entry.getResDetails1());
        args.setValString(IElementCatalogEntry.RESDETAILS2, entry.getResDetails2());
        String spec = entry.getUrlSpec();
        if (spec != null && spec.length() > 0) {
            String code = entry.getUrlFileData();
            args.setValBLOB(IElementCatalogEntry.URL, code == null ? new byte[0] : code.getBytes());
            args.setValString(IElementCatalogEntry.URL + "_file", Utilities.fileFromSpec(spec));
        }
        catalogManager(args, entry.getElementname());
    }

    /** Removes the entry's row. */
    public void deleteEntry(IElementCatalogEntry entry) throws AssetException {
        deleteEntries(new String[] { entry.getElementname() });
    }

    /** Removes the rows of the elements. */
    public void deleteEntries(String[] elementnames) throws AssetException {
        for (String name : elementnames) {
            if (name == null || name.length() == 0)
                continue;
            FTValList args = new FTValList();
            args.setValString("ftcmd", "deleterow");
            args.setValString("tablename", TABLE);
            args.setValString("tablekey", IElementCatalogEntry.ELEMENTNAME);
            args.setValString("tablekeyvalue", name);
            catalogManager(args, name);
        }
    }

    /** Runs a catalog manager command; errno -101 (no such row) counts as success. */
    private void catalogManager(FTValList args, String elementname) throws AssetException {
        ics.ClearErrno();
        boolean ok = ics.CatalogManager(args);
        int errno = ics.GetErrno();
        if (errno == -101) {
            ics.ClearErrno();
        } else if (!ok || errno != 0) {
            throw new AssetException("Error " + errno + " on element catalog entry " + elementname);
        }
        ics.FlushCatalog(TABLE);
    }
}
