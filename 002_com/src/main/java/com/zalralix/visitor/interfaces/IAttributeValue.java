/*
 * Typed, nullable attribute value that can be written to the database through IDBSerializable.
 * Each supported type has a getter, a setter and an isX test, and the T_ codes declared here pair
 * one-to-one with those accessor groups. Dates, times and timestamps all travel as long, blobs as
 * a byte array with a separate length, money as BigDecimal, lists as IList and points as
 * Point2D.Double.
 */
package com.zalralix.visitor.interfaces;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.IDBSerializable;

import java.awt.geom.Point2D;
import java.math.BigDecimal;

public interface IAttributeValue extends IDBSerializable {

    /**
     * T_UNDEFINED is -1, outside the contiguous 0 to 13 range of defined codes; a new type needs a
     * fresh code, since a duplicate would make two types indistinguishable by code.
     */
    public static final int T_UNDEFINED = -1;
    public static final int T_BOOLEAN   = 0;
    public static final int T_STRING    = 1;
    public static final int T_SHORT     = 2;
    public static final int T_INT       = 3;
    public static final int T_LONG      = 4;
    public static final int T_DOUBLE    = 5;
    public static final int T_DATE      = 6;
    public static final int T_TIME      = 7;
    public static final int T_TIMESTAMP = 8;
    public static final int T_BLOB      = 9;
    public static final int T_MONEY     = 10;
    public static final int T_LIST      = 11;
    public static final int T_POINT     = 12;
    public static final int T_INET      = 13;

    public int     getType();
    public Object  getValue();
    public int     getLength();

    /**
     * Null and undefined are separate states: isNull has a setter, isUndefined has none.
     */
    public boolean isNull();
    public void    setNull(boolean isNull);

    public boolean isUndefined();

    public boolean getBoolean();
    public void    setBoolean( boolean value );
    public boolean isBoolean();

    public String  getString();
    public void    setString( String value );
    public boolean isString();

    public short   getShort();
    public void    setShort( short value );
    public boolean isShort();

    public int     getInt();
    public void    setInt( int value );
    public boolean isInt();

    public long    getLong();
    public void    setLong( long value );
    public boolean isLong();

    public double  getDouble();
    public void    setDouble( double value );
    public boolean isDouble();

    /**
     * Date, time and timestamp share the long representation, so only the type code tells them
     * apart.
     */
    public long    getDate();
    public void    setDate( long value );
    public boolean isDate( );

    public long    getTime();
    public void    setTime( long value );
    public boolean isTime();

    public long    getTimestamp();
    public void    setTimestamp( long secs );
    public boolean isTimestamp();

    public byte[]  getBlob();
    public void    setBlob( int length, byte[] value );
    public Object  getBlobAsObject();
    public Object  getBlobAsObject(ICS ics);
    public void    setBlobFromObject(Object obj);
    public boolean isBlob();

    public BigDecimal getMoney();
    public void       setMoney( BigDecimal value );
    public boolean    isMoney();

    public IList      getList();
    public void       setList( IList list );
    public boolean    isList();

    public Point2D.Double getPoint();
    public void           setPoint( Point2D.Double point );
    public boolean        isPoint();

    public String  getInet();
    public void    setInet( String value );
    public boolean isInet();

    public boolean equals(Object obj);

    public String  toString();
    public Object  toObject();
}
