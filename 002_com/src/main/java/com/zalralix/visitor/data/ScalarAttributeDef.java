/*
 * Defines a single-valued attribute, with all field handling delegated to
 * AbstractScalarAttributeDef through a chain of constructors that fill in defaults. A class-wide
 * PersistentContainer names its storage, and two static collection models supply table and ID
 * names. executeRemove uses those names to delete dependent rows before the superclass removes the
 * definition itself. resolveObject restores the caller's row in the property list after the
 * superclass reads it, then loads the value source from that same row.
 */
package com.zalralix.visitor.data;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.visitor.interfaces.IAttributeValue;
import com.zalralix.visitor.interfaces.IAttributeValueConstraint;
import com.zalralix.visitor.interfaces.IConnection;
import com.zalralix.visitor.interfaces.IPersistentContainer;
import com.zalralix.visitor.interfaces.IScalarAttributeDef;

import java.util.Vector;

/**
* <code>ScalarAttributeDef</code> implements the definition part of a single-valued attribute consisting of:
* <ul>
*  <li>Name
*  <li>Description
*  <li>Type
*  <li>Category
*  <li>Constraint on allowed values.
*  <li>Default value
* 	<li>Value source
* 	<li>Connection
* </ul>
* This object is used in conjunction with a <code>AttributeDef</code> to describe an array of attributes.
* The Name is a string value that uniquely identifies the attribute within its container, i.e., a 
* <code>VisitorClass<code> or an <code>AttributeCollection</code>.
* The Description is a string value that describes the attribute.
* The Type is an integer value that takes one of the <code>IAttributeValue<code> types.
* The Category is a string value used to group common attributes.
* The Constraint features one of the <code>IAttributeValueConstraint</code> types to restrict the range of values of the attribute.
* The Default value is null or a single value of the attribute's defined type.
* The Value source maps to a String representation of an (optionally located) property value of a container object 
* and defines where the actual attribute values are stored -- such as in the <code>IAttributeValueRelation</code> 
* container class.
* The Connection is the name of a connection object used to provide the context in which to 
* resolve any required database object instance.
*/
public class ScalarAttributeDef extends AbstractScalarAttributeDef implements IScalarAttributeDef
{
	/**
	 * Built once per class and shared by every instance. The base property list is cloned so the
	 * container does not hold the superclass's own Vector, though Vector.clone copies shallowly.
	 */
	private static transient PersistentContainer container_ = null;

	static
		{
		Vector properties = (Vector)AbstractScalarAttributeDef.getProperties().clone();
		container_ = new PersistentContainer( "VMSCALARATTRIBUTEDEF", properties );
		}

	/**
	 * These models are created with no connection. executeRemove reads only their container names,
	 * ID properties and attribute-definition columns.
	 */
	private static final VisitorScalarCollection visitorScalarCollectionModel_;
	private static final VisitorScalarUnlimitedCollection visitorScalarUnlimitedCollectionModel_;

	// Initialize the query objects.
	static
		{
		visitorScalarCollectionModel_ = new VisitorScalarCollection( (IConnection)null );
		visitorScalarUnlimitedCollectionModel_ = new VisitorScalarUnlimitedCollection( (IConnection)null );
		}
		
/**
* Default constuctor
*/
	protected ScalarAttributeDef()
		{
		// Name null, no connection; this leads to type 1 and length 1 through the constructor that
		// takes a name and a connection.
		this( (String)null );
		}

/**
* Constructor
* @param connection IConnection
*/
	public ScalarAttributeDef( IConnection connection )
		{
		this( (String)null, connection );
		}

/**
* Constructor
* @param name String
*/
	public ScalarAttributeDef( String name )
		{
		this( name, (IConnection)null );
		}

/**
* Constructor
* @param name String
* @param type int
*/
	public ScalarAttributeDef( 
		String name,
		int type )
		{
		// Reaches the name, type and connection form, which uses length 0.
		this( name, type, (IConnection)null );
		}

/**
* Constructor
* @param name String
* @param connection IConnection
*/
	public ScalarAttributeDef( 
		String name,
		IConnection connection )
		{
		// Without an explicit type, type and length both default to 1.
		this( name, 1, 1, connection );
		}

/**
* Constructor
* @param name String
* @param description String
* @param connection IConnection
*/
	public ScalarAttributeDef( 
		String name,
		String description,
		IConnection connection )
		{
		// The same type and length defaults of 1 as the name-only constructors, with required
		// false and no default value, constraint or value source.
		this( name, description, (String)null, 1, 1, false, (IAttributeValue)null, (IAttributeValueConstraint)null, (String)null, connection );
		}

/**
* Constructor
* @param name String
* @param type int
* @param connection IConnection
*/
	public ScalarAttributeDef( 
		String name,
		int type,
		IConnection connection )
		{
		this( name, type, 0, connection );
		}

/**
* Constructor
* @param name String
* @param type int
* @param length int
* @param connection IConnection
*/
	public ScalarAttributeDef( 
		String name,
		int type,
		int length,
		IConnection connection )
		{
		this( name, (String)null, (String)null, type, length, false, (IAttributeValue)null, (IAttributeValueConstraint)null, (String)null, connection );
		}

/**
* Constructor
* @param name String
* @param description String
* @param category String
* @param type int
* @param connectionAlias String
* @param connection IConnection
*/
	public ScalarAttributeDef( 
		String name,
		String description,
		String category,
		int type,
		String connectionAlias, 
		IConnection connection )
		{
		// Length 0 and required false. The default value, constraint and value source are null,
		// but the connection alias is kept.
		this( name, description, category, type, 0, false, (IAttributeValue)null, (IAttributeValueConstraint)null, (String)null, connectionAlias, connection );
		}
		
/**
* Constructor
* @param name				String
* @param description			String
* @param category			String
* @param type				int
* @param length				int
* @param required			boolean
* @param defaultValue		IAttributeValue
* @param valueConstraint	IAttributeValueConstraint
* @param valueSource			String
* @param connection		IConnection
*/
	public ScalarAttributeDef(
		String name,
		String description,
		String category,
		int type,
		int length,
		boolean required,
		IAttributeValue defaultValue,
		IAttributeValueConstraint valueConstraint,
		String valueSource, 
		IConnection connection )
		{
		this( name, description, category, type, length, required, defaultValue, valueConstraint, valueSource, (String)null, connection );
		}
		
/**
* Constructor
* @param name				String
* @param description			String
* @param category			String
* @param type				int
* @param length				int
* @param required			boolean
* @param defaultValue		IAttributeValue
* @param valueConstraint	IAttributeValueConstraint
* @param valueSource			String
* @param connectionAlias		String
* @param connection		IConnection
*/
	public ScalarAttributeDef(
		String name,
		String description,
		String category,
		int type,
		int length,
		boolean required,
		IAttributeValue defaultValue,
		IAttributeValueConstraint valueConstraint,
		String valueSource, 
		String connectionAlias, 
		IConnection connection )
		{
		// Every other constructor ends here. All stored state is set by the superclass.
		super(
			name,
			description,
			category,
			type,
			length,
			required, 
			defaultValue,
			valueConstraint,
			valueSource, 
			connectionAlias, 
			connection
			);
		}
	
/**
* Returns the container for this model
* @return PersistentContainer
*/
	public IPersistentContainer getContainer()
		{
		// Returns the shared static container, the same object for every instance.
		return container_;
		}

	public void getPersistentPropertyDeclaration( FieldSpec fieldSpec )
		{
		getICS();
		super.getPersistentPropertyDeclaration( fieldSpec );
		}

	public boolean resolveObject( IList properties )
		{
		if( properties != null )
			{
			// Remembers the caller's row because the superclass may move the list while reading.
			int curRow = properties.currentRow();

			// A null list, a superclass failure, no current row (-1) or a failed move back all
			// return false.
			if( !super.resolveObject( properties ) )
				return false;

			  // Return to the row the superclass started from
			if( curRow != -1 && properties.moveToRow( 3, curRow ) )
				{
				String property = null;
				try
				{
				// A missing column sets errno -106 but still returns true. A null value clears the
				// value source.
				property = getPersistentPropertyValue( properties.getValue( "valuesource" ) );
				if( property != null )
					{
					setValueSource( property );
					}
				else
					{
					setValueSource( null );
					}
				}
			catch( NoSuchFieldException e )
				{
				setErrno( -106 );
				}

				return true;
				}
			}

		return false;
		}

/**
* Removes this object from the specified context
* @param connection IConnection
* @return true if function executed successfully
*/
	protected boolean executeRemove( IConnection connection )
		{
		// Stays false when the context is invalid. A definition that is not persistent counts as
		// removed immediately.
		boolean aOkay = false;

		if( isValidContext( connection ) )
			{
			  // Remove the actual data attributes or junction records, as appropriate...
			if( isPersistent() )
				{
				String tableName, sql, columnName, idProperty;

			tableName = visitorScalarCollectionModel_.getContainer().getName();
			columnName = VisitorScalarCollection.getAttributeDefProperty();
			  // Retrieve the ID properties from each relation and clear them out as appropriate...
			idProperty = visitorScalarCollectionModel_.getIDProperty();
			// Selects the ID of every row whose definition column equals this definition's name,
			// passed through quoteSQLString, for doDelete to remove.
			sql = "SELECT " + idProperty + " FROM " + tableName + " WHERE " + columnName + "=" + quoteSQLString( getName() );
			aOkay = doDelete( connection, tableName, sql, idProperty );

			tableName = visitorScalarUnlimitedCollectionModel_.getContainer().getName();
			columnName = VisitorScalarUnlimitedCollection.getAttributeDefProperty();
			  // Retrieve the ID properties from each relation and clear them out as appropriate...
			idProperty = visitorScalarUnlimitedCollectionModel_.getIDProperty();
			sql = "SELECT " + idProperty + " FROM " + tableName + " WHERE " + columnName + "=" + quoteSQLString( getName() );
			// The &= still runs the second delete when the first failed, but the result stays true
			// only if both succeeded.
			aOkay &= doDelete( connection, tableName, sql, idProperty );

			// The superclass removes the definition itself only after both dependent tables were
			// cleared.
			if( aOkay )
				aOkay = super.executeRemove( connection );
			}
		else
			aOkay = true;

		// Marks the object not persistent only on overall success, so a failure leaves it
		// persistent for a retry.
		if( aOkay )
			setPersistent( false );
			}

		return aOkay;
		}
	}
