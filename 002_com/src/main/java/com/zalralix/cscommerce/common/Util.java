package com.zalralix.cscommerce.common;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.common.DoubleStringList;
import com.zalralix.basic.common.TripleStringList;
import com.zalralix.commerceengine.IError;
import com.zalralix.commerceengine.IOffer;
import com.zalralix.commerceengine.IPropertyList;
import com.zalralix.commerceengine.IStatus;
import com.zalralix.commerceengine.PropertyList;
import com.zalralix.visitor.data.AttributeValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * A collection of utility routines that help to convert data
 * structures from one format to another.
 */
public class Util
{
  public static final char FIELDSEP = '-';
  public static final String FIELDSEPSTR = String.valueOf(FIELDSEP);

  public static final String CENGSEPSTR = String.valueOf('.');

  public static final String BLANKSTR = "";
  public static final String NAME = "name";
  public static final String VALUE = "value";

  public static final String FIELD = "field";
  public static final String DESCRIPTION = "description";
  public static final String ERRORCODE = "errorcode";

  // Empty string lists.
  public static final DoubleStringList EMPTYNVLIST =
  new DoubleStringList(0, NAME, VALUE);
  public static final TripleStringList EMPTYERRLIST =
  new TripleStringList(0, FIELD, DESCRIPTION, ERRORCODE);

  public static final String NEEDS2 =
    "Input list needs two columns: name, value";

  public static final String NOTIMPLEMENTED = "Not Implemented";

  public static final String ORDER_SVC       = "order_service";
  public static final String USER_SVC        = "user_service";
  public static final String MAC_SVC         = "mac_service";
  public static final String PURCHASE_SVC    = "purchase_service";
  public static final String TICKET_SVC      = "ticket_service";

  /**
   * Create an encoded string representation of a serializable object.
   *
   * @param obj Object Serializable object (includes primitives)
   * @return String Encoded string representation
   */
  public static String toString(Object obj)
  {
    // Set up the return string.
    String out;
    // Construct an output stream for byte arrays
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    try
    {
      // Construct a gzip wrapper
      GZIPOutputStream go = new GZIPOutputStream(baos);

      // Dump to a serialization mechanism
      ObjectOutputStream os = new ObjectOutputStream(go);

      // Write out the object, too.
      os.writeObject(obj);
      os.flush();
      os.close();

      // Encode the result
      out = AttributeValue.toEncoded(baos.toByteArray());
      os = null;
      go = null;
      baos = null;
    }
    // For any problem at all....
    catch (Exception ex)
    {
      // The string will be null.
      out = null;
    }
    return out;
  }

  /**
   * Retrieve the serializable object from its string representation.
   *
   * @param objString String Encoded string representation
   * @throws Exception Any number of reasons for failure
   * @return Object Serializable object (includes primitives)
   */
  public static Object fromString(String objString) throws Exception
  {
    // First, decode the string into the byte array.
    // And then pull the data back into the byte stream.
    ByteArrayInputStream bais =
    new ByteArrayInputStream(AttributeValue.fromEncoded(objString));

    // Construct a gzip wrapper
    GZIPInputStream gi = new GZIPInputStream(bais);

    // Dump from a serialization mechanism
    ObjectInputStream is = new ObjectInputStream(gi);

    // Read in the object, too.
    Object newOne = is.readObject();
    is.close();
    is = null;
    gi = null;
    bais = null;
    return newOne;
  }

  /**
   * See if the input IList is a name, value paired IList
   *
   * @param parameters  IList -- the list to check.
   * @return boolean -- true if the list is usable, or false if it is not.
   */
  public static boolean isIListNV(IList parameters)
  {
    boolean hasName = false;
    boolean hasValue = false;

    // See if this is a list at all.
    if (!(parameters instanceof IList))
      return false;

    // Get the number of columns.
    int nCol = parameters.numColumns();

    // If it's less than two, we're done.
    if (nCol < 2)
      return false;

    String col;

    for (int i = 0; i < nCol; i++)
    {
      col = parameters.getColumnName (i);
      if (NAME.equals(col))
        hasName = true;
      else if (VALUE.equals(col))
        hasValue = true;

      // If both are found, then we are done.
      if (hasName && hasValue)
        return true;
    }
    return false;
  }

  /**
   * Merge the name-value pairs in the given IList into the supplied IPropertyList
   *
   * <p>Note: the IList has FIELDSEP in its name fields, which are converted to periods.
   *
   * @param parameters IList which contains name-value fields.
   * @param pList IPropertyList to update
   * @throws NoSuchFieldException Input list does not have name, value columns,
   * or a value does not fit its property
   */
  public static void IListToIPropertyList (IList parameters, IPropertyList pList)
    throws NoSuchFieldException
  {
    String name, val, parName, emsg;
    int propType, intVal;
    long longVal;

    // First, make sure this is a name-value pair list.
    if (!isIListNV(parameters))
    {
      throw (new NoSuchFieldException (NEEDS2));
    }

    // The name is the CENGSEPSTR variant.
    for (int i = 1; parameters.moveTo(i); i++)
    {
      parName = parameters.getValue(NAME);
      name = parName.replace(FIELDSEP, '.');
      val = parameters.getValue(VALUE);
      if ((val != null) && !BLANKSTR.equals(val))
      {
        // The field can be anything, or anything of the IPropertyList which
        // defines it type!
        propType = pList.getType(name);
        switch (propType)
        {
          case -1:  // Just store it!
          case 0:   // string
          {
            if (!val.equals(pList.get(name)))
              pList.set(name, val);
            break;
          }
          case 1:   // integer
          {
            try
            {
              intVal = Integer.parseInt(val);
            }
            catch (Exception ex)
            {
              emsg = "Generic parameter '"+parName+"' invalid integer value '"+val+"'!";
              throw (new NoSuchFieldException(emsg));
            }
            if (intVal != pList.getInt(name))
              pList.setInt(name, intVal);
            break;
          }
          case 2:   // long
          {
            try
            {
              longVal = Long.parseLong(val);
            }
            catch (Exception ex)
            {
              emsg = "Generic parameter '"+parName+"' invalid long integer value '"+val+"'!";
              throw (new NoSuchFieldException(emsg));
            }
            if (longVal != pList.getLong(name))
              pList.setLong(name, longVal);
            break;
          }
          default:
          {
            emsg = "Generic parameter '"+parName+"' is non-scalar!";
            throw (new NoSuchFieldException(emsg));
          }
        } // switch type of property
      }
      else
      {
        pList.delete(name);
      }
    } // foreach row in parameters
  }

  /**
   * Returns the supported values of a field.  Not implemented; always returns null.
   *
   * @param fieldName String -- name of entity property
   */
  public IList getLegalValues(String fieldName)
  {
    return null;
  }

  /**
   * Converts the given IPropertyList object into an IList.  This method
   * recurses through all nested PropertyLists and adds their values
   * into the IList as additional rows.  The field names of nested
   * items are the fully-qualified names with the "." delimiters
   * replaced by FIELDSEP.
   * @param pList IPropertyList -- list to convert
   * @return IList -- converted list
   */
  public static IList IPropertyListToIList(IPropertyList pList)
  {
    return IPropertyListToIList(pList, true);
  }

  /**
   * Converts the given IPropertyList object into an IList.  This method
   * may or may not recurse through all nested PropertyLists and add their values
   * into the IList as additional rows.  If it does recursion, the "." delimiters
   * in the field names are replaced by the FIELDSEP character.  If not, the
   * names are used as they are.
   *
   * @param pList IPropertyList -- list to convert
   * @param recurse  boolean -- whether to recurse
   * @return IList -- converted list
   */
  public static IList IPropertyListToIList(IPropertyList pList, boolean recurse)
  {
    Enumeration e;
    int i = 0;
    if (pList == null)
      return EMPTYNVLIST;

    if (recurse)
      e = pList.leafNames();
    else
      e = pList.names();

    // Count only String, Int, and Long
    while (e.hasMoreElements())
    {
      String name = (String)e.nextElement();
      switch(pList.getType(name))
      {
        case 0:
        case 1:
        case 2:
          i++;
          break;
        default:
      }
    }

    if (i == 0)
      return EMPTYNVLIST;

    DoubleStringList outList = new DoubleStringList (i, NAME, VALUE);

    if (recurse)
      e = pList.leafNames();
    else
      e = pList.names();

    i = 0;
    while (e.hasMoreElements())
    {
      String name = (String)e.nextElement();
      String xmlName;
      if (recurse)
        xmlName = name.replace('.', FIELDSEP);
      else
        xmlName = name;
      switch(pList.getType(name))
      {
        case 0:   // string
          outList.setRow(i, xmlName, pList.get(name));
          i++;
          break;
        case 1:   // integer
          outList.setRow(i, xmlName, String.valueOf(pList.getInt(name)));
          i++;
          break;
        case 2:   // long
          outList.setRow(i, xmlName, String.valueOf(pList.getLong(name)));
          i++;
          break;
        default:
      }
    }
    return outList;
  }


  /**
   * Converts the given IAddressOptionsElement object into an IList.
   * This method just lists the keys.
   * @param pList IPropertyList -- list to convert
   * @return IList -- converted list
   */
  public static IList IAddressOptionsElementToIList(IPropertyList pList)
  {
    if (pList == null)
      return EMPTYNVLIST;

    int i = 0;
    Enumeration e = pList.names();

    // Count all names
    while (e.hasMoreElements())
    {
      String name = (String)e.nextElement();
      ++i;
    }

    if (i == 0)
      return EMPTYNVLIST;

    DoubleStringList outList = new DoubleStringList (i, NAME, VALUE);
    i = 0;
    e = pList.names();
    while (e.hasMoreElements())
    {
      String name = (String)e.nextElement();
      outList.setRow(i, name, name);
      ++i;
    }
    return outList;
  }

  /**
   * Given a list and a nested property, descend and return the deepest list.
   * This method will create new nested lists as appropriate for properties
   * with qualified names.  The children will be named as given, of course.
   * If propName is actually a leaf property, the original propList is
   * returned with no changes.  Note that the top-level list is never overwritten.
   * @param propList PropertyList -- to search and fill in
   * @param propName String -- name of property (qualified)
   * @throws NoSuchFieldException -- if expectation of a nested list is violated
   * @return PropertyList -- the one with the terminal name or the last one created
   */
  public static IPropertyList confirmNestedPropertyList(IPropertyList propList, String propName)
    throws NoSuchFieldException
  {
    int end = propName.indexOf('.');
    if (end != -1)
    {
      String listName = propName.substring(0, end);
      String pName = propName.substring(end+1);
      IPropertyList list = propList.getPropertyList(listName);
      if (list == null)
      {
        list = new PropertyList();
        propList.setPropertyList(listName, list);
      }
      return confirmNestedPropertyList(list, pName);
    }
    return propList;
  }

  /**
   * Given the IPropertyList, set the given property to the given value, where
   * the names may be qualified and separated by the "." delimiter.
   * <br><b>Notes:</B>
   * <ul>
   * <li> The property will be of the apparent type, if it is a valid property name.
   * Otherwise, if requireValid is false, then it will be a simple string.
   * <li> If the value is null, then we try to delete the property.
   * <li>A return value of FALSE means that we did not try to set the field,
   * or we did not change the value.  TRUE means we probably changed the list.
   * </ul>
   * @param propList IPropertyList to set from
   * @param field String - field name
   * @param value String - value of field
   * @param requireValid boolean - does field need to be a pre-known property?
   * @throws NoSuchFieldException -- if the field is unknown or cannot be set
   * @return boolean -- true if the value is set/replaced, false otherwise.
   */
  public static boolean setParameterValue(IPropertyList propList,
                                          String field,
                                          String value,
                                          boolean requireValid)
    throws NoSuchFieldException
  {
    int ival, type;
    long lval;
    String name;

    if ((propList == null) || (field == null))
      return false;

    try
    {
      name = field.replace('-', '.');

      // Get the IPropertyList corresponding to the field of interest.
      if (requireValid && !propList.isValidProperty(name))
      {
        throw new NoSuchFieldException("No such field: "+field);
      }
      propList = confirmNestedPropertyList(propList, name);

      // Now the terminal name.  Field could potentially denote a property
      // which should be a PropertyList in the directly addressed propList.
      name = field.substring (field.lastIndexOf('-')+1);

      if (value == null)
      {
        if (propList.isSet(name))
        {
          propList.delete(name);
          return true;
        }
        else
          return false;
      }

      type = propList.getType (name);
      switch (type)
      {
        case -1:
        case 5:
        {
          if (!requireValid)
            propList.set (name, value);
          else
            return false;
          break;
        }

        case 0:   // string
        {
          if (!value.equals(propList.get(name)))
          {
            propList.set (name, value);
            return true;
          }
          else
            return false;
        }

        case 1:   // integer
        {
          // use 'decode' so hex strings work
          ival = Integer.decode(value).intValue();
          if (propList.getInt(name) != ival)
          {
            propList.setInt (name, ival);
            return true;
          }
          else
            return false;
        }
        case 2:   // long
        {
          lval = Long.parseLong (value);
          if (propList.getLong(name) != lval)
          {
            propList.setLong (name, lval);
            return true;
          }
          else
            return false;
        }
        default:
        {
          throw new Exception ("Illegal type ("+String.valueOf(type)+") to set as String");
        }
      }
    }
    catch (Exception ex)
    {
      throw (new NoSuchFieldException("Set field: "+field+" : "+ex.getMessage()));
    }
    return true;
  }

  /**
   * Given the IPropertyList, get the given <code>fieldName</code>.
   *
   * @param propList IPropertyList - list to get parameter from
   * @param fieldName String -- Property name.
   * @return String -- value of property in the list
   */
  public static String getParameterValue (IPropertyList propList, String fieldName)
  {
    String name;

    if ((propList == null) || (fieldName == null))
      return null;

    name = fieldName.replace ('-', '.');
    if (!propList.isSet(name))
      return null;

    switch (propList.getType(name))
    {
      case -1:
      case 5:
        return (String)propList.getObject (name);

      case 0:   // string
        return (propList.get (name));

      case 1:   // integer
        return (String.valueOf (propList.getInt(name)));

      case 2:   // long
        return (String.valueOf (propList.getLong(name)));
    }
    return null;
  }


  /**
   * Converts the given IOffer object into an IList.
   * @param offer IOffer -- list to convert
   * @return IList -- converted list
   */
  public static IList IOfferToIList(IOffer offer)
  {
    // Just use the property list routines.
    return IPropertyListToIList(offer, false);  // only the first level.
  }

  /**
   * Converts the errors of the given IStatus into an IList
   * @param iStatus IStatus -- list to convert
   * @return IList -- list of errors
   */
  public static IList IStatusErrorsToIList(IStatus iStatus)
  {
    if ((iStatus != null) && (iStatus.getInt("statusCode") != 0))
      return ErrorsToIList(iStatus.getVector("error"));
    else
      return EMPTYERRLIST;
  }

  /**
   * Converts the given vector of errors into an IList object.
   * @param errors Vector of error objects (IError)
   * @return IList -- list of errors
   */
  public static IList ErrorsToIList(Vector errors)
  {
    String field, desc, errCode;
    IError err;
    int howMany;

    if ((errors == null) || (0 == (howMany = errors.size())))
    {
      return EMPTYERRLIST;
    }

    TripleStringList outList =
      new TripleStringList(howMany, Util.FIELD, Util.DESCRIPTION, Util.ERRORCODE);

    // Dig down into the error vector and transfer the error to list columns.
    Enumeration e = errors.elements();
    int i = 0;

    while (e.hasMoreElements())
    {
      err = (IError)e.nextElement();

      // Convert the name to our simple space, and the field names.
      field = err.get("attributeName");

      if (field == null)
        field = "";

      field = field.replace('.', FIELDSEP);

      desc = err.get("errorMessage");

      if (desc == null)
        desc = "";

      // Use an empty error code if it cannot be read.
      try
      {
        errCode = String.valueOf(err.getInt("errorCode"));
      }
      catch (Exception ex)
      {
        errCode = "";
      }

      outList.setRow(i, field, desc, errCode);

      ++i;
    }

    return outList;
  }


  /**
   * Build a transaction service string from a Locale object
   * @param locale Locale
   * @return String
   */
  public String LocaleToTransactLocale(Locale locale)
  {
    if (locale == null)
      return null;

    String sc = "-" + locale.getCountry();
    if (sc.length() == 1) sc = "";
    String sv = "_" + locale.getVariant();
    if (sv.length() == 1) sv = "";

    // Language, then optional country and variant.
    return locale.getLanguage() + sc + sv;
  }

}
