/*
 * Stores a named access method that maps to the class name of an IConnection implementation, in
 * the VMACCESSMETHOD container. getConnection creates that class by reflection and reports the
 * outcome through errno. The class name is normalized and change-tracked, declared as a column,
 * read from a recordset row, and exchanged through a Hashtable. Removing a stored method first
 * sets to NULL every AccessKey column that names it, and deletes the method only if that update
 * succeeds.
 */
package com.zalralix.visitor.data;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.visitor.interfaces.IAccessMethod;
import com.zalralix.visitor.interfaces.IConnection;
import com.zalralix.visitor.interfaces.IPersistentContainer;
import com.zalralix.visitor.util.Properties;

import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>
 * A AccessMethod is an object which may be installed in a persistent
 * container and associates an access method name with the Java class
 * name of an IConnection implementation.
 *
 */
public class AccessMethod extends AbstractPersistentNamedObject implements IAccessMethod
	{
	/**
	 * String representing the connection class name property.
	 * @see #getConnectionClassNameProperty
	 * @see #getConnectionClassName
	 * @see #setConnectionClassName
	 */
	protected static final String CONNECTIONCLASSNAME_PROP = "connectionclassname";

	/**
	 * String containing the fully-qualified name of the connection class.
	 * @see #getConnectionClassName
	 * @see #setConnectionClassName
	 */
	private String connectionClassName_ = null;

	/**
	 * Container holding persistent properties for this object.
	 * @see #getContainer
	 */
	private static transient PersistentContainer container_ = null;

	/**
	 * AccessKey model object used to clear references when removing an access method.
	 * @see #executeRemove
	 */
	private static final AccessKey accessKeyModel_;

	static
		{
		Vector properties = (Vector)AbstractPersistentNamedObject.getProperties().clone();
		properties.addElement(CONNECTIONCLASSNAME_PROP);

		container_ = new PersistentContainer("VMACCESSMETHOD", properties);
		// This model key, built with a null connection, is used only to read the key container's
		// table name and the access method name property when writing SQL.
		accessKeyModel_ = new AccessKey((IConnection)null);
		}

	/**
	* Constructs an AccessMethod object with no default name.
	*/
	protected AccessMethod()
		{
		// The cast selects the String constructor instead of the IConnection one.
		this((String)null);
		}

	/**
	* Constructs an AccessMethod object with no name or description.
	*
	* @param connection the connection to use to store this object.
	*/
	public AccessMethod(IConnection connection)
		{
		this(null, null, connection);
		}

	/**
	* Constructs an AccessMethod object using a default name.
	*
	* @param name the name of the object; must not be null.
	*/
	public AccessMethod(String name)
		{
		this(name, null, null);
		}

	/**
	* Constructs an AccessMethod object using a default name.
	*
	* @param name the name of the object; must not be null.
	* @param connection the connection to use to store this object.
	*/
	public AccessMethod(String name, IConnection connection)
		{
		this(name, null, connection);
		}

	/**
	* Constructs an AccessMethod object with the specified name and description.
	*
	* @param name the unique name of the object; must not be null.
	* @param description a text string identifying the object; may be null.
	* @param connection the connection to use to store this object.
	*/
	public AccessMethod(String name, String description, IConnection connection)
		{
		this(name, description, null, connection);
		}

	/**
	* Constructs an AccessMethod object with name, description and connection class name.
	*
	* @param name the unique name of the object; must not be null.
	* @param description a text string identifying the object; may be null.
	* @param connectionClassName the fully-qualified Java class name of an
	*          IConnection implementation; may be null.
	* @param connection the connection to use to store this object.
	*
	* @see IConnection
	*/
	public AccessMethod(String name,
					   String description,
					   String connectionClassName,
					   IConnection connection)
		{
		super(name, description, connection);
		// The class name passes through the setter, so it is normalized and recorded as a change.
		setConnectionClassName(connectionClassName);
		}

	// ******************************** Connection Class Name Property *******************************

	/**
	 * Retrieves the connection class name associated with this access method.
	 *
	 * @return the name of the connection class.
	 */
	public String getConnectionClassName()
		{
		return connectionClassName_;
		}

	/**
	* Specifies the connection class name associated with this access method.
	*
	* @param connectionClassName the fully-qualified Java class name of an
	*          IConnection implementation; may be null.
	*
	* @see IConnection
	*/
	public void setConnectionClassName(String connectionClassName)
		{
		// Normalized before comparing, so only a real change in persistent form is recorded.
		connectionClassName = getPersistentPropertyValue(connectionClassName);

		if((connectionClassName_ == null && connectionClassName != null) ||
			(connectionClassName_ != null && !connectionClassName_.equals(connectionClassName)))
			{
			connectionClassName_ = connectionClassName;
			setPropertyChange(CONNECTIONCLASSNAME_PROP, new NewAttributeValue(connectionClassName_));
			}
		}

	/**
	 * Returns the persistent name of the connection class name property.
	 * @return the persistent name of the connection class name property.
	 */
	public String getConnectionClassNameProperty()
		{
		return CONNECTIONCLASSNAME_PROP;
		}

	/**
	* Creates an instance of the connection class named by this object.
	* @param ics an ICS object; must not be null.
	* @return an IConnection or null if one could not be created.
	* @throws IllegalArgumentException if ics is null.
	*/
	public IConnection getConnection(ICS ics)
		{
		IConnection connection = null;
		String name = getConnectionClassName();
		int rc = 0;

		if(ics != null)
			{
			if(name != null)
				{
				// The class is loaded by name and created with its no-argument constructor. Each
				// failure sets its own code: -900 when the class is not found, -901 when access is
				// illegal, -902 when instantiation fails and -100 for anything else, including a
				// failed cast.
				try { connection = (IConnection)Class.forName(name).newInstance(); }
				catch(ClassNotFoundException e) { rc = -900; }
				catch(IllegalAccessException e) { rc = -901; }
				catch(InstantiationException e) { rc = -902; }
				catch(Exception e) { rc = -100; }
				}
			else
				rc = -106;

			// Errno is always set when ics is non-null: 0 on success clears an earlier error, and
			// a null class name gives -106. The ics argument is used only for this null check.
			setErrno(rc);
			}
		else
			throw new IllegalArgumentException("Invalid ICS argument");

		return connection;
		}

	/**
	 * Obtains the container used to hold and access the persistent values read and
	 * written to a persistence storage area for this object.
	 * @return the IPersistentContainer used for this object.
	 */
	public IPersistentContainer getContainer()
		{
		return container_;
		}

	/**
	* <p>Adds the ACL list and the column declarations of this class
	* to the field specifier.
	*
	* @param fs the field specifier for the current container.
	*/
	public void getPersistentPropertyDeclaration(FieldSpec fs)
		{
		ICS ics = getICS();

		// Add immediate declarations from super class
		super.getPersistentPropertyDeclaration(fs);

		// Add any additional ACL roles here for any Access Method
		String aclList = "Browser,SiteGod," +
			Properties.getProperty(getICS(), "vis.adminrole");

		// Unlike AccessKey, only the admin role is added here; the edit role is not.
		fs.setValString("aclList", aclList);

		// Column size is limited to at most 255
		int maxColSize = Math.min(PersistentVisitorDataConnection.getCSPropertyAsInt(ics, "cc.maxvarcharsize"), 255);
		// The width is the smaller of the property and 255. For example, a cc.maxvarcharsize of
		// 4000 gives 255, and 100 gives 100.
		final String colDecl2 = getPersistentType(1, maxColSize, false, null, false);

		// Add any additional columns to those inherited
		fs.addColumn(CONNECTIONCLASSNAME_PROP, colDecl2);
		}

	// ******************************** Persistence Methods ******************************

	/**
	 * <p> Reads the properties of this object from the current row of a recordset.
	 *
	 * @param properties the ICS recordlist associated with the object; may be null.
	 * @return true if the object was resolved; false otherwise.
	 */
	public boolean resolveObject(IList properties)
		{
		if(properties != null)
			{
			// The current row is saved because super.resolveObject may move the cursor.
			int curRow = properties.currentRow();

			// Get the properties persisted in the database
			boolean isSuccessful = super.resolveObject(properties);
			if(!isSuccessful)
				return false;

			// With no current row the class name is not read, though the result is still true.
			if(curRow != -1 && properties.moveToRow(3, curRow))
				{
				try
					{
					setConnectionClassName(getPersistentPropertyValue(properties.getValue(CONNECTIONCLASSNAME_PROP)));
					}
				catch(NoSuchFieldException e)
					{
					// A missing column only sets errno -106.
					setErrno(-106);
					}
				}

			return true;
			}
		else
			return false;
		}

   /**
	* Restores the state of a persisted object to that of a transient object,
	* allowing a caller to perform a run-time linking.
	*
	* @param connection the connection from which the object could have come.
	* @param x a Hashtable containing values to initialize the object.
	*/
	public void setInstanceObject(IConnection connection, Hashtable x)
		{
		super.setInstanceObject(connection, x);
		// A missing entry gives null, which clears the class name through the normalizing setter.
		setConnectionClassName(getPersistentPropertyValue((String)x.get(CONNECTIONCLASSNAME_PROP)));

		}

	/**
	 * The inverse of the setInstanceObject method, allowing a caller
	 * to exchange properties between a persisted object to that of a transient object;
	 * a caller could then perform a run-time linking.
	 *
	 * @return a Hashtable containing values to initialize the caller.
	 */
	public Hashtable getInstanceObject()
		{
		Hashtable rval = super.getInstanceObject();

		// Null and empty class names are left out of the table.
		if(connectionClassName_ != null && connectionClassName_.length()>0)
			rval.put(CONNECTIONCLASSNAME_PROP, connectionClassName_);

		return rval;
		}

	/**
	 * Converts the contents of this object to a readable format.
	 *
	 * @return the IAccessMethod represented in a readable format.
	 */
	public String toString()
		{
		return super.toString() +
			"; " + CONNECTIONCLASSNAME_PROP + "=" +
			connectionClassName_;
		}

	/**
	 * Removes this object, if possible, based on the current connection.
	 *
	 * @param connection the connection to use; must not be null.
	 */
	protected boolean executeRemove(IConnection connection)
		{
		boolean aOkay = false;

		if(isValidContext(connection))
			{
			if (isPersistent())
			  {
			  // Clear references from access keys to this access method before removing it
			  String container = accessKeyModel_.getContainer().getName();
			  // The table and column names come from the model key, so this SQL follows
			  // AccessKey's own definitions.
			  String property = accessKeyModel_.getAccessMethodNameProperty();

			  // Builds, for a method named m, UPDATE on the key table that sets accessmethodname
			  // to NULL WHERE accessmethodname equals the quoted m.
			  String sql = "UPDATE " + container +
				" SET " + property + "=NULL" +
				" WHERE " + property + "=" + quoteSQLString(getName());

			  executeSQL(connection, container, sql, -1, false);
			  // Success is judged only by errno being 0 after the update.
			  aOkay = getErrno() == 0;

			  // The method is deleted only after its references have been cleared.
			  if(aOkay)
					aOkay = super.executeRemove(connection);
			  }
			else
				aOkay = true;

			// Any success, including an object that was never stored, marks it as not persistent.
			if(aOkay)
				setPersistent(false);
			}

		return aOkay;
		}
	}
