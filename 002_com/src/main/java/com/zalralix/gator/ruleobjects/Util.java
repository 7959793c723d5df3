/*
 * Static helpers for rule objects: lenient parsers that fall back to zero values, a great-circle
 * distance between two points, inclusive range tests, and operations on IList result sets. The
 * IList helpers all walk rows the same way, calling moveToRow(3, i + 1) with a 1-based row number
 * until it returns false, and they read cells by column name. They catch failures and return
 * false, null or a partly filled list instead of throwing. makeList, addColumn and catList build
 * their results through a new IListObject whose columns are given as one comma-separated string.
 */
package com.zalralix.gator.ruleobjects;

import COM.AldeNo.Interfaces.IList;

import com.google.common.net.InetAddresses;
import com.zalralix.basic.common.SingleStringList;
import com.zalralix.assetframework.interfaces.ITypedQueryList;
import com.zalralix.assetframework.interfaces.TypedQueryListFactory;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListObject;
import com.zalralix.basic.interfaces.ListObjectFactory;
import com.zalralix.basic.interfaces.QueryListFactory;

import java.awt.geom.Point2D;
import java.math.BigInteger;
import java.net.InetAddress;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class Util {

    private Util() {
        // make constructor private because this is a static method class ...
    }

    /**
     * Expects "x,y", so "40.7,-74.0" gives the point (40.7, -74.0). Text that does not split into
     * exactly two parts, or a part that Double.valueOf rejects, gives the point (0, 0).
     */
    public static Point2D.Double parsePoint(String s) {
        try {
            String[] ss = s.split(",");
            if (ss.length == 2) {
                Double x = Double.valueOf(ss[0]);
                Double y = Double.valueOf(ss[1]);
                return new Point2D.Double(x.doubleValue(), y.doubleValue());
            }
        } catch (NumberFormatException e) {
            // nothing to do
        }
        return new Point2D.Double();
    }

    /**
     * Turns an IP address literal into the signed BigInteger of its network-order bytes, so the
     * result can be range-checked with isBetween. IPv4 gives 4 bytes and IPv6 gives 16, and a
     * first byte of 128 or more makes the value negative. Anything InetAddresses.isInetAddress
     * rejects, host names included, gives zero.
     */
    public static BigInteger parseInet(String s) {

        // The check comes first so that forString only ever sees text it accepts.
        if (InetAddresses.isInetAddress(s)) {
            InetAddress addr = InetAddresses.forString(s);
            byte[] raw = addr.getAddress();
            return new BigInteger(raw);
        }
        return new BigInteger("0");
    }

    /*:::::::::::::*/
    /* Helper functions      */
    /*:::::::::::::*/
    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    /**
     * Spherical law of cosines, with x as latitude and y as longitude, both in degrees. The cosine
     * of the central angle is computed, turned back into degrees by acos and rad2deg, then scaled
     * by 60 and 1.1515.
     */
    public static double milesBetween(Point2D.Double p1, Point2D.Double p2) {
        // Identical points return exactly 0 without going through the trigonometry.
        if (p1.equals(p2)) {
            return 0.0;
        }

        double theta = p1.y - p2.y;
        double dist = Math.sin(deg2rad(p1.x)) * Math.sin(deg2rad(p2.x)) + Math.cos(deg2rad(p1.x)) * Math.cos(deg2rad(p2.x)) * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;

        return (dist);
    }

    /**
     * The parseDouble, parseLong, parseInt and parseShort methods all map text that valueOf
     * rejects with NumberFormatException to 0, so a 0 result does not tell a real zero from bad
     * input.
     */
    public static double parseDouble(String val) {
        try {
            return Double.valueOf(val);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long parseLong(String val) {
        try {
            return Long.valueOf(val);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int parseInt(String val) {
        try {
            return Integer.valueOf(val);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Parses as an int and then narrows, so values outside the short range wrap instead of
     * failing: "70000" gives 4464 (70000 - 65536). Text beyond the int range gives 0.
     */
    public static short parseShort(String val) {
        try {
            return Integer.valueOf(val).shortValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Wraps a plain IList as a global typed query list under the given type name.
     */
    public static ITypedQueryList makeTypedQueryList(String typename, IList l) {
        return TypedQueryListFactory.makeGlobal(typename, QueryListFactory.makeList(l));
    }

    /**
     * Returns null rather than an empty list when reading the results throws AssetException, so
     * callers must check for null.
     */
    public static IList toList(ITypedQueryList l) {
        try {
            return l.getQueryList().getResults();
        } catch (AssetException e) {
            return null;
        }
    }

    /**
     * Fills rows from the comma-separated data in order, colcount values per row, where colcount
     * is the number of names in columns. With columns "a,b" and data "1,2,3" the rows are (1, 2)
     * and (3) with b unset, because running out of tokens breaks out of the row early.
     * StringTokenizer skips empty tokens, so "1,,2" is read as two values.
     */
    public static IList makeList(String columns, String data) {
        IListObject x = ListObjectFactory.newListObject();
        x.setColumns(columns);
        int colcount = x.getColumnCount();
        StringTokenizer st = new StringTokenizer(data, ",");
        while (st.hasMoreElements()) {
            int colnum = 0;
            x.startNewRow();
            while (colnum < colcount) {
                try {
                    String element = st.nextToken();
                    x.setColumnValue(colnum, element);
                    colnum++;
                } catch (NoSuchElementException e) {
                    break;
                }
            }
        }
        return x.getList();
    }

    /**
     * Compares date with a millisecond timestamp. It returns -1 if date is earlier, 1 if it is
     * later, and 0 only if both are equal to the millisecond.
     */
    public static int compareDate(Date date, long otherDate) {
        Date secondDate = new Date(otherDate);
        if (date.before(secondDate)) {
            return -1;
        } else if (date.after(secondDate)) {
            return 1;
        }
        return 0;
    }

    /*:::::::::::::::::::::::::::::*/
    /*      IList helpers       */
    /*:::::::::::::::::::::::::::::*/
    public static boolean listEquals(IList list, String column, String value) {
        // All five listEquals overloads scan rows 1, 2, and so on until moveToRow returns false,
        // and report whether any row's column equals value. The first exception ends the scan with
        // false: a missing column, a null cell, or a cell that does not parse as the value's type.
        // A bad row therefore hides matches after it, and an empty list also gives false.
        try {
            int i = 0;
            while (list.moveToRow(3, i + 1)) {
                String x = list.getValue(column);
                if (x.compareTo(value) == 0) {
                    return true;
                }
                i++;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean listEquals(IList list, String column, int value) {
        try {
            int i = 0;
            while (list.moveToRow(3, i + 1)) {
                int x = Integer.parseInt(list.getValue(column));
                if (x == value) {
                    return true;
                }
                i++;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean listEquals(IList list, String column, double value) {
        try {
            int i = 0;
            while (list.moveToRow(3, i + 1)) {
                // The comparison is numeric, so the cells "1" and "1.0" both match 1.0.
                double x = Double.valueOf(list.getValue(column));
                if (x == value) {
                    return true;
                }
                i++;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean listEquals(IList list, String column, long value) {
        try {
            int i = 0;
            while (list.moveToRow(3, i + 1)) {
                long x = Long.valueOf(list.getValue(column));
                if (x == value) {
                    return true;
                }
                i++;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean listEquals(IList list, String column, short value) {
        try {
            int i = 0;
            while (list.moveToRow(3, i + 1)) {
                // Short.valueOf throws on values outside the short range, which ends the scan with
                // false.
                short x = Short.valueOf(list.getValue(column));
                if (x == value) {
                    return true;
                }
                i++;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }
    
    
    /**
     * Every isBetween overload includes both bounds, so isBetween(5, 1, 5) is true. When lower is
     * greater than upper, every x gives false.
     */
    public static boolean isBetween(int x, int lower, int upper) {
        return x >= lower && x <= upper;
    }

    public static boolean isBetween(double x, double lower, double upper) {
        return x >= lower && x <= upper;
    }

    public static boolean isBetween(long x, long lower, long upper) {
        return x >= lower && x <= upper;
    }

    public static boolean isBetween(short x, short lower, short upper) {
        return x >= lower && x <= upper;
    }

    /**
     * Pairs with parseInet to test whether an address lies within an inclusive range of addresses.
     */
    public static boolean isBetween(BigInteger x, BigInteger lower, BigInteger upper) {

        return x.compareTo(lower) >= 0 && x.compareTo(upper) <= 0;
    }

    /********************************************************************* 
     * List Column Manipulation
     *********************************************************************/
     
    public static IList mapColumn(IList startList, String oldColumnName, String newColumnName) {

        // The new list is sized from numRows up front. It is filled by 0-based index i while the
        // source is read at 1-based row i + 1. If oldColumnName is missing, the
        // NoSuchFieldException is swallowed and the list is returned with its remaining rows
        // unfilled.
        SingleStringList ssl = new SingleStringList(startList.numRows(), newColumnName);
        try {
            for (int i = 0; startList.moveToRow(3, i + 1); i++) {
                String x = startList.getValue(oldColumnName);
                ssl.setRow(i, x);
            }
        } catch (NoSuchFieldException e) {

        }
        return ssl;
    }


    public static IList addColumn(IList startList, String newColumnName, String newColumnValue) {

        // The new column goes first, so a list with columns a,b and new column c yields c,a,b,
        // with c set to newColumnValue on every row.
        StringBuffer sb = new StringBuffer(newColumnName);
        int numColumns = startList.numColumns();
        for (int i = 0; i < numColumns; i++) {
            sb.append(",");
            sb.append(startList.getColumnName(i));
        }

        IListObject x = ListObjectFactory.newListObject();
        x.setColumns(sb.toString());

        try {
            for (int i = 0; startList.moveToRow(3, i + 1); i++) {
                x.startNewRow();
                x.setColumnValue(0, newColumnValue);
                // source column j goes to target column j + 1, after the new column
                for (int j = 0; j < numColumns; ) {
                    String colName = startList.getColumnName(j++);
                    x.setColumnValue(j, startList.getValue(colName));
                }
            }
        } catch (NoSuchFieldException e) {

        }

        return x.getList();
    }

    /**
     * Stacks startList2's rows under startList1's and keeps startList1's columns in their order;
     * extra columns of startList2 are dropped. It returns null if either list is null, if the row
     * counts differ, or if any column of startList1 has no exactly matching name in startList2.
     */
    public static IList catList(IList startList1, IList startList2) {

        if (startList1 == null) {
            return null;
        }
        if (startList2 == null) {
            return null;
        }
        if (startList1.numRows() != startList2.numRows()) {
            return null;
        }

        StringBuffer sb = new StringBuffer();
        int numColumns = startList1.numColumns();
        for (int i = 0; i < numColumns; i++) {

            String colName = startList1.getColumnName(i);
            int j;
            for (j = 0; j < startList2.numColumns(); j++) {
                String testName = startList2.getColumnName(j);
                if (testName.compareTo(colName) == 0) {
                    break;
                }
            }

            // j ran off the end, so colName does not exist in startList2.
            if (j == startList2.numColumns()) {
                return null;
            }

            if (i != 0) {
                sb.append(",");
            }
            sb.append(colName);
        }

        IListObject x = ListObjectFactory.newListObject();
        x.setColumns(sb.toString());

        try {
            for (int i = 0; startList1.moveToRow(3, i + 1); i++) {
                x.startNewRow();
                for (int j = 0; j < numColumns; j++) {
                    String colName = startList1.getColumnName(j);
                    x.setColumnValue(j, startList1.getValue(colName));
                }
            }

            for (int i = 0; startList2.moveToRow(3, i + 1); i++) {
                x.startNewRow();
                for (int j = 0; j < numColumns; j++) {
                    // Names are taken from startList1, so the second list's values land in the
                    // same column positions even when its own columns are in another order.
                    String colName = startList1.getColumnName(j);
                    x.setColumnValue(j, startList2.getValue(colName));
                }
            }

        } catch (NoSuchFieldException e) {

        }

        return x.getList();
    }

}
