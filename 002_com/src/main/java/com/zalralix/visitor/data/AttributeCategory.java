package com.zalralix.visitor.data;

import com.zalralix.visitor.interfaces.IAttributeCategory;
import com.zalralix.visitor.interfaces.IConnection;
import com.zalralix.visitor.interfaces.IPersistentContainer;
import com.zalralix.visitor.util.Properties;

import java.util.Vector;

//--------------------------------------------------------------------------------------------------
// AttributeCategory
//--------------------------------------------------------------------------------------------------
//
// Name:
//     AttributeCategory
//
// Description:
//    AttributeCategory is a persistent, named category referenced by attribute definitions.
//
//--------------------------------------------------------------------------------------------------

public class AttributeCategory extends AbstractPersistentNamedObject implements IAttributeCategory {

  //------------------------------------------------------------------------------------------------
  // Class variables
  //------------------------------------------------------------------------------------------------

   private static transient PersistentContainer container_ = null;
   private static final ScalarAttributeDef scalarAttributeDefModel_;
   private static final HistoryAttributeDef historyAttributeDefModel_;
   private static final HistoryAttributeFieldDef historyAttributeFieldDefModel_;
   static {
      Vector properties = (Vector) AbstractPersistentNamedObject.getProperties().clone();
      container_ = new PersistentContainer("VMATTRIBUTECATEGORY",properties);
      scalarAttributeDefModel_ = new ScalarAttributeDef((IConnection)null);
      historyAttributeDefModel_ = new HistoryAttributeDef((IConnection)null);
      historyAttributeFieldDefModel_ = new HistoryAttributeFieldDef((IConnection)null);
   }

  //------------------------------------------------------------------------------------------------
  // Instance methods
  //------------------------------------------------------------------------------------------------

   /**
    * Constructs a <code>AttributeCategory</code> object using default values for each property
    */
   protected AttributeCategory() {
      this((String)null);
   }

   /**
    * Constructs an <code>AttributeCategory</code> object with the specified connection
    *
    * @param connection the connection to which this object is attached
    */
   public AttributeCategory(IConnection connection) {
      this((String)null,(String)null,connection);
   }

   /**
    * Constructs an <code>AttributeCategory</code> object with the specified name
    *
    * @param name the value for the <code>name</code> property
    */
   public AttributeCategory(String name) {
      this(name,(String)null,(IConnection)null);
   }

   /**
    * Constructs a <code>AttributeCategory</code> object with the specified connection
    *
    * @param name the value for the <code>name</code> property
    * @param connection the connection to which this object is attached
    */
   public AttributeCategory(String name,IConnection connection) {
      this(name,(String)null,connection);
   }

   /**
    * Constructs a <code>AttributeCategory</code> object with the specified connection
    *
    * @param name the value for the <code>name</code> property
    * @param description the value for the <code>description</code> property
    * @param connection the connection to which this object is attached
    */
   public AttributeCategory(String name,String description,IConnection connection) {
      super(name,description,connection);
   }

   /**
    * Returns the object which defines properties which are persistent in this object
    */
   @Override
   public IPersistentContainer getContainer() {
      return container_;
   }

   /**
    * Fills in the persistent property declaration, adding the access control list of roles
    */
   @Override
   public void getPersistentPropertyDeclaration(FieldSpec fs) {
      super.getPersistentPropertyDeclaration(fs);
      String aclList = "Browser,SiteGod," + Properties.getProperty(getICS(),"vis.editrole") + "," + Properties.getProperty(getICS(),"vis.adminrole");
      fs.setValString("aclList",aclList);
   }

   /**
    * Executes a request to remove this persistent object and any dependancies from the database
    *
    * @param connection the connection context for the persistence action
    *
    * @return whether or not this object was successfully removed from the database
    */
   @Override
   protected boolean executeRemove(IConnection connection) {
      boolean aOkay = false;
      if (isValidContext(connection)) {
         if (isPersistent()) {
            getICS();
            String object = getName();

            // nullify naturally cascaded oid properties
            String container = scalarAttributeDefModel_.getContainer().getName();
            String property =  scalarAttributeDefModel_.getAttributeCategoryProperty();

            String text = "UPDATE " + container + " SET " + property + "=NULL WHERE " + property + "=" + quoteSQLString(object);
            executeSQL(connection,container,text,-1,false);
            aOkay = (getErrno() == 0);

            if (aOkay) {
               container = historyAttributeDefModel_.getContainer().getName();
               property  = historyAttributeDefModel_.getAttributeCategoryProperty();
               text = "UPDATE " + container + " SET " + property + "=NULL WHERE " + property + "=" + quoteSQLString(object);
               executeSQL(connection,container,text,-1,false);
               aOkay = (getErrno() == 0);

               if (aOkay) {
                  container = historyAttributeFieldDefModel_.getContainer().getName();
                  property  = historyAttributeFieldDefModel_.getAttributeCategoryProperty();
                  text = "UPDATE " + container + " SET " + property + "=NULL WHERE " + property + "=" + quoteSQLString(object);
                  executeSQL(connection,container,text,-1,false);
                  aOkay = (getErrno() == 0);

                  if (aOkay) {
                     aOkay = super.executeRemove(connection);
                  }
               }
            }
         }
         else {
            aOkay = true;
         }
         if (aOkay) {
            setPersistent(false);
         }
      }
      return aOkay;
   }
}
