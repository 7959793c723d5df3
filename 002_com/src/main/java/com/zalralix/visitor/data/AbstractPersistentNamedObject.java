/*
 * Persistent object whose identity is its name, stored in the "id" column and used as both the
 * foreign and the primary key, and also the basis of equals and hashCode. Both setters first pass
 * the value through getPersistentPropertyValue and record a property change only when the result
 * differs from the stored value. The superclass hooks for field declaration, row resolution and
 * instance-object conversion are each extended to add the description. A static property list
 * extends the base class list with "description".
 */
package com.zalralix.visitor.data;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.visitor.interfaces.IConnection;
import com.zalralix.visitor.interfaces.IPersistentNamedObject;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Implementation for a persistable object.
 * 
 *
 * @activity      implements
 * @bleed
 */
public abstract class AbstractPersistentNamedObject extends AbstractPersistentObject implements IPersistentNamedObject {

	/**
	 * Variable Members.
	 */
	protected static final String NAME_PROP = "id";
	protected static final String DESCRIPTION_PROP = "description";

	private String name_ = null;
	private String description_ = null;
	/**
	 * Shared by every instance and built once in the static block.
	 */
	private static transient Vector properties_ = null;

	/**
	 * Properties for the key values of this object
	 */
	private NullHash keyproperties_ = null;
	private NullHash primarykeyproperties_ = null;

	/**
	 * Construct an object.
	 */
	public AbstractPersistentNamedObject() {
		this(null);
	}

	/**
	 * Construct an object.
	 * 
	 * @param name String the name of the object
	 */
	public AbstractPersistentNamedObject(String name) {
		this(name, null, null);
	}

	/**
	 * Construct an object.
	 * 
	 * @param name String the key name of the object
	 * @param description String a description of the object
	 * @param connection IConnection the optional connection used to persist the object
	 */
	public AbstractPersistentNamedObject(String name, String description, IConnection connection) {
		this(name, description, connection, false);
	}

	/**
	 * Construct an object.
	 * 
	 * @param name String the key name of the object
	 * @param description String a description of the object
	 * @param connection IConnection the optional connection used to persist the object
	 * @param isPersistent boolean true, if the object is remembered persistently
	 */
	public AbstractPersistentNamedObject(String name, String description, IConnection connection, boolean isPersistent) {
		super(connection, isPersistent);
		setName(name);
		setDescription(description);
		//
		// Both keys are made of the name of the object.
		//
		keyproperties_ = new NullHash();
		// Both key tables hold the name as passed to the constructor; later calls to setName do
		// not update them.
		keyproperties_.put(NAME_PROP, name);
		primarykeyproperties_ = new NullHash();
		primarykeyproperties_.put(NAME_PROP, name);
	}

	/* (non-Javadoc)
	 * @see com.zalralix.visitor.IPersistentNamedObject#getName()
	 */
	public String getName() {
		return name_;
	}

	/* (non-Javadoc)
	 * @see com.zalralix.visitor.IPersistentNamedObject#setName(java.lang.String)
	 */
	public void setName(String name) {
		name = getPersistentPropertyValue(name);
		// No change is recorded when both values are null or equal; replacing a value with null
		// does record one.
		if ((name_ == null && name != null) || (name_ != null && !name_.equals(name))) {
			name_ = name;
			// The change is recorded under "id", the column that holds the name.
			setPropertyChange(NAME_PROP, new NewAttributeValue(name_));
		}
	}

	/**
	 * Return the name propertly typed for the type of object in question
	 */
	public String getNameProperty() {
		return NAME_PROP;
	}

	/* (non-Javadoc)
	 * @see com.zalralix.visitor.IPersistentNamedObject#getDescription()
	 */
	public String getDescription() {
		return description_;
	}

	/* (non-Javadoc)
	 * @see com.zalralix.visitor.IPersistentNamedObject#setDescription(java.lang.String)
	 */
	public void setDescription(String description) {
		description = getPersistentPropertyValue(description);
		if ((description_ == null && description != null) || (description_ != null && !description_.equals(description))) {
			description_ = description;
			setPropertyChange(DESCRIPTION_PROP, new NewAttributeValue(description_));
		}
	}

	/**
	 * Return the description propertly typed for the type of object in question
	 */
	public String getDescriptionProperty() {
		return DESCRIPTION_PROP;
	}

	/**
	 * Get the foreign key of the object.  Overriding is optional, but this kind of object
	 * is assumed to be persistable with a non-empty key.
	 *  
	 * @return Hashtable the key properties
	 */
	public Hashtable getForeignKey() {
		return keyproperties_;
	}

	/**
	 * Get the primary key of the object.  Overriding is optional, but this kind of object
	 * is assumed to be persistable with a non-empty key.
	 *  
	 * @return Hashtable the key properties
	 */
	public Hashtable getPrimaryKey() {
		return primarykeyproperties_;
	}

	/**
	 * Get the persistent field declarations, adding the name and description
	 * properties of this object.
	 * 
	 * @param fs FieldSpec the properties
	 */
	public void getPersistentPropertyDeclaration(FieldSpec fs)
	{
		ICS ics = getICS();
		super.getPersistentPropertyDeclaration(fs);
		fs.addColumn(NAME_PROP, getPersistentType(1, 64, true, null, true));
		// The description column is capped at 255 characters or the configured cc.maxvarcharsize,
		// whichever is smaller; for example, a setting of 4000 gives 255 and a setting of 100
		// gives 100. The name column is fixed at 64.
		fs.addColumn(DESCRIPTION_PROP, getPersistentType(1, Math.min(PersistentVisitorDataConnection.getCSPropertyAsInt(ics, "cc.maxvarcharsize"), 255), false, null, false));
	}

	/**
	 * Resolve the object with the properties returned from the database.
	 * 
	 * @param properties IList The current record
	 * @return boolean true, if there were no errors
	 */
	public boolean resolveObject(IList properties)
	{
		if (properties != null)
		{
			// The current row is saved before the superclass reads the list, so the description is
			// read from the same record afterwards.
			int curRow = properties.currentRow();
			if (!super.resolveObject(properties))
				return false;
			if (properties.moveToRow(3, curRow))
			{
				try
				{
					setDescription(getPersistentPropertyValue(properties.getValue(DESCRIPTION_PROP)));
				}
				catch (NoSuchFieldException e)
				{
					// A missing description column only sets an error code; resolution still
					// reports success.
					setErrno(-106);
				}
				return true;
			}
		}
		// A null list or a failed repositioning counts as a failed resolve.
		return false;
	}

	/**
	 * Set the instance object properties of this object.
	 * 
	 * @param connection IConnection the connection
	 * @param x Hashtable instance properties
	 */
	public void setInstanceObject(IConnection connection, Hashtable x) {
		super.setInstanceObject(connection, x);
		// The stored description must be a String or this cast throws.
		setDescription(getPersistentPropertyValue((String) x.get(DESCRIPTION_PROP)));
	}

	/**
	 * Get the instance object from this object
	 */
	public Hashtable getInstanceObject() {
		Hashtable rval = super.getInstanceObject();
		// A null or empty description is left out, so setInstanceObject reads it back as absent.
		if (description_ != null && description_.length() > 0)
			rval.put(DESCRIPTION_PROP, description_);
		return rval;
	}

	/**
	 * Object equality predicate.
	 * 
	 * @param object Object
	 */
	public boolean equals(Object object) {
		boolean isEqual = object == this;
		if (!isEqual && object instanceof AbstractPersistentNamedObject) {
			// Names alone decide equality, so objects of different subclasses with the same name
			// are equal; an object with a null name equals only itself.
			isEqual = 
			object != null &&
			name_ != null &&
			name_.equals(((AbstractPersistentNamedObject) object).name_);
		}
		return isEqual;
	}

	/**
	 * Provide a default hashCode for this object. 
	 */
	public int hashCode() {
		// Matches equals: equal names give equal hashes, and nameless objects fall back to
		// identity-based hashing.
		return name_ != null ? name_.hashCode() : super.hashCode();
	}

	/**
	 * Debug print routine for an abstract persistence object
	 */
	public String toString() {
		return super.toString() + ":" + NAME_PROP + "=" + name_ + "; " + DESCRIPTION_PROP + "=" + description_;
	}
	/**
	 * Get the static properties array
	 * 
	 * @return Vector the properties
	 */
	protected static Vector getProperties()
	{
		return properties_;
	}

	/**
	 * Static Properties.
	 */
	static {
		//
		// Add an initialization block that provides properties for this type of object.
		//
		properties_ = (Vector) AbstractPersistentObject.getProperties().clone();
		properties_.addElement(DESCRIPTION_PROP);
	}
}
