/*
 * Defines a scalar attribute: its data type, maximum length, required flag, default value, value
 * constraint, value source and connection alias. Each setter validates its input, ignores values
 * equal to the current one and reports real changes through setPropertyChange under the property's
 * persistent name. The type, the constraint and the default depend on each other. The constraint
 * and the type must be in place before a default value can pass its checks, and length is stored
 * only for type 1. Values enter through the constructors, through resolveObject from a recordset
 * row, or through setInstanceObject from a Hashtable, and leave through getInstanceObject and the
 * column declarations.
 */
package com.zalralix.visitor.data;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.visitor.interfaces.IAttributeValue;
import com.zalralix.visitor.interfaces.IAttributeValueConstraint;
import com.zalralix.visitor.interfaces.IConnection;
import com.zalralix.visitor.interfaces.IPersistentContainer;
import com.zalralix.visitor.interfaces.IScalarAttributeDef;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Base definition of a scalar attribute, holding its data type, length,
 * required flag, default value, value constraint, value source and
 * connection alias as persistent properties.
 */
public abstract class AbstractScalarAttributeDef extends AbstractAttributeDef implements IScalarAttributeDef
	{
	/**
	 * Represents the corresponding data type argument name.
	 * @see #getTypeProperty
	 * @see #getType
	 * @see #setType
	 */
	protected static final String TYPE_PROP = "type";
	/**
	 * Represents the corresponding data length argument name.
	 * @see #getLengthProperty
	 * @see #getLength
	 * @see #setLength
	 */
	protected static final String LENGTH_PROP = "length";
	/**
	 * Represents the corresponding is required argument name.
	 * @see #getRequiredProperty
	 * @see #isRequired
	 * @see #setRequired
	 */
	protected static final String ISREQUIRED_PROP = "isrequired";
	/**
	 * Represents the corresponding default value argument name.
	 * @see #getDefaultValueProperty
	 * @see #getDefaultValue
	 * @see #setDefaultValue
	 */
	protected static final String DEFAULTVALUE_PROP = "defaultvalue";
	/**
	 * Represents the corresponding value constraint argument name.
	 * @see #getValueConstraint
	 * @see #setValueConstraint
	 */
	protected static final String VALUECONSTRAINT_PROP = "urlconstraint";
	/**
	 * Represents the corresponding connection alias argument name.
	 * @see #getConnectionAlias
	 * @see #setConnectionAlias
	 */
	protected static final String CONNECTIONALIAS_PROP = "connectionalias";
	/**
	 * Represents the corresponding valuesource argument name.
	 * @see #getValueSourceProperty
	 * @see #getValueSource
	 * @see #setValueSource
	 */
	protected static final String VALUESOURCE_PROP = "valuesource";

	/**
	 * Data type for the scalar. The default is -1 (undefined).
	 *
	 */
	private int type_ = -1;
	/**
	* Maximum length of the scalar's value, if applicable.  The default is 0.
	*/
	private int length_ = 0;
	/**
	 * Designates if the scalar requires a value.
	 * The default is false.
	 *
	 */
	private boolean isRequired_ = false;
	/**
	 * Contains the default value for this scalar, if applicable.
	 * The default is null.
	 *
	 */
	private IAttributeValue defaultValue_ = null;
	/**
	 * Specifies the AttributeValueConstraint for this scalar, if applicable.
	 * The default is null.
	 *
	 */
	private IAttributeValueConstraint valueConstraint_ = null;
	/**
	 * Specifies the source that calculates the value for this scalar, if applicable.
	 *
	 */
	private String valueSource_ = null;
	/**
	 * Specifies the connection alias for this scalar, if applicable.
	 *
	 */
	private String connectionAlias_ = null;

	/**
	 * <p> Initializes a required object with an undefined data type
	 * and an undefined value constraint.
	 *
	 */
	public AbstractScalarAttributeDef()
		{
		this(null, null, null, -1, 0, true, null, null, null, null);
		}

	/**
	* Creates a non-required ScalarAttributeDef with no default value and a length of 0.
	*
	* @param name the unique name of this object; must not be null.
	* @param description the explanation for this object; may be null.
	* @param category the category associated with this object; may be null.
	* @param typ the data type of the scalar.
	* @param connectionAlias the name of the connection alias for this scalar, if applicable.
	* @param connection the connection to use to store this object.
	*/
	public AbstractScalarAttributeDef(String name,
		String description,
		String category,
		int typ,
		String connectionAlias,
		IConnection connection)
		{
		// Delegates with length 0, not required, and no default value, constraint or value source.
		this(name, description, category, typ, 0, false, null, null, null, connectionAlias, connection);
		}

	/**
	* Creates a ScalarAttributeDef with the specified default value and attribute constraint
	* and no connection alias.
	*
	* @param name the unique name of this object; must not be null.
	* @param description the explanation for this object; may be null.
	* @param category the category associated with this object; may be null.
	* @param typ the data type of the scalar.
	* @param length the maximum length of the value; only applied to string scalars.
	* @param isRequired true if this scalar must have a value; false otherwise.
	* @param value the default value for the scalar.
	* @param valueConstraint the value range for the scalar property; may be null.
	* @param valueSource the source that computes the value for the scalar; may be null.
	* @param connection the connection to use to store this object.
	*/
	public AbstractScalarAttributeDef(String name,
		String description,
		String category,
		int typ,
		int length,
		boolean isRequired,
		IAttributeValue value,
		IAttributeValueConstraint valueConstraint,
		String valueSource,
		IConnection connection)
		{
		this(name, description, category, typ, length, isRequired, value, valueConstraint, valueSource, null, connection);
		}

	/**
	* Creates a ScalarAttributeDef with the specified default value, attribute
	* constraint and connection alias.
	*
	* @param name the unique name of this object; must not be null.
	* @param description the explanation for this object; may be null.
	* @param category the category associated with this object; may be null.
	* @param typ the data type of the scalar.
	* @param length the maximum length of the value; only applied to string scalars.
	* @param isRequired true if this scalar must have a value; false otherwise.
	* @param value the default value for the scalar.
	* @param valueConstraint the value range for the scalar property; may be null.
	* @param valueSource the source that computes the value for the scalar; may be null.
	* @param connectionAlias the name of the connection alias for this scalar;
	*            null indicates that no connection alias should be used.
	* @param connection the connection to use to store this object.
	*/
	public AbstractScalarAttributeDef(String name,
		String description,
		String category,
		int typ,
		int length,
		boolean isRequired,
		IAttributeValue value,
		IAttributeValueConstraint valueConstraint,
		String valueSource,
		String connectionAlias,
		IConnection connection)
		{
		super(name, description, category, connection);

		// Order matters here. The constraint is installed while the default is still unset, so it
		// passes without a default check. setType runs before setLength, because setLength stores
		// a value only when the type is already 1. Both run before setDefaultValue, which compares
		// the default's type with getType() and checks it against the constraint set here.
		setValueConstraint(valueConstraint);
		setConnectionAlias(connectionAlias);
		setType(typ);
		setLength(length);
		setRequired(isRequired);
		setDefaultValue(value);
		setValueSource(valueSource);
		}

	/**
	 * <p> Specifies the name of this object, converted to its persistent form.
	 *
	 * @param name the persistent and unique name of this object; must not be null.
	 */
	public void setName(String name)
		{
		// Every stored name goes through getPersistentName, so comparisons and lookups see the
		// persistent form rather than the caller's raw string.
		super.setName(getPersistentName(name));
		}

	// ******************************* Type Property *********************************
	
	/**
	 * Retrieves the data type of the scalar.
	 * @return typ the data type of the scalar.
	 */
	public int getType()
		{
		return type_;
		}

	/**
	* Specifies the type of data for this scalar, which must be between 0 and 13.
	* @param typ the data type of the scalar.
	* @throws IllegalArgumentException if the data type is not valid.
	*/
	public void setType(int typ)
		{
		// Check value of incoming data type
		if(typ != 0 &&
			typ != 1 &&
			typ != 2 &&
			typ != 3 &&
			typ != 4 &&
			typ != 5 &&
			typ != 6 &&
			typ != 7 &&
			typ != 8 &&
			typ != 9 &&
			typ != 10 &&
			typ != 11 &&
			typ != 12 &&
			typ != 13)
			{
			// Anything outside 0 to 13 is rejected, including the initial -1 that marks an
			// undefined type.
			throw new IllegalArgumentException("Invalid data type specified: " + typ);
			}

		// A change is reported only when the type really differs, so repeating the current type
		// records nothing.
		if(type_ != typ)
			{
			type_ = typ;
			setPropertyChange(TYPE_PROP, new NewAttributeValue(type_));
			}
		}

	/**
	 * Returns the persistent name of the type property.
	 * @return the persistent name of the type property.
	 */
	public String getTypeProperty()
		{
		return TYPE_PROP;
		}

	// ******************************* Length Property ****************************************

	/**
	 * Retrieves the maximum length of the scalar.  The default if no value was specified
	 * when the scalar was created is 0.
	 *
	 * @return the length of the scalar property.
	 */
	public int getLength()
		{
		return length_;
		}

	/**
	 * Specifies the maximum length of the scalar; only applied when the data type is 1.
	 * @param length the length of the scalar property.
	 */
	public void setLength(int length)
		{
		// Only a scalar whose type is already 1 accepts a length. For example, with type 3,
		// setLength(40) leaves length_ at 0, and nothing is recorded for the length.
		if(type_ == 1 && length_ != length)
			{
			length_ = length;
			setPropertyChange(LENGTH_PROP, new NewAttributeValue(length_));
			}
		}

	/**
	 * Returns the persistent name of the length property.
	 * @return the persistent name of the length property.
	 */
	public String getLengthProperty()
		{
		return LENGTH_PROP;
		}

	// ******************************* IsRequired Property *******************************

	/**
	 * Indicates whether or not this scalar requires a value.
	 * @return true if the scalar requires a value; false otherwise.
	 */
	public boolean isRequired()
		{
		return isRequired_;
		}

	/**
	* Specifies whether the scalar requires a value.
	* @param isRequired true if the scalar requires a value; false otherwise.
	*/
	public void setRequired(boolean isRequired)
		{
		// Only a real change of the flag is reported.
		if(isRequired_ != isRequired)
			{
			isRequired_ = isRequired;
			setPropertyChange(ISREQUIRED_PROP, new NewAttributeValue(isRequired_));
			}
		}

	/**
	 * Returns the persistent name of the required property.
	 * @return the persistent name of the required property.
	 */
	public String getRequiredProperty()
		{
		return ISREQUIRED_PROP;
		}

	// ******************************* Default Value Property ****************************

	/**
	* Retrieves the default value for this scalar.
	* @return the default value for this scalar.
	*/
	public IAttributeValue getDefaultValue()
		{
		return defaultValue_;
		}

	/**
	* Specifies the default value for this scalar.
	*
	* @param value the default value for this scalar.
	*
	* @throws IllegalStateException if the current value constraint does not allow the value.
	* @throws IllegalArgumentException if the specified default value type does
	*            not match the designated data type property.
	*/
	public void setDefaultValue(IAttributeValue value)
		{
		// This is a null-aware inequality test. The body runs for null to non-null and for
		// non-null to any unequal value, including null. Setting null when the default is already
		// null does nothing.
		if((defaultValue_ == null && value != null) ||
			(defaultValue_ != null && !defaultValue_.equals(value)))
			{
			// Verify if there is a value constraint that allows this value to be set
			boolean isValid = true;
			// A null value skips both the constraint check and the type check, so clearing a
			// default always succeeds.
			if(value != null)
				{
				IAttributeValueConstraint valueConstraint = getValueConstraint();
				if(valueConstraint != null)
					isValid = valueConstraint.isValidValue(value);
				}

			// Reject a value the current value constraint does not allow
			if(!isValid)
				{
				// The errno is set before throwing, and defaultValue_ is left unchanged.
				setErrno(-13704);
				throw new IllegalStateException("Current attribute value constraint defined for " +
					getName() +
					" restricts the specified default value: " +
					value);
				}

			//  Ensure that the data type is the proper value
			if(value != null && getType() != value.getType())
				{
				// The default's type must equal the scalar's type. For example, a scalar of type 3
				// given a value of type 1 sets errno -13705 and throws.
				setErrno(-13705);
				throw new IllegalArgumentException("Type of default value specified differs from the type defined for " +
					getName() +
					": " +
					value.getType());
				}

			defaultValue_ = value;
			// The default is persisted as its toString() text, or as a null String when it is
			// cleared.
			setPropertyChange(DEFAULTVALUE_PROP, new NewAttributeValue(defaultValue_ != null ? defaultValue_.toString() : (String)null));
			}
		}

	/**
	 * Returns the persistent name of the default value property.
	 * @return the persistent name of the default value property.
	 */
	public String getDefaultValueProperty()
		{
		return DEFAULTVALUE_PROP;
		}

	// ******************************* Value Constraint Property ****************************

	/**
	 * Retrieves the value constraint for this scalar.
	 *
	 * @see IAttributeValueConstraint
	 * @return the value constraint for the scalar property.
	 */
	public IAttributeValueConstraint getValueConstraint()
		{
		return valueConstraint_;
		}

	/**
	* Specifies the value constraint for this scalar; null is replaced by an undefined constraint.
	*
	* @param valueConstraint the value range for the scalar property; may be null.
	* @throws IllegalStateException if the constraint is invalid or rejects the current default value.
	*/
	public void setValueConstraint(IAttributeValueConstraint valueConstraint)
		{
		// A null constraint is accepted and replaced by an undefined one
		boolean isValid = valueConstraint == null || valueConstraint.isValid();

		// A constraint that reports itself invalid sets errno -13703 and throws, and nothing is
		// changed.
		if(isValid)
			{
			// Substituting an undefined constraint means that, after this setter succeeds,
			// valueConstraint_ is never null.
			if(valueConstraint == null)
				valueConstraint = new NewAttributeValueUndefinedConstraint();

			// Ensure that the new value constraint does not violate the default value
			IAttributeValue defaultValue = getDefaultValue();
			// With no default set there is nothing to verify, so any valid constraint is accepted.
			if(defaultValue != null)
				{
				isValid = valueConstraint.isValidValue(defaultValue);
				}

			// Make sure changed value constraint does not violate the current default, if set
			if(isValid)
				{
				valueConstraint_ = valueConstraint;
				setPropertyChange(VALUECONSTRAINT_PROP, new NewAttributeValue(valueConstraint_));
				}
			else
				{
				// This uses the same errno, -13704, as setDefaultValue's rejection; both mean the
				// default and the constraint conflict.
				setErrno(-13704);
				throw new IllegalStateException("Current default value defined for " +
					getName() +
					" violates the specified attribute value constraint: " +
					valueConstraint);
				}
			}
		else
			{
			setErrno(-13703);
			throw new IllegalStateException("Attribute value constraint specified for " +
				getName() +
				" is invalid: " +
				valueConstraint);
			}
		}

	/**
	 * Returns the persistent name of the value source property.
	 * @return the persistent name of the value source property.
	 */
	public String getValueSourceProperty()
		{
		return VALUESOURCE_PROP;
		}

	// ******************************* Value Source Property ******************************
	
	/**
	 * Retrieves the value source property for this scalar, if applicable.
	 * The default if no value was specified when the scalar was created is null.
	 *
	 * @return the value source associated with this scalar attribute.
	 */
	public String getValueSource()
		{
		return valueSource_;
		}

	/**
	 * Specifies the value source property for this scalar.
	 * @param valueSource the source that computes the value for this scalar; may be null.
	 *
	 */
	public void setValueSource(String valueSource)
		{
		// A null-aware equality test, so only real changes of the value source are reported.
		if((valueSource_ == null && valueSource != null) ||
			(valueSource_ != null && !valueSource_.equals(valueSource)))
			{
			valueSource_ = valueSource;
			setPropertyChange(VALUESOURCE_PROP, new NewAttributeValue(valueSource_));
			}
		}

	// ******************************* Connection Alias Property ******************************

	/**
	 * Retrieves the connection alias property for this scalar, if applicable.
	 * The default if no value was specified when the scalar was created is null.
	 *
	 * @return the connection alias for the scalar attribute.
	 */
	public String getConnectionAlias()
		{
		return connectionAlias_;
		}

	/**
	 * Specifies the connection alias property for this scalar.
	 * @param connectionAlias the name of the connection alias; may be null.
	 */
	public void setConnectionAlias(String connectionAlias)
		{
		// The alias is normalized first, so the comparison below and the stored value both use its
		// persistent form.
		connectionAlias = getPersistentPropertyValue(connectionAlias);

		if((connectionAlias_ == null && connectionAlias != null) ||
			(connectionAlias_ != null && !connectionAlias_.equals(connectionAlias)))
			{
			connectionAlias_ = connectionAlias;
			setPropertyChange(CONNECTIONALIAS_PROP, new NewAttributeValue(connectionAlias_));
			}
		}

	// ******************************* Required Property Declaration **********************

	/**
	 * Adds the column declarations of this class to the field specifier.
	 * @param fs The field specifier for the current container.
	 */
	public void getPersistentPropertyDeclaration(FieldSpec fs)
		{
		// ICS is needed for the cc.maxvarcharsize lookup further down.
		ICS ics = getICS();

		// Add immediate declarations from super class
		super.getPersistentPropertyDeclaration(fs);

		// Add entries for the  class
		fs.addColumn(TYPE_PROP, getPersistentType(3, 0, true, null, false));
		// The super class's columns are declared first, then this class's columns.
		fs.addColumn(LENGTH_PROP, getPersistentType(3, 0, false, null, false));
		fs.addColumn(ISREQUIRED_PROP, getPersistentType(0, 0, false, null, false));

		// The default value and value source columns are as wide as the cc.maxvarcharsize property
		// allows, while the connection alias column is fixed at 64.
		int maxColSize = PersistentVisitorDataConnection.getCSPropertyAsInt(ics, "cc.maxvarcharsize");
		fs.addColumn(DEFAULTVALUE_PROP,
			getPersistentType(1, maxColSize, false, null, false));
		fs.addColumn(CONNECTIONALIAS_PROP,
			getPersistentType(1, 64, false, null, false));

		// The constraint is stored as a column of kind 9. resolveObject reads it back with
		// getFileData and getBlobAsObject.
		fs.addColumn(VALUECONSTRAINT_PROP, getPersistentType(9, 0, false, null, false));

		fs.addColumn(VALUESOURCE_PROP,
			getPersistentType(1, maxColSize, false, null, false));
		}

	/**
	 * Returns the commands for deinstalling the scalar.
	 * @return the commands for deinstalling the scalar.
	 */
	protected Vector getDeinstallCommands()
		{
		// This local holds the container whose rows are to be deleted, as returned by
		// getContainer().
		IPersistentContainer container_ = getContainer();
		Vector commands = super.getDeinstallCommands();

		// Delete all rows of the container first, including their uploaded files
		IList elements = executeSQL(getConnection(), container_.getName(),
			"SELECT id FROM " + container_.getName(), -1, false);

		// A null or empty result adds no command, and the inherited commands are returned
		// unchanged.
		if(null != elements && elements.hasData())
			{
			// Builds one deleterows command that lists every row id and asks for uploaded files to
			// be deleted too.
			FTValList fs = new FTValList();
			fs.setValString("ftcmd", "deleterows");
			fs.setValString("tablename", container_.getName());
			fs.setValString("Delete uploaded file(s)", "yes");
			int i = 0;

			try	{
				// Rows are addressed starting from 1, and each id is stored under key id0, id1 and
				// so on. For example, three rows produce id0, id1 and id2 and leave i at 3. A
				// missing id column ends the loop through the empty catch, keeping only the ids
				// read so far.
				for(;	elements.moveToRow(3, i+1); i++)
					fs.setValString("id"+i, elements.getValue("id"));
				}
			catch(NoSuchFieldException e) {}

			// The command is added only if at least one id was collected. It goes to index 0,
			// ahead of every inherited command.
			if(i > 0)
				commands.insertElementAt(fs, 0);
			}

		return commands;
		}

	// ******************************* Object Resolution **********************************
	
	/**
	 * Reads the properties of this scalar from the current row of a recordset.
	 * @param properties the ICS recordlist associated with the object; may be null.
	 * @return true if the properties were read; false otherwise.
	 */
	public boolean resolveObject(IList properties)
		{
		if(null != properties)
			{
			// The current row is saved because super.resolveObject may move the cursor; it is
			// restored below before this class's columns are read.
			int curRow = properties.currentRow();

			// Get the properties persisted in the database
			boolean isSuccessful = super.resolveObject(properties);
			if(!isSuccessful)
				return false;

			if(properties.moveToRow(3, curRow))
				{
				try
					{
					// Declare variables for properties used by this scalar object
					String property = null;
					NewAttributeValue newValue = null;

					// The type is set first, so the later setLength and setDefaultValue calls see
					// it. A null or non-numeric type value makes Integer.parseInt throw
					// NumberFormatException, which this method does not catch.
					int ord = Integer.parseInt(getPersistentPropertyValue(properties.getValue(TYPE_PROP)));
					setType(ord);

					// A missing length resets it to 0, and it is stored only when the type just
					// read is 1.
					String lengthString = getPersistentPropertyValue(properties.getValue(LENGTH_PROP));
					if(lengthString != null)
						setLength(Integer.parseInt(lengthString));
					else
						setLength(0);

					// Cleanup & translation so that data types can be converted to appropriate values
					String reqString = getPersistentPropertyValue(properties.getValue(ISREQUIRED_PROP));
					if(reqString != null)
						{
						// The text is wrapped as a value of type 0 and read back with
						// getBoolean(); a missing flag counts as false.
						newValue = new NewAttributeValue(0, reqString);
						setRequired(newValue.getBoolean());
						}
					else
						setRequired(false);

					property = getPersistentPropertyValue(properties.getValue(DEFAULTVALUE_PROP));
					if(property != null)
						{
						// The default is rebuilt with the type just set, so its type check passes.
						// It is checked against the constraint the object holds right now, and the
						// stored constraint is then checked against it below.
						newValue = new NewAttributeValue(getType(), property);
						setDefaultValue(newValue);
						}
					else
						setDefaultValue(null);

					setConnectionAlias(getPersistentPropertyValue(properties.getValue(CONNECTIONALIAS_PROP)));

					// The constraint comes back as raw bytes, is wrapped as kind 9 and turned into
					// an object. A null result is replaced by an undefined constraint inside
					// setValueConstraint.
					byte[] property2 = properties.getFileData(VALUECONSTRAINT_PROP);

					newValue = new NewAttributeValue(9, property2);
					IAttributeValueConstraint valueConstraint = (IAttributeValueConstraint)newValue.getBlobAsObject();
					setValueConstraint(valueConstraint);
					}
				catch(NoSuchFieldException e)
					{
					// A missing column only sets errno -106. The method still returns true, and
					// properties read before the gap keep their new values.
					setErrno(-106);
					}

				return true;
				}
			}

		// The result is false when the list is null or the original row cannot be re-selected.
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

		// Fields are assigned directly, bypassing the setters, so nothing is validated and no
		// property change is reported. x must hold the type, length and required entries; a
		// missing one yields null, and the unboxing call throws NullPointerException.
		type_ = ((Integer)x.get(TYPE_PROP)).intValue();
		length_ = ((Integer)x.get(LENGTH_PROP)).intValue();
		isRequired_ = ((Boolean)x.get(ISREQUIRED_PROP)).booleanValue();
		// Optional entries that getInstanceObject left out come back as null.
		defaultValue_ = (IAttributeValue)x.get(DEFAULTVALUE_PROP);
		connectionAlias_ = (String)x.get(CONNECTIONALIAS_PROP);
		valueConstraint_ = (IAttributeValueConstraint)x.get(VALUECONSTRAINT_PROP);
		valueSource_ = (String)x.get(VALUESOURCE_PROP);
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
		// Type, length and required are always present, which is what setInstanceObject's unboxing
		// relies on.
		rval.put(TYPE_PROP, new Integer(type_));
		rval.put(LENGTH_PROP, new Integer(length_));
		rval.put(ISREQUIRED_PROP, new Boolean(isRequired_));

		// Null values are left out because Hashtable rejects them; an empty connection alias is
		// left out as well.
		if(defaultValue_ != null)
			rval.put(DEFAULTVALUE_PROP, defaultValue_);
		if(connectionAlias_ != null && connectionAlias_.length() > 0)
			rval.put(CONNECTIONALIAS_PROP, connectionAlias_);
		if(valueConstraint_ != null)
			rval.put(VALUECONSTRAINT_PROP, valueConstraint_);
		if(valueSource_ != null)
			rval.put(VALUESOURCE_PROP, valueSource_);

		return rval;
		}

	/**
	 * Converts the contents of this object to a readable format.
	 *
	 * @return this scalar definition represented in a readable format.
	 */
	public String toString()
		{
		return super.toString() +
			"; " + TYPE_PROP + "=" + type_ +
			"; " + LENGTH_PROP + "=" + length_ +
			"; " + ISREQUIRED_PROP + "=" + isRequired_ +
			"; " + DEFAULTVALUE_PROP + "=" + defaultValue_ +
			"; " + VALUECONSTRAINT_PROP + "=" + valueConstraint_ +
			"; " + CONNECTIONALIAS_PROP + "=" + connectionAlias_;
		}  

   // ******************************** Persistence Method ****************************

	/**
	 * Removes this object, if possible, based on the current connection.
	 *
	 * @param connection the connection to use; must not be null.
	 */
	protected boolean executeRemove(IConnection connection)
		{
		// An invalid context returns false. An object that was never stored counts as removed
		// without touching storage. Any success clears the persistent flag.
		boolean aOkay = false;

		if(isValidContext(connection))
			{
			if(isPersistent())
				{
				aOkay = super.executeRemove(connection);
				}
			else
				aOkay = true;

			if(aOkay)
				setPersistent(false);
			}

		return aOkay;
		}

	   // ******************************** Constants *****************************************

	/**
	 * The persistent container property declaration.
	 * @see #getProperties
	 */
	private static transient Vector properties_ = null;

	/**
	 * The inherited list is cloned, so adding this class's names leaves AbstractAttributeDef's own
	 * list unchanged.
	 */
	static
		{
		// Add additional properties to those inherited
		properties_ = (Vector)AbstractAttributeDef.getProperties().clone();
		properties_.addElement(TYPE_PROP);
		properties_.addElement(LENGTH_PROP);
		properties_.addElement(ISREQUIRED_PROP);
		properties_.addElement(VALUECONSTRAINT_PROP);
		properties_.addElement(CONNECTIONALIAS_PROP);
		properties_.addElement(DEFAULTVALUE_PROP);
		properties_.addElement(VALUESOURCE_PROP);
		}

	/**
	 * Retrieves the property names used by this class.
	 * @return the Vector of persistent property names.
	 */
	protected static Vector getProperties() { return properties_; }
	}
