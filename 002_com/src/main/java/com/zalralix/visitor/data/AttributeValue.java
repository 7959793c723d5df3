package com.zalralix.visitor.data;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.TC;
import com.zalralix.visitor.interfaces.IAttributeValue;
import com.zalralix.visitor.interfaces.IStorableObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

//--------------------------------------------------------------------------------------------------
// AttributeValue
//--------------------------------------------------------------------------------------------------
//
// Name:
//     AttributeValue
//
// Description:
//    AttributeValue is the concrete representation of an attribute value.
//
// Value types: -1 undefined, 0 boolean, 1 string, 2 short, 3 int, 4 long, 5 double, 6 date,
//    7 time, 8 timestamp, 9 blob, 10 money, 11 list
//
//--------------------------------------------------------------------------------------------------

public class AttributeValue extends AbstractObject implements Serializable {

  //------------------------------------------------------------------------------------------------
  // Class variables
  //------------------------------------------------------------------------------------------------

	private static final long serialVersionUID = 5473118446998495818L;
	private int type_ = -1;
   private Object value_ = null;
   private int length_ = 0;
   private boolean isNull_ = false;

  //------------------------------------------------------------------------------------------------
  // Instance methods
  //------------------------------------------------------------------------------------------------

   /**
    * Constructs a <code>AttributeValue</code> object with no specified value
    */
   protected AttributeValue() {}

   /**
    * Constructs a <code>AttributeValue</code> object with the specified Boolean value
    *
    * @param value the value from which this object is created
    */
   public AttributeValue(boolean value) {
      super();
      setBoolean(value);
   }

   /**
    * Constructs a <code>AttributeValue</code> object with the specified String value
    *
    * @param value the value from which this object is created
    */
   public AttributeValue(String value) {
      super();
      setString(value);
   }

   /**
    * Constructs a <code>AttributeValue</code> object with the specified Short value
    *
    * @param value the value from which this object is created
    */
   public AttributeValue(short value) {
      super();
      setShort(value);
   }

   /**
    * Constructs a <code>AttributeValue</code> object with the specified Integer value
    *
    * @param value the value from which this object is created
    */
   public AttributeValue(int value) {
      super();
      setInt(value);
   }

   /**
    * Constructs a <code>AttributeValue</code> object with the specified Long value
    *
    * @param value the value from which this object is created
    */
   public AttributeValue(long value) {
      super();
      setLong(value);
   }

   /**
    * Constructs a <code>AttributeValue</code> object with the specified Double value
    *
    * @param value the value from which this object is created
    */
   public AttributeValue(double value) {
      super();
      setDouble(value);
   }

   /**
    * Constructs a <code>AttributeValue</code> object with the specified Date value
    *
    * @param value the value from which this object is created
    */
   public AttributeValue(Date value) {
      super();
      setDate((value == null)?0:value.getTime());
   }

   /**
    * Constructs a <code>AttributeValue</code> object with the specified Time value
    *
    * @param value the value from which this object is created
    */
   public AttributeValue(Time value) {
      super();
      setTime((value == null)?0:value.getTime());
   }

   /**
    * Constructs a <code>AttributeValue</code> object with the specified Timestamp value
    *
    * @param value the value from which this object is created
    */
   public AttributeValue(Timestamp value) {
      super();
      setTimestamp((value == null)?0:value.getTime());
   }

   /**
    * Constructs a <code>AttributeValue</code> object with the specified byte array value
    *
    * @param value the value from which this object is created
    */
   public AttributeValue(byte[] value) {
      super();
      setBlob(value.length,value);
   }

   /**
    * Constructs a <code>AttributeValue</code> object with the specified Object value (which will
    * generate a byte[])
    *
    * @param value the value from which this object is created
    */
   public AttributeValue(Object value) {
      super();
      setBlobFromObject(value);
   }

   /**
    * Constructs a <code>AttributeValue</code> object with the specified BigDecimal value
    *
    * @param value the value from which this object is created
    */
   public AttributeValue(BigDecimal value) {
      super();
      setMoney(value);
   }

   /**
    * Constructs a <code>AttributeValue</code> object with the specified IList value
    *
    * @param value the value from which this object is created
    */
   public AttributeValue(IList value) {
      super();
      setList(value);
   }

   /**
    * Constructs a <code>AttributeValue</code> object with the specified type and String represented
    * value
    *
    * @param type the type of the value for this object
    * @param value the value from which this object is created
    */
   public AttributeValue(int type,Object value) {
      super();
      setType(type);
      if (value != null) {
         switch (type) {
            case 9: { // blob
               byte[] object = (value instanceof String)?fromEncoded((String) value)
                                                        :(byte[]) value;
               setLength(object.length);
               setValue(object);
               break;
            }
            case 0: // boolean
               char raw = ((String) value).toUpperCase().charAt(0);
               Boolean cooked = Boolean.FALSE;
               if ((raw == 'T') ||
                   (raw == 'Y') ||
                   (raw == '1')) {
                  cooked = Boolean.TRUE;
               }
               setValue(cooked);
               break;
            case 6: // date
               setValue(new Long(Date.valueOf((String) value).getTime()));
               break;
            case 5: // double
               setValue(Double.valueOf((String) value));
               break;
            case 3: // int
               try {
                  setValue(Integer.valueOf((String) value));
               }
               catch (NumberFormatException e) {
                  setValue(new Integer((int) Double.valueOf((String) value).doubleValue()));
               }
               break;
            case 4: // long
               try {
                  setValue(Long.valueOf((String) value));
               }
               catch (NumberFormatException e) {
                  setValue(new Long((long) Double.valueOf((String) value).doubleValue()));
               }
               break;
            case 10: // money
               setValue(new BigDecimal((String) value));
               break;
            case 2: // short
               try {
                  setValue(Short.valueOf((String) value));
               }
               catch (NumberFormatException e) {
                  setValue(new Short((short) Double.valueOf((String) value).doubleValue()));
               }
               break;
            case 1: // string
               setValue(String.valueOf((String) value));
               break;
            case 7: // time
               setValue(new Long(Time.valueOf((String) value).getTime()));
               break;
            case 8: // timestamp
               setValue(new Long(Timestamp.valueOf((String) value).getTime()));
               break;
            default:
               throw new IllegalArgumentException("Attribute value type not supported in this context: " + type);
         }
      }
   }

   /**
    * Constructs a <code>AttributeValue</code> object with the specified IAttributeValue value
    *
    * @param value the value from which this object is created
    */
   public AttributeValue(IAttributeValue value) {
      super();
      if ((value != null) && !value.isUndefined()) {
         if (value.isBoolean()) {
            setBoolean(value.getBoolean());
         }
         else if (value.isString()) {
            setString(value.getString());
         }
         else if (value.isShort()) {
            setShort(value.getShort());
         }
         else if (value.isInt()) {
            setInt(value.getInt());
         }
         else if (value.isLong()) {
            setLong(value.getLong());
         }
         else if (value.isDouble()) {
            setDouble(value.getDouble());
         }
         else if (value.isDate()) {
            setDate(value.getDate());
         }
         else if (value.isTime()) {
            setTime(value.getTime());
         }
         else if (value.isTimestamp()) {
            setTimestamp(value.getTimestamp());
         }
         else if (value.isBlob()) {
            setBlob(value.getLength(),value.getBlob());
         }
         else if (value.isMoney()) {
            setMoney(value.getMoney());
         }
         else if (value.isList()) {
            setList(value.getList());
         }
      }
   }

   /**
    * Returns the type of the value for this container
    *
    * @return the type of the value for this container
    */
   public int getType() {
      return this.type_;
   }

   /**
    * Sets the type of the value for this container
    *
    * @param type the type of the value for this container
    */
   protected void setType(int type) {
      if ((type != -1) &&
          (type != 0) &&
          (type != 1) &&
          (type != 2) &&
          (type != 3) &&
          (type != 4) &&
          (type != 5) &&
          (type != 6) &&
          (type != 7) &&
          (type != 8) &&
          (type != 9) &&
          (type != 10) &&
          (type != 11)) {
         throw new IllegalArgumentException("Invalid attribute value type: " + type);
      }
      this.type_ = type;
   }

   /**
    * Returns the value of this container
    *
    * @return the value of this container
    */
   public Object getValue() {
      return this.value_;
   }

   /**
    * Sets the value of this container
    *
    * @param value the value of this container
    */
   protected void setValue(Object value) {
      this.value_ = value;
   }

   /**
    * Returns the length of this <code>AttributeValue</code> object
    *
    * @return the length of this object
    */
   public int getLength() {
      return this.length_;
   }

   /**
    * Sets the length of this <code>AttributeValue</code> object
    *
    * @param length the length of this object
    */
   protected void setLength(int length) {
      this.length_ = length;
   }

   /**
    * Returns the null status of this <code>AttributeValue</code> object
    *
    * @return whether this object is null
    */
   public boolean isNull() {
      return this.isNull_;
   }

   /**
    * Sets the null status of this <code>AttributeValue</code> object
    *
    * @param isNull the null status of this object
    */
   public void setNull(boolean isNull) {
      this.isNull_ = isNull;
   }

   //---------------------------------------------------------------------------------------------
   // IAttributeValue implementation
   //---------------------------------------------------------------------------------------------

   /**
    * Returns whether or not the value of this object has been set
    *
    * @return whether or not the value of this object has been set
    */
   public boolean isUndefined() {
      return (this.type_ == -1);
   }

   /**
    * Returns the associated value
    *
    * @return the associated value
    */
   public boolean getBoolean() {
      return ((Boolean) this.value_).booleanValue();
   }

   /**
    * Sets the attribute value
    *
    * @param value the attribute value
    */
   public void setBoolean(boolean value) {
      setType(0);
      setValue(new Boolean(value));
   }

   /**
    * Returns whether or not the value of this object is of the specified type
    *
    * @return whether or not the value of this object is of the specified type
    */
   public boolean isBoolean() {
      return (this.type_ == 0);
   }

   /**
    * Returns the associated value
    *
    * @return the associated value
    */
   public String getString() {
      return (String) this.value_;
   }

   /**
    * Sets the attribute value
    *
    * @param value the attribute value
    */
   public void setString(String value) {
      setType(1);
      setValue(value);
   }

   /**
    * Returns whether or not the value of this object is of the specified type
    *
    * @return whether or not the value of this object is of the specified type
    */
   public boolean isString() {
      return (this.type_ == 1);
   }

   /**
    * Returns the associated value
    *
    * @return the associated value
    */
   public short getShort() {
      return ((Short) this.value_).shortValue();
   }

   /**
    * Sets the attribute value
    *
    * @param value the attribute value
    */
   public void setShort(short value) {
      setType(2);
      setValue(new Short(value));
   }

   /**
    * Returns whether or not the value of this object is of the specified type
    *
    * @return whether or not the value of this object is of the specified type
    */
   public boolean isShort() {
      return (this.type_ == 2);
   }

   /**
    * Returns the associated value
    *
    * @return the associated value
    */
   public int getInt() {
      return ((Integer) this.value_).intValue();
   }

   /**
    * Sets the attribute value
    *
    * @param value the attribute value
    */
   public void setInt(int value) {
      setType(3);
      setValue(new Integer(value));
   }

   /**
    * Returns whether or not the value of this object is of the specified type
    *
    * @return whether or not the value of this object is of the specified type
    */
   public boolean isInt() {
      return (this.type_ == 3);
   }

   /**
    * Returns the associated value
    *
    * @return the associated value
    */
   public long getLong() {
      return ((Long) this.value_).longValue();
   }

   /**
    * Sets the attribute value
    *
    * @param value the attribute value
    */
   public void setLong(long value) {
      setType(4);
      setValue(new Long(value));
   }

   /**
    * Returns whether or not the value of this object is of the specified type
    *
    * @return whether or not the value of this object is of the specified type
    */
   public boolean isLong() {
      return (this.type_ == 4);
   }

   /**
    * Returns the associated value
    *
    * @return the associated value
    */
   public double getDouble() {
      return ((Double) this.value_).doubleValue();
   }

   /**
    * Sets the attribute value
    *
    * @param value the attribute value
    */
   public void setDouble(double value) {
      setType(5);
      setValue(new Double(value));
   }

   /**
    * Returns whether or not the value of this object is of the specified type
    *
    * @return whether or not the value of this object is of the specified type
    */
   public boolean isDouble() {
      return (this.type_ == 5);
   }

   /**
    * Returns the associated value
    *
    * @return the associated value
    */
   public long getDate() {
      return ((Long) this.value_).longValue();
   }

   /**
    * Sets the attribute value
    *
    * @param value the attribute value
    */
   public void setDate(long value) {
      setType(6);
      setValue(new Long(value));
   }

   /**
    * Returns whether or not the value of this object is of the specified type
    *
    * @return whether or not the value of this object is of the specified type
    */
   public boolean isDate() {
      return (this.type_ == 6);
   }

   /**
    * Returns the associated value
    *
    * @return the associated value
    */
   public long getTime() {
      return ((Long) this.value_).longValue();
   }

   /**
    * Sets the attribute value
    *
    * @param value the attribute value
    */
   public void setTime(long value) {
      setType(7);
      setValue(new Long(value));
   }

   /**
    * Returns whether or not the value of this object is of the specified type
    *
    * @return whether or not the value of this object is of the specified type
    */
   public boolean isTime() {
      return (this.type_ == 7);
   }

   /**
    * Returns the associated value
    *
    * @return the associated value
    */
   public long getTimestamp() {
      return ((Long) this.value_).longValue();
   }

   /**
    * Sets the attribute value
    *
    * @param value the attribute value
    */
   public void setTimestamp(long value) {
      setType(8);
      setValue(new Long(value));
   }

   /**
    * Returns whether or not the value of this object is of the specified type
    *
    * @return whether or not the value of this object is of the specified type
    */
   public boolean isTimestamp() {
      return (this.type_ == 8);
   }

   /**
    * Returns the associated value
    *
    * @return the associated value
    */
   public byte[] getBlob() {
      return (byte[]) this.value_;
   }

   /**
    * Sets the attribute value
    *
    * @param length the attribute value
    * @param value the attribute value
    */
   public void setBlob(int length,byte[] value) {
      setType(9);
      if (value != null) {
         setLength(length);
         setValue(new byte[length]);
         System.arraycopy(value,0,this.value_,0,length);
      }
      else {
         setLength(0);
         setValue(null);
      }
   }

   /**
    * Returns the attribute value as an Object (which entails deserializing the blob bytes)
    *
    * @return the attribute value as an Object
    */
   public Object getBlobAsObject() {
      return getBlobAsObject(null);
   }

   /**
    * Returns the attribute value as an Object (which entails deserializing the blob bytes)
    *
    * @param ics the associated ICS for the context of the executing thread
    *
    * @return the attribute value as an Object
    */
   public Object getBlobAsObject(TC ics) {
      Object object = null;
      byte[] bytes = getBlob();
      if (bytes != null) {
         try {
            ByteArrayInputStream in = new ByteArrayInputStream(bytes);
            ObjectInput oin = new ObjectInputStream(in);
            object = oin.readObject();
            if (object instanceof IStorableObject) {
               ((IStorableObject) object).setICS(ics.getICS());
            }
         }
         catch (Exception e) {
            e.printStackTrace();
         }
      }
      return object;
   }

   /**
    * Sets the attribute value that is derived from an Object (which entails serializing the object
    * to a byte array)
    *
    * @param value the attribute value
    */
   public void setBlobFromObject(Object value) {
      if (value != null) {
         final int reasonable = 1024; // initial size only, the buffer grows as needed
         ByteArrayOutputStream out = new ByteArrayOutputStream(reasonable);
         try {
            ObjectOutput oos = new ObjectOutputStream(out);
            oos.writeObject(value);
            oos.flush();
         }
         catch (IOException e) {
            e.printStackTrace();
         }
         setBlob(out.size(),out.toByteArray());
      }
      else {
         setBlob(0,null); // guarantees that the blob will be cleared
      }
   }

   /**
    * Returns whether or not the value of this object is of the specified type
    *
    * @return whether or not the value of this object is of the specified type
    */
   public boolean isBlob() {
      return (this.type_ == 9);
   }

   /**
    * Returns the associated value
    *
    * @return the associated value
    */
   public BigDecimal getMoney() {
      return (BigDecimal) this.value_;
   }

   /**
    * Sets the attribute value
    *
    * @param value the attribute value
    */
   public void setMoney(BigDecimal value) {
      setType(10);
      setValue(value);
   }

   /**
    * Returns whether or not the value of this object is of the specified type
    *
    * @return whether or not the value of this object is of the specified type
    */
   public boolean isMoney() {
      return (this.type_ == 10);
   }

   /**
    * Returns the associated value
    *
    * @return the associated value
    */
   public IList getList() {
      return (IList) this.value_;
   }

   /**
    * Sets the attribute value
    *
    * @param value the attribute value
    */
   public void setList(IList value) {
      setType(11);
      setValue(value);
   }

   /**
    * Returns whether or not the value of this object is of the specified type
    *
    * @return whether or not the value of this object is of the specified type
    */
   public boolean isList() {
      return (this.type_ == 11);
   }

   //----------------------------------------------------------------------------------------------
   // Methods overriding java.lang.Object
   //-----------------------------------------------------------------------------------------------

   /**
    * Returns whether the specified object is equal to this <code>AttributeValue</code> object
    *
    * @param object the specified object with which to compare
    *
    * @return whether the specified object is equal to this <code>AttributeValue</code> object
    */
   @Override
   public boolean equals(Object object) {
      boolean isEqual = (object == (Object) this);
      if (!isEqual && (object instanceof AttributeValue)) {
         AttributeValue thatObject = (AttributeValue) object;
         if (getType() == thatObject.getType()) {
            Object thisValue = getValue();
            Object thatValue = thatObject.getValue();
            if ((thisValue == null) && (thatValue == null)) {
               isEqual = true;
            }
            else if ((thisValue != null) && (thatValue != null)) {
               isEqual = thisValue.equals(thatValue);
            }
         }
      }
      return isEqual;
   }

   /**
    * Returns the value of this object
    *
    * @return the value of this object
    */
   public Object toObject() {
      Object string = null;
      if (this.value_ != null) {
         switch (this.type_) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 10:  {
               string = this.value_.toString();
               break;
            }
            case 6: {
               string = new Date(getDate()).toString();
               break;
            }
            case 7: {
               string = new Time(getTime()).toString();
               break;
            }
            case 8: {
               string = new Timestamp(getTimestamp()).toString();
               break;
            }
            case 9: {
               string = getBlob();
               break;
            }
            case 11: {
               string = getList().getName();
               break;
            }
         }
      }
      return string;
   }

   /**
    * Returns a string representation of this object
    *
    * @return a string representation of this object
    */
   @Override
   public String toString() {
      String string = null;
      if (this.value_ != null) {
         switch (this.type_) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 10:  {
               string = this.value_.toString();
               break;
            }
            case 6: {
               string = new Date(getDate()).toString();
               break;
            }
            case 7: {
               string = new Time(getTime()).toString();
               break;
            }
            case 8: {
               string = new Timestamp(getTimestamp()).toString();
               break;
            }
            case 9: {
               string = toEncoded(getBlob());
               break;
            }
            case 11: {
               string = getList().getName();
               break;
            }
         }
      }
      return string;
   }

   //---------------------------------------------------------------------------------------------
   // Utility methods
   //---------------------------------------------------------------------------------------------

   /**
    * Encodes the specified raw bytes into a Base64 encoded String
    *
    * @param raw the raw bytes to be Base64 encoded
    * @return the resulting Base64 encoded String
    */
    public static String toEncoded(byte[] raw) {
      String cooked = null;
      if (raw != null) {
         StringBuffer encoded = new StringBuffer((raw.length << 2) / 3);
         for (int offset = 0,slack = 0,end = 2,block = 0; offset < raw.length; offset += 3) {
            block = 0;
            slack = raw.length - offset - 1;
            end = (slack >= 2)?2:slack;
            for (int i = 0; i <= end; i++) {
               byte b = raw[offset + i];
               int neuter = ((b < 0)?b + 256:b);
               block += neuter << (8 * (2 - i));
            }
            char[] base64 = new char[4];
            for (int i = 0; i < 4; i++) {
               int sixBit = (block >>> (6 * (3 - i))) & 0x3F;
               base64[i] = getEncodedChar(sixBit);
            }
            if (slack < 1) {
               base64[2] = '=';
            }
            if (slack < 2) {
               base64[3] = '=';
            }
            encoded.append(base64);
         }
         cooked = encoded.toString();
      }
      return cooked;
    }

   /**
    * Decodes the specified Base64 encoding into the corresponding raw bytes
    *
    * @param raw the Base64 encoded String to decode
    * @return the resulting raw byte array
    */
    public static byte[] fromEncoded(String raw) {
      byte[] cooked = null;
      if (raw != null) {
         if (raw.length() > 0) {
            int pad = 0;
            for (int offset = raw.length() - 1; raw.charAt(offset) == '='; offset--) {
               pad++;
            }
            int length = (raw.length() * 6) / 8 - pad;
            byte[] decoded = new byte[length];
            for (int offset = 0,tupleIndex = 0,block = 0; offset < raw.length(); offset += 4,tupleIndex += 3) {
               block = (getDecodedChar(raw.charAt(offset)) << 18)
                       + (getDecodedChar(raw.charAt(offset + 1)) << 12)
                       + (getDecodedChar(raw.charAt(offset + 2)) << 6)
                       + getDecodedChar(raw.charAt(offset + 3));
               for (int byteIndex = 0; (byteIndex < 3) && (tupleIndex + byteIndex < decoded.length); byteIndex++) {
                  int octet = ((block >> (8 * (2 - byteIndex))) & 0x0FF);
                  decoded[tupleIndex + byteIndex] = (byte) octet;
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
       char cooked = '?';
       if ((value >= 0) && (value <= 25)) {
          cooked = (char) ('A' + value);
       }
       else if ((value >= 26) && (value <= 51)) {
          cooked = (char) ('a' + (value - 26));
       }
       else if ((value >= 52) && (value <= 61)) {
          cooked = (char) ('0' + (value - 52));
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
       int cooked = -1;
       if ((value >= 'A') && (value <= 'Z')) {
          cooked = (int) (value - 'A');
       }
       else if ((value >= 'a') && (value <= 'z')) {
          cooked = 26 + ((int) (value - 'a'));
       }
       else if ((value >= '0') && (value <= '9')) {
          cooked = 52 + ((int) (value - '0'));
       }
       else if (value == '+') {
          cooked = 62;
       }
       else if (value == '/') {
          cooked = 63;
       }
       else if (value == '=') {
          cooked = 0; // end padding in Base64 encoding
       }
       return cooked;
    }
}
