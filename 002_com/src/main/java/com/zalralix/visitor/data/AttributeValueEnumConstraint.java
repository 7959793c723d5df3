package com.zalralix.visitor.data;

import com.zalralix.basic.interfaces.TC;
import com.zalralix.visitor.interfaces.IAttributeValue;
import com.zalralix.visitor.interfaces.IAttributeValueEnumConstraint;
import com.zalralix.visitor.interfaces.IValueIterator;

import java.util.Enumeration;
import java.util.Vector;

//--------------------------------------------------------------------------------------------------
// AttributeValueEnumConstraint
//--------------------------------------------------------------------------------------------------
//
// Name:
//     AttributeValueEnumConstraint
//
// Description:
//    AttributeValueEnumConstraint is an enumeration specialization of a constraint that can be
//    applied against an asset attribute.  An AttributeValueEnumConstraint is satisfied when an
//    attribute value merely matches any one of the constraints values.
//
//--------------------------------------------------------------------------------------------------

public class AttributeValueEnumConstraint extends AbstractAttributeValueConstraint implements IAttributeValueEnumConstraint {

  //------------------------------------------------------------------------------------------------
  // Instance variables
  //------------------------------------------------------------------------------------------------

   Vector values_ = null;

  //------------------------------------------------------------------------------------------------
  // Instance methods
  //------------------------------------------------------------------------------------------------

   /**
    * Constructs an <code>AttributeValueEnumConstraint</code> object with unspecified constraint
    */
   public AttributeValueEnumConstraint() {
      this(null,null,null,null);
   }

   /**
    * Constructs an <code>AttributeValueEnumConstraint</code> object with the specified ICS and no
    * specified constraint
    *
    * @param ics the ICS from which the said connection context was acquired
    */
   public AttributeValueEnumConstraint(TC ics) {
      this(null,null,null,ics);
   }

   /**
    * Constructs an <code>AttributeValueEnumConstraint</code> object with the specified constraint
    *
    * @param values the values to contraint enumeration
    */
   public AttributeValueEnumConstraint(IValueIterator values) {
      this(values,null,null,null);
   }

   /**
    * Constructs an <code>AttributeValueEnumConstraint</code> object with the specified constraint
    *
    * @param values the values to constraint enumeration
    * @param ics the ICS from which the said connection context was acquired
    */
   public AttributeValueEnumConstraint(IValueIterator values,TC ics) {
      this(values,null,null,ics);
   }

   /**
    * Constructs an <code>AttributeValueEnumConstraint</code> object for the specified asset attribute
    *
    * @param assetType the asset type to which the constraint applies
    * @param assetAttribute the asset attribute to which the constraint applies
    */
   public AttributeValueEnumConstraint(String assetType,String assetAttribute) {
      this(null,assetType,assetAttribute,null);
   }

   /**
    * Constructs an <code>AttributeValueEnumConstraint</code> object for the specified asset attribute
    *
    * @param assetType the asset type to which the constraint applies
    * @param assetAttribute the asset attribute to which the constraint applies
    * @param ics the ICS from which the said connection context was acquired
    */
   public AttributeValueEnumConstraint(String assetType,String assetAttribute,TC ics) {
      this(null,assetType,assetAttribute,ics);
   }

   /**
    * Constructs an <code>AttributeValueEnumConstraint</code> object with the specified constraint
    *
    * @param values the values to constraint enumeration
    * @param assetType the asset type to which the constraint applies
    * @param assetAttribute the asset attribute to which the constraint applies
    * @param ics the ICS from which the said connection context was acquired
    */
   public AttributeValueEnumConstraint(IValueIterator values,String assetType,String assetAttribute,TC ics) {
      super(1,assetType,assetAttribute,ics); // 1: enumeration constraint
      setLegalValues(values);
   }

   /**
    * Returns the enumeration values of this constraint
    *
    * @return the enumeration values of this constraint
    */
   @Override
   public IValueIterator getLegalValues() {
      ValueIterator iter = null;
      if ((this.values_ != null) && (this.values_.size() > 0)) {
         Enumeration elements = this.values_.elements();
         iter = new com.zalralix.visitor.data.ValueIterator();
         while (elements.hasMoreElements()) {
            iter.set(elements.nextElement());
         }
      }
      return iter;
   }

   /**
    * Sets the enumeration values of this constraint
    *
    * @param values the enumeration values of this constraint
    */
   @Override
   public void setLegalValues(IValueIterator values) {
      if (values != null) {
         int size = values.numRows();
         if (size > 0) {
            if (this.values_ == null) {
               this.values_ = new Vector(size);
            }
            else {
               this.values_.removeAllElements();
            }
            int type = -1,curRow = values.currentRow();
            // 3: the value field of each row
            while ((curRow != -1) && values.moveToRow(3,curRow++)) {
               IAttributeValue value = values.getValue();
               if (value != null) {
                  if (isValidType(value)) {
                     if (type == -1) {
                        type = value.getType();
                     }
                     if (type == value.getType()) {
                        this.values_.addElement(value);
                     }
                     else {
                        setErrno(-13705);
                        throw new IllegalArgumentException("Dissimilar type specified for value in enum constraint: " + value.getType());
                     }
                  }
                  else {
                     setErrno(-13706);
                     throw new IllegalArgumentException("Invalid type specified for value in enum constraint: " + value.getType());
                  }
               }
            }
         }
         else if (this.values_ != null) {
            this.values_.removeAllElements();
         }
      }
      else {
         this.values_ = null;
      }
   }

   /**
    * Returns whether or not this constraint is valid and can be applied to determine whether or not
    * a value or set of values satisfies the constraint
    *
    * @return whether or not this constraint can be applied to determine
    */
   @Override
   public boolean isValid() {
      return((this.values_ != null) &&
             (this.values_.size() > 0));
   }

   /**
    * Returns whether the specified value satisfies this constraint
    *
    * @param value the specified value
    *
    * @return whether the specified value satisfies this constraint
    */
   @Override
   public boolean isValidValue(IAttributeValue value) {
      boolean isValid = isValid() && (value != null) && (value.getType() == ((IAttributeValue) this.values_.elementAt(0)).getType());
      if (isValid) {
         isValid = this.values_.contains(value);
      }
      return isValid;
   }

   //---------------------------------------------------------------------------------------------
   // Methods overriding java.lang.Object
   //---------------------------------------------------------------------------------------------

   /**
    * Returns a <code>String</code> representation of this object for debugging purposes
    *
    * @return a <code>String</code> representation of this object for debugging purposes
    */
   @Override
   public String toString() {

      return super.toString() + "; values={" + this.values_ + "}";
   }

   //---------------------------------------------------------------------------------------------
   // Helper methods
   //---------------------------------------------------------------------------------------------

   /**
    * Returns whether the specified value is of a valid type for enumeration values
    * (any scalar type except blob and list)
    *
    * @param value the specified enumeration value
    *
    * @return whether the specified value is of a valid type for enumeration values
    */
   private boolean isValidType(IAttributeValue value) {
      boolean isValid = (value != null);
      if (isValid) {
         int type = value.getType();
         isValid = ((type == 0) ||
                    (type == 1) ||
                    (type == 2) ||
                    (type == 3) ||
                    (type == 4) ||
                    (type == 5) ||
                    (type == 6) ||
                    (type == 7) ||
                    (type == 8) ||
                    (type == 10));
      }
      return isValid;
   }
}
