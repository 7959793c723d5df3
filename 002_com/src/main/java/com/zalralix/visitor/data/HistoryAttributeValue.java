/*
 * Holds one stored record of a history attribute as a table of field values keyed by field name,
 * together with a persistent container listing the property names that may be written. The
 * constructor builds that property list from the definition's reserved field definitions, then
 * from all its field definitions, and seeds the definition-name property. Every setter records a
 * change in two places: in values_ and through setPropertyChange. resolveObject refills values_
 * from a tag-list row. The creation timestamp is kept as an ordinary field value, where zero means
 * it is assigned at write time.
 */
package com.zalralix.visitor.data;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.visitor.interfaces.IAttributeValue;
import com.zalralix.visitor.interfaces.IConnection;
import com.zalralix.visitor.interfaces.IHistoryAttributeDef;
import com.zalralix.visitor.interfaces.IHistoryAttributeFieldDef;
import com.zalralix.visitor.interfaces.IHistoryAttributeValue;
import com.zalralix.visitor.interfaces.INameValueIterator;
import com.zalralix.visitor.interfaces.INamedObjectIterator;
import com.zalralix.visitor.interfaces.IPersistentContainer;
import com.zalralix.visitor.interfaces.IVisitor;
import com.zalralix.visitor.interfaces.IVisitorDataConnection;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * History attribute value object for storing values of attribute fields in persistent history.
 *
 */
public class HistoryAttributeValue extends AbstractPersistentObject implements IHistoryAttributeValue, Serializable
{
	private static final long serialVersionUID = -7226865964936610001L;
	
	/**
	 * Built once in the constructor from the collected field names and never replaced afterwards.
	 */
	private PersistentContainer container_ = null;			// Container for persistent properties
	private HistoryAttributeDef attribute_ = null;			// History attribute definition
	/**
	 * Keys are field names and values are IAttributeValue objects; a key is removed when a
	 * resolved column has no value.
	 */
	private Hashtable values_ = new Hashtable();			// Map of values for each definition field of the attribute
	
	/**
	 * Default construction is hidden.
	 */
	private HistoryAttributeValue()
	{
	}
	
	/**
	 * Constructor.
	 * 
	 * @param attribute history attribute definition to which this attribute value pertains
	 */
	public HistoryAttributeValue(IHistoryAttributeDef attribute)
	{
		// Make history attribute available to subclasses
		
		if (attribute instanceof HistoryAttributeDef)
			attribute_ = (HistoryAttributeDef) attribute;
		else
			throw new IllegalArgumentException("Attribute argument type is invalid");
	
		// Create persistent properties (fields plus assign attribute definition name to attribute definition property)
		
		Vector properties = new Vector();
		// Reserved field names go into the list first, ahead of the ordinary fields.
		INamedObjectIterator set = attribute_.getReservedFieldDefs();
		if (set != null)
		{
			// Walks from the iterator's current row; the post-increment moves one row per pass,
			// and the loop stops when moveToRow fails or the iterator reports -1 as its current
			// row, so an empty iterator adds nothing.
			for (int row = set.currentRow(); row != -1 && set.moveToRow(3, row++);)
			{
				IHistoryAttributeFieldDef field = (IHistoryAttributeFieldDef) set.getObject();
				properties.addElement(field.getName());
			}
		}
		// The same walk over every field definition; these names follow the reserved ones in the
		// container.
		set = attribute_.getAllFieldDefs();
		if (set != null)
		{
			for (int row = set.currentRow(); row != -1 && set.moveToRow(3, row++);)
			{
				IHistoryAttributeFieldDef field = (IHistoryAttributeFieldDef) set.getObject();
				properties.addElement(field.getName());
			}
		}
		
		// The container is created only after both loops, so it holds every collected name.
		container_ = new PersistentContainer(attribute_.getInstanceContainer(), properties);
		
		// The definition name is stored in values_ so getHistoryAttributeDef can look it up, and
		// it is also recorded as a property change so the first write includes it.
		String property = attribute_.getAttributeDefProperty();
		String value = attribute_.getName();
		values_.put(property, new NewAttributeValue(value));
		setPropertyChange(property, new NewAttributeValue(value));
		
		// The connection comes from the definition; getHistoryAttributeDef, getVisitor and
		// getFieldValue(String) later cast it to IVisitorDataConnection.
		setConnection(attribute.getConnection());
	} //  constructor
	
	/**
	 * Get the container for this history attribute value.
	 * 
	 * <p>The container is the list of properties of the history attribute value (attribute definition field values).
	 */
	public IPersistentContainer getContainer()
	{
		return container_;
	} //  method

	/**
	 * Make this object persistent or transient.
	 * 
	 * <p>If setting to persistent,
	 * resets the create timestamp so that it is assigned when the object is written.
	 * If setting to transient,
	 * do nothing.</p>
	 * 
	 * @param isPersistent <code>true</code> to make this history attribute value persistent;
	 * <code>false</code> to make it transient
	 */
	public void setPersistent(boolean isPersistent)
	{
		// setTimestamp(0) records a change only when a non-zero timestamp was set, so writeObject
		// then assigns a fresh one.
		if (isPersistent)
			setTimestamp(0);
	} //  method

	/**
	 * Resolve the contents of this object from a tag list.
	 * 
	 * 
	 * @param source tag list from which to construct object (may be <code>null</code>)
	 * 
	 * @return <code>true</code> if construction succeeded;
	 * <code>false</code> if not
	 */
	public boolean resolveObject(IList source)
	{
		// A null source or a failed base resolve returns false; any later problem still returns
		// true.
		if (source != null)
		{
			if (!super.resolveObject(source))
				return false;
			int row = source.currentRow();
			try
			{
				// A source with no current row (-1) resolves nothing but still reports success.
				if (row != -1 && source.moveToRow(3, row))
				{
					// Reserved fields are resolved before ordinary fields; resolveFieldSet skips
					// the definition-name property in both sets, because the constructor already
					// set it.
					resolveFieldSet(attribute_.getReservedFieldDefs(), source);
					resolveFieldSet(attribute_.getAllFieldDefs(), source);
				}
			}
			catch (NoSuchFieldException e)
			{
				// Invalid column
				setErrno(-106);
			}
			return true;
		}
		else
			return false;
	}

	/**
	 * Write this object to the repository (if already exists).
	 * 
	 * <p>If this object has not had properties changed, does nothing.</p>
	 * 
	 * @param connection connection to use for writes
	 */
	public boolean writeObject(IConnection connection)
	{
		boolean okay = true;
		
		if (isChanged())
		{
			// A zero timestamp is filled in just before the write, and setTimestamp records it as
			// a change, so the same write stores it.
			if (getTimestamp() == 0)
				setTimestamp(getPersistentTimestamp());
			okay = super.writeObject(connection);
		}
		
		return okay;
	} //  method
	
	/**
	 * Get time-stamp of creation.
	 * 
	 * @return timestamp (<code>0</code> if not set)
	 */
	public long getTimestamp()
	{
		// Reads the value stored under the definition's timestamp property; if nothing is stored
		// there, the result is 0.
		IAttributeValue value = (IAttributeValue) values_.get(attribute_.getTimestampProperty());
		
		return (value != null) ? value.getTimestamp() : 0;
	} //  method
	
	/**
	 * Set time-stamp of creation.
	 * 
	 * @param timestamp timestamp (<code>0</code> to have it assigned on write)
	 */
	public void setTimestamp(long timestamp)
	{
		// The comparison avoids recording a change for an unchanged value; for example,
		// setTimestamp(0) on a fresh object does nothing.
		if (timestamp != getTimestamp())
		{
 			String property = attribute_.getTimestampProperty();
			IAttributeValue value = new NewAttributeValue(timestamp);
			
			values_.put(property, value);
			setPropertyChange(property, value);
		}
	} //  method
	
	/**
	 * Get push history attribute definition corresponding to this push history attribute value.
	 * 
	 * @return push history attribute definition object (<code>null</code> if not defined)
	 */
	public IHistoryAttributeDef getHistoryAttributeDef()
	{
		IHistoryAttributeDef object = null;
		// When the stored name does not resolve through the connection, errno is set to -13708 and
		// an exception is thrown; only a missing property yields null.
		IAttributeValue value = (IAttributeValue) values_.get(attribute_.getAttributeDefProperty());
		if (value != null)
		{
			object = ((IVisitorDataConnection) getConnection()).getHistoryAttributeDef(value.getString());
			if (object == null)
			{
				setErrno(-13708);
				throw new IllegalArgumentException("History attribute definition not found: " + value);
			}
		}
		return object;
	} //  method
	
	/**
	 * Get the visitor associated with this push history attribute value.
	 * 
	 * @return visitor object (<code>null</code> if not defined)
	 */
	public IVisitor getVisitor()
	{
		IVisitor object = null;
		// Only the visitor name is stored, so every call resolves the visitor again through the
		// connection.
		IAttributeValue value = (IAttributeValue) values_.get(attribute_.getVisitorProperty());
		if (value != null)
			object = ((IVisitorDataConnection) getConnection()).getVisitor(value.getString());
		return object;
	}

	/**
	 * Get the name of the visitor associated with this push history attribute value object.
	 * 
	 * @return name of the visitor object (<code>null</code> if not defined)
	 */
	public String getVisitorName()
	{
		String ret = null;
		IAttributeValue value = (IAttributeValue) values_.get(attribute_.getVisitorProperty());
		if(null!=value)
		{
			ret = value.getString();
		}
		return ret;
	}
	
	/**
	 * Set the visitor associated with this push history attribute value object.
	 * 
	 * @param visitor visitor object
	 */
	public void setVisitor(IVisitor visitor)
	{
		IVisitor object = getVisitor();
		// A change is recorded only when the new visitor differs from the one currently resolved
		// from the stored name.
		if ((object == null && visitor != null) || (object != null && !object.equals(visitor)))
		{
			String property = attribute_.getVisitorProperty();
			IAttributeValue value = new NewAttributeValue(visitor.getName());
			
			values_.put(property, value);
			setPropertyChange(property, value);
		}
	}
	
	/**
	 * Get the value of the definition field of the history attribute.
	 * 
	 * @param field_name name of the attribute field definition
	 * 
	 * @return field value (<code>null</code> if not defined)
	 */
	public IAttributeValue getFieldValue(String field_name)
	{
		// The name is resolved to a field definition through the connection; an unknown name gives
		// a null definition and therefore a null value.
		IHistoryAttributeFieldDef field = ((IVisitorDataConnection) getConnection()).getHistoryAttributeFieldDef(field_name);
		
		return getFieldValue(field);
	} //  method
	
	/**
	 * Get the value of the definition field of the history attribute.
	 * 
	 * @param field history attribute field definition object
	 * 
	 * @return field value (<code>null</code> if not defined)
	 */
	public IAttributeValue getFieldValue(IHistoryAttributeFieldDef field)
	{
		// Values are looked up by the definition's name, the same key that resolveFieldSet and
		// setFieldValue use.
		return (IAttributeValue) ((field != null) ? values_.get(field.getName()) : null);
	} //  method
	
	/**
	 * Set the value of the definition field of the history attribute.
	 * 
	 * @param field 	history attribute field definition object
	 * @param value 	history attribute field value (<code>null</code> to use the field default)
	 */
	public void setFieldValue(IHistoryAttributeFieldDef field, IAttributeValue value)
	{
		if (field != null)
		{
			boolean isRequired = field.isRequired();
			IAttributeValue defaultValue = field.getDefaultValue();
			IAttributeValue currentValue = getFieldValue(field);
			
			// Proceeds when the field has no value yet and there is something to store (or a
			// required field must raise an error), or when the new value differs from the current
			// one. For example, with no current value, a null argument and a default D, D is
			// stored.
			if ((currentValue == null && (value != null || defaultValue != null || isRequired)) ||
				 (currentValue != null && !currentValue.equals(value)))
			{
				if (currentValue == null)
				{
					// The default is used only on the first assignment; a value object whose
					// getValue() is null counts as missing here.
					if (value == null || value.getValue() == null)
						value = defaultValue; 
				}
				
				// A required field with no value and no default is rejected with errno -13707.
				if (value == null && isRequired)
				{
					setErrno(-13707);
					throw new IllegalArgumentException("Value is required for history attribute field " + field.getName() + " which does not define a default value");
				}
				
				// The value type must match the field type exactly, otherwise errno -13705 is set
				// and an exception is thrown.
				if (value != null && field.getType() != value.getType())
				{
					setErrno(-13705);
					throw new IllegalArgumentException("Type of value specified differs from the type defined for history attribute field " + field.getName() + ": " + value.getType());
				}
				
				String name = field.getName();
				
				values_.put(name, value);
				// The recorded change wraps the value in a new NewAttributeValue instead of
				// sharing the instance stored in values_.
				setPropertyChange(name, new NewAttributeValue(value));
			}
		}
	} //  method
	
	/**
	 * Get all field values of the push history attribute.
	 * 
	 * @return iterator of name/value field objects (attribute values); <code>null</code> if no values are set
	 */
	public INameValueIterator getFieldValues()
	{
		NameValueIterator iter = null;
		// Returns null instead of an empty iterator when nothing is stored; rows follow the
		// Hashtable's enumeration order, not the order of the field definitions.
		if (values_.size() > 0)
		{
			Enumeration enoom = values_.keys();
			iter = new NameValueIterator();
			for (; enoom.hasMoreElements();)
			{
				String name = (String) enoom.nextElement();
				IAttributeValue value = (IAttributeValue) values_.get(name);
				iter.set(name, value);
			}
		}
		return iter;
	} //  method
	
	/**
	 * Resolve the field definition set with a tag list.
	 * 
	 * <p>Sets field definition values from the column values corresponding to the field names;
	 * fields without a value are removed.
	 * Skips history attribute definition reference, as that is assigned on construction.</p>
	 * 
	 * @param fields field definition set
	 * @param source source tag list
	 * 
	 * @throws NoSuchFieldException if invalid column encountered
	 */
	private void resolveFieldSet(INamedObjectIterator fields, IList source) throws NoSuchFieldException
	{
		if (fields != null)
		{
			// The source is positioned again at its current row before each field set is read.
			if (source.moveToRow(3, source.currentRow()))
			{
				String skip = attribute_.getAttributeDefProperty();
				// Uses the same row walk as the constructor, starting from the iterator's current
				// row.
				for (int row = fields.currentRow(); row != -1 && fields.moveToRow(3, row++);)
				{
					IHistoryAttributeFieldDef field = (IHistoryAttributeFieldDef) fields.getObject();
					String name = field.getName();
					
					if (!skip.equals(name))
					{
						// Columns are looked up by the lower-cased field name, and the raw column
						// value passes through getPersistentPropertyValue. A null result removes
						// the field, so stale values do not survive a second resolve.
						String value = getPersistentPropertyValue(source.getValue(name.toLowerCase()));
						if (value != null)
							values_.put(name, new NewAttributeValue(field.getType(), value));
						else
							values_.remove(name);
					}
				}
			}
		}
	} //  method
} //  class
