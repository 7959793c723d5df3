/*
 * Defines a history attribute: a persisted definition record plus a set of user field definitions,
 * each of which becomes a column in a separate per-attribute instance table. Definition records
 * live in one shared static container whose property list extends the parent's with the enabled
 * flag and the instance container name. Setters record property changes only when a value really
 * changes. writeObject persists those changes and then, for local attributes, drops and recreates
 * the instance table through the inner HistoryAttributeDefInstance. That table always carries
 * three reserved fields ahead of the user fields; they are built lazily and shared by all
 * instances. deinstall and executeRemove take the instance table down before the definition
 * itself.
 */
package com.zalralix.visitor.data;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.visitor.interfaces.IAttributeNameValueReference;
import com.zalralix.visitor.interfaces.IConnection;
import com.zalralix.visitor.interfaces.IHistoryAttributeDef;
import com.zalralix.visitor.interfaces.IHistoryAttributeFieldDef;
import com.zalralix.visitor.interfaces.INamedObjectIterator;
import com.zalralix.visitor.interfaces.IPersistentContainer;
import com.zalralix.visitor.util.Properties;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * @see com.zalralix.visitor.interfaces.IHistoryAttributeDef
 */
public class HistoryAttributeDef
	extends AbstractAttributeDef
	implements IHistoryAttributeDef, Serializable 
 {
	private static final long serialVersionUID = 7451249617440958290L;

	// -- Static members
	protected static final String ISENABLED_PROP = "isenabled";
	protected static final String INSTANCECONTAINER_PROP = "instancecontainer";
	protected static final String HISTORYFIELDCOLLECTION_PROP = "fieldcollection";
	/**
	 * These three name the reserved columns built in getReservedFieldDefs and returned by the
	 * matching property getters.
	 */
	protected static final String RECORDEDTIMESTAMP_PROP = "recordedtimestamp";
	protected static final String ATTRIBUTEDEF_PROP = "attributedef";
	protected static final String VISITOR_PROP = "visitor";
	/**
	 * Prefixed to the attribute name to form the instance container name derived in the main
	 * constructor.
	 */
	private static final String DCL_INSTANCECONTAINER_OBJECT_PREFIX_PROP = "VMz";
	
	/**
	 * Shared by every definition; built once in the static initialiser and returned by
	 * getContainer.
	 */
	private static transient PersistentContainer container_ = null;	
	/**
	 * Null until the first call to getReservedFieldDefs, then shared by all instances.
	 */
	private static transient HistoryAttributeFieldDef[] reservedFields_ = null;
	
	static {
		// Initialize container
		Vector properties = (Vector)AbstractAttributeDef.getProperties().clone();
		// The parent's list was cloned first, so these two additions go into the copy and not into
		// the Vector that getProperties returned.
		properties.addElement(ISENABLED_PROP);
		properties.addElement(INSTANCECONTAINER_PROP);
		container_ = new PersistentContainer("VMHISTORYATTRIBUTEDEF", properties);		
	}
	
	// -- Data members
	//
	private boolean isEnabled_ = true;
	/**
	 * Assigned through setInstanceContainer, which records a change, or directly by
	 * setInstanceObject, which does not.
	 */
	private String instanceContainer_ = null;
	/**
	 * Never null after construction; it holds only user field references, never the reserved
	 * fields.
	 */
	private transient HistoryAttributeFieldCollection historyFieldCollection_ = null;
	
	// -- Construction
	//
	/**
	 * Creates a new instance with no name and no database connection.
	 */
	protected HistoryAttributeDef() {
		// The cast chooses the String constructor; a bare null would be ambiguous with the
		// IConnection one.
		this((String)null);
	}
	
	/**
	 * Creates a new instance with no name and the specified database connection.
	 * 
	 * @param connection IConnection to a database.
	 */
	public HistoryAttributeDef(IConnection connection) {
		this(null, connection);
	}
	
	/**
	 * Creates a new enabled instance with the specified name, but no description, category
	 * or connection.
	 * 
	 * @param name String unique (within a connection's local attribute collection) name of
	 * 		a history attribute
	 */
	public HistoryAttributeDef(String name) {
		this(name, true);		
	}
	
	/**
	 * Creates a new instance with the specified name, but no description, category, and
	 * connection.
	 * @param name String unique (within a connection's local attribute collection)name of
	 * 		a history attribute
	 * @param isEnabled boolean value indicating <code>true</code> if the attribute should
	 * 		be enabled, <code>false</code> if not.
	 */
	public HistoryAttributeDef(String name, boolean isEnabled) {
		this(name, null, null, isEnabled, null);
	}
	
	/**
	 * Creates a new enabled instance with the specified name and database connection, but no 
	 * description or category.
	 * 
	 * @param name String unique (within a connection's local attribute collection)name of
	 * 		a history attribute
	 * @param connection IConnection to a database
	 */
	public HistoryAttributeDef(String name, IConnection connection) {
		this(name, null, null, true, connection);		
	}
	
	/**
	 * Creates a new enabled instance with the specified name, database connection and description,
	 * but no category.
	 * 
	 * @param name String unique (within a connection's local attribute collection) name of
	 * 		a history attribute
	 * @param description String description of the attribute			
	 * @param connection IConnection to a database
	 */
	public HistoryAttributeDef(String name, String description, IConnection connection) {
		this(name, description, null, true, connection);
	}
	
	/**
	 * Creates a new enabled instance with the specified name, database connection, description
	 * and category.
	 * 
	 * @param name String unique (within a connection's local attribute collection)name of
	 * 		a history attribute
	 * @param description String description of the attribute			
	 * @param category String category of the attribute.
	 * @param connection IConnection to a database
	 */
	public HistoryAttributeDef(String name, String description, String category, IConnection connection) {
		this(name, description, category, true, connection);
	}
	
	/**
	 * Creates a new instance with the specified name, database connection, description,
	 * category and enabled state.
	 * 
	 * @param name String unique (within a connection's local attribute collection)name of
	 * 		a history attribute
	 * @param description String description of the attribute			
	 * @param category String category of the attribute.
	 * @param isEnabled boolean specifying <code>true</code> if the attribute is enabled,
	 * 		<code>false</code> if not.
	 * @param connection IConnection to a database
	 */
	public HistoryAttributeDef(String name, String description, String category, boolean isEnabled, IConnection connection) {
		super(name, description, category, connection);		
		// getName is read after super has stored the name, so the container name is the prefix
		// plus the attribute name, passed through getPersistentName.
		setInstanceContainer(getPersistentName(DCL_INSTANCECONTAINER_OBJECT_PREFIX_PROP + getName()));
		// The collection is bound to this definition and registered as a changed property, so it
		// is written along with the definition.
		historyFieldCollection_ = new HistoryAttributeFieldCollection(this);
		setPropertyChange(HISTORYFIELDCOLLECTION_PROP,
			historyFieldCollection_
		);
		// isEnabled_ starts as true, so passing true records no change, while passing false flips
		// the flag and records ISENABLED_PROP as changed.
		setEnabled(isEnabled);
	}
	
	// -- Property methods
	//		
	/**
	 * @see com.zalralix.visitor.interfaces.IHistoryAttributeDef#isValid()
	 */
	public boolean isValid() {
		// Only user fields count. A definition with an empty collection is invalid even though the
		// reserved fields always exist; writeObject then skips installing the instance table, and
		// the inner class declares no columns.
		return historyFieldCollection_.size() > 0;
	}
	
	/**
	 * Returns true if this attribute is enabled.
	 * 
	 * @return boolean true if this attribute is enabled.
	 */
	public boolean isEnabled() {
		return this.isEnabled_;
	}
	
	/**
	 * Sets whether this attribute is enabled, recording a property change when the
	 * value changes.
	 */
	public void setEnabled(boolean isEnabled) {
		if (isEnabled_ != isEnabled) {
			isEnabled_ = isEnabled;
			// A change is recorded only on an actual flip, so repeating the same value records
			// nothing.
			setPropertyChange(ISENABLED_PROP, new NewAttributeValue(isEnabled_));
		}
	}
	
	/**
	 * Returns the name of the enabled property.
	 * 
	 * @return String the name of the enabled property.
	 */
	public String getEnabledProperty() {
		return ISENABLED_PROP;
	}
	
	/**
	 * Returns the instance container.
	 * <p>Instance data for this attribute is stored in the instance container.</p>
	 * 
	 * @return String the instance container.
	 */
	public String getInstanceContainer() {
		return instanceContainer_;
	}
	
	/**
	  * @see com.zalralix.visitor.interfaces.IHistoryAttributeDef#setInstanceContainer(String)
	  */
	public void setInstanceContainer(String instanceContainer) {
		// The argument is normalised before comparison. Null to null or "a" to "a" records
		// nothing, while "a" to null or null to "a" stores the value and records a change.
		instanceContainer = getPersistentPropertyValue(instanceContainer);	
		if ((instanceContainer_ == null && instanceContainer != null)
			|| (instanceContainer_ != null && !instanceContainer_.equals(instanceContainer))
		) {
			instanceContainer_ = instanceContainer;
			setPropertyChange(
				INSTANCECONTAINER_PROP,
				new NewAttributeValue(instanceContainer_)
			);
		}
	}
	
	/**
	 * Returns the name of the instance container property.
	 * 
	 * @return String the name of the instance container property.
	 */
	public String getInstanceContainerProperty() {
		return INSTANCECONTAINER_PROP;
	}	
	
	// -- History Attribute Field Definition management methods			
	//	
	/**
	 * @see com.zalralix.visitor.interfaces.IHistoryAttributeDef#isFieldDefined(IHistoryAttributeFieldDef)
	 */
	public boolean isFieldDefined(IHistoryAttributeFieldDef field) {
		// Checks only the user field collection.
		return historyFieldCollection_.contains(field);
	}	
	
	/**
	  * @see com.zalralix.visitor.interfaces.IHistoryAttributeDef#setFieldDef(IHistoryAttributeFieldDef)
	  */
	public void setFieldDef(IHistoryAttributeFieldDef field) {
		if (field != null) {
			// The field's name is stored as its value; a null field is ignored and no change is
			// recorded.
			historyFieldCollection_.set(field, new NewAttributeValue(field.getName()));
			setPropertyChange(historyFieldCollection_);
		}
	}
	
	/**
	  * @see com.zalralix.visitor.interfaces.IHistoryAttributeDef#removeFieldDef(IHistoryAttributeFieldDef)
	  */
	public void removeFieldDef(IHistoryAttributeFieldDef field) {
		if (field != null) {
			// A change is recorded only when remove reports that the field was present.
			if (historyFieldCollection_.remove(field)) {
				setPropertyChange(historyFieldCollection_);
			}
		}
	}
	
	/**
	  * @see com.zalralix.visitor.interfaces.IHistoryAttributeDef#removeAllFieldDefs()
	  */
	public void removeAllFieldDefs() {
		// An empty collection is left alone, so clearing twice records only one change.
		if (historyFieldCollection_.size() > 0) {
			historyFieldCollection_.clear();
			setPropertyChange(historyFieldCollection_);
		}
	}
		
	/**
	  * @see com.zalralix.visitor.interfaces.IHistoryAttributeDef#getKeyFieldDefs()
	  */
	public INamedObjectIterator getKeyFieldDefs() {
		// These three getters delegate to getFieldDefs with different flags; none of them include
		// reserved fields.
		return getFieldDefs(true, false, false);
	}
	
	/**
	  * @see com.zalralix.visitor.interfaces.IHistoryAttributeDef#getNonkeyFieldDefs()
	  */
	public INamedObjectIterator getNonkeyFieldDefs() {
		return getFieldDefs(false, true, false);
	}
	
	/**
	  * @see com.zalralix.visitor.interfaces.IHistoryAttributeDef#getAllFieldDefs()
	  */
	public INamedObjectIterator getAllFieldDefs() {
		return getFieldDefs(true, true, false);
	}
	
	/**
	  * @see com.zalralix.visitor.interfaces.IHistoryAttributeDef#getReservedFieldDefs()
	  */
	public INamedObjectIterator getReservedFieldDefs() {
		
		// The first call from any instance builds the reserved set into the static field, so every
		// definition shares the same three objects.
		if (reservedFields_ == null) {
			this.getICS();
			// The timestamp and attribute-definition fields are keys and the visitor field is not;
			// all three are marked reserved, so getKeyFieldDefs never returns them.
			HistoryAttributeFieldDef fields[] =new HistoryAttributeFieldDef[] {
				
				new HistoryAttributeFieldDef (
					RECORDEDTIMESTAMP_PROP,
					null,
					null,
					4,
					0,
					true, /* isKey */
					null,  // defaultValue
					null,  // recommendedValue
					true, /* isReserved */
					false, /* isLanguage */
					null // TC
			),
			
			new HistoryAttributeFieldDef(
				ATTRIBUTEDEF_PROP,
				null,
				null,
				1,
				64,
				true, /* isKey */
				null,  // defaultValue
				null,  // recommendedValue
				true, /* isReserved */
				false, /* isLanguage */
				null // TC
			),
			
			new HistoryAttributeFieldDef(
				VISITOR_PROP,
				null, 
				null,
				1,
				64,
				false, /* isKey */
				null,  // defaultValue
				null,  // recommendedValue
				true, /* isReserved */
				false, /* isLanguage */
				null // TC
			)
		};

			reservedFields_ = new HistoryAttributeFieldDef[fields.length];
			for(int i=0; i < fields.length; i++) {
				reservedFields_[i] = fields[i];
			}
		}
		// Whether or not this call built the array, only the reserved fields are returned, in the
		// order timestamp, attribute definition, visitor.
		return getFieldDefs(false, false, true);
	}
		
	/**
	 * @see com.zalralix.visitor.interfaces.IHistoryAttributeDef#getTimestampProperty()
	 */
	public String getTimestampProperty() {
		return RECORDEDTIMESTAMP_PROP;
	}
	
	/**
	 * @see com.zalralix.visitor.interfaces.IHistoryAttributeDef#getAttributeDefProperty()
	 */
	public String getAttributeDefProperty()
	{
		return ATTRIBUTEDEF_PROP;
	}
	
	/**
	 * @see com.zalralix.visitor.interfaces.IHistoryAttributeDef#getVisitorProperty()
	 */
	public String getVisitorProperty() {
		return VISITOR_PROP;
	}
	
	
	/**
	 * Deinstalls this attribute.
	 * <p>Drops history attribute objects if the instance container property is not
	 * null for this attribute.  Deinstalls this attribute if successful.</p>
	 * 
	 * @see com.zalralix.visitor.data.AbstractAttributeDef#deinstall()
	 */
	public boolean deinstall() 	{
		boolean aOkay = true;			
		
		// The query reads the shared definition table and returns every row with an instance
		// container, not just this definition's row.
		String name = container_.getName();
		
		String text = "SELECT instancecontainer" 
			+ " FROM " + name
			+ " WHERE " + HistoryAttributeDef.INSTANCECONTAINER_PROP
			+ " IS NOT NULL";
			
		// A null result means there is nothing to drop, so aOkay stays true and super.deinstall
		// runs.
		IList list = executeSQL(getConnection(), name, text, -1, false, false);
		if (null != list) {
			try {
				String columnName = list.getColumnName(0);
				int curRow = list.currentRow();
				// Iteration stops at the first failed instance deinstall; later containers are
				// left in place and super.deinstall is skipped.
				while (aOkay && curRow != -1
					&& list.moveToRow(3, curRow++)) {
					String instanceContainer = list.getValue(columnName);
					if (instanceContainer != null) {
						 // The container must be set on this definition first, because the
						 // HistoryAttributeDefInstance constructor reads getInstanceContainer to
						 // name its table.
						 setInstanceContainer(instanceContainer);
						 HistoryAttributeDefInstance instance
							= new HistoryAttributeDefInstance(this.getICS(), this);
						 if (instance.isRegistered()) {
							 aOkay = instance.deinstall();
						 }
					}
				}
			} catch (NoSuchFieldException e) {
				// A missing column records an error but leaves aOkay true, so super.deinstall
				// still runs.
				setErrno(-106);
			}
		}
		return aOkay ? super.deinstall() : aOkay;
	}
	
	/**
	 *  @see com.zalralix.visitor.data.AbstractAttributeDef#getContainer()
	 */
	public IPersistentContainer getContainer() {
		return container_;
	}
		
	/**
	 *  @see com.zalralix.visitor.data.AbstractAttributeDef#getPersistentPropertyDeclaration(FieldSpec)
	 */
	public void getPersistentPropertyDeclaration(FieldSpec fs) {
		ICS ics = this.getICS();

		super.getPersistentPropertyDeclaration(fs);

		// The admin role is read from properties on each call and appended to the fixed roles.
		String aclList = "Browser,SiteGod,"
			+ Properties.getProperty(getICS(), "vis.adminrole");
		fs.setValString("aclList", aclList);
		// for isenabled:
		fs.addColumn(
			ISENABLED_PROP,
			getPersistentType(0, 0, false, null, false));
		
		// The column length is capped at 255: a configured maximum of 4000 gives 255, and a
		// maximum of 100 gives 100.
		fs.addColumn(getInstanceContainerProperty(),
				getPersistentType(1,
				Math.min(PersistentVisitorDataConnection.getCSPropertyAsInt(ics, "cc.maxvarcharsize"),
				255), false, null, false));
	}
	
	/**
	 *  @see com.zalralix.visitor.data.AbstractAttributeDef#resolveObject(IList)
	 */
	public boolean resolveObject(IList properties) {
		if (properties != null) {
			// The cursor row is saved before super reads the list and is restored afterwards, so
			// both read the same record; a current row of -1 returns false.
			int curRow = properties.currentRow();
			if (!super.resolveObject(properties)) {
				return false;
			}
			if (!(curRow != -1
				&& properties.moveToRow(3, curRow))
			) {
				return false;
			}
			try	{
				String property = null;
				// A missing enabled value defaults to enabled; a present one is parsed through
				// NewAttributeValue as a boolean.
				property = getPersistentPropertyValue(properties.getValue(ISENABLED_PROP));
				if (property != null) {
					setEnabled((new NewAttributeValue(
						0,
						property)).getBoolean()
					);
				} else {
					setEnabled(true);
				}
				setInstanceContainer(getPersistentPropertyValue(
					properties.getValue(getInstanceContainerProperty()))
				);
			} catch(NoSuchFieldException ex) {
				// A missing column records an error, but the method still returns true and keeps
				// whatever was set before the failure.
				setErrno(-106);
			}
			return true;
		}
		return false;		
	}	
	
	/**
	 * @see AbstractAttributeDef#setInstanceObject(IConnection, Hashtable)
	 */
	public void setInstanceObject(IConnection connection, Hashtable x) {
		super.setInstanceObject(connection, x);
		// Fields are assigned directly, so unlike the setters nothing is recorded as changed.
		this.isEnabled_ = (Boolean)x.get(ISENABLED_PROP);
		this.instanceContainer_ = (String)x.get(INSTANCECONTAINER_PROP);
		this.historyFieldCollection_.setInstanceObject(connection, 
			(Hashtable)x.get(HISTORYFIELDCOLLECTION_PROP));
	}	
	
	/**
	 * @see AbstractAttributeDef#getInstanceObject()
	 */
	public Hashtable getInstanceObject() {
		Hashtable rval = super.getInstanceObject();
		rval.put(ISENABLED_PROP, Boolean.valueOf(this.isEnabled_));
		// A null or empty container name is left out, so it comes back as null through
		// setInstanceObject.
		if (instanceContainer_ != null && instanceContainer_.length() > 0) {
			rval.put(INSTANCECONTAINER_PROP, this.instanceContainer_);
		}
		rval.put(HISTORYFIELDCOLLECTION_PROP,
			this.historyFieldCollection_.getInstanceObject());
		return rval;
	}

	/**
	 * Writes this object if it has changed.  If writing is successful and the attribute
	 * is a local attribute, the existing attribute instance is deinstalled and, when this
	 * attribute is valid, installed again.
	 * 
	 * @return boolean true if the write was successful, false if not.
	 */
	public boolean writeObject(IConnection connection) {
		boolean aOkay = true;
		
		// An unchanged definition returns true without touching storage.
		if (isChanged()) {
			aOkay = super.writeObject(connection);
			// Only local attributes get their instance table rebuilt. A registered old table is
			// dropped even when the definition is now invalid and nothing is installed in its
			// place.
			if (aOkay && PersistentVisitorDataConnection.isLocalAttribute(getName())) {
				HistoryAttributeDefInstance instance = new HistoryAttributeDefInstance(this.getICS(), this);
				if (instance.isRegistered()) {
					// The deinstall result is not checked; aOkay reflects only the write and the
					// later install.
					instance.deinstall();
				}
				if (isValid()) {
					// The access list stored for the definition table is reused for the instance
					// table; if none is found, the install gets an empty string.
					IList acl = executeSQL(getConnection(), "SystemInfo",
						"SELECT acl FROM SystemInfo"
						+ " WHERE tblname=" + quoteSQLString(container_.getName())
					, -1, true);
					String aclList = "";
					if (acl != null && acl.hasData()) {
						try {
							aclList = acl.getValue("acl");
						} catch (NoSuchFieldException e) {
						}
					}
					aOkay = instance.install(aclList);
				}
			}
		}			
		return aOkay;
	}	
		
	/**
	 * @see AbstractAttributeDef#toString()
	 */
	public String toString() 	{
		return 
			super.toString() + "; "
			+ ISENABLED_PROP + "=" + isEnabled_ + "; "
			+ INSTANCECONTAINER_PROP + "=" + instanceContainer_
			+ "; fields={" + historyFieldCollection_ + "}";
	}
	
	
	// -- inner class History Attribute Definition Instance
	//
	/**
	 * Implements an agent for the instance persistent attribute record objects.
	 * <p>These objects are associated with a history attribute definition object
	 * and use the definition's instance container as their container.</p>
	 */
	public class HistoryAttributeDefInstance
	extends AbstractPersistentObject
	{
	
		// -- Data members
		//
		private transient HistoryAttributeDef attribute_ = null;
	
		/**
		 * Shadows the outer static container_; this one names the attribute's own instance table.
		 */
		private transient PersistentContainer container_ = null;
	
		// -- Construction
		//
		/**
		 * Creates a new instance of a history attribute definition instance object using the
		 * instance container provided by the history attribute definition.
		 * @param ics ICS
		 * @param attribute HistoryAttributeDef for which the object is associated.
		 */
		public HistoryAttributeDefInstance(ICS ics, HistoryAttributeDef attribute)
		{
			super(attribute.getConnection());
			this.setICS(ics);
			attribute_ = attribute;
			// The container name is captured at construction, so a later setInstanceContainer call
			// does not change an existing instance object. The property list is empty because the
			// columns come from the field definitions.
			container_ = new PersistentContainer(attribute_.getInstanceContainer(), new Vector());
		}
	
		// -- Access methods
		//
		/**
		 *  @see AbstractPersistentObject#getContainer()
		 */
		public IPersistentContainer getContainer() {
			return container_;
		}
	
		/**
		 * @see com.zalralix.visitor.data.AbstractPersistentObject#getPersistentPropertyDeclaration(FieldSpec)
		 */
		public void getPersistentPropertyDeclaration(FieldSpec fs) {
	
			// Add the access clause
			//
			if(attribute_.isValid()) {
				// Columns are declared only for a valid definition: reserved fields first, then
				// every user field, key or not. The systable flag is set either way.
				super.getPersistentPropertyDeclaration(fs);
	
				// no ACL, as the visitor's own tables: a visitor of a public page writes its history
				fs.setValString("aclList", "");
				addFieldSet(attribute_.getReservedFieldDefs(), fs);
				addFieldSet(attribute_.getAllFieldDefs(), fs);
			}
			fs.setValString("systable", "obj");
		}	
	
		// -- Runtime methods
		//
		/**
		 *  @see AbstractPersistentObject#getInstallCommands(String)
		 */
		protected Vector getInstallCommands(String aclList)
		{
			this.getICS();
			// The superclass list is cloned before anything is added, so the list super returned
			// is left unchanged.
			Vector commands = (Vector)super.getInstallCommands(aclList).clone();
			String container = getContainer().getName();
			commands.size();
			// getPersistentIndexName is called once per index: one for the visitor column, one for
			// the timestamp column, then one for each key user field.
			commands.addElement("CREATE INDEX " + getPersistentIndexName(container) + " ON " +  container + "(" + attribute_.getVisitorProperty() + ")");
			commands.addElement("CREATE INDEX " + getPersistentIndexName(container) + " ON " +  container + "(" + attribute_.getTimestampProperty() + ")");
	
			// Key fields come from the enclosing definition through HistoryAttributeDef.this. They
			// exclude reserved fields, which is why the two reserved columns above are indexed
			// separately.
			INamedObjectIterator iter = HistoryAttributeDef.this.getKeyFieldDefs();
			if (iter != null) {
				int curRow = iter.currentRow();
				while (curRow != -1 && iter.moveToRow(3, curRow++)) {
					commands.addElement("CREATE INDEX " + getPersistentIndexName(container) + " ON " + container + "("
						+ iter.getObject().getName() + ")");
				}
			}
			return commands;
		}	
	
		/**
		 * Internal method to add a set of fieds to a <code>FieldSpec</code> container
		 * used to generate installation scripts.
		 * @param set NamedObjectIterator containing a set of field definitions.
		 * @param fs FieldSpec to which the fields are to be added.
		 */
		private void addFieldSet(INamedObjectIterator set, FieldSpec fs) {
	
			if (set != null) {
				HistoryAttributeFieldDef field = null;
				String name;
				int type;
				int length;
				int curRow = set.currentRow();
				// A current row of -1 means the iterator is empty, so no columns are added.
				while (curRow != -1 && set.moveToRow(3, curRow++)) {
					field = (HistoryAttributeFieldDef)set.getObject();
					name = field.getName();
					field.getDescription();
					length = field.getLength();
					type = field.getType();
					// Each field becomes a column built from its type, length, required flag and
					// default value.
					fs.addColumn(
						name,
						getPersistentType(type, length,
							field.isRequired(), field.getDefaultValue(), false));
				}
			}
		}
	}
	
	// -- Protected/Runtime methods
	//
	/**
	 * @see com.zalralix.visitor.data.AbstractAttributeDef#executeRemove(IConnection)
	 */
	protected boolean executeRemove(IConnection connection) {
	
		boolean aOkay = false;
		
		// Check for valid connection context 
		if (isValidContext(connection)) {
			// A definition that was never written only needs its flag cleared, so this case counts
			// as success.
			if (isPersistent()) {
				
				// The order matters. The field references are cleared and written first, then the
				// instance table is dropped, and only then is the definition row removed. A
				// failure at any step skips the later steps and leaves the object marked
				// persistent.
				historyFieldCollection_.clear(); 
				aOkay = historyFieldCollection_.executeWrite(connection);
				
				if (aOkay) {
					
					// Deinstall the attribute instance container before removing
					// the definition itself.
					if (this.instanceContainer_ != null) {
						// Built only when a container name exists; a table that is not registered
						// counts as already gone.
						HistoryAttributeDefInstance instance = this.new HistoryAttributeDefInstance(this.getICS(), this);
						
						if (instance.isRegistered()) {
							aOkay = instance.deinstall();
						}
					}
										
					if (aOkay) {
						aOkay = super.executeRemove(connection);
					}
				}
			} else {
				aOkay = true;
			}
			if (aOkay) {
				setPersistent(false);
			}
		}
		return aOkay;
	}
	
	/**
	 * Returns an iterator for field definitions selected by the specified boolean options.
	 * @param doCopyKeys boolean specifying <code>true</code> if key fields should be
	 * 		include, <code>false</code> if not.
	 * @param doCopyNonkeys boolean specifying <code>true</code> if nonkey fields should be
	 * 		include, <code>false</code> if not.
	 * @param doCopyReserved boolean specifying <code>true</code> if reserved fields should be
	 * 		included, <code>false</code> if not.
	 * @return INamedObjectIterator of field definitions with possibly zero field definitions.
	 */
	private INamedObjectIterator getFieldDefs(boolean doCopyKeys, boolean doCopyNonkeys, boolean doCopyReserved)
	{
		NamedObjectIterator iter = null;
		IHistoryAttributeFieldDef field = null;
		// Ensures the shared reserved array exists. getReservedFieldDefs calls back into this
		// method, but by then the array is set, so the calls do not loop.
		if (null == reservedFields_)
			getReservedFieldDefs();
	
		iter = new NamedObjectIterator();
		// Reserved fields come first in the iterator
		if (doCopyReserved && reservedFields_.length > 0) {
	
			// Reserved fields are added first, so any iterator that includes them lists them
			// before the user fields.
			for (int i=0; i < reservedFields_.length; i++) {
				iter.set(reservedFields_[i].getName(), reservedFields_[i].getDescription(), reservedFields_[i]);
			}
		}
	
		// Copy the defined field references
		if ((doCopyKeys || doCopyNonkeys) && historyFieldCollection_.size() > 0) {
			Enumeration enumeration = historyFieldCollection_.elements();
	
			while (enumeration.hasMoreElements()) {
				IAttributeNameValueReference object = (IAttributeNameValueReference)enumeration.nextElement();
				field = (IHistoryAttributeFieldDef)object.getReference();
				if (field != null) {
					if ((field.isKey() && doCopyKeys) || (!field.isKey() && doCopyNonkeys)) {
						iter.set(field.getName(), field.getDescription(), field);
					}
				}
			}
		}
		// Always a fresh iterator, possibly empty, never null.
		return iter;
	}
}
