/*
 * Adds to a name/value pair a reference to the attribute definition it belongs to. In the
 * hashtable form the reference is stored only by name, and setInstanceObject turns that name back
 * into an object through makeObjectFromName, which each subclass supplies using the connection.
 * Equality adds a same-instance check on the referenced definition to the parent's name and value
 * comparison.
 */
package com.zalralix.visitor.data;

import com.zalralix.visitor.interfaces.IAttributeDef;
import com.zalralix.visitor.interfaces.IAttributeNameValueReference;
import com.zalralix.visitor.interfaces.IAttributeValue;
import com.zalralix.visitor.interfaces.IConnection;

import java.util.Hashtable;

/**
 * A abstract implementation of a attribute name value reference.
 */
public abstract class AbstractAttributeNameValueReference extends AbstractAttributeNameValue implements IAttributeNameValueReference {

    /**
     * The attribute definition referenced by the name/value pair.
     */
    private IAttributeDef object_ = null;

    /**
     * The name of the attribute definition reference property.
     */
    public static final String REFERENCE_PROP = "reference";

    /**
     * Constructs an empty object.
     */
    public AbstractAttributeNameValueReference() {
        // Chains down to the four-argument constructor with no reference.
        this(null, null, null);
    }

    /**
     * Construct a name-value object with the specified id, name and value.
     * @param id the id of the name-value pair.
     * @param name the name of the name-value pair.
     * @param value the value of the name-value pair.
     */
    public AbstractAttributeNameValueReference(String id, String name, IAttributeValue value) {
        this(id, name, value, null);
    }

    /**
     * Construct a name-value object with the specified name and maps to the specified attribute definition object.
     * @param id the id of the name-value pair.
     * @param name the name of the name-value pair.
     * @param value the value of the name-value pair.
     * @param object the attribute definition referenced by the name/value pair.
     */
    public AbstractAttributeNameValueReference(String id, String name, IAttributeValue value, IAttributeDef object) {
        super(id, name, value);
        setReference(object);
    }

    /**
     * Uses the input hash table to populate this attribute name-value object.
     * @param connection used to get an instance of object in derived classes.
     * @param x a hash table containing properties and their values.
     */
    public void setInstanceObject(IConnection connection, Hashtable x) {
        super.setInstanceObject(connection, x);

        // The name is null when the table has no reference entry; the result in that case depends
        // on makeObjectFromName.
        setReference(makeObjectFromName(connection, (String)x.get(REFERENCE_PROP)));
    }

    /**
     * Makes an instance of an attribute definition reference based on the name.
     * @param connection that has the factory for the specific object.
     * @param name of the reference to be created.
     * @return a created instance of the reference based on the name.
     */
    protected abstract IAttributeDef makeObjectFromName(IConnection connection, String name);

    /**
     * Gets the name-value instance as a hash table.
     * @return a hash table containing properties and their values.
     */
    public Hashtable getInstanceObject() {
        Hashtable rval = super.getInstanceObject();
        if (object_ != null)
            rval.put(REFERENCE_PROP, object_.getName());

        return rval;
    }

    /**
     * Gets the attribute definition.
     * @return returns the attribute definition.
    */
    public IAttributeDef getReference() {
        return object_;
    }

    /**
     * Sets the attribute definition.
     * @param object the attribute definition to be referenced.
    */
    public void setReference(IAttributeDef object) {
        object_ = object;
    }

   /**
    * Compares this object with the input object and determines if they are equal.
    * @param object to compare with this object.
    * @return true if this and the input object are equal; false otherwise.
    */
    public boolean equals(Object object) {
        // The parent's comparison comes first, so a different name or value already decides the
        // result.
        boolean isEqual = super.equals(object);
        // Against a plain name/value object that is not a reference, only the parent's comparison
        // counts.
        if (isEqual && (object instanceof AbstractAttributeNameValueReference)) {
            AbstractAttributeNameValueReference thatObject = (AbstractAttributeNameValueReference) object;
            // References are compared by identity, so two separately built definitions with the
            // same name make the pairs unequal.
            isEqual = getReference() == thatObject.getReference();
        }
        return isEqual;
    }
}
