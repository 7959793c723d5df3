/*
 * Defines an inclusive start-to-end range for attribute values and tests candidates against it.
 * The bounds come from an older AttributeValueRangeConstraint, a versioned stream, or setStart and
 * setEnd, which accept only certain value types. isValid requires both bounds, with matching
 * types. isValidValue then compares a same-typed candidate against them using the accessor for its
 * type. The stream readers and writer share one field order: version, superclass data, then
 * flagged start and flagged end.
 */
package com.zalralix.visitor.data;

import com.zalralix.visitor.interfaces.IAttributeValue;
import com.zalralix.visitor.interfaces.IAttributeValueRangeConstraint;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;

public class NewAttributeValueRangeConstraint extends NewAbstractAttributeValueConstraint implements IAttributeValueRangeConstraint
{
	/**
	 * Either bound may be null. The setters check only each bound's type, so start and end may
	 * differ in type or be out of order until isValid is consulted.
	 */
	private IAttributeValue start_ = null;
	private IAttributeValue end_ = null;

	/**
	 * Wraps each non-null bound of the old constraint in a NewAttributeValue. A missing bound
	 * stays null, and no type check is applied.
	 */
	public NewAttributeValueRangeConstraint( AttributeValueRangeConstraint old )
		{
		super( old );

		AttributeValue oldStart = (AttributeValue)old.getStart();
		if( oldStart != null )
			start_ = new NewAttributeValue( oldStart );

		AttributeValue oldEnd = (AttributeValue)old.getEnd();
		if( oldEnd != null )
			end_ = new NewAttributeValue( oldEnd );
		}

	/**
	 * Written first by writeObject. Both readers throw IOException on any other value.
	 */
	private static final int VERSION = 1;
	@SuppressWarnings("nls")
	public NewAttributeValueRangeConstraint( java.io.ObjectInputStream is )
		throws java.lang.ClassNotFoundException, java.io.IOException
		{
		// Each bound is preceded by a boolean telling whether it was written. A false flag leaves
		// that bound null.
		int version = is.readInt();
		if( version != VERSION )
			{
			throw new java.io.IOException( "Bad version" );
			}
		readSerializedData( is );
		boolean flag = is.readBoolean();
		if( flag )
			{
			start_ = readValue( is );
			}
		flag = is.readBoolean();
		if( flag )
			{
			end_ = readValue( is );
			}
		}
	/**
	 * Same layout as the stream constructor, applied to an existing instance. A false flag keeps
	 * the bound's previous value rather than clearing it.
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
		boolean flag = is.readBoolean();
		if( flag )
			{
			start_ = readValue( is );
			}
		flag = is.readBoolean();
		if( flag )
			{
			end_ = readValue( is );
			}
		}
	/**
	 * The order here must match both readers. Each bound is written as a boolean, followed by its
	 * value only when that boolean is true.
	 */
	public void writeObject( java.io.ObjectOutputStream os )
		throws java.io.IOException
		{
		os.writeInt( VERSION );
		writeSerializedData( os );
		if( start_ == null )
			{
			os.writeBoolean( false );
			}
		else
			{
			os.writeBoolean( true );
			writeValue( start_, os );
			}
		if( end_ == null )
			{
			os.writeBoolean( false );
			}
		else
			{
			os.writeBoolean( true );
			writeValue( end_, os );
			}
		}

		
/**
* Default constructor
*/
	public NewAttributeValueRangeConstraint()
		{
		// Both bounds start null, so the constraint is invalid until both are set.
		this( (IAttributeValue)null, (IAttributeValue)null, (String)null, (String)null );
		}
		
/**
* Constructor
* @param start IAttributeValue
* @param end IAttributeValue
* 
*/
	public NewAttributeValueRangeConstraint(
		IAttributeValue start,
		IAttributeValue end )
		{
		this( start, end, (String)null, (String)null );
		}

/**
* Constructor
* @param assetType String
* @param assetAttribute String
*/
	public NewAttributeValueRangeConstraint(
		String assetType,
		String assetAttribute )
		{
		this( (IAttributeValue)null, (IAttributeValue)null, assetType, assetAttribute );
		}
		
/**
* Constructor
* @param start IAttributeValue
* @param end IAttributeValue
* @param assetType String
* @param assetAttribute String
*/
	public NewAttributeValueRangeConstraint(
		IAttributeValue start,
		IAttributeValue end,
		String assetType,
		String assetAttribute )
		{
		  // 0 is the range constraint type
		super( 0, assetType, assetAttribute );

		// Either setter may throw IllegalArgumentException out of the constructor for an
		// unaccepted type.
		setStart( start );
		setEnd( end );
		}

/**
* Returns the start IAttributeValue for the constraint
* @return IAttributeValue
*/
	public IAttributeValue getStart()
		{
		return start_;
		}

/**
* Sets the start IAttributeValue for the constraint
* @param start IAttributeValue
*/
	@SuppressWarnings("nls")
	public void setStart( IAttributeValue start )
		{
		// Null clears the bound. A non-null bound must pass isValidType, or the old bound is kept
		// and an exception is thrown.
		if( start != null )
			{
			if( isValidType( start ) )
				{
				start_ = start;
				}
			else
				throw new IllegalArgumentException( "Invalid type specified for start of range constraint: " + start.getType() );
			}
		else
			start_ = start;
		}

/**
* Returns the end IAttributeValue for the constraint
* @return IAttributeValue
*/
	public IAttributeValue getEnd()
		{
		return end_;
		}

/**
* Sets the end IAttributeValue for the constraint
* @param end IAttributeValue
*/
	@SuppressWarnings("nls")
	public void setEnd( IAttributeValue end )
		{
		if( end != null )
			{
			if( isValidType( end ) )
				{
				end_ = end;
				}
			else
				throw new IllegalArgumentException( "Invalid type specified for end of range constraint: " + end.getType() );
			}
		else
			end_ = end;
		}

/**
* Returns whether not the constraint validly defined.
* @return true if the constraint is valid
*/
	public boolean isValid()
		{
		// Both bounds must exist and share a type. No check that start is at most end is made, so
		// a reversed range accepts nothing.
		boolean isValid = (start_ != null && end_ != null);
		if( isValid )
			isValid = (start_.getType() == end_.getType());
		return isValid;
		}

/**
* Returns whether not the value meets the constraints defined.
* @param value IAttributeValue
* @return true if the value whether not it meets the constraint
*/
	public boolean isValidValue( IAttributeValue value )
		{
		// The candidate must have the same type as start. It is then checked against both bounds
		// inclusively. For example, with int bounds 1 and 10, a value of 10 passes and 11 fails.
		boolean isValid = isValid() && (value != null && value.getType() == start_.getType());

		  // If that is the case, then it could still be a bad value...
		if( isValid )
			{
			switch( value.getType() )
				{
				case 2:
					short cooked = value.getShort();
					isValid = (cooked >= getStart().getShort() && cooked <= getEnd().getShort());
					break;
				case 3:
					int rawInt = value.getInt();
					isValid = (rawInt >= getStart().getInt() && rawInt <= getEnd().getInt());
					break;
				case 4:
					long rawLong = value.getLong();
					isValid = (rawLong >= getStart().getLong() && rawLong <= getEnd().getLong());
					break;
				case 8:
					long rawTimestamp = value.getTimestamp();
					isValid = (rawTimestamp >= getStart().getTimestamp() && rawTimestamp <= getEnd().getTimestamp());
					break;
				case 5:
					double rawDouble = value.getDouble();
					isValid = (rawDouble >= getStart().getDouble() && rawDouble <= getEnd().getDouble());
					break;
				case 10:
					BigDecimal rawMoney = value.getMoney();
					// BigDecimal compareTo ignores scale, so 1.0 and 1.00 count as equal at a
					// bound.
					isValid = (rawMoney.compareTo( getStart().getMoney() ) >= 0 && rawMoney.compareTo( getEnd().getMoney() ) <= 0);
					break;
				case 6:
					long rawDate = value.getDate();
					isValid = (rawDate >= getStart().getDate() && rawDate <= getEnd().getDate());
					break;
				case 7:
					long rawTime = value.getTime();
					isValid = (rawTime >= getStart().getTime() && rawTime <= getEnd().getTime());
					break;
				// Rejects any type without a case here, such as one that reached the bounds
				// through the conversion constructor or a stream instead of the setters.
				default:
					isValid = false;
				}
			}
		return isValid;
		}

/**
* Returns the string representation of this object
* @return String
*/
	@SuppressWarnings("nls")
	public String toString()
		{
		// Null bounds print as "null".
		return super.toString() + "; start=" + start_ + "; end=" + end_;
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
			// Accepts type codes 2 through 8 and 10. These are exactly the cases compared in
			// isValidValue.
			isValid = (type == 2 || type == 3 || type == 4 || type == 8 || type == 5 || type == 10 || type == 6 || type == 7);
			}
		return isValid;
		}
	}
