/*
 * Base for tables whose rows are keyed by a generated id, optionally paired with a version column.
 * The constructor registers the id column, except for names ending in _T or _t, and registers the
 * version column when the app's version parameter is yes. getKey and grab look for a version
 * column and latch bVersion. createTable and allocateRow then use bVersion to choose between a
 * single id key and the composite id,version key. allocateRow fills in the id before handing the
 * row to the base table.
 */
package COM.AldeNo.ContentServer;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Sql.ColumnConstraint;
import COM.AldeNo.Sql.ColumnDefinition;
import COM.AldeNo.Sql.ColumnElement;
import COM.AldeNo.Sql.TableConstraintDefinition;

import java.sql.Types;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ObjectCatalog, base class for object tables.
 * <p/>
 * This class assists in working with object tables, whose rows are keyed by
 * a generated object id.
 */
@SuppressWarnings("serial")
public class ObjectCatalog extends ftDBTable {

    private static final Log log = LogFactory.getLog("oracle.wcsites.db");

    /**
     * ObjectCatalog never contains system objects.
     */

    @Override
    public final boolean systemt() {
        return false;
    }

    /**
     * ObjectCatalog always contains object tables.
     */
    @Override
    public boolean object() {
        return true;
    }

    /**
     * ObjectCatalog always has automatic key generation.
     */
    @Override
    public boolean autoKey() {
        return true;
    }

    /**
     * @return string - Always "id".
     */
    public final static String id() {
        return "id";
    }

    /**
     * @return string - Always "version".
     */
    public final static String version() {
        return "version";
    }

    /**
     * The composite key text 'id,version', used both as the key and as the table constraint for
     * versioned tables.
     */
    static private final String keys = id() + "," + version();

    /**
     * Whether the table has a version column.
     */
    private boolean bVersion = false;

    /**
     * Returns 'id,version' when a version column is found and 'id' otherwise. bVersion is only
     * ever set to true and never cleared, so once a version column has been seen the composite key
     * stays.
     */
    @Override
    public final String getKey() {
        ensureCols();
        int i = findCol(version());
        if (i >= 0) {
            bVersion = true;
        }
        if (bVersion) {
            return keys;
        }
        return id();
    }

    @Override
    public final boolean grab() {
        // The base grab runs first so that its columns can be searched for version.
        boolean b = super.grab();
        int i = findCol(version());
        if (i >= 0) {
            bVersion = true;
        }
        return b;
    }

    /**
     * Constructs an ObjectCatalog object given an ftAppLogic object and table
     * name.
     * 
     * @param app
     *        ftAppLogic object context for ObjectCatalog
     * @param name
     *        The name of the database table
     */

    public ObjectCatalog(ftAppLogic app, String name) {

        super(app, name);

        // Only table names ending in _T or _t skip the id column.
        if (!name.endsWith("_T") && !name.endsWith("_t")) {
            // this must always be added first so that it is the
            // first column for insertion keys and index creation
            addColName(id(), -1);
        }

        // The version column is added only when the app parameter named version is exactly 'yes'.
        if ("yes".equals(app.param(version()))) {
            addColName(version(), -1);
        }
    }

    /**
     * Create a table with a specified list of column elements.
     * 
     * @param oList
     *        Create table elements list
     * @return boolean <code>true</code> if no failures
     */
    @Override
    public final boolean createTable(List oList) {

        Iterator iterator = oList.iterator();

        while (iterator.hasNext()) {

            ColumnElement oColumnElement = (ColumnElement) iterator.next();

            // A caller's id column is always dropped. A caller's version column is dropped only
            // when bVersion is true, because only then is a version column added below; otherwise
            // it stays as an ordinary column.
            if (oColumnElement.contains(id())) {
                log.debug("Reserved column name " + id()
                        + " used in creation of table " + this.getName());
                iterator.remove();
            } else if (oColumnElement.contains(version())) {
                log.debug("Reserved column name " + version()
                        + " used in creation of table " + this.getName());
                if (bVersion) {
                    iterator.remove();
                }
            }
        }

        // bVersion reflects only what an earlier getKey or grab found. If createTable is called
        // before either of them, it builds an unversioned table.
        if (bVersion) {
            // Indexes 0 and 1 put id and then version ahead of all other columns, and the
            // constraint over 'id,version' is appended at the end.
            oList.add(0, new ColumnDefinition(app, id(), Types.BIGINT, null,
                    null, new ColumnConstraint(app, 2)));
            oList.add(1, new ColumnDefinition(app, version(), Types.INTEGER,
                    null, null, new ColumnConstraint(app, 2)));
            oList.add(new TableConstraintDefinition(app, 1, keys));
        } else {
            oList.add(0, new ColumnDefinition(app, id(), Types.BIGINT, null,
                    null, new ColumnConstraint(app, 4)));
        }

        return super.createTable(oList, true);
    }

    /**
     * Assigns a new object id to a new row that was previously allocated.
     * 
     * @param oMap
     *        Map of names and values
     * @return boolean <code>true</code> if new row allocation was successful
     */
    @Override
    public final boolean allocateRow(Map oMap) {

        boolean result = false;

        // A new id is assigned unless the table is versioned and the row already carries an id.
        if (!bVersion || !oMap.containsKey(id())) {
            String sId;

            // An oldId entry is reused as the id instead of generating a new one.
            if (oMap.containsKey("oldId")) {
                sId = (String) oMap.get("oldId");
            } else {
                sId = app.genID();
            }

            if (sId != null) {
                // The id is written into the row and published as newid in the app variables and
                // output values, before the base allocation runs.
                oMap.put(id(), sId);
                app.addNewVariable("newid", sId);
                app.getValOut().setValString("newid", sId);
                result = super.allocateRow(oMap);
            } else {
                log.error("Unable to generate an object id for table "
                        + this.getName());
            }

        } else {
            // For a versioned row that already has an id, nothing is allocated and the result
            // stays false. A missing version is only logged.
            if (!oMap.containsKey(version())) {
                log.error("No version input for versioned object table "
                        + this.getName());
            }
        }

        return result;
    }

}
