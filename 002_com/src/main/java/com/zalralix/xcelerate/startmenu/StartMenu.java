/*
 * The start menu: the items users start work from, rows of the StartMenu table. An item (its id)
 * has one row per site it is offered in (pubid), each holding its name, its kind (itemtype:
 * ContentForm for new assets, Search for searches), the asset type and subtype it works on, its
 * arguments and its legal roles; TableResource.StartMenuItem reads them. getMatchingItems finds
 * the items of a kind for an asset type (and subtype, when given) in a site. Values go into the
 * SQL as parameters.
 */
package com.zalralix.xcelerate.startmenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.realtime.TableResource;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IStartMenuItem;

/**
 * The start menu items.
 */
public class StartMenu {

    public static final String TABLENAME = "StartMenu";

    private final ICS ics;

    public StartMenu(ICS ics) {
        this.ics = ics;
    }

    /**
     * The items of the kind for the asset type in the site, ordered by name. A subtype, when given,
     * keeps the items of that subtype and those of no subtype; a name, when given, keeps the item
     * of that name. anyType drops the asset type filter and anySite the site filter; sortByID
     * orders the items by id instead of by name.
     */
    public IStartMenuItem[] getMatchingItems(String itemType, String assetType, String subtype, String pubid,
            String name, boolean anyType, boolean anySite, boolean sortByID) throws AssetException {
        StringBuilder sql = new StringBuilder("SELECT DISTINCT id,name FROM " + TABLENAME + " WHERE itemtype=?");
        List<String> columns = new ArrayList<String>(Arrays.asList("itemtype"));
        List<String> values = new ArrayList<String>(Arrays.asList(itemType));
        if (!anyType && assetType != null) {
            sql.append(" AND assettype=?");
            columns.add("assettype");
            values.add(assetType);
        }
        if (subtype != null && subtype.length() > 0) {
            sql.append(" AND (subtype=? OR subtype IS NULL)");
            columns.add("subtype");
            values.add(subtype);
        }
        if (!anySite && pubid != null) {
            sql.append(" AND pubid=?");
            columns.add("pubid");
            values.add(pubid);
        }
        if (name != null) {
            sql.append(" AND name=?");
            columns.add("name");
            values.add(name);
        }
        sql.append(sortByID ? " ORDER BY id" : " ORDER BY name");
        PreparedStmt stmt = new PreparedStmt(sql.toString(), Arrays.asList(TABLENAME));
        for (int i = 0; i < columns.size(); i++)
            stmt.setElement(i, TABLENAME, columns.get(i));
        StatementParam param = stmt.newParam();
        for (int i = 0; i < values.size(); i++) {
            if ("pubid".equals(columns.get(i)))
                param.setLong(i, Long.parseLong(values.get(i)));
            else
                param.setString(i, values.get(i));
        }
        ics.ClearErrno();
        IList rows = ics.SQL(stmt, param, true);
        int errno = ics.GetErrno();
        if (errno != 0 && errno != -101)
            throw new AssetException("Reading the start menu failed with errno " + errno);
        ics.ClearErrno();
        Set<String> ids = new LinkedHashSet<String>();
        try {
            for (int i = 1; rows != null && rows.hasData() && rows.moveToRow(IList.gotorow, i); i++)
                ids.add(rows.getValue("id"));
            List<IStartMenuItem> items = new ArrayList<IStartMenuItem>();
            for (String id : ids) {
                TableResource res = TableResource.load(ics, TABLENAME, "id", id);
                if (res != null)
                    items.add(new TableResource.StartMenuItem(res));
            }
            return items.toArray(new IStartMenuItem[items.size()]);
        } catch (NoSuchFieldException e) {
            throw new AssetException(e.getMessage());
        } catch (DataException e) {
            throw new AssetException(e.getMessage());
        }
    }
}
