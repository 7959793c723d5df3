/*
 * Holds an enumerated list of legal attribute values and checks candidate values against it. The
 * list can be copied from an older AttributeValueEnumConstraint, read from a versioned stream, or
 * set from an IValueIterator through setLegalValues, which enforces one shared, accepted type.
 * getLegalValues hands out a fresh ValueIterator built from the stored Vector. isValidValue
 * depends on that single-type rule, because it compares a candidate's type against the first
 * stored element only.
 */
package com.zalralix.visitor.data;

import com.zalralix.visitor.interfaces.IAttributeValue;
import com.zalralix.visitor.interfaces.IAttributeValueEnumConstraint;
import com.zalralix.visitor.interfaces.IValueIterator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class NewAttributeValueEnumConstraint extends NewAbstractAttributeValueConstraint implements IAttributeValueEnumConstraint
{
	/**
	 * Null means no list has been set. An empty Vector is possible after setLegalValues is given
	 * zero rows, and isValid treats both states as invalid.
	 */
	Vector values_ = null;

	/**
	 * Copies each legal value of the old constraint into a NewAttributeValue. Values copied this
	 * way skip the type checks in setLegalValues.
	 */
	public NewAttributeValueEnumConstraint( AttributeValueEnumConstraint old )
		{
		super( old );

		IValueIterator iter = old.getLegalValues();

		if( iter != null )
			{
			// numRows only sizes the Vector's initial capacity. The loop below stops when
			// moveToRow returns false.
			values_ = new Vector( iter.numRows() );
			AttributeValue oldValue;
			NewAttributeValue newValue;
			int curRow = 0;

			// Because of the pre-increment, the first row read is 1, then 2, and so on. A
			// NoSuchFieldException ends the copy silently and keeps the values read before it.
			try
			{
			  // Rows are addressed absolutely, starting with row 1
			while( iter.moveToRow( 3, ++curRow ) )
				{
				oldValue = (AttributeValue)iter.getObject( IValueIterator.colNames_[ 0 ] );
				newValue = new NewAttributeValue( oldValue );
				values_.addElement( newValue );
				}
			}
		catch( NoSuchFieldException e )
			{
			}
			}
		}

	/**
	 * Written first by writeObject. Both readers reject any other value with an IOException before
	 * reading further.
	 */
	private static final int VERSION = 1;
	@SuppressWarnings("nls")
	public NewAttributeValueEnumConstraint( java.io.ObjectInputStream is )
		throws java.lang.ClassNotFoundException, java.io.IOException
		{
		// The stream layout is version int, superclass data, a presence boolean, then a count and
		// that many values. When the boolean is false, values_ stays null.
		int version = is.readInt();
		if( version != VERSION )
			{
			throw new java.io.IOException( "Bad version" );
			}
		readSerializedData( is );
		boolean isValid = is.readBoolean();
		if( isValid )
			{
			int count = is.readInt();
			values_ = new Vector( count );
			for( int i = 0; i < count; ++i )
				{
				IAttributeValue val = readValue( is );
				values_.addElement( val );
				}
			}
		}
	/**
	 * Reads the same layout into an existing instance. If the presence boolean is false, values_
	 * keeps whatever it held before.
	 */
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
		boolean isValid = is.readBoolean();
		if( isValid )
			{
			int count = is.readInt();
			values_ = new Vector( count );
			for( int i = 0; i < count; ++i )
				{
				IAttributeValue val = readValue( is );
				values_.addElement( val );
				}
			}
		}
	/**
	 * Must write fields in exactly the order both readers consume them. A null values_ becomes a
	 * single false flag, with no count.
	 */
	public void writeObject( java.io.ObjectOutputStream os )
		throws java.io.IOException
		{
		os.writeInt( VERSION );
		writeSerializedData( os );
		if( values_ == null )
			{
			os.writeBoolean( false );
			}
		else
			{
			os.writeBoolean( true );
			int count = values_.size();
			os.writeInt( count );
			int i = 0;
			IAttributeValue value;
			while( i < count )
				{
				value = (IAttributeValue)values_.elementAt( i++ );
				writeValue( value, os );
				}
			}
		}

/**
* Default constuctor
*/
	public NewAttributeValueEnumConstraint()
		{
		// A null iterator leaves values_ null, so the new constraint is invalid until values are
		// set.
		this( (IValueIterator)null, (String)null, (String)null );
		}

/**
* Constructor
* @param values IValueIterator
* 
*/
	public NewAttributeValueEnumConstraint(
		IValueIterator values )
		{
		this( values, (String)null, (String)null );
		}

/**
* Constructor
* @param assetType String
* @param assetAttribute String
*/
	public NewAttributeValueEnumConstraint(
		String assetType,
		String assetAttribute )
		{
		this( (IValueIterator)null, assetType, assetAttribute );
		}

/**
* Constructor
* @param values IValueIterator
* @param assetType String
* @param assetAttribute String
*/
	public NewAttributeValueEnumConstraint(
		IValueIterator values,
		String assetType,
		String assetAttribute )
		{
		  // 1 is the enum constraint type
		super( 1, assetType, assetAttribute );

		// Can throw IllegalArgumentException out of the constructor if the iterator holds a
		// rejected or mixed type.
		setLegalValues( values );
		}

/**
* Returns the legal values for the attribute.
* Returns null if there are no legal values.
* @return IValueIterator
*/
	public IValueIterator getLegalValues()
		{
		// Builds a new ValueIterator on every call, so adding rows to the result does not change
		// values_. Both null and empty yield null.
		ValueIterator iter = null;
		if( values_ != null && values_.size() > 0 )
			{
			Enumeration elements = values_.elements();
			iter = new ValueIterator();
			while( elements.hasMoreElements() )
				{
				iter.set( (IAttributeValue)elements.nextElement() );
				}
			}
		return iter;
		}

/**
* Sets the legal values for the attribute.
* Passing a null list or a list without any values removes legal values.
* @param values IValueIterator
*/
	@SuppressWarnings("nls")
	public void setLegalValues( IValueIterator values )
		{
		if( values != null )
			{
			// Three outcomes: a null iterator sets values_ to null; zero rows empty the existing
			// Vector; otherwise the Vector is refilled.
			int size = values.numRows();
			if( size > 0 )
				{
				if( values_ == null )
					values_ = new Vector( size );
				else
					values_.removeAllElements();

				int type = -1;
				IAttributeValue value;
				// Reading starts at the iterator's current row, not row 1. For example, current
				// row 2 reads rows 2, 3 and onward until moveToRow fails, while -1 skips the loop.
				int curRow = values.currentRow();
				while( curRow != -1 && values.moveToRow( 3, curRow++ ) )
					{
					value = values.getValue();
					// Null rows are skipped. Validation happens after the old contents were
					// cleared, so a throw leaves only the values accepted before it.
					if( value != null )
						{
						if( isValidType( value ) )
							{
							// The first accepted value fixes the type. Any later value of another
							// type throws.
							if( type == -1 )
								type = value.getType();
							if( type == value.getType() )
								values_.addElement( value );
							else
								throw new IllegalArgumentException( "Dissimilar type specified for value in enum constraint: " + value.getType() );
							}
						else
							throw new IllegalArgumentException( "Invalid type specified for value in enum constraint: " + value.getType() );
						}
					}
				}
			else
				{
				if( values_ != null )
					values_.removeAllElements();
				}
			}
		else
			values_ = null;
		}

/**
* Returns whether not the constraint validly defined.
* @return true if the constraint is valid
*/
	public boolean isValid()
		{
		return( values_ != null && values_.size() > 0 );
		}

/**
* Returns whether not the value meets the constraints defined.
* @param value IAttributeValue
* @return true if the value whether not it meets the constraint
*/
	public boolean isValidValue( IAttributeValue value )
		{
		// Checking the first element's type is enough only while all elements share one type.
		// contains then matches by the values' equals.
		boolean isValid = isValid() && ( value != null && value.getType() == ((IAttributeValue)values_.elementAt( 0 )).getType() );

		  // If that is the case, then it could still be if the value is a elememt of the values vector...
		if( isValid )
			isValid = values_.contains( value );

		return isValid;
		}

/**
* Returns the string representation of this object
* @return String
*/
	@SuppressWarnings("nls")
	public String toString()
		{
		// Prints the Vector's own string form, or "null" when no list is set.
		return super.toString() + "; values={" + values_ + "}";
		}

/**
* Returns whether not the value has one of the valid types.
* @param value IAttributeValue
* @return true if the value has one of the valid value types
*/
	private boolean isValidType( IAttributeValue value )
		{
		boolean isValid = (value != null);
		  // If that is the case, then it could still be a bad value...
		if( isValid )
			{
			int type = value.getType();
			// Accepts type codes 0 through 8 and 10. Every other code is rejected.
			isValid = (type == 0 || type == 1 || type == 2 || type == 3 || type == 4 || type == 5 || type == 6 || type == 7 || type == 8 || type == 10 );
			}
		return isValid;
		}
	}
