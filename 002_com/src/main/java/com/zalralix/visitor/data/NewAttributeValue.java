/*
 * Holds one typed attribute value as an integer type code (0 boolean through 13 inet, -1
 * undefined), paired with a boxed value, a blob length and a separate null flag. Typed setters set
 * the code through setType and then store the value, and the matching getters cast the stored
 * value back, so a getter must match the current code. Values can be built from Java types, from
 * another IAttributeValue or AttributeValue, or parsed from strings by type code; dates, times and
 * timestamps are kept as Long milliseconds. Blobs hold raw bytes or an object written by
 * setBlobFromObject and read back by getBlobAsObject, and toEncoded and fromEncoded turn bytes
 * into six-bit character text and back.
 */
package com.zalralix.visitor.data;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.IDBSerializable;
import com.zalralix.visitor.interfaces.IAttributeValue;
import com.zalralix.visitor.interfaces.IStorableObject;

import java.awt.geom.Point2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/** 
 * This concrete class implements a simple serializable attribute value.
 */
public class NewAttributeValue implements IAttributeValue, Serializable{
	private static final long serialVersionUID = -2801144015619459202L;

	//-------------------------------------------------------------------------
	// Member data attributes
	//-------------------------------------------------------------------------

	private int						type_ 		= -1;
	/**
	 * Boxed value for the current type code; dates, times and timestamps are Long milliseconds and
	 * blobs are byte arrays.
	 */
	private Object					value_ 		= null;
	/**
	 * Byte count of a blob; among the setters only the blob setters and the blob branch of the
	 * string constructor set it, so it stays 0 for other types.
	 */
	private int                     length_     = 0;
	/**
	 * Null marker kept apart from value_; no typed setter changes it, so a value can be flagged
	 * null while holding data, or hold null without the flag.
	 */
	private boolean                 isNull_     = false;

    /**
     * Custom read object method
     */
    public NewAttributeValue(ObjectInputStream is) throws ClassNotFoundException, IOException{
	    // Reads the fields in the order writeObject writes them: version, type code, value,
	    // length, null flag. The version check comes first, so a stream in another layout fails
	    // with IOException before any field is taken.
	    int version=is.readInt();
	    if (version !=VERSION) { 
            throw new IOException("Bad version");
        }
	    type_=is.readInt();
        value_=is.readObject();
        length_=is.readInt();
        isNull_=is.readBoolean();
    }
    /**
     * Custom read object method
     */
    public void readObject(ObjectInputStream is) throws ClassNotFoundException, IOException{
        // Same layout and version check as the stream constructor, but fills an existing instance.
        int version=is.readInt();
        if (version !=VERSION) { 
            throw new IOException("Bad version");
        }
        type_=is.readInt();
        value_=is.readObject();
        length_=is.readInt();
        isNull_=is.readBoolean();
    }
    
    /**
     * Custom write object method
     */
    public void writeObject(ObjectOutputStream os) throws IOException{
    	// The version goes first so both readers can reject another layout; any change to the
    	// order of these writes needs the same change in both readers.
    	os.writeInt(VERSION);
    	os.writeInt(type_);
        os.writeObject(value_);
        os.writeInt(length_);
        os.writeBoolean(isNull_);
    }
    
    /**
     * Version for object serialization
     */
    private static final int VERSION =1;

	//-------------------------------------------------------------------------
	// Constructors
	//-------------------------------------------------------------------------
    
    public NewAttributeValue(AttributeValue x) {
    	// Copies all four fields straight across, including length and the null flag;
    	// getBlobAsObject reaches this constructor reflectively when it upgrades a stored
    	// AttributeValue.
    	type_   = x.getType();
    	length_ = x.getLength();
    	isNull_ = x.isNull();
    	value_  = x.getValue();
    }

	/**
	 * Leaves the type at -1, so the value reports isUndefined until a setter runs.
	 */
	protected NewAttributeValue() {
		// Nothing to do
	}

    public NewAttributeValue(boolean value) {
        setBoolean(value);
    }

    public NewAttributeValue(String value) {
        setString(value);
    }

    public NewAttributeValue(short value) {
        setShort(value);
    }

    public NewAttributeValue(int value) {
        setInt(value);
    }

    public NewAttributeValue(long value) {
        setLong(value);
    }

    public NewAttributeValue(double value) {
        setDouble(value);
    }
    
    public NewAttributeValue(Date value) {
        // A null Date becomes 0 milliseconds rather than a null value, and the null flag stays
        // false.
        setDate(value != null?value.getTime():0);
    }

    public NewAttributeValue(Time value) {
        // Same null-to-0 rule as the Date constructor.
        setTime(value != null?value.getTime():0);
    }

    public NewAttributeValue(Timestamp value) {
        setTimestamp(value != null?value.getTime():0);
    }

    public NewAttributeValue(byte[] value) {
        // Copies the whole array; the array must be non-null because its length is read first.
        setBlob(value.length, value);
    }

    public NewAttributeValue(Object value) {
        // Chosen only when no more specific overload matches the argument's static type; a null
        // object gives type 9 with length 0 and a null value.
        setBlobFromObject(value);
    }

    public NewAttributeValue(BigDecimal value) {
        setMoney(value);
    }

    public NewAttributeValue(IList value) {
        setList(value);
    }

    public NewAttributeValue(Point2D.Double value) {
        setPoint(value);
    }
    
    public NewAttributeValue(int type, Object value) {
        // The type code is set before any parsing, so a null value leaves a typed value holding
        // null, and an unknown code such as 20 throws from setType before the switch runs.
        setType(type);
        if (value != null) {
            // Each case expects value to be a String (blob also takes a byte array); list code 11
            // passes setType but reaches the default and throws when value is non-null.
            switch (type) {
                case 0: // boolean
                    // Only the first character counts after upper-casing: "yes", "True" and "1"
                    // give true, anything else gives false; an empty string throws from charAt.
                    char raw = ((String)value).toUpperCase().charAt(0);
                    Boolean cooked = Boolean.FALSE;
                    if (raw == 'T' || raw == 'Y' || raw == '1') {
                        cooked = Boolean.TRUE;
                    }
                    setValue(cooked);
                    break;
                case 1: // string
                    setValue(String.valueOf((String)value));
                    break;
                case 2: // short
                    try {
                        setValue(Short.valueOf((String)value));
                    } catch (NumberFormatException e) {
                        // Falls back to parsing as a double and truncating toward zero, so "3.9"
                        // becomes 3; the int and long cases below use the same fallback.
                        setValue(new Short(Double.valueOf((String)value).shortValue()));
                    }
                    break;
                case 3: // int
                    try {
                        setValue(Integer.valueOf((String)value));
                    } catch (NumberFormatException e) {
                        setValue(new Integer(Double.valueOf((String)value).intValue()));
                    }
                    break;
                case 4: // long
                    try {
                        setValue(Long.valueOf((String)value));
                    } catch (NumberFormatException e) {
                        setValue(new Long(Double.valueOf((String)value).longValue()));
                    }
                    break;
                case 5: // double
                    setValue(Double.valueOf((String)value));
                    break;
                case 6: // date
                    // Strings are parsed with the java.sql valueOf methods (yyyy-mm-dd, hh:mm:ss,
                    // and yyyy-mm-dd hh:mm:ss[.f...]) and stored as Long milliseconds, the form
                    // setDate, setTime and setTimestamp use; a malformed string throws
                    // IllegalArgumentException.
                    setValue(new Long(Date.valueOf((String)value).getTime()));
                    break;
                case 7: // time
                    setValue(new Long(Time.valueOf((String)value).getTime()));
                    break;
                case 8: // timestamp
                    setValue(new Long(Timestamp.valueOf((String)value).getTime()));
                    break;
                case 9: // blob
                    // A string is taken as toEncoded text and decoded, so the blob text from
                    // toString can be fed back here; a byte array is stored as the same array,
                    // without the copy setBlob makes.
                    byte[] object = 
                        value instanceof String? fromEncoded((String)value) : (byte[])value;
                    setLength(object.length);
                    setValue(object);
                    break;
                case 10: // money
                	setValue(new BigDecimal((String)value));
                	break;
                case 12: // point
                	// Expects "x,y"; text that does not split into exactly two parts leaves the
                	// value null, so "1.5,2" gives (1.5, 2.0) and "1,2,3" gives nothing. The "x,
                	// y" text toString writes also parses, since Double.valueOf ignores
                	// surrounding spaces.
                	String sval = (String)value;
                	if (sval != null) {
                		String[] s = sval.split(",");
                		if (s.length == 2) {
	                		setValue(new Point2D.Double(Double.valueOf(s[0]).doubleValue(), Double.valueOf(s[1]).doubleValue()));
	                	}
	                }
	                break;
	            case 13: // inet
	                setValue(String.valueOf((String)value));
	                break;
                default:
                    throw new IllegalArgumentException("Attribute value type not supported in this context: " + type);
            }
        }
    }
    
    public NewAttributeValue(IAttributeValue value){
        // A null or undefined source leaves this value undefined; otherwise the first matching
        // type test picks the getter and setter, so the null flag is not carried over and length
        // is set only through setBlob.
        if (value != null && !value.isUndefined()) {
            if(value.isBoolean()) setBoolean(value.getBoolean());
            else if(value.isString()) setString(value.getString());
            else if(value.isShort()) setShort(value.getShort());
            else if(value.isInt()) setInt(value.getInt());
            else if(value.isLong()) setLong(value.getLong());
            else if(value.isDouble()) setDouble(value.getDouble());
            else if(value.isDate()) setDate(value.getDate());
            else if(value.isTime()) setTime(value.getTime());
            else if(value.isTimestamp()) setTimestamp(value.getTimestamp()); 
            else if(value.isBlob()) setBlob(value.getLength(), value.getBlob());
            else if(value.isMoney()) setMoney(value.getMoney());
            else if(value.isList()) setList(value.getList());            	
            else if(value.isPoint()) setPoint(value.getPoint());
            else if(value.isInet()) setInet(value.getInet());
         }    
    }
    
    
	//-------------------------------------------------------------------------
	// Operations/Methods 
	//-------------------------------------------------------------------------
  
    public int getType() {
        return type_;
    }

    protected void setType(int type) {
        // Accepts only -1 and the fourteen codes 0 to 13; any other code throws and leaves type_
        // unchanged.
        if (type != -1 && type != 0 && type != 1 &&
            type != 2 && type != 3 && type != 4 && type != 5 &&
            type != 6 && type != 7 && type != 8 && type != 9 && type != 10 &&
            type != 11 && type != 12 && type != 13) {
            throw new IllegalArgumentException("Invalid attribute value type: " + type);
        }
        type_ = type;
    }

    public Object getValue() {
        return value_;
    }

    protected void setValue(Object value) {
        value_ = value;
    }
    
    public int getLength(){
    	return length_;
    }
    
    protected void setLength(int length){
    	length_=length;
    }
    
    public boolean isNull(){
    	return isNull_;
    }
    
    public void setNull(boolean isNull){
    	isNull_=isNull;
    }
    
    // Convenience methods that allow client to get the attribute value
    // without creating a wrapper. However, if the client uses the wrong
    // type, a ClassCastException will be thrown.
    //
    public boolean isUndefined() {
        // Only the no-argument constructor, a null or undefined IAttributeValue, or a stream
        // carrying -1 leave the type at -1; every typed setter replaces it.
        return type_ == -1;
    }

    public boolean getBoolean() {
        return ((Boolean)value_).booleanValue();
    }

    public void setBoolean(boolean value) {
        setType(0);
        setValue(new Boolean(value));
    }

    public boolean isBoolean() {
        return type_ == 0;
    }

    public String getString() {
        return (String)value_;
    }

    /**
     * A null string keeps type 1 with a null value; setMoney, setList, setPoint and setInet treat
     * null the same way.
     */
    public void setString(String value) {
        setType(1);
        setValue(value);
    }

	public boolean isString() {
		return type_ == 1;
	}

    public short getShort() {
        return ((Short)value_).shortValue();
    }

    public void setShort(short value) {
        setType(2);
        setValue(new Short(value));
    }

    public boolean isShort() {
        return type_ == 2;
    }

    public int getInt() {
        return ((Integer)value_).intValue();
    }

    public void setInt(int value) {
        setType(3);
        setValue(new Integer(value));
    }

    public boolean isInt() {
        return type_ == 3;
    }

    public long getLong() {
        return ((Long)value_).longValue();
    }

    public void setLong(long value) {
        setType(4);
        setValue(new Long(value));
    }

    public boolean isLong() {
        return type_ == 4;
    }

    public double getDouble() {
        return ((Double)value_).doubleValue();
    }

    public void setDouble(double value) {
        setType(5);
        setValue(new Double(value));
    }

    public boolean isDouble() {
        return type_ == 5;
    }

    public long getDate() {
        // Date, time and timestamp share the Long millisecond form, so each of these three
        // getters, and getLong too, succeeds on any of those types.
        return ((Long)value_).longValue();
    }

    public void setDate(long value) {
        setType(6);
        setValue(new Long(value));
    }

    public boolean isDate() {
        return type_ == 6;
    }

    public long getTime() {
        return ((Long)value_).longValue();
    }

    public void setTime(long value) {
        setType(7);
        setValue(new Long(value));
    }

    public boolean isTime() {
        return type_ == 7;
    }

    public long getTimestamp() {
        return ((Long)value_).longValue();
    }

    public void setTimestamp(long value) {
        setType(8);
        setValue(new Long(value));
    }

    public boolean isTimestamp() {
        return type_ == 8;
    }

    public byte[] getBlob() {
        return (byte[])value_;
    }

    public void setBlob(int length, byte[] value) {
        // Copies the first length bytes into a new array, so length must not exceed value.length
        // or arraycopy throws. A null array gives type 9 with length 0 and a null value.
        setType(9);
        if (value != null) {
        	setLength(length);
            setValue(new byte[length]);
            System.arraycopy(value, 0, value_, 0, length);
        }
        else{
        	setLength(0);
        	setValue(null);
        }
    }

    public Object getBlobAsObject() {
        // Passes a null ICS, so a blob holding an IStorableObject is returned without setICS being
        // called, and a stack trace is printed.
        return getBlobAsObject(null);
    }

    public Object getBlobAsObject(ICS ics) {
        // Every failure inside the try is caught and printed, so callers get whatever object was
        // last read (the Boolean marker, an unconverted object or null) instead of an exception.
        Object object = null;
        byte[] bytes = getBlob();
        if (bytes != null) {
            try {
                ByteArrayInputStream bytesIn = new ByteArrayInputStream(bytes);
                // The first object read is the Boolean marker that setBlobFromObject writes; a
                // blob whose first object is not a Boolean is returned as that object.
                ObjectInput objectIn = new ObjectInputStream(bytesIn);
                object = objectIn.readObject();
                if (object instanceof Boolean) {
                    boolean storable = ((Boolean)object).booleanValue();
                    // A true marker means an IDBSerializable payload: the class name follows, then
                    // data that only that class reads.
                    if (storable) {
                        // First retrieve the class name, instantiate the class and
                        // pass the stream to its ObjectInputStream constructor
                        //
                        String className = (String)objectIn.readObject();
                        try {
                            Class c = Class.forName(className);
                              
                            // Create an argument list for the constructor
                            //
                            Class[] argTypes = new Class[1];
                            // The class needs a public constructor taking ObjectInputStream; it is
                            // handed this same stream, so it reads its own fields from where the
                            // class name ended.
                            argTypes[0] = ObjectInputStream.class;
                      
                            // Get the constructor for this class
                            // This line can generate a NoSuchMethodException!
                            //
                            Constructor constructor =
                                c.getConstructor(argTypes);
                            if (constructor == null) {
                                throw new IOException("Class " + className +
                                    " doesn't have xxx" +
                                    "(ObjectInputStream) constructor");
                            }
          
                            // Finally, instantiate the object.
                            // The following statement can generate the following
                            // exceptions:
                            //
                            //    java.lang.InstantiationException,
                            //    java.lang.IllegalAccessException, and
                            //    java.lang.IllegalArgumentException
                            //
                            // Create a new argument list for the constructor
                            //
                            Object[] objects = new Object[1];
                            objects[0] = objectIn;
 
                            Object x = constructor.newInstance(objects);
                            // An instance that does not implement IDBSerializable is rejected with
                            // IOException.
                            if (x instanceof IDBSerializable) {
                                object = x;
                            }
                            else {
                                throw new IOException("Class " + className +
                                    " doesn't implement IDBSerializable");
                            }
                        }
                        catch (IllegalAccessException e) {
                            throw new IOException("Class " + className +
                                " doesn't have a public" +
                                " constructor xxx(ObjectInputStream)");
                        }
                        catch (NoSuchMethodException e) {
                            e.printStackTrace();
                            throw new IOException("Unexpected exception!");
                        }
                        catch (InstantiationException e) {
                            throw new IOException("Class " + className +
                                " doesn't have a public" +
                                " constructor xxx(ObjectInputStream)");
                        }
                        catch (InvocationTargetException e) {
                            e.getTargetException().printStackTrace();
                            throw new IOException("Exception tossed" +
                                " deserializing object");
                        }
                    }
                    else {
                        // A false marker means a plain serialized object, read as the next object
                        // in the stream.
                        object = objectIn.readObject();
                        if (object instanceof AbstractAttributeValueConstraint ||
                            object instanceof AttributeValue) {
                            // Convert the old object to its "New" counterpart in the same package
                            //
                            String oldClassName = object.getClass().getName();
                            // Builds the upgraded name by inserting "New" after the last dot, so
                            // com.zalralix.visitor.data.AttributeValue becomes
                            // com.zalralix.visitor.data.NewAttributeValue, whose constructor
                            // taking AttributeValue is looked up below.
                            int dot = oldClassName.lastIndexOf('.');
                            String newClassName = oldClassName.substring(0, dot + 1) + "New" +
                                oldClassName.substring(dot + 1);
                            try {
                                Class c = Class.forName(newClassName);
                                Class cOld = Class.forName(oldClassName);
                                // Create an argument list for the constructor
                                //
                                Class[] argTypes = new Class[1];
                                // The parameter type is the exact old class, so the upgraded class
                                // needs a public constructor declared with that type.
                                argTypes[0] = cOld;
                                // Get the constructor for this class
                                // This line can generate a NoSuchMethodException!
                                //
                                Constructor constructor =
                                    c.getConstructor(argTypes);
                                if (constructor == null) {
                                    throw new IOException("Class " + newClassName +
                                        " doesn't have xxx" +
                                        "(" + oldClassName + ") constructor");
                                }
              
                                // Finally, instantiate the object.
                                // The following statement can generate the following
                                // exceptions:
                                //
                                //    java.lang.InstantiationException,
                                //    java.lang.IllegalAccessException, and
                                //    java.lang.IllegalArgumentException
                                //
                                // Create a new argument list for the constructor
                                //
                                Object[] objects = new Object[1];
                                objects[0] = object;
 
                                object = constructor.newInstance(objects);
                            }
                            catch (IllegalAccessException e) {
                                throw new IOException("Class " + newClassName +
                                    " doesn't have a public" +
                                    " constructor xxx(" + oldClassName + ")");
                            }
                            catch (NoSuchMethodException e) {
                                e.printStackTrace();
                                throw new IOException("Unexpected exception!");
                            }
                            catch (InstantiationException e) {
                                throw new IOException("Class " + newClassName +
                                    " doesn't have a public" +
                                    " constructor xxx(" + oldClassName + ")");
                            }
                            catch (InvocationTargetException e) {
                                e.getTargetException().printStackTrace();
                                throw new IOException("Exception tossed" +
                                    " deserializing object");
                            }
                        }
                    }
                }
                // An IStorableObject result needs the ICS; with a null ICS the exception thrown
                // here is caught below, so the object is still returned but setICS has not been
                // called.
                if (object instanceof IStorableObject) {
                    if (ics != null) {
                        ((IStorableObject)object).setICS(ics);
                    }
                    else {
                        Exception e = new Exception("Deserializing storable" +
                            " object with null ICS!!!");
                        throw e;
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    public void setBlobFromObject(Object value) {
        if (value != null) {
            // 1024 is only the starting buffer size; the buffer grows as needed.
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream(1024);
            try {
                ObjectOutputStream objectOut = new ObjectOutputStream(bytesOut);
                // This layout is what getBlobAsObject reads: a Boolean marker, then either a class
                // name plus the object's own fields, or the whole object through standard
                // serialization.
                if (value instanceof IDBSerializable) {
                    // This object is going to serialize itself, so write a 
                    // boolean telling the getBlobAsObject() deserialization method
                    // that it will also deserialize itself.
                    //
                	objectOut.writeObject(new Boolean(true));
    
                    // Next, write the class name, so the deserialization method 
                    // can dynamically load this class
                    //
                    objectOut.writeObject(value.getClass().getName());
    
                    // Finally, have the object serialize itself
                    //
                    ((IDBSerializable)value).writeObject(objectOut);
                }
                else {
                    // This object cannot serialize itself, so write a boolean
                    // telling the getBlobAsObject() deserialization method
                    // that it will not do any deserialization on any new object.
                    // The deserialization method will only deserialize an old 
                    // object.
                    //
                	objectOut.writeObject(new Boolean(false));
    
                    // Since we don't know how to write ourselves out if we're not
                    // implementing IDBSerializable, just tell the ObjectOutputStream
                    // to write us out.
                    //
                	objectOut.writeObject(value);
                }
    
                // Finally, flush the ObjectOutputStream one last time just to be sure
                // its internal buffer is written to the ByteOutputStream.
                //
                objectOut.flush();
            }
            catch (IOException e) {
                // Print exception so that the user will know where the tossed error
                // came from. Notice that we do not toss this exception or blow up
                // in any other way.
                //
                e.printStackTrace();
            }
            // Runs after an IOException too, so the blob then holds whatever bytes were written
            // before the failure; setBlob copies them into a new array.
            setBlob(bytesOut.size(), bytesOut.toByteArray());
        }
        else{
        	setBlob(0, null);
        }
    }

    public boolean isBlob() {
        return type_ == 9;
    }

    public BigDecimal getMoney() {
        return (BigDecimal)value_;
    }

    public void setMoney(BigDecimal value) {
        setType(10);
        setValue(value);
    }

    public boolean isMoney() {
        return type_ == 10;
    }

    public IList getList() {
        return (IList)value_;
    }

    public void setList(IList value) {
        setType(11);
        setValue(value);
    }

    public boolean isList() {
        return type_ == 11;
    }

    public Point2D.Double getPoint() {
        return (Point2D.Double)value_;
    }

    public void setPoint(Point2D.Double value) {
        setType(12);
        setValue(value);
    }

    public boolean isPoint() {
        return type_ == 12;
    }

	public String getInet() {
		return (String)value_;
	}

	public void setInet(String value) {
		setType(13);
		setValue(value);
	}

	public boolean isInet() {
		return type_ == 13;
	}
	
    // Lightweight test for equality
    //
    public boolean equals(Object object){
        // Values are equal when they are the same instance, or both are NewAttributeValue with the
        // same type code and values that are both null or equal by equals. Length and the null
        // flag take no part, and blob arrays compare by identity because arrays do not override
        // equals.
        boolean isEqual = object == this;
        if(!isEqual && (object instanceof NewAttributeValue)){
        	NewAttributeValue thatObject = (NewAttributeValue)object;
            // It doesn't make sense to compare value references if the types don't match.
            //
            if(getType() == thatObject.getType()){
                Object thisValue = getValue();
                Object thatValue = thatObject.getValue();
                if(thisValue == null && thatValue == null){ isEqual = true; }
                else if(thisValue != null && thatValue != null){
                    isEqual = thisValue.equals(thatValue);
                }
            }
        }    
        return isEqual;
    }

    public Object toObject() {
        // Matches toString for most types, but time goes through java.sql.Time formatting, which
        // uses the local time zone, and a blob comes back as the byte array itself rather than
        // encoded text.
        Object string = null;
        if (value_ != null) {
            switch (type_) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 10:
                case 13:
                    string = value_.toString();
                    break;
                case 6:
                    string = new Date(getDate()).toString();
                    break;
                case 7:
                    string = new Time(getTime()).toString();
                    break;
                case 8:
                    string = new Timestamp(getTimestamp()).toString();
                    break;
                case 9:
                    string = getBlob();
                    break;
                case 11:
                    string = getList().getName(); 
                    break;
                case 12:
                    Point2D.Double pt = getPoint();
                    if (pt != null) {
                        // Point text is "x, y" with a space, so (1.5, 2.0) gives "1.5, 2.0".
                        string = Double.toString(pt.getX()) + ", " +  Double.toString(pt.getY());
                    }
                    break;
                default:
                    break;
            }
        }
        return string;
    }

    public String toString() {
        String string = null;
        // A null value gives null text for every type, including a typed value such as
        // setString(null).
        if (value_ != null) {
            switch (type_) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 10:
                case 13:
                    string = value_.toString();
                    break;
                case 6:
                    string = new Date(getDate()).toString();
                    break;
                case 7:
                    // Display only the hours, minutes and seconds of the time value,
                    // each padded to two digits.
                    //
                    long time = getTime()/1000;
                    int hour = ((((int)time)/(60*60)));
                    int minute = ((int)(time%(60*60))/60);
                    int second = ((int)(time%(60*60)))%60;
                    String hourString = null;
                    String minuteString = null;
                    String secondString = null;
                    if (hour < 10) hourString = "0" + hour;
                    else hourString = Integer.toString(hour);
                    if (minute < 10) minuteString = "0" + minute;
                    else minuteString = Integer.toString(minute);
                    if (second < 10) secondString = "0" + second;
                    else secondString = Integer.toString(second);
                    string = hourString + ":" + minuteString + ":" + secondString;
                    break;
                case 8:
                    string = new Timestamp(getTimestamp()).toString();
                    break;
                case 9:
                    // Blobs become toEncoded text, which the string constructor with type 9
                    // decodes back to bytes.
                    string = toEncoded(getBlob());
                    break;
                case 11:
                    // List values are shown by their list name, not by their contents.
                    string = getList().getName();
                    break;
                case 12:
                    Point2D.Double pt = getPoint();
                    if (pt != null) {
                        string = Double.toString(pt.getX()) + ", " +  Double.toString(pt.getY());
                    }
                    break;
                default:
                    break;
            }
        }
        return string;
    }
    /**
     * Maps every three bytes to four characters from getEncodedChar's 64-character table; null
     * input returns null.
     */
    public static String toEncoded(byte[] raw) {
        String cooked = null;
        if (raw != null) {
            // The initial capacity is only a size hint, raw.length*4/3, which is 4 for 3 bytes.
            StringBuffer encoded = new StringBuffer((raw.length << 2) / 3);
            // Start by copying over the raw buffer in chunks of three bytes, packed
            // into an integer; then slice the resulting integer into four
            // 6-bit groups, and encode each group (a number 0-63) as an ASCII
            // character.
            //
            for (int offset = 0; offset < raw.length; offset += 3) {
                int block = 0;
                // slack counts the bytes after the current one, and end caps the chunk at three
                // bytes, so the last chunk takes one or two bytes when the length is not a
                // multiple of three.
                int slack = raw.length - offset - 1;
                int end = (slack >= 2) ? 2 : slack;
                for (int i = 0; i <= end; i++) {
                    byte b = raw[offset + i];
                    // Adds 256 to negative bytes so each one contributes 0 to 255 and no sign bits
                    // spread into the block.
                    int neuter = (b < 0) ? b + 256 : b;
                    // Byte i lands in bits 16-23, 8-15 or 0-7; bytes 0x4D, 0x61 give block
                    // 0x4D6100.
                    block += neuter << (8 * (2 - i));
                }
                char[] base64 = new char[4];
                for (int i = 0; i < 4; i++) {
                    // Takes the 6-bit groups at shifts 18, 12, 6 and 0; 0x4D6100 yields 19, 22, 4
                    // and 0, which map to T, W, E, A. The mask keeps each group within 0-63.
                    int sixBit = (block >>> (6 * (3 - i))) & 0x003F;
                    base64[i] = getEncodedChar(sixBit);
                }
                // slack 0 means the chunk had one byte, and the third character is replaced by
                // '='; slack 1 means two bytes, and the fourth is replaced, so 0x4D, 0x61 encode
                // as TWE=.
                if (slack < 1) {
                    base64[2] = '=';
                } else {
                    if (slack < 2) {
                        base64[3] = '=';
                    }
                }
                encoded.append(base64);
            }
            cooked = encoded.toString();
        }
        return cooked;
    }

    /**
     * Reverses toEncoded for text whose length is a multiple of four, since each pass reads four
     * characters; null gives null, and an empty string is returned as raw.getBytes() rather than
     * decoded.
     */
    public static byte[] fromEncoded(String raw) {
        byte[] cooked = null;
        if (raw != null) {
            if (raw.length() > 0) {
                int pad = 0;
                // Counts the trailing '=' characters so they can be taken off the output length.
                for (int i = raw.length() - 1; raw.charAt(i)=='='; i--) {
                    pad++;
                }
                // Each character carries six bits, so "TWE=" has 4*6/8 = 3 bytes, minus 1 pad,
                // giving 2 bytes.
                int length = raw.length()*6/8 - pad;
                byte[] decoded = new byte[length];

                // Traverse the raw string in chunks of four characters; slice the
                // decoded integer value into the correct bytes, and copy
                // them over into the byte array; ignore trailing '=' signs
                //
                for (int i = 0, offset = 0; i < raw.length(); i += 4, offset += 3) {
                    // Packs four 6-bit values into 24 bits; '=' decodes to 0, so padding adds only
                    // zero bits.
                    int block = (getDecodedChar(raw.charAt(i)) << 18) +
                        (getDecodedChar(raw.charAt(i + 1)) << 12) +
                        (getDecodedChar(raw.charAt(i + 2)) << 6) +
                        getDecodedChar(raw.charAt(i + 3));
                    // Now grab eight-bit chunks, and store as bytes.
                    //
                    for (int j = 0; j < 3; j++) {
                        // Skips bytes past the computed length, which drops the padded positions
                        // of the last chunk.
                        if (offset + j < decoded.length) {
                            decoded[offset + j] = (byte)((block >> (8 * (2 - j))) & 0x0ff);
                        }
                    }
                }
                cooked = decoded;
            }
            else {
                cooked = raw.getBytes();
            }
        }
        return cooked;
    }

    private static char getEncodedChar(int value) {
        // Returns '?' for values outside 0-63, which toEncoded never passes because of its mask.
        char cooked = '?';
        if (value >= 0 && value <= 25) {
            cooked = (char)('A' + value);
        }
        else if (value >= 26 && value <= 51) {
            cooked = (char)('a' + (value - 26));
        }
        else if (value >= 52 && value <= 61) {
            cooked = (char)('0' + (value - 52));
        }
        else if (value == 62) {
            cooked = '+';
        }
        else if (value == 63) {
            cooked = '/';
        }
        return cooked;
    }

    private static int getDecodedChar(char value) {
        // Characters outside the table give -1.
        int cooked = -1;
        if (value >= 'A' && value <= 'Z') {
            cooked = (value - 'A');
        }
        else if (value >= 'a' && value <= 'z') {
            cooked = (value - 'a') + 26;
        }
        else if (value >= '0' && value <= '9') {
            cooked = (value - '0') + 52;
        }
        else if (value == '+') {
            cooked = 62;
        }
        else if (value == '/') {
            cooked = 63;
        }
        else if (value == '=') {
            cooked = 0;
        }
        return cooked;
    }

}
