/*
 * Base for attribute definitions that, beyond the name and description handled by
 * AbstractPersistentNamedObject, carry the name of an attribute category that must exist on the
 * visitor data connection. Every path that sets the category goes through setAttributeCategory,
 * which validates the category and records a property change: the constructor, resolveObject from
 * a query row, and setInstanceObject from a hashtable. The class also extends the persistence
 * schema, adding a category column and ACL list to the field spec, an index on that column to the
 * install commands, and the category name to the static property list.
 */
package com.zalralix.visitor.data;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.visitor.interfaces.IAttributeCategory;
import com.zalralix.visitor.interfaces.IAttributeDef;
import com.zalralix.visitor.interfaces.ICollectionKey;
import com.zalralix.visitor.interfaces.IConnection;
import com.zalralix.visitor.interfaces.IVisitorDataConnection;
import com.zalralix.visitor.util.Properties;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Defines metadata of an attribute.
 */
public abstract class AbstractAttributeDef extends AbstractPersistentNamedObject
    implements IAttributeDef, ICollectionKey {
    /**
     * Name of attribute category property of the attribute metadata data.
     */
    protected static final String ATTRIBUTECATEGORY_PROP = "attributecategory";

    /**
     * Stores the name of the attribute category of the attribute metadata.
     */
    private String attributeCategory_ = null;

    /**
     * The parent's property names plus attributecategory, built once by the static block below and
     * shared by all instances.
     */
    private static transient Vector properties_ = null;

    /**
     * Construct an empty attribute metadata object.
     */
    public AbstractAttributeDef() {
        // Passing a null category keeps the current null value, so no category lookup runs and no
        // connection is needed.
        this(null, null, null, null);
    }

    /**
     * Construct a attribute metadata with the name, description, and attribute category.
     * @param name the name of the attribute metadata.
     * @param description the description of the attribute metadata.
     * @param category the attribute category that this attribute can belong to.
     */
    public AbstractAttributeDef(String name, String description, String category,
        IConnection connection) {
        // Runs first so that the connection is in place before setAttributeCategory may look up
        // the category.
        super(name, description, connection);
        setAttributeCategory(category);
    }

    /**
     * Returns the attribute category of this attribute.
     * @return the attribute category of this attribute.
     */
    public String getAttributeCategory() {
        return attributeCategory_;
    }

    /**
     * Sets the attribute category of this attribute.
     * @param category the new attribute category of this attribute.
     */
    public void setAttributeCategory(String category) {
        // The value is normalized before comparing, so the lookup and change record run only when
        // the result differs from the stored value; setting X twice does the work once.
        category = getPersistentPropertyValue(category);
        if ( (attributeCategory_ == null && category != null)
            ||
            (attributeCategory_ != null && !attributeCategory_.equals(category))) {
            // make sure the attribute category exists
            IAttributeCategory object = ( (IVisitorDataConnection) getConnection()).
                getAttributeCategory(category);
            // An unknown category leaves the old value in place and sets errno -13708 before
            // throwing.
            if (object == null) {
                setErrno(-13708);
                throw new IllegalArgumentException("Attribute category not found: " + category);
            }
            attributeCategory_ = category;

            setPropertyChange(ATTRIBUTECATEGORY_PROP,
                new NewAttributeValue(attributeCategory_));
        }
    }

    /**
     * Returns the name of the attribute metadata object as the unique key.
     * @return the name of the attribute metadata object as the unique key.
     */
    public Object getKeyName() {
        // The name serves as the key, so keys are only as distinct as names.
        return getName();
    }

    /**
     * Defines the attribute category property name.
     * @return the attribute category property name.
     */
    public String getAttributeCategoryProperty() {
        return ATTRIBUTECATEGORY_PROP;
    }

    // ***********************************************************************

    /**
     * Gets the attribute metadata FieldSpec used for defining a database persistence table.
     * @param fs the FieldSpec that will be filled-in with the attribute metadata property declaration.
     */
    public void getPersistentPropertyDeclaration(FieldSpec fs) {
        super.getPersistentPropertyDeclaration(fs);

        // Joins the two fixed roles with the roles named by vis.editrole and vis.adminrole; with
        // those set to E and A, the list is Browser,SiteGod,E,A.
        String aclList = "Browser" + "," + "SiteGod" + "," +
            Properties.getProperty(getICS(), "vis.editrole") + "," +
            Properties.getProperty(getICS(), "vis.adminrole");
        fs.setValString("aclList", aclList);

        // Adds the category column after the inherited columns.
        fs.addColumn(
            ATTRIBUTECATEGORY_PROP,
            getPersistentType(1,
            64,
            false,
            null,
            false));
    }

    /**
     * Fills-in the attribute metadata based on the properties list.
     * @param properties the properties of the attribute metadata.
     */
    public boolean resolveObject(IList properties) {
        if (properties != null) {
            // Saves the caller's row because the parent may move the cursor while it reads its own
            // fields.
            int curRow = properties.currentRow();
            if (!super.resolveObject(properties))
                return false;
            else if (curRow == -1 || !properties.moveToRow(3, curRow))
                return false;

            // A missing category column sets errno -106, but the object still counts as resolved.
            try {
                setAttributeCategory(getPersistentPropertyValue(
                    properties.getValue(ATTRIBUTECATEGORY_PROP)));
            }
            catch (NoSuchFieldException e) {
                setErrno(-106);
            }

            return true;
        }

        return false;
    }

    /**
     * Uses the input hash table to populate this attribute metadata.
     * @param connection the connection of this object.
     * @param x a hash table containing properties and their values.
     */
    public void setInstanceObject(IConnection connection, Hashtable x) {
        super.setInstanceObject(connection, x);
        // A category absent from the table arrives as null, which leaves an existing null category
        // unchanged.
        setAttributeCategory(
            getPersistentPropertyValue((String) x.get(ATTRIBUTECATEGORY_PROP)));
    }

    /**
     * Returns the properties and values of this attribute metadata.
     * @return a hash table containing properties and their values.
     */
    public Hashtable getInstanceObject() {

        Hashtable rval = super.getInstanceObject();
        // A null or empty category is left out, so the table holds only real values.
        if (attributeCategory_ != null && attributeCategory_.length() > 0)
            rval.put(ATTRIBUTECATEGORY_PROP, attributeCategory_);

        return rval;
    }

    /**
     * Returns a string representation of this object.
     * @return a string representation of this object.
     */
    public String toString() {
        return new StringBuilder().append(super.toString()).append("; ").append(
            ATTRIBUTECATEGORY_PROP).append("=").append(attributeCategory_).toString();
    }

    /**
     * Constructs needed SQL statements from acledObject for persistence into the database.
     * @return an array of SQL statement strings.
     */
    protected Vector getInstallCommands(String aclList) {
        getICS();

        // get the defaults
        Vector commands = (Vector) super.getInstallCommands(aclList).clone();
        String container = getContainer().getName();

        // define the index for the attribute category
        commands.addElement("CREATE INDEX " + getPersistentIndexName(container) +
            " ON " + container + "(" +
            ATTRIBUTECATEGORY_PROP + ")");

        return commands;
    }

    static {
        // Runs once at class load; the parent's list is cloned so adding the category leaves that
        // list unchanged.
        properties_ = (Vector) AbstractPersistentNamedObject.getProperties().clone();
        properties_.addElement(ATTRIBUTECATEGORY_PROP);
    }

    /**
     * Static, so it hides the parent's getProperties rather than overriding it; callers get the
     * list of the class they name.
     */
    protected static Vector getProperties() {
        return properties_;
    }

    /********************************************
           DATA MEMBERS
     ********************************************/

    private int index_id = 0;
}
