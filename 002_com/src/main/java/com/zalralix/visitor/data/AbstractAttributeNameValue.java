/*
 * Base for a persistent attribute name/value pair whose id serves as its database key. Data moves
 * in and out through setInstanceObject and getInstanceObject, which map the id, name and value to
 * and from hashtable entries after the parent has handled its own. Equality looks only at the name
 * and value.
 */
package com.zalralix.visitor.data;

import com.zalralix.visitor.interfaces.IAttributeNameValue;
import com.zalralix.visitor.interfaces.IAttributeValue;
import com.zalralix.visitor.interfaces.IConnection;

import java.util.Hashtable;

/**
 * A abstract implementation of a attribute name value.
 */
public abstract class AbstractAttributeNameValue extends AbstractPersistentObject implements IAttributeNameValue {

    /**
     * Used for java serialization.
     */
    private static final long serialVersionUID = 3244232274722288655L;

    /**
     * The name of the id.
     */
    public static final String ID_PROP = "id";

    /**
     * The id for the name/value pair.  This is basically the database primary key.
     */
    protected String id_ = null;

    /**
     * The name of the attribute.
     */
    protected String name_ = null;

    /**
     * The value of the attribute name/value pair.
     */
    protected IAttributeValue value_ = null;

    /**
     * The name of the name property.
     */
    public static final String NAME_PROP = "name";

    /**
     * The name of the value property.
     */
    public static final String VALUE_PROP = "value";

    /**
     * Constructs an empty object.
     */
    public AbstractAttributeNameValue() {
        // All three fields start null.
        this(null, null, null);
    }

    /**
     * Construct a name-value object with the specified id, name and value.
     * @param id the id of the name-value pair.
     * @param name the name of the name-value pair.
     * @param value the value of the name-value pair.
     */
    public AbstractAttributeNameValue(String id, String name, IAttributeValue value) {
        setID(id);
        setName(name);
        setValue(value);
    }

    /**
     * Uses the input hash table to populate this attribute name-value object.
     * @param connection used to get an instance of object in derived classes.
     * @param x a hash table containing properties and their values.
     */
    public void setInstanceObject(IConnection connection, Hashtable x) {
        super.setInstanceObject(connection, x);

        // Absent keys set the field to null; the casts throw if the table holds other types under
        // these keys.
        setID((String) x.get(ID_PROP));
        setName((String) x.get(NAME_PROP));
        setValue((IAttributeValue) x.get(VALUE_PROP));
    }

    /**
     * Gets the name-value instance as a hash table.
     * @return a hash table containing properties and their values.
     */
    public Hashtable getInstanceObject() {
        Hashtable rval = super.getInstanceObject();

        // A null or empty id or name is left out, so a round trip turns an empty string into null.
        if (id_ != null && id_.length() > 0)
            rval.put(ID_PROP, id_);

        if (name_ != null && name_.length() > 0)
            rval.put(NAME_PROP, name_);

        // The value is added whenever non-null; Hashtable rejects null values, which is why every
        // entry is guarded.
        if (value_ != null)
            rval.put(VALUE_PROP, value_);

        return rval;
    }

    /**
     * Gets the name of the attribute.
     * @return returns the name of the attribute.
    */
    public String getName() {
        return name_;
    }

    /**
     * Sets the name of the attribute.
     * @param name the name of the attribute.
    */
    public void setName(String name) {
        name_ = name;
    }

    /**
     * Gets the value of the attribute.
     * @return returns the value of the attribute.
    */
    public IAttributeValue getValue() {
        return value_;
    }

    /**
     * Sets the value of the attribute.
     * @param value the value of the attribute.
    */
    public void setValue(IAttributeValue value) {
        value_ = value;
    }

    /**
     * Gets the id of the name/value pair.
     * @return returns the id of the name/value pair.
     */
    public String getID() {
        return id_;
    }

    /**
     * Sets the id of the name/value pair.
     * @param id the id of the name/value pair.
    */
    public void setID(String id) {
        id_ = id;
    }

   /**
    * Compares this object with the input object and determines if they are equal.
    * @param object to compare with this object.
    * @return true if this and the input object are equal; false otherwise.
    */
    public boolean equals(Object object) {
        // True at once only for the same instance. Other AbstractAttributeNameValue objects are
        // compared below by name and value, and the id is ignored.
        boolean isEqual = (object == this);
        if (!isEqual && (object instanceof AbstractAttributeNameValue)) {
            AbstractAttributeNameValue thatObject = (AbstractAttributeNameValue) object;

            String thisName = getName();
            String thatName = thatObject.getName();
            // If exactly one name is null, neither branch runs and isEqual stays false.
            if (thisName == null && thatName == null)
                isEqual = true;
            else if (thisName != null && thatName != null)
                isEqual = thisName.equals(thatName);

            // Names a and a with values null and null are equal, while values null and v are not.
            if (isEqual) {
                IAttributeValue thisValue = getValue();
                IAttributeValue thatValue = thatObject.getValue();
                if (thisValue == null && thatValue == null)
                    isEqual = true;
                else if (thisValue != null && thatValue != null)
                    isEqual = thisValue.equals(thatValue);
                else
                    isEqual = false;
            }
        }

        return isEqual;
    }
}
