/*
 * Manages a java.util.Vector of strings kept with setObject and read back with getObject. create
 * builds the vector, optionally from one column of an IList, and the other methods read or change
 * that stored vector. Results go back as string variables, such as "true"/"false", a count, one
 * element or a delimited list.
 */
package com.zalralix.basic.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * List Facet API...
 * <p/>
 * <br> METHOD=create OBJECTSTORE=variable LIST=ILIST_CALLED COLUMN=COLUMN_TO_BE_USED
 * <br> METHOD=add OBJECTSTORE=variable VALUE=VALUE_TO_BE_ADDED 
 * <br> METHOD=hasdata OBJECTSTORE=variable VARNAME=BOOL_OUTPUT_VESION_OF_IF_CONTAINS_DATA
 * <br> METHOD=contains OBJECTSTORE=variable VALUE=VALUE_TO_CONTAIN VARNAME=OUTPUT_VARIABLE (true/false string for output var)
 * <br> METHOD=tostring OBJECTSTORE=variable VARNAME=OUTPUT_VARIABLE DELIM=DELIMITER_OF_OUTPUT
 */
public class Vector extends BaseSeed
{

    /**
     * These codes are what worker switches on; each must stay unique and match its entry in
     * mMethods.
     */
    protected static final int create = 1;
    protected static final int contains = 2;
    protected static final int add = 3;
    protected static final int hasdata = 4;
    protected static final int tostring = 5;
    protected static final int remove = 6;
    protected static final int length = 7;
    protected static final int get = 8;
    static Hashtable mMethods = new Hashtable();

    protected static final String column = "COLUMN";
    /**
     * INDEX is a zero-based position read with Integer.parseInt, so a non-numeric value throws
     * NumberFormatException.
     */
    final static String index = "INDEX";
    protected static final String delim = "DELIM";
    protected static final String ENCODE = "ENCODE";	

    static 
    {
        mMethods.put("create", new Integer(create));
        mMethods.put("add", new Integer(add));
        mMethods.put("contains", new Integer(contains));
        mMethods.put("hasdata", new Integer(hasdata));
        mMethods.put("tostring", new Integer(tostring));
        mMethods.put("remove", new Integer(remove));
        mMethods.put("length", new Integer(length));
        mMethods.put("get", new Integer(get));
    }
    
    protected String worker(ICS ics, FTValList vIn, FTValList vOut) throws Exception
    {
        
        switch (mMethod)
        {
            case create:
                // A new, empty vector is stored even without LIST, so later add calls have a
                // vector to work on.
                java.util.Vector myVector = new java.util.Vector();
                IList theList = getOptionalList(ics, vIn, "LIST");
             
                if (theList != null)
                {
                    int oldPos = theList.currentRow();
                    String colName = getRequiredString(vIn, column);

                    // walk the rows in order, starting at row 1
                    for(int i=0; theList.moveToRow(3, i+1); i++)
                    {
                        String x = theList.getValue(colName);
                        myVector.addElement(x);
                    }

                    theList.moveToRow(3, oldPos);
                }

                setObject(ics, vIn, myVector);
                break;


            case contains:
		myVector = (java.util.Vector) getObject(ics, vIn);
                String val = (String) getRequiredString(vIn, "VALUE");
                // Matching uses String equals, so it is exact and case-sensitive.
                setVar(ics, vIn, "VARNAME", (myVector.contains(val))?"true":"false");
                break;
                
            case add:
                myVector = (java.util.Vector) getObject(ics, vIn);
                String idx = vIn.getValString(index);
                val = (String) getRequiredString(vIn, "VALUE");

                // With INDEX the value is inserted there and later elements shift right; an index
                // past the size throws ArrayIndexOutOfBoundsException. Without INDEX the value
                // goes at the end.
                if (idx != null)
                    myVector.insertElementAt(val, Integer.parseInt(idx));
                else    
                    myVector.addElement(val);
                break;

            case hasdata:
		myVector = (java.util.Vector) getObject(ics, vIn);
                setVar(ics, vIn, "VARNAME", (myVector.isEmpty())?"false":"true");
                break;
            case tostring:
                myVector = (java.util.Vector)getObject(ics, vIn);
                final String myDelimiter = getRequiredString(vIn, delim);
                // Only ENCODE exactly "true" URL-encodes each element: ["a b", "c"] with DELIM "|"
                // and ENCODE true gives "a+b|c".
                final String encode = getOptionalString(vIn, ENCODE, "false");
                StringBuffer hashvalues = new StringBuffer(50);
                final Enumeration e = myVector.elements();
                int i = 0;
                String currentVal = null;
                while (e.hasMoreElements())
                {
                  if (encode.equals("true")) 
                      currentVal = URLEncoder.encode((String)e.nextElement());
                  else
                      currentVal = (String)e.nextElement();
                  // The delimiter goes before every element except the first, so an empty vector
                  // gives "".
                  if ( i != 0)
                     hashvalues.append(myDelimiter + currentVal);
                  else
                    hashvalues.append(currentVal);
                  i++;
                }
                setVar(ics, vIn, "VARNAME", hashvalues.toString());
                break;

            case remove:
                myVector = (java.util.Vector) getObject(ics, vIn);
                idx = vIn.getValString(index);
                // INDEX removes by position; otherwise only the first element equal to VALUE is
                // removed, and a value not in the vector changes nothing.
                if (idx != null)
                    myVector.removeElementAt(Integer.parseInt(idx));
                else
                {
                    val = (String) getRequiredString(vIn, "VALUE");
		            myVector.removeElement(val);
                }
                break;
                
            case length:
                myVector = (java.util.Vector)getObject(ics, vIn);
                setVar(ics, vIn, "VARNAME", String.valueOf(myVector.size()));
                break;

            case get:
                myVector = (java.util.Vector)getObject(ics, vIn);
                idx = getRequiredString(vIn, index);
                // elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to
                // size-1.
                setVar(ics, vIn, "VARNAME", (String)myVector.elementAt(Integer.parseInt(idx)));
                break;

            default:
                throw new Exception("Invalid tag method!");
        }

        return null;
    }
    
    protected Hashtable getMethodHash()
    {
        return mMethods;
    }
}
