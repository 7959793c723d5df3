/*
 * Describes one field of a history attribute, adding two flags to the scalar attribute definition
 * it extends: whether the field acts as a key (true by default) and whether its value constraint
 * is required (false by default). The flags travel three ways: as recorded property changes for
 * writing, as row values read back in resolveObject, and as Boolean entries in the instance table.
 * The many constructors all funnel into the last one, which passes the shared settings to the base
 * class and then records both flags. Removing a definition first detaches it from every history
 * attribute that uses it, found through the field table of HistoryAttributeFieldCollection, and
 * only then deletes its own row.
 */
package com.zalralix.visitor.data;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.visitor.interfaces.IAttributeValue;
import com.zalralix.visitor.interfaces.IAttributeValueConstraint;
import com.zalralix.visitor.interfaces.IConnection;
import com.zalralix.visitor.interfaces.IHistoryAttributeDef;
import com.zalralix.visitor.interfaces.IHistoryAttributeFieldDef;
import com.zalralix.visitor.interfaces.IPersistentContainer;
import com.zalralix.visitor.interfaces.IVisitorDataConnection;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Definition of a field of a history attribute.
 * The persistence semantics of this definition object is that of
 * {@link AbstractScalarAttributeDef}. 
 *
 */
public class HistoryAttributeFieldDef extends AbstractScalarAttributeDef implements IHistoryAttributeFieldDef {
    /**
     * The property name for the argument designating if the field should be used as a key.
     */
    protected static final String ISKEY_PROP = "iskey";

    /**
     * The property name for the argument designating if the field's attribute value field constraint is required.
     */
    protected static final String CONSTRAINTKEY_PROP = "mustconstrain";

    /**
     * The persistant container object.
     */
    private static transient PersistentContainer container_ = null;
    static {
        // The scalar property list is cloned so the shared base list stays untouched, and both new
        // names go just before its last entry. With a base list [a, b, c], the first insert at
        // index 2 gives [a, b, iskey, c], and the second at index 3 gives [a, b, iskey,
        // mustconstrain, c].
        Vector aProperties = (Vector) ScalarAttributeDef.getProperties().clone();
        aProperties.insertElementAt(ISKEY_PROP, (aProperties.size() - 1));
        aProperties.insertElementAt(CONSTRAINTKEY_PROP, (aProperties.size() - 1));
        container_ = new PersistentContainer("VMHISTORYATTRIBUTEFIELDDEF", aProperties);
    }

    /**
     * The model definition of a collection of fields of a history attribute.
     */
    private static final HistoryAttributeFieldCollection historyAttributeFieldCollectionModel_ = new HistoryAttributeFieldCollection(
            (IConnection) null);

    /**
     * True if the field should be used as a key.
     */
    private boolean isKey_ = true;

    /**
     * True if the field's attribute value field constraint is required.
     */
    private boolean mustConstrain_ = false;

    /**
     * Constructs a null history attribute field object.
     */
    protected HistoryAttributeFieldDef() {
        // Like every shorter constructor, this one passes defaults down the chain; it ends with
        // type 1, size 1, no description or category, key true and constraint false.
        this((String) null);
    }

    /**
     * Constructs a null history attribute field object with an owning connection.
     *
     * @param connection
     *            the owning connection.
     */
    public HistoryAttributeFieldDef(IConnection connection) {
        this(null, connection);
    }

    /**
     * Constructs a null history attribute field object with a definition name.
     *
     * @param defName
     *            the history attribute field name.
     */
    public HistoryAttributeFieldDef(String defName) {
        this(defName, (IConnection) null);
    }

    /**
     * Constructs a null history attribute field object with a definition name and synthesis type.
     *
     * @param defName
     *            the history attribute field name.
     * @param type
     *            the synthesis type of the history attribute field.
     */
    public HistoryAttributeFieldDef(String defName, int type) {
        // Resolves to the (String, int, IConnection) constructor, so the size defaults to 0 here,
        // unlike the name-only forms that use size 1.
        this(defName, type, null);
    }

    /**
     * Constructs a null history attribute field object with a definition name, an owning connection.
     *
     * @param defName
     *            the history attribute field name.
     * @param connection
     *            the owning connection.
     */
    public HistoryAttributeFieldDef(String defName, IConnection connection) {
        // Type 1 and size 1 are the defaults for every constructor that takes no type.
        this(defName, 1, 1, connection);
    }

    /**
     * Constructs a history attribute def field object with a definition name, a description, and an owning connection.
     *
     * @param defName
     *            the history attribute field name.
     * @param connection
     *            the owning connection.
     * @param description
     *            the description of the history attribute.
     */
    public HistoryAttributeFieldDef(String defName, String description, IConnection connection) {
        // Same defaults as the name-and-connection form, plus a description; the category stays
        // null.
        this(defName, description, (String) null, 1, 1, false, (IAttributeValue) null,
                (IAttributeValueConstraint) null, true, false, connection);
    }

    /**
     * Constructs a history attribute field object with a definition name, a synthesis type, and an owning connection.
     *
     * @param defName
     *            the history attribute field name.
     * @param type
     *            the synthesis type of the history attribute field.
     * @param connection
     *            the owning connection.
     */
    public HistoryAttributeFieldDef(String defName, int type, IConnection connection) {
        // Size 0 is passed whenever a type is given without a size.
        this(defName, type, 0, connection);
    }

    /**
     * Constructs a history attribute field object with a definition name, a synthesis type, an array size, and an optional
     * owning connection.
     *
     * @param defName
     *            the history attribute field name.
     * @param type
     *            the synthesis type of the history attribute field.
     * @param size
     *            the array size of the history attribute field.
     * @param connection
     *            the owning connection.
     */
    public HistoryAttributeFieldDef(String defName, int type, int size, IConnection connection) {
        this(defName, type, size, false, (IAttributeValue) null, connection);
    }

    /**
     * Constructs a history attribute field object with a definition name, a synthesis type, an array size, an optional required
     * field value argument, an optional default value, and an optional owning connection.
     *
     * @param defName
     *            the history attribute field name.
     * @param type
     *            the synthesis type of the history attribute field.
     * @param size
     *            the value array size of the history attribute field.
     * @param isRequired
     *            the flag designating whether a field value is required.
     * @param defaultValue
     *            the value to use if none is given for specified - null value indicates none used.
     * @param connection
     *            the owning connection.
     */
    public HistoryAttributeFieldDef(String defName, int type, int size, boolean isRequired, IAttributeValue defaultValue,
            IConnection connection) {
        // Forms that reach this constructor make the field a key with no required constraint; only
        // the full constructors let a caller choose otherwise.
        this(defName, (String) null, (String) null, type, size, isRequired, defaultValue,
                (IAttributeValueConstraint) null, true, false, connection);
    }

    /**
     * Constructs a history attribute def field object with a definition name, description, category, type, connection alias
     * and an owning connection.
     *
     * @param defName
     *            the history attribute def field name.
     * @param connection
     *            the owning connection.
     * @param description
     *            the history attribute def field description.
     * @param category
     *            the history attribute def field category.
     * @param type
     *            the synthesis type of the history attribute def field.
     * @param connectionAlias
     *            the name of the connection alias.
     */
    public HistoryAttributeFieldDef(String defName, String description, String category, int type, String connectionAlias,
            IConnection connection) {
        // Unlike the other shorter forms, this one passes false for the key flag, so a field built
        // with a connection alias is not a key by default; size is 0 and there is no default value
        // or constraint.
        this(defName, description, category, type, 0, false, (IAttributeValue) null, (IAttributeValueConstraint) null, false,
                false, (String) connectionAlias, connection);
    }

    /**
     * Constructs a history attribute field object with a definition name, category, a synthesis type, an array size, an
     * optional required field value argument, and an owning connection.
     *
     * @param defName
     *            the history attribute field name.
     * @param description
     *            the history attribute field description.
     * @param category
     *            the history attribute field category.
     * @param type
     *            the synthesis type of the history attribute field.
     * @param size
     *            the value array size of the history attribute field.
     * @param isRequired
     *            the flag designating whether a field value is required.
     * @param defaultValue
     *            the value to use if none is given for specified - null value indicates none used.
     * @param valueConstraint
     *            the value field constraint to use if needed.
     * @param fieldIsKey
     *            the flag designating whether the field should be used as a key.
     * @param fieldIsRequiredConstraint
     *            the flag designating whether the field's attribute value field constraint is required.
     * @param connection
     *            the owning connection.
     */
    public HistoryAttributeFieldDef(String defName, String description, String category, int type, int size,
            boolean isRequired, IAttributeValue defaultValue, IAttributeValueConstraint valueConstraint,
            boolean fieldIsKey, boolean fieldIsRequiredConstraint, IConnection connection) {
        this(defName, description, category, type, size, isRequired, defaultValue, valueConstraint, fieldIsKey,
                fieldIsRequiredConstraint, (String) null, connection);
    }

    /**
     * Constructs a history attribute field object with a definition name, category, a synthesis type, a field
     * value constraint, and an owning connection.
     *
     * @param defName
     *            the history attribute field name.
     * @param description
     *            the history attribute field description.
     * @param category
     *            the history attribute field category.
     * @param type
     *            the synthesis type of the history attribute field.
     * @param valueConstraint
     *            the value field constraint to use if needed.
     * @param fieldIsKey
     *            the flag designating whether the field should be used as a key.
     * @param fieldIsRequiredConstraint
     *            the flag designating whether the field's attribute value field constraint is required.
     * @param connectionAlias
     *            the name of the connection alias.
     * @param connection
     *            the owning connection.
     */
    public HistoryAttributeFieldDef(String defName, String description, String category, int type,
            IAttributeValueConstraint valueConstraint, boolean fieldIsKey, boolean fieldIsRequiredConstraint,
            String connectionAlias, IConnection connection) {
        // Same as the full constructor with size 0, not required and no default value.
        this(defName, description, category, type, 0, false, null, valueConstraint, fieldIsKey,
                fieldIsRequiredConstraint, connectionAlias, connection);
    }

    /**
     * Constructs a history attribute field object with a definition name, category, a synthesis type, an array size, an
     * optional required field value argument, and an owning connection.
     *
     * @param defName
     *            the history attribute field name.
     * @param description
     *            the history attribute field description.
     * @param category
     *            the history attribute field category.
     * @param type
     *            the synthesis type of the history attribute field.
     * @param size
     *            the value array size of the history attribute field.
     * @param isRequired
     *            the flag designating whether a field value is required.
     * @param defaultValue
     *            the value to use if none is given for specified - null value indicates none used.
     * @param valueConstraint
     *            the value field constraint to use if needed.
     * @param fieldIsKey
     *            the flag designating whether the field should be used as a key.
     * @param fieldIsRequiredConstraint
     *            the flag designating whether the field's attribute value field constraint is required.
     * @param connectionAlias
     *            the name of the connection alias.
     * @param connection
     *            the owning connection.
     */
    public HistoryAttributeFieldDef(String defName, String description, String category, int type, int size,
            boolean isRequired, IAttributeValue defaultValue, IAttributeValueConstraint valueConstraint,
            boolean fieldIsKey, boolean fieldIsRequiredConstraint, String connectionAlias, IConnection connection) {
        // The base class receives all shared settings first; the two flags are set afterwards.
        super(defName, description, category, type, size, isRequired, defaultValue, valueConstraint, connectionAlias,
                connection);
        isKey_ = fieldIsKey;
        // Both flags are recorded as property changes even when they equal the field defaults, so
        // a newly built definition always writes both columns; the setters below record only real
        // changes.
        setPropertyChange(ISKEY_PROP, new NewAttributeValue(isKey_));
        mustConstrain_ = fieldIsRequiredConstraint;
        setPropertyChange(CONSTRAINTKEY_PROP, new NewAttributeValue(mustConstrain_));
    }

    public String getKeyProperty() {
        return (ISKEY_PROP);
    }

    public String getRequiredConstraintProperty() {
        return (CONSTRAINTKEY_PROP);
    }

    public IPersistentContainer getContainer() {
        return (container_);
    }

    public void getPersistentPropertyDeclaration(FieldSpec theDeclaration) {
        getICS();
        super.getPersistentPropertyDeclaration(theDeclaration);
        // Both flag columns are appended after the base columns, matching the two names added to
        // the container's property list.
        theDeclaration.addColumn(ISKEY_PROP, getPersistentType(0, 0, false, null, false));
        theDeclaration.addColumn(CONSTRAINTKEY_PROP, getPersistentType(0, 0, false, null, false));
    }

    public boolean resolveObject(IList aFields) {
        if (aFields != null) {
            // Unlike the collection's loop, only the single row at the remembered position is
            // read, since one definition maps to one row.
            int rowIndex = aFields.currentRow();

            if (super.resolveObject(aFields)) {
                // If the base class resolved the row but the list cannot be positioned back on it,
                // the method returns false and the flags keep their current values.
                if (rowIndex != -1 && aFields.moveToRow(3, rowIndex)) {
                    try {
                        // First get the value of ISKEY_PROP property
                        String value_of_this_field = getPersistentPropertyValue(aFields.getValue(ISKEY_PROP));

                        // Set the key property value only if the value from the database is
                        // not null, else default is true
                        if (value_of_this_field != null) {
                            // The stored text is parsed through an attribute value, and setKey
                            // records a change only if the parsed flag differs from the current
                            // one.
                            IAttributeValue reqValue = new NewAttributeValue(0, value_of_this_field);
                            setKey(reqValue.getBoolean()); // obtain required value
                        } else {
                            // A null column falls back to true, the same default a new definition
                            // gets.
                            setKey(true);
                        }

                        value_of_this_field = getPersistentPropertyValue(aFields.getValue(CONSTRAINTKEY_PROP));
                        // Set the constraint value only if the value from the database is
                        // not null, else default is false
                        if (value_of_this_field != null) {
                            IAttributeValue reqValue = new NewAttributeValue(0, value_of_this_field);
                            setRequiredConstraint(reqValue.getBoolean()); // obtain required value
                        } else {
                            // A null constraint column falls back to false, matching the
                            // constructor default.
                            setRequiredConstraint(false);
                        }
                    } catch (NoSuchFieldException e) {
                        // A read error records errno -106 and skips any flag not yet read, so if
                        // iskey fails, mustconstrain is never read; the method still reports
                        // success.
                        setErrno(-106);
                    }
                    return (true);
                }
            }
        }
        return (false);
    }

    public boolean isKey() {
        return (isKey_);
    }

    public boolean isRequiredConstraint() {
        return (mustConstrain_);
    }

    /**
     * Records a property change only when the flag actually changes, so repeated calls with the
     * same value add no pending update.
     */
    public void setKey(boolean b) {
        if (isKey_ != b) {
            isKey_ = b;
            setPropertyChange(ISKEY_PROP, new NewAttributeValue(isKey_));
        }
    }

    /**
     * Same change-only rule as setKey, applied to the required-constraint flag.
     */
    public void setRequiredConstraint(boolean b) {
        if (mustConstrain_ != b) {
            mustConstrain_ = b;
            setPropertyChange(CONSTRAINTKEY_PROP, new NewAttributeValue(mustConstrain_));
        }
    }

    public void setInstanceObject(IConnection connection, Hashtable instance) {
        super.setInstanceObject(connection, instance);
        // Both entries must be present as Boolean objects; a missing entry throws
        // NullPointerException and another type throws ClassCastException. Unlike the setters,
        // this records no property change.
        isKey_ = ((Boolean) (instance.get(ISKEY_PROP))).booleanValue();
        mustConstrain_ = ((Boolean) (instance.get(CONSTRAINTKEY_PROP))).booleanValue();
    }

    public Hashtable getInstanceObject() {
        Hashtable rval = super.getInstanceObject();
        // Adds the two Boolean entries that setInstanceObject reads back, so a table produced here
        // round-trips through it.
        rval.put(ISKEY_PROP, new Boolean(isKey_));
        rval.put(CONSTRAINTKEY_PROP, new Boolean(mustConstrain_));
        return (rval);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();

        // The flags are appended after the base text; a default key field ends with "; iskey=true;
        // mustconstrain=false".
        buf.append(super.toString());
        buf.append(";");
        buf.append(" ");
        buf.append(ISKEY_PROP);
        buf.append("=");
        buf.append(isKey_);
        buf.append(";");
        buf.append(" ");
        buf.append(CONSTRAINTKEY_PROP);
        buf.append("=");
        buf.append(mustConstrain_);

        return (buf.toString());
    }

    protected boolean executeRemove(IConnection conn) {
        // set up for failure
        boolean deleted = false;

        // An invalid context returns false; a definition that was never persisted has no row and
        // counts as removed at once.
        if (isValidContext(conn)) {
            if (isPersistent()) {
                getICS();
                // Table and column names come from the static collection model, so the lookup
                // targets the same table and columns that HistoryAttributeFieldCollection
                // declares.
                String attribdefmembername = historyAttributeFieldCollectionModel_.getAttributeDefProperty();
                String fieldmembername = historyAttributeFieldCollectionModel_.getFieldNameProperty();
                IPersistentContainer container = historyAttributeFieldCollectionModel_.getContainer();
                String tableName = container.getName();

                // The query lists the owning attribute name of every stored field value that uses
                // this field's name: SELECT attributedef FROM VMHISTORYATTRIBUTEFIELD WHERE
                // fieldname= followed by the quoted name.
                StringBuffer sqlBuf = new StringBuffer();
                sqlBuf.append("SELECT ");
                sqlBuf.append(attribdefmembername);
                sqlBuf.append(" FROM ");
                sqlBuf.append(tableName);

                sqlBuf.append(" WHERE ");
                sqlBuf.append(fieldmembername);
                sqlBuf.append("=");
                sqlBuf.append(quoteSQLString(getName()));

                String aSQL = sqlBuf.toString();

                IList list = executeSQL(conn, tableName, aSQL, -1, true);
                // Success so far is judged by the error number after the query, not by the list; a
                // null list with errno 0 skips the detach loop and goes straight to the row
                // delete.
                deleted = (getErrno() == 0);
                // Remove this field def from every history attribute using it before removing the field def
                if (list != null) {
                    // store old current row position..
                    int rowIndex = list.currentRow();

                    // The loop starts at the list's current row and stops at the first failed
                    // write, leaving later attributes untouched and the definition row in place.
                    try {
                        // see if there are any rows coming back from the SQL
                        while (deleted && list.moveToRow(3, rowIndex++)) {
                            IHistoryAttributeDef aHistoryAttribute = ((IVisitorDataConnection) conn).getHistoryAttributeDef(list
                                    .getValue(attribdefmembername));

                            // if the history attribute was found, remove the field def and hand off persistence
                            // of this object to it, considering success is returned
                            if (aHistoryAttribute != null) {
                                // An attribute name that no longer resolves is skipped; a found
                                // attribute drops this field and is written back at once, and that
                                // write's result decides whether removal goes on.
                                aHistoryAttribute.removeFieldDef(this);
                                deleted = aHistoryAttribute.writeObject(conn);
                            }
                        }
                    } catch (NoSuchFieldException e) {
                        // A read error records errno -106 but leaves the current outcome
                        // unchanged, so removal may still proceed to the row delete.
                        setErrno(-106);
                    }
                }
                // remove the field def itself
                if (deleted) {
                    // The definition's own row is deleted only after every referencing attribute
                    // has been rewritten, so no stored attribute is left pointing at a removed
                    // field.
                    deleted = super.executeRemove(conn);
                }
            } else {
                // Nothing stored means nothing to delete, so this counts as success.
                deleted = true;
            }
        }

        return (deleted);
    }
}
