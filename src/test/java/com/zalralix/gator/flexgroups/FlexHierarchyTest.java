/*
 * Builds an in-memory database with the system tables and registers four more in SystemInfo. Two
 * AssetType rows map Item_C to FlexAssetManager and Cat_P to FlexGroupManager, and the
 * FlexAssetTypes/FlexGroupTypes rows tie Item_C to Cat_P as its parent type. A three-row
 * Cat_P_Group then sets up two levels of nesting. The managers located by the type manager are
 * asked for parents, children and counts. The column helper turns each IList result into strings
 * for comparison.
 */
package com.zalralix.gator.flexgroups;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.listobject.ListObject;
import com.zalralix.gator.interfaces.IGroupableAssetManager;
import com.zalralix.gator.interfaces.IParentAssetManager;
import com.zalralix.xcelerate.publish.SitesTestDatabase;

/**
 * The parents and children of flex assets, as the asset API and the parent/groupable asset tags
 * ask the managers the AssetType rows name for them: both read the flex parent type's _Group table
 * (a primary row per parent, a row with primary count 0 per further ancestor). Runs on an ICS made
 * outside a servlet, on an in-memory HSQLDB holding the tables read.
 */
public class FlexHierarchyTest {
    @Test
    public void parentsAndChildrenComeFromTheGroupTable() throws Exception {
        // A named in-memory database lives for the JVM, so a name of its own keeps other tests'
        // tables apart.
        String url = "jdbc:hsqldb:mem:flexhierarchy";
        SitesTestDatabase.use(url);
        try (Connection c = DriverManager.getConnection(url, "SA", ""); Statement s = c.createStatement()) {
            SitesTestDatabase.createSystemTables(s);
            s.execute("CREATE TABLE FlexAssetTypes(id BIGINT PRIMARY KEY, assettype VARCHAR(64), assetattr VARCHAR(64),"
                    + " assetgroup VARCHAR(64), assettemplate VARCHAR(64))");
            s.execute("CREATE TABLE FlexGroupTypes(id BIGINT PRIMARY KEY, assettype VARCHAR(64), assetattr VARCHAR(64),"
                    + " assettemplate VARCHAR(64))");
            s.execute("CREATE TABLE Cat_P_Group(id BIGINT PRIMARY KEY, parentid BIGINT, childtype VARCHAR(64),"
                    + " childid BIGINT, refcount INTEGER, primarycount INTEGER)");
            // Each table the managers read is entered in SystemInfo the same way.
            for (String table : new String[] {"AssetType", "FlexAssetTypes", "FlexGroupTypes", "Cat_P_Group"}) {
                s.execute("INSERT INTO SystemInfo VALUES('" + table + "','obj',NULL,NULL)");
            }
            s.execute("INSERT INTO AssetType VALUES(1,'Item_C','" + com.zalralix.gator.flexassets.FlexAssetManager.class.getName()
                    + "','Item','Items','T')");
            s.execute("INSERT INTO AssetType VALUES(2,'Cat_P','" + FlexGroupManager.class.getName()
                    + "','Category','Categories','T')");
            s.execute("INSERT INTO FlexAssetTypes VALUES(1,'Item_C','Item_A','Cat_P','Item_CD')");
            s.execute("INSERT INTO FlexGroupTypes VALUES(2,'Cat_P','Item_A','Cat_PD')");
            // category 10 under category 5; item 200 in category 10 (and so under 5)
            s.execute("INSERT INTO Cat_P_Group VALUES(1,5,'Cat_P',10,1,1)");
            // Row 2 is item 200's primary link to 10; row 3 links it to ancestor 5 with primary
            // count 0.
            s.execute("INSERT INTO Cat_P_Group VALUES(2,10,'Item_C',200,1,1)");
            s.execute("INSERT INTO Cat_P_Group VALUES(3,5,'Item_C',200,1,0)");
        }
        ICS ics = Factory.newCS();
        IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);

        // The input list has a single assetid column with one row, 200.
        IGroupableAssetManager items = (IGroupableAssetManager) atm.locateAssetManager("Item_C");
        ListObject item = new ListObject();
        item.setColumns("assetid");
        item.startNewRow();
        item.setColumnValue(0, "200");
        assertEquals("Cat_P", items.getParentType());
        // Of the rows with child 200, only row 2 has primary count 1, so the immediate parent is
        // 10, given in the parentid column.
        assertEquals(List.of("10"), column(items.getImmediateParentIdentifiers(item.getList()), "parentid"));
        // Rows 2 and 3 give 10 and 5; a set is compared because the order is not fixed.
        assertEquals(Set.of("10", "5"), new HashSet<String>(column(items.getParentIdentifiers(item.getList()), "assetid")));

        IParentAssetManager categories = (IParentAssetManager) atm.locateAssetManager("Cat_P");
        // Rows with parent 5 are row 1 (Cat_P 10, primary) and row 3 (Item_C 200, primary count
        // 0); only 10 comes back.
        assertEquals(List.of("10"), column(categories.getImmediateChildren(null, "5", null), "assetid"));
        // Restricted to Cat_P, parent 5 has the one child 10.
        assertEquals(1, categories.countImmediateChildren(null, "5", "Cat_P"));
        ListObject top = new ListObject();
        top.setColumns("assetid");
        top.startNewRow();
        top.setColumnValue(0, "5");
        // Item_C asset 200 is reached from 5 only through row 3, not through an immediate link.
        IList children = categories.getChildAssets(top.getList(), "Item_C");
        assertEquals(List.of("200"), column(children, "assetid"));
    }

    /**
     * IList rows are numbered from 1, and a false moveTo ends the loop. A null or empty list gives
     * an empty result, and an unknown column name throws NoSuchFieldException.
     */
    private static List<String> column(IList list, String name) throws NoSuchFieldException {
        List<String> values = new ArrayList<String>();
        for (int i = 1; list != null && list.hasData() && list.moveTo(i); i++) {
            values.add(list.getValue(name));
        }
        return values;
    }
}
