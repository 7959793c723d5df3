/*
 * Serves as the base for attribute value constraints and holds a type, an asset type name and an
 * asset attribute name. An instance can be built directly, converted from an
 * AbstractAttributeValueConstraint, or filled by readSerializedData. writeSerializedData and
 * readSerializedData must stay paired in the same order: a version number, the type, then the two
 * names. writeValue and readValue store an IAttributeValue as its class name followed by that
 * object's own stream data.
 */
package com.zalralix.visitor.data;

import com.zalralix.basic.interfaces.IDBSerializable;
import com.zalralix.visitor.interfaces.IAttributeValue;
import com.zalralix.visitor.interfaces.IAttributeValueConstraint;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * This class implements "mixin" behavior for the <code>IAttributeValueConstraint</code> interface.
 * 
 * <p>Old <code>AbstractAttributeValueConstraint</code> objects can be converted into subclasses of this class
 * through the constructor accepting one.  By implementing <code>IDBSerializable</code>, subclasses can use
 * Java serialization through <code>writeSerializedData</code> and <code>readSerializedData</code>
 * (invoked by <code>writeObject</code> and <code>readObject</code> in the subclass).</p>
 * 
 * <p>This class defines the following values of a constraint:</p>
 * 
 * <ul>
 * <li> type </li>
 * <li> name of asset type of asset definition </li>
 * <li> name of asset attribute definition of attribute definition </li>
 * </ul>
 */
public abstract class NewAbstractAttributeValueConstraint implements IAttributeValueConstraint, IDBSerializable
{
	/** The type. */
	private int type_ = -1;
	
	/** Name of asset type of asset definition (used by all constraint types). */
	private String assetType_ = null;
	
	/** Name of asset attribute definition (used by all constraint types). */
	private String assetAttribute_ = null;

	/** Version of the serialized data */
	private static final int VERSION = 1;

	/**
	 * Constructor converting an old constraint.
	 * 
	 * @param old old constraint
	 */
	protected NewAbstractAttributeValueConstraint(AbstractAttributeValueConstraint old)
	{
		// This copy bypasses setType, so the old object's type is taken without the range check.
		type_ = old.getType();
		assetType_ = old.getAssetType();
		assetAttribute_ = old.getAssetAttribute();
	} //  constructor

	/** Support for IDBSerializable */
	protected void writeSerializedData(ObjectOutputStream os) throws IOException {

		// The version goes first so that the reader can reject data in any other layout before it
		// reads the fields.
		os.writeInt(VERSION);
		
		os.writeInt(type_);
		os.writeObject(assetType_);
		os.writeObject(assetAttribute_);
	}

	/** Support for IDBSerializable */
	protected void readSerializedData(ObjectInputStream is) throws ClassNotFoundException, IOException {
		
		int version = is.readInt();
		// A version mismatch fails before any field is changed.
		if (version != VERSION) throw new IOException("Bad version");

		type_ = is.readInt(); 
		assetType_ = (String) is.readObject();
		assetAttribute_ = (String) is.readObject();
	}
	
	/** Convenience Method */
	protected static void writeValue(IAttributeValue av, ObjectOutputStream os) throws IOException {
		// The class name is written first so that readValue can choose which class to construct.
		os.writeObject(av.getClass().getName());
		av.writeObject(os);
	}

	/** Convenience Method */
	protected static IAttributeValue readValue(ObjectInputStream is) throws ClassNotFoundException, IOException {
		
		String className = (String) is.readObject();
		
		try {
			
			// The named class must have a public constructor that takes an ObjectInputStream; that
			// constructor reads its own data, which must match what av.writeObject wrote.
			Class clazz = Class.forName(className);
			Class[] argTypes = new Class[] { ObjectInputStream.class };
			Constructor constructor = clazz.getConstructor(argTypes);
			
			if (constructor == null) throw new IOException("Class " + className + " doesn't have xxx(ObjectInputStream) constructor");
					
			Object[] objects = new Object[] { is };
			Object x = constructor.newInstance(objects );
			
			// The type is checked only after construction, so the stream has already been consumed
			// at this point.
			if (!(x instanceof IAttributeValue)) {
				throw new IOException("Class " + className + " doesn't implement IAttributeValue");
			}
			
			return (IAttributeValue) x;
			
		
		// All the error cases
		} catch (IllegalAccessException e) {
			throw new IOException("Class " + className + " doesn't have a public constructor xxx(ObjectInputStream)");
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			throw new IOException("Unexpected exception!");
		} catch (InstantiationException e) {
			throw new IOException("Class " + className + " doesn't have a public constructor xxx(ObjectInputStream)");
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			throw new IOException("Exception tossed deserializing object");
		}

	}
		
	/**
	 * Leaves the type at -1 and both names null, ready for readSerializedData to fill them.
	 */
	protected NewAbstractAttributeValueConstraint() {
		
	}
	
	/** 
	 * Constructor with type argument
	 * 
	 * @param type
	 * 	Constraint type
	 */
	public NewAbstractAttributeValueConstraint(int type)
	{
		// Delegates so that the type passes the same validation as the full constructor.
		this(type, null, null);
	} //  constructor
	
	/**
	 * Constructor with all arguments.
	 * 
	 * @param type constraint type
	 * @param assetType asset type name
	 * @param assetAttribute asset attribute name
	 */
	public NewAbstractAttributeValueConstraint(int type, String assetType, String assetAttribute)
	{
		setType(type);
		setAssetType(assetType);
		setAssetAttribute(assetAttribute);
	} //  constructor
	
	/**
	 * Get type.
	 * 
	 * @return type
	 */
	public int getType()
	{
		return type_;
	} //  method
	
	/**
	 * Set type.
	 * 
	 * @param type type (-1, 0 or 1)
	 */
	protected void setType(int type)
	{
		// Only -1, 0 and 1 are accepted; for example, 2 throws IllegalArgumentException.
		if (type != -1 && type != 0 && type != 1)
			throw new IllegalArgumentException("Invalid attribute constraint type: " + type);
		type_ = type;
	} //  method
	
	/**
	 * Get the name of the asset type of the asset definition for the attribute definition associated with this constraint,
	 * or <code>null</code> if none set..
	 * 
	 * @return Name of the asset type
	 */
	public String getAssetType()
	{
		return assetType_;
	} //  method
	
	/**
	 * Set the name of the asset type of the asset definition for the attribute definition associated with this constraint,
	 * 
	 * @param assetType Name of the asset type
	 */
	public void setAssetType(String assetType)
	{
		assetType_ = assetType;
	} //  method
	
	/**
	 * Get the name of the asset attribute definition for the attribute definition associated with this constraint,
	 * 
	 * @return Name of the asset attribute
	 */
	public String getAssetAttribute()
	{
		return assetAttribute_;
	} //  method
	
	/**
	 * Set the name of the asset attribute definition for the attribute definition associated with this constraint,
	 * 
	 * @param assetAttribute Name of the asset attribute
	 */
	public void setAssetAttribute(String assetAttribute)
	{
		assetAttribute_ = assetAttribute;
	} //  method

	/**
	 * Construct the string representation of this constraint.
	 * 
	 * @return string representation of this constraint
	 */
	public String toString()
	{
		return super.toString() + ": type=" + type_ + "; assettype=" + assetType_ + "; assetattribute=" + assetAttribute_;
	} //  method
	
}
