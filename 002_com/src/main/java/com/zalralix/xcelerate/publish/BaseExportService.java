/*
 * Exports blobs for a static (export to disk) publish. The blob the arguments name (the column
 * blobcol of the row of blobtable whose blobkey column holds blobwhere) is written below the
 * export folder (the cs.pgexportfolder property), in PREFERREDDIR when given, as PREFERREDFILE when
 * given, else under its own file name (SIMPLENAME "true") or its table and key followed by that
 * name; its URL is that path relative to the export folder. satelliteBlob gives the markup that
 * shows it: the service (img src by default) pointing at the URL, with the other arguments as
 * attributes.
 */
package com.zalralix.xcelerate.publish;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;

/**
 * Export of blobs to disk.
 */
public class BaseExportService {

    public static final String EXPORT_FOLDER = "cs.pgexportfolder";

    /** Arguments that name the blob or its file and are not attributes of the markup. */
    private static final Set<String> CONTROLS = new HashSet<String>(Arrays.asList("blobtable", "blobkey",
            "blobwhere", "blobcol", "blobheader", "blobnocache", "csblobid", "service", "rendermode", "SIMPLENAME",
            "PREFERREDFILE", "PREFERREDDIR"));

    protected final ICS ics;

    public BaseExportService(ICS ics) {
        this.ics = ics;
    }

    /** Writes the blob's file and returns its URL. */
    public String getBlobURL(ICS ics, FTValList args) throws AssetException {
        String table = identifier(args, "blobtable");
        String keyColumn = identifier(args, "blobkey");
        String column = identifier(args, "blobcol");
        String key = args.getValString("blobwhere");
        if (key == null)
            throw new AssetException("Export of blob: missing blobwhere");
        String folder = ics.GetProperty(EXPORT_FOLDER);
        if (folder == null || folder.trim().length() == 0)
            throw new AssetException("Export of blob: the property " + EXPORT_FOLDER + " is not set");

        PreparedStmt stmt = new PreparedStmt("SELECT " + column + " FROM " + table + " WHERE " + keyColumn + "=?",
                Collections.singletonList(table));
        stmt.setElement(0, Types.VARCHAR);
        StatementParam param = stmt.newParam();
        param.setString(0, key);
        IList row = ics.SQL(stmt, param, false);
        if (row == null || !row.hasData())
            throw new AssetException("Export of blob: no row of " + table + " where " + keyColumn + "=" + key);
        byte[] data;
        String spec;
        try {
            row.moveTo(1);
            spec = row.getValue(column);
            data = row.getFileData(column);
        } catch (NoSuchFieldException e) {
            throw new AssetException("Export of blob: no column " + column + " in " + table);
        }

        String own = spec == null ? "" : Utilities.fileFromSpec(spec);
        if (own == null || own.length() == 0)
            own = column;
        String name = args.getValString("PREFERREDFILE");
        if (name == null || name.length() == 0)
            name = "true".equalsIgnoreCase(args.getValString("SIMPLENAME")) ? own : table + "-" + key + "-" + own;
        String dir = args.getValString("PREFERREDDIR");
        String url = dir == null || dir.length() == 0 ? name : dir.replace('\\', '/') + "/" + name;

        File file = new File(folder.trim(), url);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs())
            throw new AssetException("Export of blob: cannot create " + parent);
        try (OutputStream out = new FileOutputStream(file)) {
            if (data != null)
                out.write(data);
        } catch (IOException e) {
            throw new AssetException("Export of blob: cannot write " + file + ": " + e.getMessage());
        }
        return url;
    }

    /** The markup that shows the exported blob. */
    public String satelliteBlob(ICS ics, FTValList args) throws AssetException {
        String url = getBlobURL(ics, args);
        String service = args.getValString("service");
        StringBuilder sb = new StringBuilder("<").append(service == null ? "img src" : service);
        sb.append("=\"").append(url).append("\" ");
        for (Enumeration e = args.keys(); e.hasMoreElements();) {
            String name = String.valueOf(e.nextElement());
            if (!CONTROLS.contains(name))
                sb.append(name).append("=\"").append(args.getValString(name)).append("\" ");
        }
        return sb.append('>').toString();
    }

    /** The argument, which names a table or column: letters, digits and underscores only. */
    private static String identifier(FTValList args, String name) throws AssetException {
        String value = args.getValString(name);
        if (value == null || !value.matches("[A-Za-z0-9_]+"))
            throw new AssetException("Export of blob: bad or missing " + name + ": " + value);
        return value;
    }
}
