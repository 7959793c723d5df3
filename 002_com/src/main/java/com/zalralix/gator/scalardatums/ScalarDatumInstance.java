/*
 * Holds one scalar attribute definition as string fields kept through the inherited set/get store:
 * name, type, length, null flag, default, category, range or enum constraint, value source, and a
 * linked asset type and attribute name. The enum constraint values live apart from that store in
 * an EnumValuesC. The constructor seeds defaults; gather and scatter move fields between the store
 * and ICS variables named prefix plus ":" plus key; serializeMe and deSerializeMe write and read
 * them in one fixed order; copyFixAssetData and shareFixAssetData handle copying between systems.
 * The typed setters and getters convert ints and booleans to and from the stored strings.
 */
package com.zalralix.gator.scalardatums;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.assetframework.common.TransactionalAssetInstance;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.common.EnumValues;
import com.zalralix.gator.common.EnumValuesC;
import com.zalralix.gator.interfaces.IScalarDatumInstance;
import com.zalralix.xcelerate.interfaces.IReplicate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ScalarDatumInstance extends TransactionalAssetInstance implements IScalarDatumInstance {
   /**
    * Enum constraint values, kept outside the string store, so every path that moves field data
    * (copy, serialize, gather, scatter) handles this list separately.
    */
   private EnumValuesC enumValues = new EnumValuesC();

   public ScalarDatumInstance(ICS ics, String baseDir) {
      this(ics, baseDir, null);
   }

   /**
    * Every field gets a non-null starting value, so getters return "" instead of null on a new
    * instance; length starts at "0" and nullallowed at "T", so getLength gives 0 and
    * getNullAllowed gives true until changed.
    */
   public ScalarDatumInstance(ICS ics, String baseDir, Long assetId) {
      super(ics, baseDir, assetId);
      this.set("attrname", "");
      this.set("type", "");
      this.set("length", "0");
      this.set("nullallowed", "T");
      this.set("defaultval", "");
      this.set("category", "");
      this.set("constrainttype", "");
      this.set("lowerrange", "");
      this.set("upperrange", "");
      this.set("valuesource", "");
      this.set("assettypename", "");
      this.set("attributename", "");
   }

   public void copyFixAssetData(ICS ics, ComplexAsset reference, IReplicate udp) throws AssetException {
      super.copyFixAssetData(ics, reference, udp);
      // The cast throws ClassCastException if the reference is any other asset class.
      ScalarDatumInstance datum = (ScalarDatumInstance)reference;
      this.set("category", datum.get("category"));
      this.set("type", datum.get("type"));
      this.set("length", datum.get("length"));
      this.set("nullallowed", datum.get("nullallowed"));
      this.set("defaultval", datum.get("defaultval"));
      this.set("constrainttype", datum.get("constrainttype"));
      this.set("lowerrange", datum.get("lowerrange"));
      this.set("upperrange", datum.get("upperrange"));
      this.set("valuesource", datum.get("valuesource"));
      // Only the asset type and attribute name pass through the udp mapping; all other fields are
      // copied verbatim, and attrname is not copied here at all.
      this.set("assettypename", ComplexAsset.mapAssetType(datum.get("assettypename"), udp));
      // The reference's asset type name, not the mapped one, is passed along with the attribute
      // name for the lookup.
      this.set("attributename", ComplexAsset.mapAssetName(datum.get("assettypename"), datum.get("attributename"), udp));
      // A clone of the reference's list is stored rather than the reference's own object, so later
      // edits to one instance's enum values go through a separate object.
      this.enumValues = (EnumValuesC)datum.enumValues.clone();
   }

   /*! Check if the asset type and attribute needed are available on the
    *  target system.
    */

   public boolean shareFixAssetData(ICS ics, IReplicate target) throws AssetException {
      // The result is only the superclass's dirty flag; the two check calls below do not change
      // it.
      boolean dirty = super.shareFixAssetData(ics, target);

      ComplexAsset.checkAssetType(ics, this.get("assettypename"), target);
      ComplexAsset.checkAssetName(ics, this.get("assettypename"), this.get("attributename"), target);

      return dirty;
   }

   public void serializeMe(ObjectOutputStream out) throws IOException {
      super.serializeMe(out);
      // The write order must match the read order in deSerializeMe exactly, field for field;
      // adding a field means adding it at the same position in both methods.
      out.writeObject(this.get("attrname"));
      out.writeObject(this.get("category"));
      out.writeObject(this.get("type"));
      out.writeObject(this.get("length"));
      out.writeObject(this.get("nullallowed"));
      out.writeObject(this.get("defaultval"));
      out.writeObject(this.get("constrainttype"));
      out.writeObject(this.get("lowerrange"));
      out.writeObject(this.get("upperrange"));
      out.writeObject(this.get("valuesource"));
      out.writeObject(this.get("assettypename"));
      out.writeObject(this.get("attributename"));
      // This Boolean marker comes right before the enum data; deSerializeMe reads it and, because
      // it is not an EnumValues, takes the branch that reads the enum data from the stream.
      out.writeObject(new Boolean(true));
      this.enumValues.writeObject(out);
   }

   public void deSerializeMe(ObjectInputStream in) throws Exception {
      super.deSerializeMe(in);
      this.set("attrname", (String)in.readObject());
      this.set("category", (String)in.readObject());
      this.set("type", (String)in.readObject());
      this.set("length", (String)in.readObject());
      this.set("nullallowed", (String)in.readObject());
      this.set("defaultval", (String)in.readObject());
      this.set("constrainttype", (String)in.readObject());
      this.set("lowerrange", (String)in.readObject());
      this.set("upperrange", (String)in.readObject());
      this.set("valuesource", (String)in.readObject());
      this.set("assettypename", (String)in.readObject());
      this.set("attributename", (String)in.readObject());
      // The object in this slot decides the format: an EnumValues written here directly is wrapped
      // as is, while anything else, such as the Boolean marker from serializeMe, means the enum
      // data follows in the stream and EnumValuesC reads it.
      Object size = in.readObject();
      if(size instanceof EnumValues) {
         this.enumValues = new EnumValuesC((EnumValues)size);
      } else {
         this.enumValues = new EnumValuesC(in);
      }

   }

   public void gather(ICS ics, String prefix, boolean complement, FTValList attribs) {
      super.gather(ics, prefix, complement, attribs);
      // Variable names are built as prefix plus a colon plus the key; with prefix "Datum" the type
      // comes from "Datum:type".
      String pfix = prefix + ":";
      // Each field is overwritten only when isAttrEnabled accepts its key for attribs and
      // complement; rejected fields keep their current value.
      if(this.isAttrEnabled(attribs, complement, "attrname")) {
         this.set("attrname", normalize(ics.GetVar(pfix + "attrname")));
      }

      if(this.isAttrEnabled(attribs, complement, "type")) {
         this.set("type", normalize(ics.GetVar(pfix + "type")));
      }

      if(this.isAttrEnabled(attribs, complement, "length")) {
         this.set("length", normalize(ics.GetVar(pfix + "length")));
      }

      if(this.isAttrEnabled(attribs, complement, "nullallowed")) {
         this.set("nullallowed", normalize(ics.GetVar(pfix + "nullallowed")));
      }

      if(this.isAttrEnabled(attribs, complement, "defaultval")) {
         this.set("defaultval", normalize(ics.GetVar(pfix + "defaultval")));
      }

      if(this.isAttrEnabled(attribs, complement, "category")) {
         this.set("category", normalize(ics.GetVar(pfix + "category")));
      }

      if(this.isAttrEnabled(attribs, complement, "constrainttype")) {
         this.set("constrainttype", normalize(ics.GetVar(pfix + "constrainttype")));
      }

      if(this.isAttrEnabled(attribs, complement, "lowerrange")) {
         this.set("lowerrange", normalize(ics.GetVar(pfix + "lowerrange")));
      }

      if(this.isAttrEnabled(attribs, complement, "upperrange")) {
         this.set("upperrange", normalize(ics.GetVar(pfix + "upperrange")));
      }

      if(this.isAttrEnabled(attribs, complement, "valuesource")) {
         this.set("valuesource", normalize(ics.GetVar(pfix + "valuesource")));
      }

      if(this.isAttrEnabled(attribs, complement, "assettypename")) {
         this.set("assettypename", normalize(ics.GetVar(pfix + "assettypename")));
      }

      if(this.isAttrEnabled(attribs, complement, "attributename")) {
         this.set("attributename", normalize(ics.GetVar(pfix + "attributename")));
      }

      if(this.isAttrEnabled(attribs, complement, "Values")) {
         IList values = ics.GetList(pfix + "Values");
         // The list is emptied before reading, so a missing Values list, or one that
         // setConstraintValues rejects with NoSuchFieldException (which is swallowed), leaves no
         // values from before.
         this.enumValues = new EnumValuesC();
         if(values != null) {
            try {
               this.setConstraintValues(values);
            } catch (NoSuchFieldException e) {
               ;
            }
         }
      }

   }

   public void scatter(ICS ics, String prefix, boolean complement, FTValList attribs) {
      super.scatter(ics, prefix, complement, attribs);
      // Mirrors gather, writing the same keys to the same prefixed variable names so a later
      // gather with that prefix reads them back.
      String pfix = prefix + ":";
      if(this.isAttrEnabled(attribs, complement, "type")) {
         ics.SetVar(pfix + "type", this.get("type"));
      }

      if(this.isAttrEnabled(attribs, complement, "attrname")) {
         ics.SetVar(pfix + "attrname", this.get("attrname"));
      }

      if(this.isAttrEnabled(attribs, complement, "category")) {
         ics.SetVar(pfix + "category", this.get("category"));
      }

      if(this.isAttrEnabled(attribs, complement, "length")) {
         ics.SetVar(pfix + "length", this.get("length"));
      }

      if(this.isAttrEnabled(attribs, complement, "nullallowed")) {
         ics.SetVar(pfix + "nullallowed", this.get("nullallowed"));
      }

      if(this.isAttrEnabled(attribs, complement, "defaultval")) {
         ics.SetVar(pfix + "defaultval", this.get("defaultval"));
      }

      if(this.isAttrEnabled(attribs, complement, "constrainttype")) {
         ics.SetVar(pfix + "constrainttype", this.get("constrainttype"));
      }

      if(this.isAttrEnabled(attribs, complement, "lowerrange")) {
         ics.SetVar(pfix + "lowerrange", this.get("lowerrange"));
      }

      if(this.isAttrEnabled(attribs, complement, "upperrange")) {
         ics.SetVar(pfix + "upperrange", this.get("upperrange"));
      }

      if(this.isAttrEnabled(attribs, complement, "valuesource")) {
         ics.SetVar(pfix + "valuesource", this.get("valuesource"));
      }

      if(this.isAttrEnabled(attribs, complement, "assettypename")) {
         ics.SetVar(pfix + "assettypename", this.get("assettypename"));
      }

      if(this.isAttrEnabled(attribs, complement, "attributename")) {
         ics.SetVar(pfix + "attributename", this.get("attributename"));
      }

      if(this.isAttrEnabled(attribs, complement, "Values")) {
         // The enum values are published as a registered list under prefix plus ":Values", not as
         // a variable.
         ics.RegisterList(pfix + "Values", this.getConstraintValues());
      }

   }

   /**
    * Codes -1 through 13 map to type names; 11 and any code outside that range become "unknown".
    * Code -1 stores "", which getType reads back as -1.
    */
   public void setType(int type) {
      String val;
      switch(type) {
      case -1:
         val = "";
         break;
      case 0:
         val = "boolean";
         break;
      case 1:
         val = "string";
         break;
      case 2:
         val = "short";
         break;
      case 3:
         val = "int";
         break;
      case 4:
         val = "long";
         break;
      case 5:
         val = "double";
         break;
      case 6:
         val = "date";
         break;
      case 7:
         val = "time";
         break;
      case 8:
         val = "timestamp";
         break;
      case 9:
         val = "blob";
         break;
      case 10:
         val = "money";
         break;
      case 11:
      default:
         val = "unknown";
         break;
      case 12:
         val = "point";
         break;
      case 13:
         val = "inet";
      }

      this.set("type", val);
   }

   /**
    * Reverses setType, but not for every code: setType(11) stores "unknown", which falls through
    * to -1 here, and a null field returns 0, the same as "boolean". Unmatched strings, including
    * "", give -1.
    */
   public int getType() {
      String type = this.get("type");
      if(type == null) {
         return 0;
      } else if(type.compareTo("boolean") == 0) {
         return 0;
      } else if(type.compareTo("string") == 0) {
         return 1;
      } else if(type.compareTo("short") == 0) {
         return 2;
      } else if(type.compareTo("int") == 0) {
         return 3;
      } else if(type.compareTo("long") == 0) {
         return 4;
      } else if(type.compareTo("double") == 0) {
         return 5;
      } else if(type.compareTo("date") == 0) {
         return 6;
      } else if(type.compareTo("time") == 0) {
         return 7;
      } else if(type.compareTo("timestamp") == 0) {
         return 8;
      } else if(type.compareTo("blob") == 0) {
         return 9;
      } else if(type.compareTo("money") == 0) {
         return 10;
      } else if(type.compareTo("point") == 0) {
         return 12;
      } else {
         return type.compareTo("inet") == 0?13:-1;
      }
   }

   public void setLength(int length) {
      this.set("length", Integer.toString(length));
   }

   /**
    * A stored value that is not a whole number, including "" or null, gives 0 rather than an
    * exception.
    */
   public int getLength() {
      try {
         return Integer.parseInt(this.get("length"));
      } catch (NumberFormatException e) {
         return 0;
      }
   }

   public void setNullAllowed(boolean val) {
      this.set("nullallowed", val?"T":"F");
   }

   /**
    * True only for exactly "T"; null, "F", "t" or any other string give false.
    */
   public boolean getNullAllowed() {
      String nullAllowed = this.get("nullallowed");
      if(nullAllowed == null) {
         return false;
      } else {
         return nullAllowed.compareTo("T") == 0;
      }
   }

   public void setDefaultValue(String val) {
      this.set("defaultval", val);
   }

   public String getDefaultValue() {
      return this.get("defaultval");
   }

   public void setCategory(String val) {
      this.set("category", val);
   }

   public String getCategory() {
      return this.get("category");
   }

   /**
    * Only 0 ("range") and 1 ("enum") store a value; -1 and every other code store "", which
    * getConstraintType reads back as -1.
    */
   public void setConstraintType(int type) {
      String val;
      switch(type) {
      case -1:
      default:
         val = "";
         break;
      case 0:
         val = "range";
         break;
      case 1:
         val = "enum";
      }

      this.set("constrainttype", val);
   }

   /**
    * Null, "" and any string other than "range" or "enum" all return -1.
    */
   public int getConstraintType() {
      String type = this.get("constrainttype");
      if(type != null && type.length() != 0) {
         if(type.compareTo("range") == 0) {
            return 0;
         } else {
            return type.compareTo("enum") == 0?1:-1;
         }
      } else {
         return -1;
      }
   }

   /**
    * Replaces the enum list's contents from the given IList; gather calls this and ignores the
    * NoSuchFieldException.
    */
   public void setConstraintValues(IList list) throws NoSuchFieldException {
      this.enumValues.setValues(list);
   }

   /**
    * The list scatter registers under prefix plus ":Values".
    */
   public IList getConstraintValues() {
      return this.enumValues.getValues();
   }

   public void addConstraintValue(String value) {
      this.enumValues.add(value);
   }

   public void deleteConstraintValue(String value) {
      this.enumValues.delete(value);
   }

   public void clearConstraintValues() {
      this.enumValues.clear();
   }

   public void setLowerRangeValue(String val) {
      this.set("lowerrange", val);
   }

   public String getLowerRangeValue() {
      return this.get("lowerrange");
   }

   public void setUpperRangeValue(String val) {
      this.set("upperrange", val);
   }

   public String getUpperRangeValue() {
      return this.get("upperrange");
   }

   public void setValueSource(String val) {
      this.set("valuesource", val);
   }

   public String getValueSource() {
      return this.get("valuesource");
   }

   public void setAssetType(String val) {
      this.set("assettypename", val);
   }

   public String getAssetType() {
      return this.get("assettypename");
   }

   public void setAttributeName(String val) {
      this.set("attributename", val);
   }

   public String getAttributeName() {
      return this.get("attributename");
   }
}
