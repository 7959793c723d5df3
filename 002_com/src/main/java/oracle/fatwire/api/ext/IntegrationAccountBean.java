/*
 * Holds one stored integration account: its numeric id, name and integer config type, the name of
 * the Config class that defines its settings, a creation date, and a map from setting name to
 * Property with its value. Instances are made either through the no-argument constructor and
 * setters or through the nested builder, whose build passes the builder to the copying
 * constructor. IntegrationAccountHelper builds them from database rows and then attaches the
 * property map.
 */
package oracle.fatwire.api.ext;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * <p>Bean class for the values retrieved from WCS objects.
 */
public class IntegrationAccountBean implements Serializable {

    /** serialVersionUID*/
    private static final long serialVersionUID = 9623428321L;
    private Long id;
    private String name;
    private int type;
    /**
     * Keyed by property name and held by reference, not copied, so changes made through
     * getProperties show in every holder of the same map. From IntegrationAccountHelper this may
     * be an empty immutable map, or null when the stored JSON could not be parsed.
     */
    private Map<String, Property> properties;
    private Date created;
    private String configclass;

    public IntegrationAccountBean() {

    }

    /**
     * @param accountBeanBuilder - builder class object to build the IntegrationAccountBean object
     */
    public IntegrationAccountBean(IntegrationAccountBeanBuilder accountBeanBuilder) {
        super();
        // Copies each builder field, so fields never set on the builder arrive as null, or 0 for
        // type. The helper never sets created, which leaves it null on the accounts it loads.
        this.id = accountBeanBuilder.id;
        this.name = accountBeanBuilder.name;
        this.type = accountBeanBuilder.type;
        this.properties = accountBeanBuilder.properties;
        this.created = accountBeanBuilder.created;
        this.configclass = accountBeanBuilder.configclass;
    }

    /**
     * @return the id
     */
    public Long getId() {
        return id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * @return the properties
     */
    public Map<String, Property> getProperties() {
        return properties;
    }

    /**
     * @param properties
     *            the properties to set
     */
    public void setProperties(Map<String, Property> properties) {
        this.properties = properties;
    }

    /**
     * @return the created
     */
    public Date getCreated() {
        return created;
    }

    /**
     * @param created
     *            the created to set
     */
    public void setCreated(Date created) {
        this.created = created;
    }

    /**
     * @return the configclass
     */
    public String getConfigclass() {
        return configclass;
    }

    /**
     * @param configclass
     *            the configclass to set
     */
    public void setConfigclass(String configclass) {
        this.configclass = configclass;
    }

    @Override
    public String toString() {
        // Includes the whole properties map, so the output contains the string form of every
        // Property in it.
        return "IntegrationAccountBean [id=" + id + ", name=" + name + ", type=" + type + ", properties=" + properties
                + ", created=" + created + ", configclass=" + configclass + "]";
    }

    //Builder class to build the IntegrationAccountBean object
    public static class IntegrationAccountBeanBuilder {

        /**
         * Mirrors the bean's fields, and each setter returns the builder so calls can be chained.
         * One builder can build several beans, and those beans then share the same properties map.
         */
        private Long id;
        private String name;
        private int type;
        private Map<String, Property> properties;
        private Date created;
        private String configclass;

        /**
         * @param id the id to set
         */
        public IntegrationAccountBeanBuilder setId(Long id) {
            this.id = id;
            return this;
        }

        /**
         * @param name the name to set
         */
        public IntegrationAccountBeanBuilder setName(String name) {
            this.name = name;
            return this;
        }

        /**
         * @param type the type to set
         */
        public IntegrationAccountBeanBuilder setType(int type) {
            this.type = type;
            return this;
        }

        /**
         * @param prop the properties to set
         */
        public IntegrationAccountBeanBuilder setProperties(Map<String, Property> prop) {
            this.properties = prop;
            return this;
        }

        /**
         * @param created the created to set
         */
        public IntegrationAccountBeanBuilder setCreated(Date created) {
            this.created = created;
            return this;
        }

        /**
         * @param classname the configclass to set
         */
        public IntegrationAccountBeanBuilder setConfigclass(String classname) {
            this.configclass = classname;
            return this;
        }

        public IntegrationAccountBean build() {
            return new IntegrationAccountBean(this);
        }

    }
}
