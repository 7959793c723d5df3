/*
 * A constraint that places no restriction: it is always valid and accepts every value. Its stream
 * form is only a version int followed by the superclass data. It can be copied from an older
 * AttributeValueUndefinedConstraint or built with asset type and attribute.
 */
package com.zalralix.visitor.data;

import com.zalralix.visitor.interfaces.IAttributeValue;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class NewAttributeValueUndefinedConstraint extends NewAbstractAttributeValueConstraint
{
	public NewAttributeValueUndefinedConstraint( AttributeValueUndefinedConstraint old )
		{
		super( old );
		}

	/**
	 * The only field this class writes itself. Both readers reject any other value with an
	 * IOException.
	 */
	private static final int VERSION = 1;
	@SuppressWarnings("nls")
	public NewAttributeValueUndefinedConstraint( java.io.ObjectInputStream is )
		throws java.lang.ClassNotFoundException, java.io.IOException
		{
		int version = is.readInt();
		if( version != VERSION )
			{
			throw new java.io.IOException( "Bad version" );
			}
		readSerializedData( is );
		}
	@SuppressWarnings("nls")
	public void readObject( java.io.ObjectInputStream is )
		throws java.lang.ClassNotFoundException, java.io.IOException
		{
		int version = is.readInt();
		if( version != VERSION )
			{
			throw new java.io.IOException( "Bad version" );
			}
		readSerializedData( is );
		}
	/**
	 * Writes nothing beyond the version and the superclass data, in the order both readers expect.
	 */
	public void writeObject( java.io.ObjectOutputStream os )
		throws java.io.IOException
		{
		os.writeInt( VERSION );
		writeSerializedData( os );
		}

/**
* Default constructor
*/
	public NewAttributeValueUndefinedConstraint()
		{
		this( (String)null, (String)null );
		}

/**
* Constructor
* @param assetType String
* @param assetAttribute String
*/
	public NewAttributeValueUndefinedConstraint(
		String assetType,
		String assetAttribute )
		{
		  // -1 is the undefined constraint type
		super( -1, assetType, assetAttribute );
		}

/**
* Returns whether not the constraint validly defined.
* @return true if the constraint is valid
*/
	public boolean isValid()
		{
		// Needs no settings, so it is valid from construction onward.
		return true;
		}

/**
* Returns whether not the value meets the constraints defined.
* @param value IAttributeValue
* @return true if the value whether not it meets the constraint
*/
	public boolean isValidValue( IAttributeValue value )
		{
		// Accepts every value, null included.
		return true;
		}
	}
