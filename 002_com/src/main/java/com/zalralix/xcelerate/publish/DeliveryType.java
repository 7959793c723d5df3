/*
 * Persists delivery-type records in the DeliveryType storage through the generic AbstractObject
 * helpers. Install defines the name, description, path and dtype columns. The Load overloads read
 * one record by name, by id and version, or by any single column, and List returns the rows that
 * match a value list. GetIdOfType builds on List to turn a dtype value into the ids of every
 * matching row. A Read status of 0 is the only case that yields an object; any other status is
 * reported through the ICS errno variable.
 */
package com.zalralix.xcelerate.publish;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.framework.objects.AbstractObject;
import com.zalralix.framework.objects.ColumnConstraint;
import com.zalralix.framework.objects.ColumnDefinition;

import java.util.Vector;

public final class DeliveryType extends AbstractObject
{
  private static final long serialVersionUID = 5379760861728057258L;
  public static final String STORAGE_NAME = "DeliveryType";
  public static final String ID = "id";
  public static final String NAME = "name";
  public static final String DESCRIPTION = "description";
  public static final String PATH = "path";
  public static final String TYPE = "dtype";
  public static final String VOID = "void";
  public static final String EXPORTTODISK = "static";
  public static final String EXPORTXML = "xmlexport";
  public static final String MIRROR = "mirror";
  public static final String REALTIME = "realtime";
  public static final String OCEEXPORT = "oceexport";
  public static final String SITEPACKAGER = "sitepackager";

  /**
   * Protected so that instances come from Create or the Load methods; the storage name passed up
   * is the same one the static helpers use.
   */
  protected DeliveryType()
  {
    super("DeliveryType");
  }

  /**
   * Returns a new in-memory instance; nothing is read from storage here.
   */
  public static DeliveryType Create(ICS ics)
  {
    DeliveryType result = new DeliveryType();
    return result;
  }
  public static int Deinstall(ICS ics) {
    return AbstractObject.Deinstall(ics, "DeliveryType");
  }

  public static IList List(ICS ics, FTValList aArgument, String sOrder)
  {
    return AbstractObject.List(ics, aArgument, sOrder, "DeliveryType");
  }

  /**
   * Looks a record up by its name column. Unlike the other two overloads, errno is set only on
   * failure, so a successful call leaves any earlier errno value in place.
   */
  public static DeliveryType Load(ICS ics, String name)
  {
    DeliveryType object = new DeliveryType();
    FTValList query = new FTValList();
    query.setValString("name", name);
    int status = object.Read(ics, query);
    if (status == 0) {
      return object;
    }
    ics.SetVar("errno", status);
    return null;
  }

  /**
   * Reads by id and version and passes lock through to Read. errno is always set, so it holds 0
   * after a successful read.
   */
  public static DeliveryType Load(ICS ics, Long id, Integer version, boolean lock)
  {
    DeliveryType object = new DeliveryType();
    int status = object.Read(ics, id, version, lock);
    ics.SetVar("errno", status);
    if (status == 0) {
      return object;
    }
    return null;
  }

  /**
   * Generic single-column lookup: fieldName is used as given as the query key. errno receives the
   * Read status either way, and null means the status was not 0.
   */
  public static DeliveryType Load(ICS ics, String fieldName, String fieldValue)
  {
    FTValList list = new FTValList();
    list.setValString(fieldName, fieldValue);
    DeliveryType object = new DeliveryType();
    int status = object.Read(ics, list);
    ics.SetVar("errno", status);
    if (status == 0) {
      return object;
    }
    return null;
  }

  /**
   * Appends the four column definitions to the caller's schema, creating the vector when it is
   * null, so any columns already in it come first. The lengths are 30 for name, 255 for
   * description and path, and 32 for dtype. name gets the unique-not-null constraint vector, path
   * the not-null one, and the other two the null one.
   */
  public static int Install(ICS ics, Vector schema, String uploadDir, String aclList, boolean bTrack)
  {
    Vector cc_Unique_NotNull = new Vector(2);
    cc_Unique_NotNull.addElement(new ColumnConstraint(ics, 3));
    Vector cc_NotNull = new Vector(2);
    cc_NotNull.addElement(new ColumnConstraint(ics, 2));
    Vector cc_Null = new Vector(2);
    cc_Null.addElement(new ColumnConstraint(ics, 1));
    if (schema == null) schema = new Vector(2);
    schema.addElement(new ColumnDefinition(ics, "name", 12, new Integer(30), null, cc_Unique_NotNull));
    schema.addElement(new ColumnDefinition(ics, "description", 12, new Integer(255), null, cc_Null));
    schema.addElement(new ColumnDefinition(ics, "path", 12, new Integer(255), null, cc_NotNull));
    schema.addElement(new ColumnDefinition(ics, "dtype", 12, new Integer(32), null, cc_Null));

    int status = 0;
    status = AbstractObject.Install(ics, schema, uploadDir, aclList, bTrack, "DeliveryType");
    return status;
  }

  /**
   * Lists every record with an empty query, keeps those whose dtype equals type ignoring case, and
   * joins their id values with commas. Example: rows (1, static), (2, mirror), (3, STATIC) with
   * type static yield 1,3. An empty string comes back when nothing matches or the list is null.
   */
  public static String GetIdOfType(ICS ics, String type)
  {
    StringBuilder ids = new StringBuilder();
    IList deliverytypes = List(ics, new FTValList(), null);
    try {
      if ((deliverytypes != null) && (deliverytypes.hasData()))
        do {
          if (deliverytypes.getValue("dtype").equalsIgnoreCase(type)) {
            if (ids.length() > 0) ids.append(",");
            ids.append(deliverytypes.getValue("id"));
          }
        }
        while (deliverytypes.moveToRow(1, 0));
    }
    catch (NoSuchFieldException ex) {
      // A missing column stops the scan; any ids gathered before it are still returned.
      ics.LogMsg("DeliveryType:GetIdOfType exception:" + ex);
    }
    // Runs after both the normal path and the logged exception, passing null to RegisterList under
    // the list's name.
    if (deliverytypes != null) ics.RegisterList(deliverytypes.getName(), null);

    return ids.toString();
  }
}
