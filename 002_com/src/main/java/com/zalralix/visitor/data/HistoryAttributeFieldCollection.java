/*
 * Keeps, for one history attribute, its field values keyed by field definition, and maps them to
 * rows of the VMHISTORYATTRIBUTEFIELD table. Callers name a field by string; get and set turn that
 * name into a definition through the connection, and set wraps the value in a
 * HistoryAttributeFieldElement before handing it to the base collection. Each element clones the
 * collection's foreign key, which holds the owning attribute's name, and adds its own id and field
 * name. resolveObject rebuilds elements from query rows and marks them persistent, while the
 * column declaration and install commands describe the table those rows live in.
 */
package com.zalralix.visitor.data;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.visitor.interfaces.IAttributeDef;
import com.zalralix.visitor.interfaces.IAttributeValue;
import com.zalralix.visitor.interfaces.ICollectionKey;
import com.zalralix.visitor.interfaces.IConnection;
import com.zalralix.visitor.interfaces.IHistoryAttributeDef;
import com.zalralix.visitor.interfaces.IHistoryAttributeFieldDef;
import com.zalralix.visitor.interfaces.IPersistentCollectionElement;
import com.zalralix.visitor.interfaces.IPersistentContainer;
import com.zalralix.visitor.interfaces.IVisitorDataConnection;
import com.zalralix.visitor.util.Properties;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A collection of named history attribute values. This collection manages name/value
 * mappings to dynamic values in a Hashtable. Each history attribute
 * has a history collection (possibly empty) of objects persisted into a private database table. Each object represents a field of
 * the attribute. The value of each object field is stored in the hash table along with its name extending the semantics of the
 * collection to include persistence and synchronization aspects.
 *
 */
@SuppressWarnings("rawtypes")
public class HistoryAttributeFieldCollection extends AbstractPersistentCollection {
    /**
     * The property name for the attribute object.
     */
    protected static final String ATTRIBUTEDEF_PROP = "attributedef";

    /**
     * The property name for the field name. The field name is a string mapping to a particular attribute history field value.
     */
    protected static final String FIELDNAME_PROP = "fieldname";

    /**
     * The collection's foreign key mapping, that being the attribute name pointing to the attribute.
     */
    protected NullHash foreignKeyProp_ = new NullHash();

    /**
     * The collection's primary key mapping.
     */
    protected NullHash primaryKeyProp_ = new NullHash();

    /**
     * The persistant container object.
     */
    private static transient PersistentContainer container_ = null;
    static {
        // The property order here (id, attributedef, fieldname) is the column list handed to the
        // container; the same three names are declared as columns in
        // getPersistentPropertyDeclaration and used as key names by the elements.
        Vector aProperties = new Vector();
        aProperties.addElement("id");
        aProperties.addElement(ATTRIBUTEDEF_PROP);
        aProperties.addElement(FIELDNAME_PROP);
        container_ = new PersistentContainer("VMHISTORYATTRIBUTEFIELD", aProperties);
    }

    /**
     * The model definition of the attribute field.
     */
    private static final HistoryAttributeFieldDef historyAttributeFieldDefModel_ = new HistoryAttributeFieldDef(
            (IConnection) null);

    /**
     * Do not permit null object to spring forth from memory.
     */
    @SuppressWarnings("unused")
	private HistoryAttributeFieldCollection() {
    }

    /**
     * Constructs a null connection collection object.
     *
     * @param connection
     *            the owning connection this collection should use.
     */
    public HistoryAttributeFieldCollection(IConnection connection) {
        // Leaves the foreign key empty, so elements created through this collection carry no
        // attribute name; the static model in HistoryAttributeFieldDef is built this way and is
        // used there only for its property and table names.
        super(connection);
    }

    /**
     * Binds the collection to one history attribute: its name becomes the attributedef entry of
     * the foreign key that every element later clones, and the attribute's connection is used for
     * all definition lookups.
     */
    public HistoryAttributeFieldCollection(IHistoryAttributeDef attribute) {
        super();
        // A null attribute is rejected outright, while an attribute with a null name is accepted
        // but leaves the foreign key without an attributedef entry.
        if (attribute != null) {
            String defname = attribute.getName();
            if (defname != null) {
                foreignKeyProp_.put(ATTRIBUTEDEF_PROP, defname);
            }
            setConnection(attribute.getConnection());
        } else {
            throw new IllegalArgumentException("Attribute argument is invalid");
        }
    }

    public String getAttributeDefProperty() {
        return (ATTRIBUTEDEF_PROP);
    }

    public String getFieldNameProperty() {
        return (FIELDNAME_PROP);
    }

    public IPersistentContainer getContainer() {
        return (container_);
    }

    public Hashtable getForeignKey() {
        return (foreignKeyProp_);
    }

    public Hashtable getPrimaryKey() {
        return (primaryKeyProp_);
    }

    public Object get(String field) {
        // The name is resolved to a definition first because the base collection is keyed by
        // definitions, not strings; an unknown name yields null here rather than the error that
        // set raises.
        IHistoryAttributeFieldDef a = ((IVisitorDataConnection) getConnection()).getHistoryAttributeFieldDef(field);
        return ((a == null) ? null : super.get(a));
    }

    public Object set(String field, Object value, String useId) {
        IHistoryAttributeFieldDef refDef = ((IVisitorDataConnection) getConnection()).getHistoryAttributeFieldDef(field);

        // An unknown field name records errno -13708 before throwing, so callers that check the
        // error number see the failure as well.
        if (refDef == null) {
            setErrno(-13708);
            throw (new IllegalArgumentException("History attribute field definition not found: " + field));
        }

        return (set(refDef, value, useId));
    }

    public Object set(String field, Object value) {
        return (set(field, value, null));
    }

    public Object set(IHistoryAttributeFieldDef aRef, Object value) {
        return (set(aRef, value, null));
    }

    public Object set(IHistoryAttributeFieldDef aRef, Object value, String useId) {
        // The value must be an IAttributeValue or the cast fails. A null useId makes the element
        // generate a fresh id and start non-persistent; a supplied id marks it as already stored.
        HistoryAttributeFieldElement a = new HistoryAttributeFieldElement(getICS(), this, aRef, (IAttributeValue) value,
                useId);
        // Storing under the definition replaces any earlier element for the same field, which
        // matches the unique index on attributedef and fieldname.
        return (super.set(aRef, a));
    }

    public void getPersistentPropertyDeclaration(FieldSpec theDeclaration) {
        ICS aICS = getICS();
        super.getPersistentPropertyDeclaration(theDeclaration);
        // The access list always starts with Browser and SiteGod and appends whatever role the
        // vis.adminrole property names.
        String clientListACL = "Browser,SiteGod," + Properties.getProperty(aICS, "vis.adminrole");
        theDeclaration.setValString("aclList", clientListACL);
        // The id column type is BIGINT followed by the text of the cc.primary property.
        theDeclaration.addColumn("id", ("BIGINT " + Properties.getProperty(aICS, "cc.primary")));
        theDeclaration.addColumn(ATTRIBUTEDEF_PROP, getPersistentType(1, 64, true, null, false));
        theDeclaration.addColumn(FIELDNAME_PROP, getPersistentType(1, 64, true, null, false));
        theDeclaration.setValString("systable", "yes");
    }

    @SuppressWarnings("unchecked")
	protected Vector getInstallCommands(String clientListACL) {
        getICS();
        // The base commands are cloned before appending, so the vector returned by the superclass
        // is not changed by the two index statements added here.
        Vector v = (Vector) super.getInstallCommands(clientListACL).clone();
        String tname = getContainer().getName();
        v.size();
        // create indices..
        v.addElement("CREATE INDEX " + getPersistentIndexName(tname) + " ON " + tname + "(" + FIELDNAME_PROP + ")");
        // The unique index on the pair lets each attribute hold a given field name at most once,
        // while the plain index above serves lookups by field name alone, such as the one
        // HistoryAttributeFieldDef runs before deleting a field definition.
        v.addElement("CREATE UNIQUE INDEX " + getPersistentIndexName(tname) + " ON " + tname + "(" + ATTRIBUTEDEF_PROP
                + "," + FIELDNAME_PROP + ")");
        return (v);
    }

    public boolean resolveObject(IList aFields) {
        if (aFields != null) {
            // The starting row is captured before the base class reads the list, so the loop below
            // revisits every row from that position on; a value of -1 skips the loop entirely.
            int rowIndex = aFields.currentRow();

            if (super.resolveObject(aFields)) {
                try {
                    // for each element..
                    while (rowIndex != -1 && aFields.moveToRow(3, rowIndex++)) {
                        // construct a client object based on the content server
                        // object and store it in the client collection
                        String field = getPersistentPropertyValue(aFields.getValue(FIELDNAME_PROP));
                        set(field, new NewAttributeValue(getPersistentPropertyValue(aFields.getValue(FIELDNAME_PROP))),
                                aFields.getValue("id"));
                        // Each row's id is passed to set, which keeps that id and marks the
                        // element persistent; the loop ends when moveToRow reports no further row.
                        HistoryAttributeFieldElement ref = (HistoryAttributeFieldElement) get(field);
                        ref.setPersistent(true); // mark element persistent
                    }

                    // The collection is promoted only after every row has loaded; a
                    // NoSuchFieldException from a row read jumps past this step.
                    promoteCollection(); // mark collection persistent
                } catch (NoSuchFieldException e) {
                    // The error is recorded as errno -106, but the method still returns true, so
                    // callers must check the error number to detect a partial load.
                    setErrno(-106);
                }
                return (true);
            }
        }

        // False means either no list was given or the base class could not resolve it; no elements
        // are added in that case.
        return (false);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(super.toString());
        buf.append(":");
        // Only the keys, the field definitions, are printed after the base text and a colon,
        // separated by "; "; element values are left out.
        Enumeration keyEnum = keys();

        while (keyEnum.hasMoreElements()) {
            buf.append((IHistoryAttributeFieldDef) keyEnum.nextElement());
            if (keyEnum.hasMoreElements()) {
                buf.append("; ");
            }
        }

        return (buf.toString());
    }

    protected IPersistentCollectionElement createPersistentCollectionElement(IConnection conn, Hashtable in) {
        // Rebuilds an element from a stored instance table; such an element always starts
        // non-persistent and takes the collection's current foreign key.
        return (new HistoryAttributeFieldElement(conn, getICS(), this, in));
    }

    protected ICollectionKey lookupDefinition(IConnection conn, Object key) {
        // Keys are expected to be field names; a key of any other type fails the String cast.
        return (((IVisitorDataConnection) conn).getHistoryAttributeFieldDef((String) key));
    }

    /**
     * An object reference to some attribute field definition from a collection.
     *
     */
    public class HistoryAttributeFieldElement extends AbstractAttributeNameValueReference implements
            IPersistentCollectionElement {
        /**
         * The element's foreign key mapping, that being the element id and field name.
         */
        private NullHash foreignKeyProp_ = null;

        /**
         * The element's primary key mapping, that being the element id.
         */
        private NullHash primaryKeyProp_ = null;

        public HistoryAttributeFieldElement(IConnection conn, ICS ics, HistoryAttributeFieldCollection owner,
                Hashtable instance) {
            setICS(ics);
            // The clone keeps this element's key additions from altering the collection's shared
            // foreign key.
            foreignKeyProp_ = (NullHash) owner.getForeignKey().clone();
            primaryKeyProp_ = new NullHash();
            setInstanceObject(conn, instance); // initialize the object
            setPersistent(false);
        }

        public HistoryAttributeFieldElement(ICS ics, HistoryAttributeFieldCollection owner,
                IHistoryAttributeFieldDef aRef, IAttributeValue aValue, String useId) {
            super();
            setICS(ics);
            foreignKeyProp_ = (NullHash) owner.getForeignKey().clone();
            primaryKeyProp_ = new NullHash();
            String defName = aRef.getName();

            // When no id is supplied, ICS generates one and the element counts as new; a supplied
            // id means the row already exists.
            if (useId == null) {
                useId = ics.genID(true);
                setPersistent(false); // mark element not persistent
            } else {
                setPersistent(true); // mark element persistent
            }
            setID(useId);
            setName(defName);
            setValue(aValue);
            setReference(aRef);
            // The foreign key ends up holding the owner's attributedef plus this element's id and
            // field name, while the primary key holds only the id.
            setForeignKey(useId, defName);
            setPrimaryKey(useId);
        }

        public void setValue(IAttributeValue value) {
            // A change is recorded only when the value goes from null to non-null or to an unequal
            // value; setting the same value again adds no pending update.
            if ((value_ == null && value != null) || (value_ != null && (value_.equals(value) == false))) {
                // set the value..
                value_ = value;
                setPropertyChange(FIELDNAME_PROP, new NewAttributeValue(value_));
            }
        }

        public IPersistentContainer getContainer() {
            return (HistoryAttributeFieldCollection.container_);
        }

        public Hashtable getForeignKey() {
            return (foreignKeyProp_);
        }

        public Hashtable getPrimaryKey() {
            return (primaryKeyProp_);
        }

        public void setForeignKey(String idvalue, String defName) {
            foreignKeyProp_.put("id", idvalue);
            foreignKeyProp_.put(FIELDNAME_PROP, defName);
        }

        public void setPrimaryKey(String idvalue) {
            primaryKeyProp_.put("id", idvalue);
        }

        public void setInstanceObject(IConnection conn, Hashtable in) {
            super.setInstanceObject(conn, in);
        }

        public Hashtable getInstanceObject() {
            Hashtable rval = super.getInstanceObject();
            return (rval);
        }

        @SuppressWarnings("unused")
		protected IAttributeDef makeObjectFromName(IConnection conn, String aName) {
            return (((IVisitorDataConnection) conn).getHistoryAttributeFieldDef(aName));
        }

        /**
         * Deletes the single row matched by this element's selection values; an invalid context
         * returns false without touching the database.
         */
        protected boolean executeRemove(IConnection conn) {
            boolean aOkay = false;
            if (isValidContext(conn)) {
                aOkay = true;
                IPersistentContainer container = getContainer();
                String tableName = container.getName();
                FTValList aBox = new FTValList();
                setSelectionValues(conn, aBox);
                // Build a FTValList to delete row.
                aBox.setValString("ftcmd", "deleterow");
                aBox.setValString("tablename", tableName);
                aOkay = callCatalogManager(aBox);
                // Only a successful delete clears the persistent flag, so a failed delete leaves
                // the element counted as stored.
                if (aOkay) // after a successful delete, mark element not persistent
                {
                    setPersistent(false);
                }
            }
            return (aOkay);
        }
    }
}
