/*
 * Holds one stored configuration assignment: name, numeric type, enabled flag, audit dates and
 * creator, assigned sites, and values held both as Property objects and as plain custom strings.
 * Instances come either from the no-argument constructor plus setters, or from AccountBeanBuilder,
 * whose build passes itself to a constructor that copies every field across. getPropertyValue
 * merges the two value maps into one lookup, and getProperties guarantees a non-null map.
 * ABTestConfig.validate reads getName and getSites from these beans to detect site conflicts.
 */
package oracle.fatwire.api.ext;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

/**
 * This class is the data holder class for config assignment details.
 * Configuration assignment details include the name of configuration, type, and user-provided value of its properties
 * (if properties are assigned), and the sites to which the configuration is assigned.
 *
 */

public class AccountBean implements Serializable {

    /**
     * Fixed stream version for Java serialization; changing it makes previously serialized beans
     * fail to deserialize.
     */
    private static final long serialVersionUID = 12342423768L;
    private Long id;
    private int enabled;
    private String name;    
    private int type;      
    /**
     * Typed values keyed by property name. Can be null until getProperties is called, which
     * replaces null with an empty map.
     */
    private Map<String,Property> properties; 
    /**
     * Free-form string values. Unlike properties this map is never defaulted, so
     * getCustomProperties can return null.
     */
    private Map<String,String> customProperties; 
    private Date created;
    private Date updated;
    /**
     * The site assignment is kept as one string. ABTestConfig.validate searches it as text for
     * each requested site id rather than parsing it.
     */
    private String sites;
    private String extInstanceId;
    private String classname; 
    private String createdby;
    private String status;
    
    /**
     * Carried through the builder and the accessors; toString leaves it out, as it does
     * customProperties.
     */
    private String props;
    
    
    public AccountBean() {}
    
    /**
     * Assigns each builder field by reference, so the maps are shared with the builder and with
     * whoever supplied them, and later changes to those maps show through this bean. Fields never
     * set on the builder stay null, or 0 for enabled and type.
     */
    public AccountBean(AccountBeanBuilder accountBeanBuilder) {
        this.id =accountBeanBuilder.id;
        this.enabled =accountBeanBuilder.enabled;
        this.name =accountBeanBuilder.name;
        this.type =accountBeanBuilder.type;
        this.properties =accountBeanBuilder.properties;
        this.customProperties =accountBeanBuilder.customProperties;
        this.updated=accountBeanBuilder.updated;
        this.created=accountBeanBuilder.created;        
        this.createdby=accountBeanBuilder.createdby;
        this.sites=accountBeanBuilder.sites;
        this.classname=accountBeanBuilder.classname;
        this.extInstanceId=accountBeanBuilder.extInstanceId;
        this.status=accountBeanBuilder.status;
        this.props=accountBeanBuilder.props; 
    }
    
    public Long getId() {
        return id;
    }   
    public void setId(Long id) {
        this.id = id;
    }   
    public String getClassname() {
        return classname;
    }
    
    
    public void setProps(String props) {
        this.props = props;
    }
    public String getProps() {
        return props;
    }
    public void setClassname(String classname) {
        this.classname = classname;
    }
    public int getEnabled() {
        return enabled;
    }
    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }   
   
    
    /**
     * A null field is replaced with Collections.emptyMap and stored, so the first call fixes the
     * field. That map is immutable, so anyone who needs to add entries must call setProperties
     * with their own map first.
     */
    public Map<String, Property> getProperties() {
        if (properties == null) {
            properties = Collections.emptyMap();
        }
        return properties;
    }
    
    public void setProperties(Map<String, Property> properties) {
        this.properties=properties;
    }
    public Map<String,String> getCustomProperties() {
        return customProperties;
    }
    public void setCustomProperties(Map<String,String> customProperties) {
        this.customProperties= customProperties;
    }
    public Date getCreated() {
        return created;
    }
    public void setCreated(Date created ) {
        this.created = created;
    }
    public Date getUpdated() {
        return updated;
    }    
    public void setUpdated(Date updated) {
        this.updated = updated;
    }
    public String getSites() {
        return sites;
    }    
    public void setSites(String sites) {
        this.sites = sites;
    }
    
    public String getExtInstanceId() {
        return extInstanceId;
    }   
    public void setExtInstanceId(String extInstanceId) {
        this.extInstanceId = extInstanceId;
    }
    public String getCreatedby() {
        return createdby;
    }   
    public void setCreatedby(String createdby) {
        this.createdby = createdby;
    }
    public String getStatus() {
        return status;
    }    
    public void setStatus(String status) {
        this.status = status;
    }
    
    /**
     * Looks in properties first and falls back to customProperties only when the name is absent
     * there, so a name present in both yields the Property's value. Returns null when neither map
     * has the name. Reads the fields directly, so a null properties map is skipped without
     * triggering getProperties' defaulting. Example: properties {a→Property with value 1} and
     * custom {a→"x", b→"y"} give 1 for a, "y" for b and null for c.
     */
    public Object getPropertyValue(String name) {
        Object value = null;
        
        if(properties != null && properties.containsKey(name)) {
            value = properties.get(name).getValue();
        } else if(customProperties != null && customProperties.containsKey(name)) {
            value = customProperties.get(name);
        }
        
        return value;
    }
    @Override
    public String toString() {
        // Omits customProperties and props. Property entries print through the map's own toString.
        return "AccountBean [id=" + id + ", enabled=" + enabled + ", name=" + name + ", type=" + type + ", prop=" + properties + ", created=" + created + ", updated=" + updated + ", sites="
                + sites + ", extInstanceId=" + extInstanceId + ", classname=" + classname + ", createdby=" + createdby + ", status=" + status + "]";
    }

    

    
    
    /**
     * Mutable builder mirroring every AccountBean field. Each setter returns this for chaining,
     * except setCustomProperties.
     */
    public static class AccountBeanBuilder {
        private Long id;
        private int enabled;
        private String name;        
        private int type;       
        private Map<String,Property> properties; 
        private Map<String,String> customProperties; 
        private Date created;
        private Date updated;
        private String sites;
        private String extInstanceId;
        private String classname; 
        private String createdby;
        private String status;
        private String props;
        
        
        public AccountBeanBuilder setId(Long id) {            
            this.id = id;
            return this;
        }
        public AccountBeanBuilder setEnabled(int enabled) {            
            this.enabled = enabled;
            return this;
        }
        public AccountBeanBuilder setName(String name) {            
            this.name = name;
            return this;
        }
        public AccountBeanBuilder setType(int type) {            
            this.type = type;
            return this;
        }        
        public AccountBeanBuilder setProperties(Map<String, Property> prop) {            
            this.properties = prop;
            return this;
        }   
        /**
         * Returns void, unlike the other setters, so it has to be called as its own statement
         * before build rather than inside a chain.
         */
        public void setCustomProperties(Map<String,String> customProperties) {
            this.customProperties= customProperties;
        }
        public AccountBeanBuilder setCreated(Date created ) {            
            this.created = created;
            return this;
        }
        public AccountBeanBuilder setUpdated(Date updated ) {            
            this.updated = updated;
            return this;
        }
        
        public AccountBeanBuilder setSites(String sites) {            
            this.sites = sites;
            return this;
        }
        
        public AccountBeanBuilder setExtInstanceId(String extInstanceId) {            
            this.extInstanceId = extInstanceId;
            return this;
        }
        
        public AccountBeanBuilder setClassname(String classname) {            
            this.classname = classname;
            return this;
        }
        
        public AccountBeanBuilder setCreatedby(String createdby) {            
            this.createdby = createdby;
            return this;
        }
        public AccountBeanBuilder setStatus(String status) {            
            this.status = status;
            return this;
        }
        public AccountBeanBuilder setProps(String props) {            
            this.props = props;
            return this;
        }
        
        /**
         * Each call creates a new bean from the builder's current state. Beans built from one
         * builder share its map references.
         */
        public AccountBean build() {
            return new AccountBean(this);
        }
        
        
    }

   
}
