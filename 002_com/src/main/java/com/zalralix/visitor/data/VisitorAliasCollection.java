/*
 * Keeps the aliases of one visitor as a persistent collection stored in the VMVISITORALIAS table,
 * with the columns id, visitor, visitoridentifier and visitoralias. Entries are keyed by
 * CollectionKey on the identifier; each AliasElement holds the identifier as its name, the alias
 * as its value, and its own row id. The collection's foreign key carries the owning visitor's
 * name, and every element copies it at construction and then adds its own id and identifier.
 * resolveObject loads rows from an IList into elements marked persistent,
 * getPersistentPropertyDeclaration and getInstallCommands describe the table, and a unique index
 * allows one alias per identifier per visitor.
 */
package com.zalralix.visitor.data;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.visitor.interfaces.IAttributeNameValue;
import com.zalralix.visitor.interfaces.IAttributeValue;
import com.zalralix.visitor.interfaces.ICollectionKey;
import com.zalralix.visitor.interfaces.IConnection;
import com.zalralix.visitor.interfaces.IPersistentCollectionElement;
import com.zalralix.visitor.interfaces.IPersistentContainer;
import com.zalralix.visitor.interfaces.IVisitor;
import com.zalralix.visitor.util.Properties;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class VisitorAliasCollection extends AbstractPersistentCollection {

    // Visitor Alias property names
    protected static final String VISITOR_PROP            = "visitor";
    protected static final String VISITORIDENTIFIER_PROP  = "visitoridentifier";
    protected static final String VISITORALIAS_PROP       = "visitoralias";
    
    private transient Visitor visitor_ = null;

    /**
     * Each AliasElement clones this at construction, so the visitor name must be in it before
     * elements are added; the IVisitor constructor fills it.
     */
    protected NullHash foreignKeyProp_ = new NullHash();
    
    /**
     * Built once in the static block and shared by all collections and by every AliasElement
     * through getContainer.
     */
    private transient static PersistentContainer container_ = null;

    static {
        Vector properties = new Vector();
        properties.addElement("id");
        properties.addElement(VISITOR_PROP);
        properties.addElement(VISITORIDENTIFIER_PROP);
        properties.addElement(VISITORALIAS_PROP);
        container_ = new PersistentContainer("VMVISITORALIAS", properties);
    }
    
    private VisitorAliasCollection() {
        super();
    }

    public VisitorAliasCollection(IConnection connection) {
        super(connection);
    }

    /**
     * Only Visitor instances are accepted, otherwise IllegalArgumentException; a visitor with a
     * null name leaves the foreign key without a visitor entry.
     */
    public VisitorAliasCollection(IVisitor visitor) {
        if (visitor instanceof Visitor) {
            visitor_ = (Visitor) visitor;
            String parent = visitor_.getName();
            if (parent != null) {
                foreignKeyProp_.put(VISITOR_PROP, parent);}
            
            IConnection connection = visitor_.getConnection();
            setConnection(connection);
        } else {
            throw new IllegalArgumentException("Visitor argument is invalid");
        }
    }
    
    public String getVisitorProperty() {
        return VISITOR_PROP;
    }
    
    public String getIdentifierProperty() {
        return VISITORIDENTIFIER_PROP;
    }
    
    public String getAliasProperty() {
        return VISITORALIAS_PROP;
    }
    
    public IPersistentContainer getContainer() {
        return container_;
    }

    public Hashtable getForeignKey() { return foreignKeyProp_;}

    /**
     * No definition is looked up: any name maps straight to a CollectionKey.
     */
    protected ICollectionKey lookupDefinition(IConnection connection, Object defName) {
        return new CollectionKey((String) defName);
    }
    
    public boolean remove(String key) {
        return super.remove(new CollectionKey(key));
    }

    public Object set(String key, Object value) {
        return set(key, value, null);
    }

    /**
     * The value must be an IAttributeValue or the cast throws ClassCastException; a null id lets
     * AliasElement reuse the id of an existing entry with the same key or generate one.
     */
    public Object set(String key, Object value, String id) {
        return super.set(new CollectionKey(key),
                new AliasElement(getICS(), this, key, (IAttributeValue) value, id));
    }

    public String getAlias(String key) {
        String alias = null;
        IAttributeNameValue aliasElement = (IAttributeNameValue) super.get(new CollectionKey(key));
        // Null comes back when the identifier has no entry or the entry has no value.
        if (aliasElement != null) {
            IAttributeValue value = aliasElement.getValue();
            if (value != null)
                alias = value.toString();
        }
            
        return alias;
    }

    public void getPersistentPropertyDeclaration(FieldSpec fs )
    {
        ICS ics = this.getICS();
        super.getPersistentPropertyDeclaration(fs);
        String aclList = "";
        fs.setValString( "aclList",aclList );
        
        String keyProp = Properties.getProperty(ics, "cc.primary");

        // The id column type is BIGINT followed by the cc.primary property value.
        fs.addColumn("id", "BIGINT" + ' ' + keyProp);
        fs.addColumn(VISITORIDENTIFIER_PROP,
                getPersistentType(1,
                         Math.min(PersistentVisitorDataConnection.getCSPropertyAsInt(ics, "cc.maxvarcharsize"), 255), 
                         true, null, false));
        fs.addColumn(VISITOR_PROP, getPersistentType( 1, 64, true, null, false ));
        fs.addColumn(VISITORALIAS_PROP, getPersistentType( 1, 64, true, null, false ));
        fs.setValString("systable", "yes");
    }

    protected Vector getInstallCommands(String aclList) {

        /*
         * First get the commands to install the standard object.
         */

        ICS ics = getICS();
        // Cloning keeps the vector returned by super unchanged when the index command is appended.
        Vector clone = (Vector) super.getInstallCommands(aclList).clone();

        String containerName = getContainer().getName();
        /*
         * Now we will create an index on the Unique columns
         */ 
        int firstUnusedSlot = clone.size();
        // Unique over (visitor, visitoridentifier), so a visitor can hold at most one alias row
        // per identifier.
        clone.addElement( "CREATE UNIQUE INDEX "                  +
                          getPersistentIndexName(containerName)   +
                          " ON "                                  +
                          containerName                           +
                          "(" + VISITOR_PROP + "," + VISITORIDENTIFIER_PROP + ")"
                           );

        return clone;
    }

    public boolean resolveObject(IList values) {
        if (values != null) {
            // Reading starts at the list's current row; if that is -1 the loop does not run.
            int rows = values.currentRow();
            if(!super.resolveObject(values)) return false;
            try {
                // Rows are read until moveToRow fails, advancing rows after each attempt.
                while (rows != -1
                        && values.moveToRow((3), rows++)) {

                    /* Element's name is the visitoridentifier */
                    String name = (String)getPersistentPropertyValue(
                            values.getValue(VISITORIDENTIFIER_PROP));
                    
                    /* Element's value is the visitoralias */
                    IAttributeValue value = new NewAttributeValue(getPersistentPropertyValue(
                            values.getValue(VISITORALIAS_PROP)));
                    
                    /* Store element in collection */
                    set(name, value,(String) values.getValue(("id")));
                    // Marked persistent again after set, because when an entry with this name was
                    // already present, the new element copies that entry's persistent flag even
                    // though this row came from the store.
                    AliasElement element = 
                        (AliasElement) get( new CollectionKey(name));
                    element.setPersistent(true);
                }

                promoteCollection();

            } catch (java.lang.NoSuchFieldException e) {
                // A missing column is reported only through errno; the method still returns true.
                setErrno(-106);
            }
        } else {
            return false;
        }
        return true;
    }
    
    public String toString() {
        StringBuffer string = new StringBuffer();

        string.append(super.toString());
        string.append(":");
        // Produces the parent's text, a colon, then name=value pairs joined by "; ", for example
        // home=a1; work=b2.
        Enumeration enoom = (Enumeration) elements();
        while (enoom.hasMoreElements()) {
            IAttributeNameValue element = (IAttributeNameValue) enoom.nextElement();
            string.append(element.getName() + "=" + element.getValue().toString());
            if (enoom.hasMoreElements()) {
                string.append("; ");
            }
        }
        
        return string.toString();
    }
    
    protected IPersistentCollectionElement createPersistentCollectionElement(
            IConnection connection, Hashtable row) {
        IPersistentCollectionElement rval;
        // Built empty and then filled from the row; with a null name and id the constructor
        // generates an id and marks the element not persistent.
        rval =
            (IPersistentCollectionElement) new AliasElement(
                getICS(),
                this,
                null,
                null,
                null);
        rval.setInstanceObject(connection, row);
        return rval;
    }
    
    public class AliasElement extends AbstractAttributeNameValue
            implements IPersistentCollectionElement {
        
        private NullHash foreignKeyProp_ = null;
        private NullHash primaryKeyProp_ = null;
        
        /**
         * With an existing entry of the same name, the new element takes its value (then replaced
         * by the argument), its id when none is given, and its persistent flag; with no such
         * entry, a given id marks it as already stored, and a missing id means a fresh genID and
         * not persistent. For example, name "home" with a stored entry of id 42 and a null id
         * argument yields id 42, persistent.
         */
        public AliasElement(ICS ics, VisitorAliasCollection collection, String name,
                IAttributeValue value, String id) {
            setICS(ics);
            foreignKeyProp_ = 
                (NullHash) ((NullHash) collection.getForeignKey()).clone();
            primaryKeyProp_ = new NullHash();
            AliasElement element = null;
            if (name != null) {
                element = 
                    (AliasElement) collection.get( new CollectionKey(name) );
            }
            setName(name);
            if (element != null) {
                setValue(element.getValue());
                if (id == null) {
                    id = element.getID();
                }
                
                if (id == null) {
                    id = ics.genID(true);
                    setPersistent(false);
                }
                else {
                    setPersistent(element.isPersistent());
                }
            } else {
                if (id == null) {
                    id = ics.genID(true);
                    setPersistent(false);
                } else {
                    setPersistent(true);
                }
            }
            setID(id);

            setValue(value);
            // The foreign key then holds the visitor name copied from the collection, plus this
            // element's id and identifier.
            setForeignKey(id, name);
            setPrimaryKey(id);
        }
        
        public void setName(String name) {
            // The name is passed through getPersistentPropertyValue first, and a change is
            // recorded under visitoridentifier only when it differs from the current name.
            name = getPersistentPropertyValue(name);

            if ((name_ == null && name != null)
                    || (name_ != null && !name_.equals(name))) {
                name_ = name;
                setPropertyChange(VISITORIDENTIFIER_PROP,
                                new NewAttributeValue(name_));
            }
        }

        public void setValue(IAttributeValue value) {
            // Compares with equals, so setting an equal value records no property change under
            // visitoralias.
            if ((value_ == null && value != null)
                    || (value_ != null && !value_.equals(value))) {
                value_ = value;
                setPropertyChange(VISITORALIAS_PROP,
                        new NewAttributeValue(value_));
            }
        }
        
        public IPersistentContainer getContainer() {
            return container_;
        }

        public Hashtable getForeignKey() { return foreignKeyProp_;}
        
        public Hashtable getPrimaryKey() { return primaryKeyProp_;}
        
        /* Sets the id and visitoridentifier in this element's foreign key */
        public void setForeignKey(String id, String name) {
            foreignKeyProp_.put("id", id);
            foreignKeyProp_.put(VISITORIDENTIFIER_PROP, name);
        }
        
        public void setPrimaryKey(String id) {
            primaryKeyProp_.put("id", id);
        }

        public void setInstanceObject(IConnection connection,
                                      Hashtable element) {

            super.setInstanceObject(connection, element);
        }

 
        public Hashtable getInstanceObject() {

            Hashtable rval = super.getInstanceObject();
            return rval;
        }
        
    }

    /**
     * Equality and hashing use only the key string, which must not be null because hashCode and
     * equals call methods on it.
     */
    public class CollectionKey implements ICollectionKey {
        private String key;

        public CollectionKey( String x) {
            key = x;
        }

        public Object getKeyName() {
            return key;
        }

        public int hashCode() {
            return key.hashCode();
        }

        public boolean equals(Object o) {
            if (!(o instanceof CollectionKey)) {
                return false;
            }
            return ((CollectionKey) o).key.equals(key);
        }
    }
    
}
