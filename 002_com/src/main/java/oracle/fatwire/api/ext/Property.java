/*
 * Holds one configuration setting: its definition (name, description, required flag,
 * PropertyTypeEnum type, multi-valued flag) and its current value. Definitions are usually made
 * through PropertyBuilder, whose build copies the builder's fields into the private constructor.
 * Values are set later with setValue, which stores either a single String or the valueList,
 * depending on multiValued. getValue reads from whichever store multiValued selects at call time,
 * so flipping that flag after a value is set shows the other store without converting anything.
 */
package oracle.fatwire.api.ext;

import COM.AldeNo.Interfaces.Utilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base class for all external system configuration properties 
 * 
 * 
 */
public class Property implements Serializable{


    /**
     * A fixed serial id; changing it, or the types of the serialized fields, stops earlier
     * serialized instances from being read.
     */
    private static final long serialVersionUID = 1357976L;
	private String name;
	private String value;
	private String description;
	/**
	 * Defaults for the public no-argument constructor; the builder constructor overwrites
	 * required, type, description and multiValued, but never value or valueList.
	 */
	private boolean required = Boolean.FALSE;
	private boolean multiValued = Boolean.FALSE;
	private PropertyTypeEnum type=PropertyTypeEnum.STRING;
	/**
	 * Never null: it is created here and afterwards only cleared or refilled, so getValueAsList
	 * always returns a list, possibly empty.
	 */
	private List<String> valueList=new ArrayList<String>();

	/**
	 * Default constructor
	 */
	public Property(){}


	/**
	 * main constructor 
	 * 
	 * @param builder
	 */
	private Property(PropertyBuilder builder) {
		this.name =builder.name;
		this.required =builder.required;
		this.type=builder.type;
		this.description=builder.description;
		this.multiValued=builder.multiValued;
	}
	
	/**
	 * Getter. 
	 * @return
	 */
	public String getName(){
		return name;
	}
	
	/**
	 * Sets the name for the property
	 * 
	 * @param name
	 */
	public void setName(String name){
		this.name=name;
	}

	/**
	 * Getter for the value. Returns a List<String> if 
	 * Property Is mutivalued, otherwise a String.
	 * 
	 * @return
	 */
	public Object getValue(){
		if(isMultiValued()){
			return getValueAsList();
		}
		return this.value;
	}

	/**
	 * Getter for value list.
	 * 
	 * @return
	 */
	public List<String> getValueAsList(){
		// Returns the internal list itself, so a caller that modifies it changes the property
		// directly.
		return this.valueList;
	}
	
	
	/**
	 * Sets the value of the property
	 * if isMultiValued is TRUE, then the object type is List<String>
	 * otherwise the object type is String.
	 * In case of type mismatch the value is not set.
	 * Also note that the object type should 
	 * not be confused with PropertyTypeEnum
	 * 
	 * @param value
	 */
	@SuppressWarnings("unchecked")
	public void setValue(Object value){
		
		// Null clears both stores, whatever multiValued is.
		if(null==value){
			this.value=null;
			valueList.clear();
			
		}else if(isMultiValued()){
			// Only the List type is checked here; its elements are treated as Strings when
			// setValueAsList copies them.
			if(value instanceof List<?>){
				setValueAsList((List<String>)value);
			}else if (value instanceof String){
				// A single String becomes a one-element list, which setValueAsList still drops if
				// goodString rejects it.
				setValueAsList(Arrays.asList((String)value));				
			}else{
				// On a type mismatch the previous value is kept and only a warning is logged.
				ConfigConstants.int_log.warn("Invalid value object type " + value.getClass() +" for property: "+this.name+". Value should be of type String or List<String> ");
			}			
		}else {
			if(value instanceof String){
				this.value=(String)value;
			}else {
				ConfigConstants.int_log.warn("Invalid value object type " + value.getClass() +" for property: "+this.name+". Value should be of type String ");
			}
	}
	}

	/**
	 * Sets the value list of the property, skipping empty values
	 * 
	 * @param vals
	 */
	public void setValueAsList(List<String> vals){
		// Copies the elements instead of keeping the given list, so later changes to vals do not
		// reach this property; null clears it, and elements that goodString rejects are skipped.
		valueList.clear();
		if(vals != null){
			for(String d:vals){
				if(Utilities.goodString(d)){
					valueList.add(d);
				}
			}
		}
	
	}

	
	/**
	 * flag to specify if the property is required.
	 * 
	 * @return
	 */
	public boolean isRequired(){
		return this.required;
	}
	

	/**
	 * Sets the flag to specify if the property is required.
	 * 
	 * @param required
	 */
	public void setRequired(boolean required){
		this.required=required;
	}
	

	/**
	 * Getter for the type of the property
	 * 
	 * @return The type of the property
	 */
	public PropertyTypeEnum getType(){
		return this.type;
	}
	
	/**
	 * Sets the type of the property
	 * 
	 * @param type
	 */
	public void setType(PropertyTypeEnum type){
		this.type=type;
	}
	
	/**
	 * Getter for the description of the property
	 * @return
	 */
	public String getDescription(){
		return this.description;
	}
	

	/**
	 * Sets the description of the property.
	 * 
	 * @param description
	 */
	public void setDescription(String description){
		this.description=description;
	}

	/**
	 * Specifies if the property has multiple values
	 * 
	 * @return
	 */
	public boolean isMultiValued(){
		return this.multiValued;
	}
	

	/**
	 * 
	 * Sets the flag to indicate that the property has
	 * multiple values.
	 * 
	 * @param multiValued
	 */
	public void setMultiValued(boolean multiValued){
		this.multiValued=multiValued;
	}
	
	/**
	 * 
	 * Used to indicate the type of the property.Possible values are:<br/>
	 * <ul>
	 * <li>STRING = 1;</li>
	 * <li>URL = 2;</li>
	 * <li>PASSWORD = 3; </li>
	 * <li>EMAIL = 4; </li>
	 * <li>NUMBER = 5; </li>
	 * </ul>
	 *  
	 */
	public enum PropertyTypeEnum {
        /**
         * fromValue maps these numbers back to constants, so each must stay distinct and
         * unchanged.
         */
        STRING(1),
        URL(2),
        PASSWORD(3),
        EMAIL(4),
        NUMBER(5);
        
        private final int value;
        
        /**
         * private Constructor
         * @param value - this is the value that is the key associated with the constant
         */
        private PropertyTypeEnum(int value){
            this.value = value;
        }
        
        /**
        * Retrieve the value of the constant 
        * @return
        */
        public int getValue() {
            return value;
        }
       
        /**
        * To String
        * @return
        */
        @Override
        public String toString() {
            // Returns the constant name, so fromName(v.toString()) gives back v for every
            // constant.
            return name();
        }
        
        /**
         * Convert the string name to enum entry
         * @param name
         * @return
         */
        public static PropertyTypeEnum fromName(String name) {
            // An exact, case-sensitive match on the constant name, so "string" or an unknown name
            // returns null instead of throwing as valueOf would.
            PropertyTypeEnum[] values = values();
            for (PropertyTypeEnum v : values) {
                if (v.toString().equals(name)) {
                    return v;
                }
            }
            return null;
        }
        
        /**
        * Convert the key value to an enum entry
        * @param value
        * @return
        */
        public static PropertyTypeEnum fromValue(int value) {
            // A linear search over the five constants; an unknown code such as 6 returns null.
            PropertyTypeEnum[] values = values();
            for (PropertyTypeEnum v : values) {
                if (v.getValue() == value) {
                    return v;
                }
            }
            return null;
        }
    }

	/**
	 * Builder for fluently building integration property.
	 * Sample usage:
	 * <blockquote>
	 * <pre>
	 * Property timeout = new PropertyBuilder("timeout", true)
	 * 						.setMultiValued(false)
	 * 						.setType(PropertyTypeEnum.NUMBER)
	 * 						.build();
	 * </pre>
	 * </blockquote>
	 * 
	 *
	 */
	public static class PropertyBuilder {

		/**
		 * Builder defaults: STRING, single-valued and no description unless set; required always
		 * comes from the constructor argument.
		 */
		private String name;
		private boolean required =Boolean.FALSE;
		private PropertyTypeEnum type=PropertyTypeEnum.STRING;
		private String description;
		private boolean multiValued=Boolean.FALSE;
		
		public PropertyBuilder(String name, boolean required) {
			this.name = name;
			this.required = required;
		}

		
		public PropertyBuilder setName(String name){
			this.name=name;
			return this;
		}
		
		public PropertyBuilder setRequired(boolean required){
			this.required=required;
			return this;
		}
		
		public PropertyBuilder setType(PropertyTypeEnum type){
			this.type=type;
			return this;
		}
		
		public PropertyBuilder setDescription(String description){
			this.description=description;
			return this;
		}
		
		public PropertyBuilder setMultiValued(boolean multiValued){
			this.multiValued=multiValued;
			return this;
		}
		
		public Property build() {
			// Every call creates a new Property with no value set, so one builder can produce
			// several independent definitions.
			return new Property(this);
		}
	}
	
	@Override
	public String toString() {
		// Prints both value and valueList whatever multiValued is, so the output shows the store
		// that getValue ignores as well.
		return "Item [name=" + name + ", value=" + value + ", valueList="
				+ valueList + ", required=" + required + ", type=" + type
				+ ", description=" + description + ", multiValued="
				+ multiValued + "]";
	}

}
