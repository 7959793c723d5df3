/*
 * Keeps one visitor's scalar attribute values as a map from scalar attribute definition to
 * ScalarAttributeElement, stored in the VMVISITORSCALARVALUE table. Each row of that table holds
 * the visitor, the attribute definition name, the value as text and a recorded timestamp. The
 * IVisitor constructor fixes the visitor foreign key and the connection. executeRead then queries
 * the newest row per attribute and hands the rows to resolveObject, which replays them through
 * set(String, Object). Each set builds a fresh element that takes the id and persistent flag of
 * any element already stored under that name, so an update addresses the existing row. The install
 * methods declare the columns and add indexes that serve the read query.
 */
package com.zalralix.visitor.data;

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

public class VisitorScalarCollection extends AbstractPersistentCollection {

  // Property names for persistent domain
  protected static final String VISITOR_PROP        = "visitor";
  protected static final String ATTRIBUTEDEF_PROP   = "attributedef";
  protected static final String ATTRIBUTEVALUE_PROP = "attributevalue";
  private static final String RECORDEDTIMESTAMP_PROP = "recordedtimestamp";

  // Back-reference to the Visitor that created us
  private transient Visitor visitor_ = null;

  // Foreign key to the domain
  protected NullHash foreignKeyProp_ = new NullHash();

  // Persistent container definition
  private transient static PersistentContainer container_ = null;

  private static final VisitorAliasCollection visitorAliasCollectionModel_ = new VisitorAliasCollection((IConnection)null);

  // No-arg VisitorScalar Object is invalid
  private VisitorScalarCollection() {

  }

  public VisitorScalarCollection(IConnection connection) {
    super(connection);
  }

  /**
   * Only a Visitor instance is accepted. Its name, when non-null, becomes the visitor entry of the
   * foreign key that every element clones, and its connection becomes this collection's
   * connection. visitor_ is set only here, so executeRead depends on collections built this way.
   */
  public VisitorScalarCollection(IVisitor visitor) {
    if(visitor instanceof Visitor) {
      visitor_ = (Visitor)visitor;

      String parent;
      parent = visitor_.getName();
      if (parent != null) {
        foreignKeyProp_.put(VISITOR_PROP, parent);
      }
      setConnection(visitor_.getConnection());
    }
    else {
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
    IScalarAttributeDef attributeDef = ((IVisitorDataConnection)getConnection()).getScalarAttributeDef(key);

    return attributeDef != null ? super.get(attributeDef) : null;
  }

  /**
   * A String value is wrapped in a NewAttributeValue of the definition's type; any other value
   * must already be an IAttributeValue or the cast fails. For an unknown name the errno is set
   * before the IllegalArgumentException is thrown.
   */
  public Object set(String key, Object value) {
    IScalarAttributeDef attributeDef;

    attributeDef = ((IVisitorDataConnection)getConnection()).getScalarAttributeDef(key);
    if(attributeDef != null) {
      IAttributeValue element = null;

      if(value instanceof String) {
        element = new NewAttributeValue(attributeDef.getType(), (String)value);
      }
      else {
        element = (IAttributeValue)value;
      }
      return set(attributeDef, element);
    }
    else {
      setErrno(-13708);
      throw new IllegalArgumentException("Scalar attribute definition not found: " + key);
    }
  }

  /**
   * The new element is built before super.set stores it, because its constructor looks up the
   * element currently held under the same name to reuse that element's id and persistent flag.
   */
  public Object set(IScalarAttributeDef key, Object value) {
    return super.set(key, new ScalarAttributeElement(getICS(), this, key, (IAttributeValue)value));
  }

  /**
   * Returns null both when the definition has no element and when the element holds no value.
   */
  public IAttributeValue getValue(IScalarAttributeDef key) {
    ScalarAttributeElement element = (ScalarAttributeElement)super.get(key);

    return element != null ? element.getValue() : null;
  }

/*
 * Install and upgrade methods
 */

  public void getPersistentPropertyDeclaration(FieldSpec fs) {
    ICS ics = getICS();

    // The base declaration is applied first, and this table's own columns are added after it.
    super.getPersistentPropertyDeclaration(fs);

    String aclList = "";

    fs.setValString("aclList", aclList);

    // The id column is a BIGINT followed by whatever text the cc.primary property supplies.
    // visitor and attributedef get identical declarations, and the value column's size is read
    // from cc.maxvarcharsize.
    fs.addColumn("id", "BIGINT " + Properties.getProperty(ics, "cc.primary"));
    fs.addColumn(VISITOR_PROP, getPersistentType(1, 64, true, null, false));

    fs.addColumn(ATTRIBUTEDEF_PROP, getPersistentType(1, 64, true, null, false));
    fs.addColumn(ATTRIBUTEVALUE_PROP, getPersistentType(1, PersistentVisitorDataConnection.getCSPropertyAsInt(ics, "cc.maxvarcharsize"), false, null, false));
    fs.addColumn(RECORDEDTIMESTAMP_PROP, getPersistentType(4, 0, true, null, false));
  }

  protected Vector getInstallCommands(String aclList) {
    ICS ics = getICS();

    // The base list is cloned so that appending the index statements leaves the Vector returned by
    // the superclass unchanged.
    Vector installCmds = (Vector)super.getInstallCommands(aclList).clone();

    String containerName = getContainer().getName();

    int listPosition = installCmds.size();

    // Add index on timestamp
    installCmds.addElement("CREATE INDEX " + getPersistentIndexName(containerName) + " " +
                           "ON " + containerName + "(" + RECORDEDTIMESTAMP_PROP + ")"
                          );

    // Add index on visitor and attribute definition
    installCmds.addElement("CREATE INDEX " + getPersistentIndexName(containerName) + " " +
                           "ON " + containerName + "(" + VISITOR_PROP + "," + ATTRIBUTEDEF_PROP + ")"
                          );

    // Together the two indexes cover executeRead's correlated MAX(recordedtimestamp) subquery,
    // which matches rows on visitor and attributedef.
    return installCmds;
  }


  /**
   * A persistent state has been resolved to an object
   * for us. We retrieve as much as we can from the list
   * and go home.
   *
   * @param properties list of persistent properties handed to us
   * @return boolean True if setup was successful
   */
  public boolean resolveObject(IList properties) {
    boolean resolveSuccessful = false;

    if(properties != null) {
      // The starting row is read before super.resolveObject runs, so the replay below begins at
      // that position wherever the base call leaves the cursor.
      int curRow = properties.currentRow();

      resolveSuccessful = super.resolveObject(properties);

      if(resolveSuccessful != false) {
        // moveToRow is given curRow before curRow is incremented, so rows are applied in order
        // until moveToRow returns false. A starting row of -1 skips the loop entirely. Each row is
        // stored through set(String, Object) using its attribute name and value text.
        try {
          // Check for attribute values
          while(curRow != -1 && properties.moveToRow(3, curRow++) != false) {
            String property = getPersistentPropertyValue(properties.getValue(ATTRIBUTEDEF_PROP));

            // Shadow the attributes here for access later.
            set(property, getPersistentPropertyValue(properties.getValue(ATTRIBUTEVALUE_PROP)));
          }

          // promoteCollection runs only after every row has been applied.
          promoteCollection();
        }
        catch(NoSuchFieldException exc) {
          // A missing column stops the replay and sets errno -106, but resolveSuccessful keeps the
          // base result, so the method can still return true.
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
      String                      containerName = container.getName();

      String tempName   = visitor_.getName();
      // One query is issued per name-set clause from the visitor; a null list sets errno and
      // throws instead.
      List<String>    tempNameList  = visitor_.getNameSetStatement(VISITOR_PROP);

      if(tempNameList != null) {
        for(String nameSetText : tempNameList) {
          StringBuffer sqlBuf = new StringBuffer();

          // Latest value of each attribute for the visitor
          sqlBuf.append("SELECT ");
          sqlBuf.append(ATTRIBUTEDEF_PROP + ",");
          sqlBuf.append(ATTRIBUTEVALUE_PROP);
          sqlBuf.append(" FROM ").append(containerName).append(" t1");
          // The subquery keeps, for each visitor and attribute, only the rows whose timestamp
          // equals that pair's maximum. For example, with rows for one attribute at timestamps 10
          // and 20, only the row at 20 is returned. Rows that tie on the maximum both come back,
          // and the one applied last replaces the other.
          sqlBuf.append(" WHERE ").append(nameSetText);

          sqlBuf.append(" AND ");
          sqlBuf.append(RECORDEDTIMESTAMP_PROP);
          sqlBuf.append(" IN ");
          sqlBuf.append("(SELECT MAX(").append(RECORDEDTIMESTAMP_PROP).append(") ");
          sqlBuf.append("FROM ").append(containerName).append(" t2 ");
          sqlBuf.append("WHERE t1.").append(VISITOR_PROP).append("=t2.").append(VISITOR_PROP);
          sqlBuf.append(" AND t1.").append(ATTRIBUTEDEF_PROP).append("=t2.").append(ATTRIBUTEDEF_PROP).append(")");
          // With ascending timestamp order, rows from different attributes are replayed oldest
          // first.
          sqlBuf.append(" ORDER BY (").append(RECORDEDTIMESTAMP_PROP).append(")");

          properties = executeSQL(connection, container.getName(), sqlBuf.toString(), -1, true, false);
          if(properties != null) {
            // resolveSuccessful is overwritten on each pass, so the return value reflects the last
            // clause whose query produced a list. The collection is marked persistent only after a
            // successful resolve.
            resolveSuccessful = resolveObject(properties);
            if(resolveSuccessful != false) {
              setPersistent(true);
            }
          }
        }
      }
      else {
        setErrno(-13703);
        throw new IllegalStateException("Cannot resolve name set for visitor");
      }
    }
    return resolveSuccessful;
  }

  /**
   * Produces the base string, a colon, then name=value pairs joined by "; ", for example
   * base:age=30; city=Paris.
   */
  public String toString() {
    StringBuffer    result = new StringBuffer();

    result.append(super.toString());
    result.append(":");

    Enumeration keyEnum = keys();
    while(keyEnum.hasMoreElements()) {
      IScalarAttributeDef key = (IScalarAttributeDef)keyEnum.nextElement();

      result.append(key.getName() + "=" + getValue(key));
      if(keyEnum.hasMoreElements() != false) {
        result.append("; ");
      }
    }
    return result.toString();
  }

  protected IPersistentCollectionElement createPersistentCollectionElement(IConnection connection,
                                                                           Hashtable ht) {
    // Builds an element from a row hashtable; the element gets its own copy of this collection's
    // foreign key.
    return new ScalarAttributeElement(connection, getICS(), this, ht);
  }

  protected ICollectionKey lookupDefinition(IConnection connection, Object defName) {
    // defName must be a String, otherwise the cast fails.
    return ((IVisitorDataConnection)connection).getScalarAttributeDef((String)defName);
  }

  /**
   * A single stored attribute value, identified by a generated id that serves as its primary key.
   * Its foreign key is copied from the collection and extended with id and attributedef.
   */
  public class ScalarAttributeElement extends AbstractAttributeNameValueReference implements IPersistentCollectionElement {
    private NullHash foreignKeyProp_ = null;
    private NullHash primaryKeyProp_ = null;

    public ScalarAttributeElement(IConnection connection, ICS ics, VisitorScalarCollection collection, Hashtable x) {
      setICS(ics);
      // The collection's foreign key is cloned so that adding id and attributedef here leaves the
      // collection's own table unchanged.
      foreignKeyProp_ = (NullHash)collection.getForeignKey().clone();
      primaryKeyProp_ = new NullHash();
      setInstanceObject(connection, x);
    }

    public ScalarAttributeElement(ICS ics, VisitorScalarCollection collection, IScalarAttributeDef attribute, IAttributeValue value) {
      setICS(ics);
      foreignKeyProp_ = (NullHash)collection.getForeignKey().clone();
      primaryKeyProp_ = new NullHash();

      String  name = attribute.getName();
      String  id;

      // Look for attribute already in the collection
      ScalarAttributeElement element = (ScalarAttributeElement)collection.get(name);

      // setName runs before the id is chosen. It records the attributedef property change and,
      // once something has changed, a timestamp.
      setName(name);
      // Reusing the stored element's id and persistent flag makes an update of an existing
      // attribute address the same row. A new attribute gets a freshly generated id and starts out
      // non-persistent.
      if(element != null) {
        // Existing element, get it's ID
        id = element.getID();
        if(id == null) {
          // This is a new item marked as existing, shouldn't happen (never say never)
          id = ics.genID(true);
          setPersistent(false);
        }
        else {
          // Use previous persistent state
          setPersistent(element.isPersistent());
        }
      }
      else {
        id = ics.genID(true);
        setPersistent(false);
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
      // The name is first normalised through getPersistentPropertyValue. A property change and a
      // timestamp are recorded only when the name differs from the current one, including a change
      // away from null.
      if((name_ == null && name != null) || (name_ != null && !name_.equals(name))) {
        name_ = name;
        setPropertyChange(ATTRIBUTEDEF_PROP, new NewAttributeValue(name_));
        setTimestamp();
      }
      return;
    }

    public void setValue(IAttributeValue value) {
      // Change detection uses equals, so setting an equal value records nothing. The persisted
      // form is the value's toString, or null.
      if((value_ == null && value != null) || (value_ != null && !value_.equals(value))) {
        value_ = value;
        setPropertyChange(ATTRIBUTEVALUE_PROP, new NewAttributeValue(value_ != null ? value_.toString() : null));
        setTimestamp();
      }
      return;
    }

    public void setTimestamp() {
      // The timestamp is recorded only while isChanged reports pending changes, so it follows the
      // last real change.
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
      return (IAttributeDef)((IVisitorDataConnection)connection).getScalarAttributeDef(name);
    }

    protected boolean executeWrite(IConnection connection) {
      return super.executeWrite(connection);
    }
  }

  static {

    {
      // The container lists id, visitor, attributedef and attributevalue. recordedtimestamp is
      // declared as a column in getPersistentPropertyDeclaration but is not part of this list.
      Vector<String> attributes = new Vector<String>();

      attributes.addElement("id");
      attributes.addElement(VISITOR_PROP);
      attributes.addElement(ATTRIBUTEDEF_PROP);
      attributes.addElement(ATTRIBUTEVALUE_PROP);

      container_ = new PersistentContainer("VMVISITORSCALARVALUE", attributes);

    }

  }

}
