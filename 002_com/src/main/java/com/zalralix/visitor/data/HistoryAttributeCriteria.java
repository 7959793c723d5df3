/*
 * Holds name/value criteria for one history attribute; each name must be a field defined for that
 * attribute on its data connection. The constructor takes the connection from the definition and
 * passes its ICS to the superclass. The set methods look up the field definition and then store a
 * row through the NameValueIterator superclass. toString builds a key from the stored values,
 * sorted by name and skipping null values.
 */
package com.zalralix.visitor.data;

import com.zalralix.visitor.interfaces.IAttributeValue;
import com.zalralix.visitor.interfaces.IHistoryAttributeCriteria;
import com.zalralix.visitor.interfaces.IHistoryAttributeDef;
import com.zalralix.visitor.interfaces.IHistoryAttributeFieldDef;
import com.zalralix.visitor.interfaces.IVisitorDataConnection;

import java.util.TreeMap;
import java.util.TreeSet;

/**
 * @see com.zalralix.visitor.interfaces.IHistoryAttributeCriteria
 */
public class HistoryAttributeCriteria extends NameValueIterator implements IHistoryAttributeCriteria {
	
	// -- Data members
	//
	private transient HistoryAttributeDef attribute_=null;
	/**
	 * Taken from the definition at construction and used for every field lookup; it is not
	 * replaced afterwards.
	 */
	private transient IVisitorDataConnection ivdc_=null;
	
	// -- Construction
	//
	private HistoryAttributeCriteria() {
		// DO NOTHING;
	}
	
	/**
	 * Creates a new instance of a history attribute criteria for the specified
	 * history attribute definition.
	 * @param attribute IHistoryAttributeDef which must be of the concrete type
	 * 		HistoryAttributeDef.
	 * @throws IllegalArgumentException if the specified attribute is not of the concrete type
	 * 		HistoryAttributeDef.
	 */
	public HistoryAttributeCriteria(IHistoryAttributeDef attribute) {
		// Only the concrete HistoryAttributeDef is accepted, because attribute_ holds that type;
		// any other implementation throws IllegalArgumentException.
		if (attribute instanceof HistoryAttributeDef) {
			attribute_ = (HistoryAttributeDef)attribute;
			ivdc_=(IVisitorDataConnection)attribute.getConnection();
			setICS(ivdc_.getICS());
		} else {
			throw new IllegalArgumentException("Attribute argument type is invalid");
		}
	}
	
	/**
	 * @see com.zalralix.visitor.interfaces.IHistoryAttributeCriteria#getHistoryAttributeDef()
	 */
	public IHistoryAttributeDef getHistoryAttributeDef() {
		return(attribute_); 
	}
	
	/**
	 * @see com.zalralix.visitor.interfaces.IHistoryAttributeCriteria#set(String, String)
	 */
	public boolean set(String name, String value) {
		
		IHistoryAttributeFieldDef field = getFieldDef(name);
		boolean isSet = field != null;
		if (isSet) {
			// The string is converted into a NewAttributeValue of the field's own type, so the
			// stored value is typed by the field definition rather than left as text.
			super.set(name, new NewAttributeValue(field.getType(), value));
		} else {			
			// An unknown name never returns false: it records an error number and throws. The
			// method therefore returns true whenever it returns at all.
			setErrno(-13708);
			throw new IllegalStateException("History attribute field definition not found for " + name +
				", which is defined for history attribute " + attribute_.getName());
		}
		return isSet;
	}
	
	/**
	 * @see com.zalralix.visitor.interfaces.IHistoryAttributeCriteria#set(String, Object)
	 */
	public boolean set(String name, Object value) {
		
		IHistoryAttributeFieldDef field = getFieldDef(name);
		boolean isSet = field != null;
		if (isSet) {
			// Unlike the String overload, the object is stored unconverted, as a two-element row
			// of name and value.
			Object curRow[] = new Object[2];
			curRow[0] = name;
			curRow[1] = value;						
			set(curRow);
		} else {
			setErrno(-13708);
			throw new IllegalStateException("History attribute field definition not found for " + name +
				", which is defined for history attribute " + attribute_.getName());
		}
		return isSet;
	}
	
	/**
	 * Internal method.
	 * 
	 * @param name String name of a history attribute field defintion
	 * @return IHistoryAttributeFieldDef for the specified name, or null if not
	 * 	found.
	 */
	private IHistoryAttributeFieldDef getFieldDef(String name) {
		IHistoryAttributeFieldDef field = null;
		
		// The name must be defined for this attribute's name; a field defined only for some other
		// attribute yields null here, which makes set throw.
		if (ivdc_.isFieldDefined(attribute_.getName(), name)) {
			field = ivdc_.getHistoryAttributeFieldDef(name);
		}
		return field;
	}
	
	// -- runtime methods
	//
	/**
	 * @see NameValueIterator#toString()
	 */
	public String toString() {		
		StringBuilder sb = new StringBuilder();

		moveTo(1);
		int i = currentRow();
		
		// sort by name
		TreeMap<String, IAttributeValue> values = new TreeMap<String, IAttributeValue>();
		// Walks the rows from the current row onward; only non-null values go into the map.
		while( moveToRow(3, i++)) {
		
			String name = getName();
			IAttributeValue value = getValue();
			
			if (null != value) {
				// skip null values
				values.put(name, value);
			}
		}
		
		TreeSet<String> keys = new TreeSet<String>(values.keySet());
		
		for (String key : keys) {
			// Entries are joined with no separator between them; for example, values b=2 and a=1
			// give "a_1b_2".
			sb.append(key).append("_").append(values.get(key).getValue());
		}
		
		return sb.toString();
	}
}
