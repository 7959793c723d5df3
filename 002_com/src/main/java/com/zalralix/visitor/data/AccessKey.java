/*
 * Stores a named object that refers to an access method by name, in the VMACCESSKEY container. The
 * access method name is normalized and change-tracked like the other properties. The class
 * declares its column and its access roles, reads the name back from a recordset row, and
 * exchanges it through a Hashtable. AccessMethod clears this column when the method it names is
 * removed.
 */
package com.zalralix.visitor.data;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.visitor.interfaces.IAccessKey;
import com.zalralix.visitor.interfaces.IConnection;
import com.zalralix.visitor.interfaces.IPersistentContainer;
import com.zalralix.visitor.util.Properties;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A AccessKey is an object which may be installed in a persistent
 * container and refers to an access method by name.
 *
 */
public class AccessKey extends AbstractPersistentNamedObject implements IAccessKey
	{
	/**
	 * String representing the access method name property.
	 * @see #getAccessMethodNameProperty
	 * @see #getAccessMethodName
	 * @see #setAccessMethodName
	 */
	protected static final String ACCESSMETHODNAME_PROP = "accessmethodname";

	 /**
	  * String containing the name of the AccessMethod object.
	  * @see #getAccessMethodName
	  * @see #setAccessMethodName
	  */
	private String accessMethodName_ = null;

	/**
	 * Container holding persistent properties for this object.
	 * @see #getContainer
	 */
	private static transient PersistentContainer container_ = null;

	static
		{
		// The inherited property list is cloned, so adding the access method name leaves
		// AbstractPersistentNamedObject's list unchanged. All AccessKey instances share the
		// resulting container.
		Vector properties = (Vector)AbstractPersistentNamedObject.getProperties().clone();
		properties.addElement(ACCESSMETHODNAME_PROP);

		container_ = new PersistentContainer("VMACCESSKEY", properties);
		}

	/**
	* Constructs an AccessKey object with no default name.
	*/
	protected AccessKey()
		{
		// The cast selects the String constructor, since a bare null would also match the
		// IConnection one.
		this((String)null);
		}

	/**
	* Constructs an AccessKey object with no name or description.
	*
	* @param connection the connection to use to store this object.
	*/
	public AccessKey(IConnection connection)
		{
		this(null, null, connection);
		}

	/**
	* Constructs an AccessKey object using a default name.
	*
	* @param name the name of the object; must not be null.
	*/
	public AccessKey(String name)
		{
		this(name, null, null);
		}

	/**
	* Constructs an AccessKey object using a default name.
	*
	* @param name the name of the object; must not be null.
	* @param connection the connection to use to store this object.
	*/
	public AccessKey(String name, IConnection connection)
		{
		this(name, null, connection);
		}

	/**
	* Constructs an AccessKey object with the specified name and description.
	*
	* @param name the unique name of the object; must not be null.
	* @param description a text string identifying the object; may be null.
	* @param connection the connection to use to store this object.
	*/
	public AccessKey(String name, String description, IConnection connection)
		{
		this(name, description, null, connection);
		}

	/**
	* Constructs an AccessKey object with name, description and access method name.
	*
	* @param name the unique name of the object; must not be null.
	* @param description a text string identifying the object; may be null.
	* @param accessMethodName the name of the access method; may be null.
	* @param connection the connection to use to store this object.
	*/
	public AccessKey(String name,
					   String description,
					   String accessMethodName,
					   IConnection connection)
		{
		super(name, description, connection);
		// Goes through the setter, so the constructor argument is normalized and recorded as a
		// property change like any later update.
		setAccessMethodName(accessMethodName);
		}

	// ******************************** Access Method Property *******************************
	
	/**
	 * Retrieves the name of the access method to use for accessing this object.
	 *
	 * @return the name of the access method.
	 */
	public String getAccessMethodName()
		{
		return accessMethodName_;
		}

	/**
	* Specifies the name of the access method to use for accessing this object.
	*
	* @param accessMethodName the name of the access method; may be null.
	*/
	public void setAccessMethodName(String accessMethodName)
		{
		// The name is normalized before the null-aware comparison, so a value equal to the stored
		// one in persistent form records no change.
		accessMethodName = getPersistentPropertyValue(accessMethodName);

		if((accessMethodName_ == null && accessMethodName != null) ||
			(accessMethodName_ != null && !accessMethodName_.equals(accessMethodName)))
			{
			accessMethodName_ = accessMethodName;
			setPropertyChange(ACCESSMETHODNAME_PROP, new NewAttributeValue(accessMethodName_));
			}
		}

	/**
	 * Returns the persistent name of the access method name property.
	 * @return the persistent name of the access method name property.
	 */
	public String getAccessMethodNameProperty()
		{
		return ACCESSMETHODNAME_PROP;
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
		// Add immediate declarations from super class
		super.getPersistentPropertyDeclaration(fs);

		// Add any additional ACL roles here for any Access Key
		String aclList = "Browser,SiteGod," +
			Properties.getProperty(getICS(), "vis.editrole") + "," +
			Properties.getProperty(getICS(), "vis.adminrole");

		// Access is given to the Browser and SiteGod roles plus the roles named by the
		// vis.editrole and vis.adminrole properties, joined with commas.
		fs.setValString("aclList", aclList);

		// The access method name column is fixed at 64 characters.
		final String colDecl2 = getPersistentType(1, 64, false, null, false);

		// Add any additional columns to those inherited
		fs.addColumn(ACCESSMETHODNAME_PROP, colDecl2);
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

			// With no current row (-1) the access method name is not read, yet the method still
			// returns true once the super class has succeeded.
			if(curRow != -1 && properties.moveToRow(3, curRow))
				{
				try
					{
					setAccessMethodName(getPersistentPropertyValue(properties.getValue(ACCESSMETHODNAME_PROP)));
					}
				catch(NoSuchFieldException e)
					{
					// A missing column sets errno -106, and the object still counts as resolved.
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
		// A missing entry gives null, which clears the name. Using the setter normalizes the value
		// and records the change.
		setAccessMethodName(getPersistentPropertyValue((String)x.get(ACCESSMETHODNAME_PROP)));
		}

	/**
	* Gathers information keyed by persistent properties relating to a
	* transient object, allowing a caller to perform a run-time linking.
	*
	* @return a Hashtable containing values to initialize the object.
	*/
	public Hashtable getInstanceObject()
		{
		Hashtable rval = super.getInstanceObject();

		// Null and empty names are left out, so on the way back setInstanceObject sees null for
		// both.
		if(accessMethodName_ != null && accessMethodName_.length()>0)
			rval.put(ACCESSMETHODNAME_PROP, accessMethodName_);

		return rval;
		}

	/**
	 * Converts the contents of this object to a readable format.
	 *
	 * @return the IAccessKey represented in a readable format.
	 */
	public String toString()
		{
		return super.toString() +
			"; " + ACCESSMETHODNAME_PROP + "=" + accessMethodName_;
		}
	}
