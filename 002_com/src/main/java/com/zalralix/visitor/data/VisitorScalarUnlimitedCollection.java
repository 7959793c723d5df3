/*
 * Holds one visitor's scalar attribute values as binary data, keyed by scalar attribute
 * definition, in the VMVISITORSCALARBLOB table, where the urlattributevalue column stores each
 * value. The read cycle matches the text collection: the IVisitor constructor fixes the visitor
 * foreign key, executeRead selects the newest row per attribute, and resolveObject replays each
 * row's file data through set(String, Object). That set call wraps byte arrays into attribute
 * values. Each element reuses the id and persistent flag of any element already stored under that
 * name. Deinstalling first queues a deletion of every stored row, flagged to delete uploaded
 * files, ahead of the base deinstall commands.
 */
package com.zalralix.visitor.data;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.visitor.interfaces.IAttributeDef;
import com.zalralix.visitor.interfaces.IAttributeValue;
import com.zalralix.visitor.interfaces.ICollectionKey;
import com.zalralix.visitor.interfaces.IConnection;
import com.zalralix.visitor.interfaces.IPersistentCollectionElement;
import com.zalralix.visitor.interfaces.IPersistentContainer;
import com.zalralix.visitor.interfaces.IScalarAttributeDef;
import com.zalralix.visitor.interfaces.IVisitor;
import com.zalralix.visitor.interfaces.IVisitorDataConnection;
import com.zalralix.visitor.util.Properties;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class VisitorScalarUnlimitedCollection extends AbstractPersistentCollection {

  // Property names for persistent domain
  protected static final String VISITOR_PROP = "visitor";
  protected static final String ATTRIBUTEDEF_PROP = "attributedef";
  protected static final String ATTRIBUTEVALUE_PROP = "urlattributevalue";
  private static final String RECORDEDTIMESTAMP_PROP = "recordedtimestamp";

  // Back-reference to the Visitor that created us
  private transient Visitor visitor_ = null;

  // Foreign key to the domain
  protected NullHash foreignKeyProp_ = new NullHash();

  // Persistent container definition
  private static transient PersistentContainer container_ = null;

  private static final VisitorAliasCollection visitorAliasCollectionModel_ = new VisitorAliasCollection((IConnection)null);

  //No-arg VisitorScalar Object is invalid
  private VisitorScalarUnlimitedCollection() {

  }

  public VisitorScalarUnlimitedCollection(IConnection connection) {
    super(connection);
  }

  /**
   * Only a Visitor instance is accepted. Its non-null name becomes the visitor foreign-key entry
   * that elements clone, and visitor_ is set only here, which executeRead relies on.
   */
  public VisitorScalarUnlimitedCollection(IVisitor visitor) {
    if(visitor instanceof Visitor) {
      visitor_ = (Visitor) visitor;

      String parent;
      parent = visitor_.getName();
      if(parent != null) {
        foreignKeyProp_.put(VISITOR_PROP, parent);
      }
      setConnection(visitor_.getConnection());
    } else {
      throw new IllegalArgumentException("Visitor argument is invalid");
    }
  }

  public static String getVisitorProperty() {
    return VISITOR_PROP;
  }

  public static String getAttributeDefProperty() {
    return ATTRIBUTEDEF_PROP;
  }

  public static String getAttributeValueProperty() {
    return ATTRIBUTEVALUE_PROP;
  }

  public static String getTimestampProperty() {
    return RECORDEDTIMESTAMP_PROP;
  }

  public IPersistentContainer getContainer() {
    return container_;
  }

  public Hashtable getForeignKey() {
    return foreignKeyProp_;
  }

  /**
   * An unknown attribute name returns null here, whereas set(String, Object) throws for the same
   * name.
   */
  public Object get(String key) {
    IScalarAttributeDef attributeDef = ((IVisitorDataConnection) getConnection()).getScalarAttributeDef(key);

    return attributeDef != null ? super.get(attributeDef) : null;
  }

  /**
   * A byte[] is wrapped in a NewAttributeValue of the definition's type; any other value must
   * already be an IAttributeValue, so a String here fails the cast. For an unknown name the errno
   * is set before the exception is thrown.
   */
  public Object set(String key, Object value) {
    IScalarAttributeDef attributeDef;

    attributeDef = ((IVisitorDataConnection) getConnection()).getScalarAttributeDef(key);
    if(attributeDef != null) {
      IAttributeValue element = null;

      if(value instanceof byte[]) {
        element = new NewAttributeValue(attributeDef.getType(), value);
      } else {
        element = (IAttributeValue) value;
      }
      return set(attributeDef, element);
    } else {
      setErrno(-13708);
      throw new IllegalArgumentException("Scalar attribute definition not found: " + key);
    }
  }

  /**
   * The element is built before super.set stores it, so its constructor can still see the element
   * currently held under the same name.
   */
  public Object set(IScalarAttributeDef key, Object value) {
    return super.set(key, new ScalarAttributeElement(getICS(), this, key, (IAttributeValue) value));
  }

  /**
   * Returns null both when the definition has no element and when the element holds no value.
   */
  public IAttributeValue getValue(IScalarAttributeDef key) {
    ScalarAttributeElement element = (ScalarAttributeElement) super.get(key);

    return element != null ? element.getValue() : null;
  }

  /*
   * Install and upgrade methods
   */

  public void getPersistentPropertyDeclaration(FieldSpec fs) {
    ICS ics = getICS();

    super.getPersistentPropertyDeclaration(fs);

    String aclList = "";

    fs.setValString("aclList", aclList);

    // The column layout matches the text table except the value column. That column uses its own
    // persistent type with a size argument of 0, instead of the size taken from cc.maxvarcharsize.
    fs.addColumn("id", "BIGINT " + Properties.getProperty(ics, "cc.primary"));
    fs.addColumn(VISITOR_PROP, getPersistentType(1, 64, true, null, false));
    fs.addColumn(ATTRIBUTEDEF_PROP, getPersistentType(1, 64, true, null, false));
    fs.addColumn(ATTRIBUTEVALUE_PROP, getPersistentType(9, 0, false, null, false));
    fs.addColumn(RECORDEDTIMESTAMP_PROP, getPersistentType(4, 0, true, null, false));
  }

  protected Vector getInstallCommands(String aclList) {
    ICS ics = getICS();

    // The base list is cloned so that appending the index statements leaves the superclass's
    // Vector unchanged.
    Vector installCmds = (Vector) super.getInstallCommands(aclList).clone();

    String containerName = getContainer().getName();

    int listPosition = installCmds.size();

    // Add index on timestamp
    installCmds.addElement("CREATE INDEX " + getPersistentIndexName(containerName) + " " + "ON " + containerName + "(" + RECORDEDTIMESTAMP_PROP + ")");

    // Add index on visitor and attribute definition
    installCmds.addElement("CREATE INDEX " + getPersistentIndexName(containerName) + " " + "ON " + containerName + "(" + VISITOR_PROP + "," + ATTRIBUTEDEF_PROP + ")");

    // The two indexes cover executeRead's MAX(recordedtimestamp) subquery, which correlates rows
    // on visitor and attributedef.
    return installCmds;
  }

  protected Vector getDeinstallCommands() {
    // Unlike getInstallCommands, the base command Vector is modified directly here.
    Vector deinstallCmds = super.getDeinstallCommands();

    // Remove all the uploaded files
    IList idList = executeSQL(getConnection(), container_.getName(), "SELECT id FROM " + container_.getName(), -1, false);
    // A single deleterows command is built that covers every id in the table, not just this
    // visitor's rows.
    if(idList != null && idList.hasData()) {
      FTValList cmd = new FTValList();

      cmd.setValString("ftcmd", "deleterows");
      cmd.setValString("tablename", container_.getName());
      cmd.setValString("Delete uploaded file(s)", "yes");
      int index = 0;
      try {
        // Rows are read from position 1 and stored as id0, id1 and so on. For example, a table
        // with three rows yields id0, id1 and id2, and index ends at 3. A missing id column ends
        // the loop silently and keeps whatever ids were already collected.
        while(idList.moveToRow(3, index + 1)) {
          cmd.setValString("id" + index, idList.getValue("id"));
          index++;
        }
      } catch(NoSuchFieldException exc) {}

      // The command is inserted first so the rows are deleted before the base deinstall commands
      // run; with no ids it is left out.
      if(index > 0) {
        deinstallCmds.insertElementAt(cmd, 0);
      }
    }
    return deinstallCmds;
  }

  /**
   * A persistent state has been resolved to an object
   * for us. We retrieve as much as we can from the list
   * and go home.
   * 
   * @param properties
   *          list of persistent properties handed to us
   * @return boolean True if setup was successful
   */
  public boolean resolveObject(IList properties) {
    boolean resolveSuccessful = false;

    if(properties != null) {
      // The starting row is captured before super.resolveObject runs, so the replay starts from
      // that position.
      int curRow = properties.currentRow();

      resolveSuccessful = super.resolveObject(properties);

      if(resolveSuccessful != false) {
        // Rows are applied from curRow upward until moveToRow returns false, and a starting row of
        // -1 skips the loop. Each value is read with getFileData rather than as text and passed to
        // set(String, Object).
        try {
          // Check for attribute values
          while(curRow != -1 && properties.moveToRow(3, curRow++) != false) {
            String property = getPersistentPropertyValue(properties.getValue(ATTRIBUTEDEF_PROP));

            // Shadow the attributes here for access later.
            set(property, properties.getFileData(ATTRIBUTEVALUE_PROP));
          }
          // promoteCollection runs only after every row has been applied.
          promoteCollection();
        } catch(NoSuchFieldException exc) {
          // A missing column sets errno -106, but the method still returns the base result.
          setErrno(-106);
        }
      }
    }
    return resolveSuccessful;
  }

  /**
   * Attempt to read the persistent state for this object
   * from the persistent container.
   * 
   * @return boolean True if the persistent state was read
   */
  protected boolean executeRead(IConnection connection) {
    boolean resolveSuccessful;
    IList properties;

    // When the connection context is invalid, nothing is queried and the method returns false.
    resolveSuccessful = isValidContext(connection);
    if(resolveSuccessful != false) {
      IPersistentContainer container = getContainer();
      String containerName = container.getName();

      String tempName = visitor_.getName();
      // One query is issued per name-set clause; a null list sets errno and throws instead.
      List<String> tempNameList = visitor_.getNameSetStatement(VISITOR_PROP);

      if(tempNameList != null) {
        for(String nameSetText : tempNameList) {
          StringBuffer sqlBuf = new StringBuffer();

          // Latest value of each attribute for the visitor
          sqlBuf.append("SELECT ");
          sqlBuf.append(ATTRIBUTEDEF_PROP + ",");
          sqlBuf.append(ATTRIBUTEVALUE_PROP);
          sqlBuf.append(" FROM ").append(containerName).append(" t1");
          // Only rows at each visitor and attribute pair's maximum timestamp are kept: rows at 10
          // and 20 for one attribute return only the row at 20. This query has no ORDER BY, so
          // replay order follows whatever order the database returns.
          sqlBuf.append(" WHERE ").append(nameSetText);

          sqlBuf.append(" AND ");
          sqlBuf.append(RECORDEDTIMESTAMP_PROP);
          sqlBuf.append(" IN ");
          sqlBuf.append("(SELECT MAX(").append(RECORDEDTIMESTAMP_PROP).append(") ");
          sqlBuf.append("FROM ").append(containerName).append(" t2 ");
          sqlBuf.append("WHERE t1.").append(VISITOR_PROP).append("=t2.").append(VISITOR_PROP);
          sqlBuf.append(" AND t1.").append(ATTRIBUTEDEF_PROP).append("=t2.").append(ATTRIBUTEDEF_PROP).append(")");

          properties = executeSQL(connection, container.getName(), sqlBuf.toString(), -1, true, false);
          if(properties != null) {
            // resolveSuccessful is overwritten on each pass, so the result reflects the last
            // clause whose query produced a list.
            resolveSuccessful = resolveObject(properties);
            if(resolveSuccessful != false) {
              setPersistent(true);
            }
          }
        }
      } else {
        setErrno(-13703);
        throw new IllegalStateException("Cannot resolve name set for visitor");
      }
    }
    return resolveSuccessful;
  }

  /**
   * Produces the base string, a colon, then name=value pairs joined by "; ".
   */
  public String toString() {
    StringBuffer result = new StringBuffer();

    result.append(super.toString());
    result.append(":");

    Enumeration keyEnum = keys();
    while(keyEnum.hasMoreElements()) {
      IScalarAttributeDef key = (IScalarAttributeDef) keyEnum.nextElement();

      result.append(key.getName() + "=" + getValue(key));
      if(keyEnum.hasMoreElements() != false) {
        result.append("; ");
      }
    }
    return result.toString();
  }

  protected IPersistentCollectionElement createPersistentCollectionElement(IConnection connection, Hashtable ht) {
    // Builds an element from a row hashtable; the element gets its own copy of this collection's
    // foreign key.
    return new ScalarAttributeElement(connection, getICS(), this, ht);
  }

  protected ICollectionKey lookupDefinition(IConnection connection, Object defName) {
    // defName must be a String, otherwise the cast fails.
    return ((IVisitorDataConnection) connection).getScalarAttributeDef((String) defName);
  }

  /**
   * A single stored binary value, identified by a generated id that serves as its primary key. Its
   * foreign key is copied from the collection and extended with id and attributedef.
   */
  public class ScalarAttributeElement extends AbstractAttributeNameValueReference implements IPersistentCollectionElement {
    private NullHash foreignKeyProp_ = null;
    private NullHash primaryKeyProp_ = null;

    public ScalarAttributeElement(IConnection connection, ICS ics, VisitorScalarUnlimitedCollection collection, Hashtable x) {
      setICS(ics);
      // The collection's foreign key is cloned so that per-element keys leave the collection's own
      // table unchanged.
      foreignKeyProp_ = (NullHash) collection.getForeignKey().clone();
      primaryKeyProp_ = new NullHash();
      setInstanceObject(connection, x);
      // Unlike the text collection, an element rebuilt from a row hashtable is always marked
      // non-persistent after setInstanceObject.
      setPersistent(false);
    }

    public ScalarAttributeElement(ICS ics, VisitorScalarUnlimitedCollection collection, IScalarAttributeDef attribute, IAttributeValue value) {
      setICS(ics);
      foreignKeyProp_ = (NullHash) collection.getForeignKey().clone();
      primaryKeyProp_ = new NullHash();

      String name = attribute.getName();
      String id;

      // Look for attribute already in the collection
      ScalarAttributeElement element = (ScalarAttributeElement) collection.get(name);

      // setName runs first, recording the attributedef change and, once something has changed, a
      // timestamp.
      setName(name);
      // For an existing attribute, that element supplies its id, its persistent flag and, before
      // the new value is applied below, its current value. A new attribute gets a freshly
      // generated id and starts out non-persistent.
      if(element != null) {
        // Existing element, get it's ID
        setValue(element.getValue());
        id = element.getID();
        if(id == null) {
          // This is a new item marked as existing, shouldn't happen (never say never)
          id = ics.genID(true);
          setPersistent(false);
        } else {
          // Use previous persistent state
          setPersistent(element.isPersistent());
        }
      } else {
        id = ics.genID(true);
        setPersistent(false);
        setValue(value);
      }

      setID(id);
      setValue(value);
      // The same id goes into both the foreign key and the primary key.
      setForeignKey(id, name);
      setPrimaryKey(id);
      setReference(attribute);
    }

    public void setName(String name) {
      name = getPersistentPropertyValue(name);
      // The name is normalised through getPersistentPropertyValue. A change and a timestamp are
      // recorded only when it differs from the current name, including a change away from null.
      if((name_ == null && name != null) || (name_ != null && !name_.equals(name))) {
        name_ = name;
        setPropertyChange(ATTRIBUTEDEF_PROP, new NewAttributeValue(name_));
        setTimestamp();
      }
      return;
    }

    public void setValue(IAttributeValue value) {
      // Equal values record nothing. The persisted property keeps the value's type together with
      // its toObject form rather than a string.
      if((value_ == null && value != null) || (value_ != null && !value_.equals(value))) {
        value_ = value;
        setPropertyChange(ATTRIBUTEVALUE_PROP, new NewAttributeValue(value.getType(), value_ != null ? value_.toObject() : null));
        setTimestamp();
      }
      return;
    }

    public void setTimestamp() {
      // The timestamp is recorded only while isChanged reports pending changes.
      if(isChanged()) {
        setPropertyChange(RECORDEDTIMESTAMP_PROP, new NewAttributeValue(getPersistentTimestamp()));
      }
    }

    public IPersistentContainer getContainer() {
      return container_;
    }

    public Hashtable getForeignKey() {
      return foreignKeyProp_;
    }

    public void setForeignKey(String id, String name) {
      foreignKeyProp_.put("id", id);
      foreignKeyProp_.put(ATTRIBUTEDEF_PROP, name);
    }

    public Hashtable getPrimaryKey() {
      return primaryKeyProp_;
    }

    public void setPrimaryKey(String idvalue) {
      primaryKeyProp_.put("id", idvalue);
    }

    public void setInstanceObject(IConnection connection, Hashtable x) {
      super.setInstanceObject(connection, x);
    }

    public Hashtable getInstanceObject() {
      Hashtable rval = super.getInstanceObject();

      return rval;
    }

    protected IAttributeDef makeObjectFromName(IConnection connection, String name) {
      // Resolves a stored attributedef name back to its scalar definition through the connection.
      return (IAttributeDef) ((IVisitorDataConnection) connection).getScalarAttributeDef(name);
    }
  }

  static {
    {
      // The container lists id, visitor, attributedef and urlattributevalue. recordedtimestamp is
      // declared as a column but is not part of this list.
      Vector<String> attributes = new Vector<String>();

      attributes.addElement("id");
      attributes.addElement(VISITOR_PROP);
      attributes.addElement(ATTRIBUTEDEF_PROP);
      attributes.addElement(ATTRIBUTEVALUE_PROP);

      container_ = new PersistentContainer("VMVISITORSCALARBLOB", attributes);
    }
  }
}
