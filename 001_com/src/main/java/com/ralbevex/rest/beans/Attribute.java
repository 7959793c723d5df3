/*
 * Holds one named attribute and its value for JAXB, as a type named attribute with no root
 * element; AssetBean lists these. The value lives in the nested Data class, which has one field
 * per kind of value: single values such as a string, number, date, list, struct or blob, and a
 * repeated list for each kind, including webreference. Data does not choose a kind or check that
 * only one field is filled, so on marshalling every non-null single value and every non-empty list
 * is written, in propOrder order. Dates in either form pass through Adapter1.
 */
package com.ralbevex.rest.beans;

import java.math.BigDecimal;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import oracle.javatools.annotations.Exported;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "attribute", propOrder = { "name", "data" })
@Exported
public class Attribute {

    // Required in the schema only; stays null until set.
    @XmlElement(required = true)
    protected String name;
    // Null when no value has been set. getData does not create one, so callers must build a Data
    // and pass it to setData.
    protected Data data;

    /**
     * Gets the value of the name property.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the data property.
     *
     * @return possible object is
     *         {@link Attribute.Data }
     *
     */
    public Data getData() {
        // Returns the stored Data object, so changes made through it alter this attribute
        // directly.
        return data;
    }

    /**
     * Sets the value of the data property.
     *
     * @param value
     *     allowed object is
     *     {@link Attribute.Data }
     *
     */
    public void setData(Data value) {
        // Replaces the whole value object; the previous Data is no longer referenced by this
        // attribute.
        this.data = value;
    }


    // propOrder lists all the list fields first and then all the single values, so a Data holding
    // both a stringList and a stringValue writes the list elements before the value element. Every
    // field name must appear here exactly once, or JAXB rejects the class.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "listLists", "structLists", "webreferenceLists", "blobLists", "booleanLists", "doubleLists", "longLists", "decimalLists", "integerLists", "dateLists", "stringLists", "listValue", "structValue", "blobValue", "booleanValue", "doubleValue", "longValue", "decimalValue", "integerValue", "dateValue", "stringValue" })
    @Exported
    public static class Data {

        // Here List is not java.util.List: the bare name resolves to a List class in this package,
        // which is why every collection in this file spells out java.util.List. Importing
        // java.util.List would change what this field and listValue hold.
        @XmlElement(name = "listList")
        protected java.util.List<List> listLists;
        // Each Struct is written as a repeated structList element with no wrapper; Struct is a
        // class in this package.
        @XmlElement(name = "structList")
        protected java.util.List<Struct> structLists;
        // Each Webreference is written as a repeated webreferenceList element.
        @XmlElement(name = "webreferenceList")
        protected java.util.List<Webreference> webreferenceLists;
        // Each Blob is written as a repeated blobList element, alongside any single blobValue.
        @XmlElement(name = "blobList")
        protected java.util.List<Blob> blobLists;
        // type = Boolean.class names the item type for JAXB, and each entry is written as its own
        // booleanList element.
        @XmlElement(name = "booleanList", type = Boolean.class)
        protected java.util.List<Boolean> booleanLists;
        // Each Double entry becomes a repeated doubleList element, using double's binary
        // precision.
        @XmlElement(name = "doubleList", type = Double.class)
        protected java.util.List<Double> doubleLists;
        // Each Long entry becomes a repeated longList element, covering the full 64-bit range.
        @XmlElement(name = "longList", type = Long.class)
        protected java.util.List<Long> longLists;
        // BigDecimal keeps the exact decimal digits, unlike the Double lists, so a value such as
        // 0.1 survives a round trip unchanged.
        @XmlElement(name = "decimalList")
        protected java.util.List<BigDecimal> decimalLists;
        // Each Integer entry becomes a repeated integerList element and is limited to the 32-bit
        // range.
        @XmlElement(name = "integerList", type = Integer.class)
        protected java.util.List<Integer> integerLists;
        // The adapter applies to each Date in the list, so each entry is written as its own
        // dateList String element with dateTime as the schema type.
        @XmlElement(name = "dateList", type = String.class)
        @XmlJavaTypeAdapter(Adapter1 .class)
        @XmlSchemaType(name = "dateTime")
        protected java.util.List<java.util.Date> dateLists;
        // Each String becomes a repeated stringList element, and list order is kept.
        @XmlElement(name = "stringList")
        protected java.util.List<String> stringLists;
        // A single value of the package's List type, not a java.util.List.
        protected List listValue;
        // A single Struct value, written as a structValue element when non-null.
        protected Struct structValue;
        protected Blob blobValue;
        // Boxed Boolean rather than boolean, so an unset value stays null and writes no element.
        // The same holds for the boxed number fields below.
        protected Boolean booleanValue;
        protected Double doubleValue;
        protected Long longValue;
        // Exact decimal value; null writes no element.
        protected BigDecimal decimalValue;
        protected Integer integerValue;
        // A single date converted by Adapter1 like the dateLists entries; null writes no dateValue
        // element.
        @XmlElement(type = String.class)
        @XmlJavaTypeAdapter(Adapter1 .class)
        @XmlSchemaType(name = "dateTime")
        protected java.util.Date dateValue;
        // Plain text value. An empty string is still written as an element, while null is not.
        protected String stringValue;

        /**
         * Gets the value of the listLists property.
         *
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the listLists property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getListLists().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link List }
         *
         */
        public java.util.List<List> getListLists() {
            // Lazy creation: a null field gets a stored empty list on the first call, so later
            // calls and JAXB share it.
            if (listLists == null) {
                listLists = new ArrayList<List>();
            }
            return this.listLists;
        }

        /**
         *
         *                             Array of struct
         *                             
         * Gets the value of the structLists property.
         *
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the structLists property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getStructLists().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Struct }
         *
         */
        public java.util.List<Struct> getStructLists() {
            // Same lazy pattern. There is no setter, so the list is filled through the returned
            // reference.
            if (structLists == null) {
                structLists = new ArrayList<Struct>();
            }
            return this.structLists;
        }

        /**
         *
         *                             Array of webreference
         *                             
         * Gets the value of the webreferenceLists property.
         *
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the webreferenceLists property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getWebreferenceLists().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Webreference }
         *
         */
        public java.util.List<Webreference> getWebreferenceLists() {
            // Created once and stored; every call after the first returns the same list.
            if (webreferenceLists == null) {
                webreferenceLists = new ArrayList<Webreference>();
            }
            return this.webreferenceLists;
        }

        /**
         *
         *                             Array of blob
         *                             
         * Gets the value of the blobLists property.
         *
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the blobLists property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getBlobLists().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Blob }
         *
         */
        public java.util.List<Blob> getBlobLists() {
            // The first call swaps null for an empty list, so a Data with no blobs still returns a
            // usable list.
            if (blobLists == null) {
                blobLists = new ArrayList<Blob>();
            }
            return this.blobLists;
        }

        /**
         *
         *                             Array of boolean
         *                             
         * Gets the value of the booleanLists property.
         *
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the booleanLists property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getBooleanLists().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Boolean }
         *
         */
        public java.util.List<Boolean> getBooleanLists() {
            // Lazily created. Entries are boxed Booleans, so a null entry can be added.
            if (booleanLists == null) {
                booleanLists = new ArrayList<Boolean>();
            }
            return this.booleanLists;
        }

        /**
         *
         *                             Array of double
         *                             
         * Gets the value of the doubleLists property.
         *
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the doubleLists property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getDoubleLists().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Double }
         *
         */
        public java.util.List<Double> getDoubleLists() {
            // Stores a new empty list on first access; callers add Double values to it directly.
            if (doubleLists == null) {
                doubleLists = new ArrayList<Double>();
            }
            return this.doubleLists;
        }

        /**
         *
         *                             Array of long
         *                             
         * Gets the value of the longLists property.
         *
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the longLists property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getLongLists().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Long }
         *
         */
        public java.util.List<Long> getLongLists() {
            // Same lazy creation; the returned list is the live field, not a copy.
            if (longLists == null) {
                longLists = new ArrayList<Long>();
            }
            return this.longLists;
        }

        /**
         *
         *                             Array of decimal
         *                             
         * Gets the value of the decimalLists property.
         *
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the decimalLists property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getDecimalLists().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link BigDecimal }
         *
         */
        public java.util.List<BigDecimal> getDecimalLists() {
            // Lazily created like the other lists; BigDecimal entries are kept exactly as added.
            if (decimalLists == null) {
                decimalLists = new ArrayList<BigDecimal>();
            }
            return this.decimalLists;
        }

        /**
         *
         *                             Array of integer
         *                             
         * Gets the value of the integerLists property.
         *
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the integerLists property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getIntegerLists().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Integer }
         *
         */
        public java.util.List<Integer> getIntegerLists() {
            // The first call stores an empty list, which then receives the Integer entries.
            if (integerLists == null) {
                integerLists = new ArrayList<Integer>();
            }
            return this.integerLists;
        }

        /**
         *
         *                             Array of date
         *                             
         * Gets the value of the dateLists property.
         *
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the dateLists property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getDateLists().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link java.util.Date }
         *
         */
        public java.util.List<java.util.Date> getDateLists() {
            // Lazy list of Date objects. The entries are stored uncopied, so mutating an added
            // Date changes the marshalled value.
            if (dateLists == null) {
                dateLists = new ArrayList<java.util.Date>();
            }
            return this.dateLists;
        }

        /**
         *
         *                             Array of string
         *                             
         * Gets the value of the stringLists property.
         *
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the stringLists property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getStringLists().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link String }
         *
         */
        public java.util.List<String> getStringLists() {
            // Created once and reused; an empty list writes no stringList elements.
            if (stringLists == null) {
                stringLists = new ArrayList<String>();
            }
            return this.stringLists;
        }

        /**
         * Gets the value of the listValue property.
         *
         * @return possible object is
         *         {@link List }
         *
         */
        public List getListValue() {
            // Returns null when unset; this getter does not create a default.
            return listValue;
        }

        /**
         * Sets the value of the listValue property.
         *
         * @param value
         *     allowed object is
         *     {@link List }
         *
         */
        public void setListValue(List value) {
            // Stores the given object; null removes the listValue element.
            this.listValue = value;
        }

        /**
         *
         *                             Struct value
         *                             
         * Gets the value of the structValue property.
         *
         * @return possible object is
         *         {@link Struct }
         *
         */
        public Struct getStructValue() {
            // Null when no struct value has been set.
            return structValue;
        }

        /**
         * Sets the value of the structValue property.
         *
         * @param value
         *     allowed object is
         *     {@link Struct }
         *
         */
        public void setStructValue(Struct value) {
            // Stores the given Struct uncopied, so later changes to it show in this Data.
            this.structValue = value;
        }

        /**
         *
         *                             Blob value
         *                             
         * Gets the value of the blobValue property.
         *
         * @return possible object is
         *         {@link Blob }
         *
         */
        public Blob getBlobValue() {
            // Null when no blob value has been set.
            return blobValue;
        }

        /**
         * Sets the value of the blobValue property.
         *
         * @param value
         *     allowed object is
         *     {@link Blob }
         *
         */
        public void setBlobValue(Blob value) {
            // Stores the given Blob without copying it.
            this.blobValue = value;
        }

        /**
         * Gets the value of the booleanValue property.
         *
         * @return possible object is
         *         {@link Boolean }
         *
         */
        public Boolean isBooleanValue() {
            // Returns the boxed value, which is null when unset, so unboxing it straight into a
            // boolean would throw a NullPointerException.
            return booleanValue;
        }

        /**
         * Sets the value of the booleanValue property.
         *
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *
         */
        public void setBooleanValue(Boolean value) {
            // Accepts null, which clears the value and drops the element.
            this.booleanValue = value;
        }

        /**
         * Gets the value of the doubleValue property.
         *
         * @return possible object is
         *         {@link Double }
         *
         */
        public Double getDoubleValue() {
            // Null when unset, so unboxing needs a null check first.
            return doubleValue;
        }

        /**
         * Sets the value of the doubleValue property.
         *
         * @param value
         *     allowed object is
         *     {@link Double }
         *
         */
        public void setDoubleValue(Double value) {
            this.doubleValue = value;
        }

        /**
         * Gets the value of the longValue property.
         *
         * @return possible object is
         *         {@link Long }
         *
         */
        public Long getLongValue() {
            // Returns null when unset, like the other boxed getters.
            return longValue;
        }

        /**
         * Sets the value of the longValue property.
         *
         * @param value
         *     allowed object is
         *     {@link Long }
         *
         */
        public void setLongValue(Long value) {
            // Stores the given Long; null clears it.
            this.longValue = value;
        }

        /**
         *
         *                             Decimal value
         *                             
         * Gets the value of the decimalValue property.
         *
         * @return possible object is
         *         {@link BigDecimal }
         *
         */
        public BigDecimal getDecimalValue() {
            // No scale or precision is applied; the BigDecimal comes back exactly as it was
            // stored.
            return decimalValue;
        }

        /**
         * Sets the value of the decimalValue property.
         *
         * @param value
         *     allowed object is
         *     {@link BigDecimal }
         *
         */
        public void setDecimalValue(BigDecimal value) {
            this.decimalValue = value;
        }

        /**
         *
         *                             Integer value
         *                             
         * Gets the value of the integerValue property.
         *
         * @return possible object is
         *         {@link Integer }
         *
         */
        public Integer getIntegerValue() {
            // Null when unset, so an unboxing caller must check first.
            return integerValue;
        }

        /**
         * Sets the value of the integerValue property.
         *
         * @param value
         *     allowed object is
         *     {@link Integer }
         *
         */
        public void setIntegerValue(Integer value) {
            // Stores the given Integer; null clears it.
            this.integerValue = value;
        }

        /**
         *
         *                             Date value
         *                             
         * Gets the value of the dateValue property.
         *
         * @return possible object is
         *         {@link java.util.Date }
         *
         */
        public java.util.Date getDateValue() {
            // Returns the stored Date itself, not a copy, so changes to it change this value.
            return dateValue;
        }

        /**
         * Sets the value of the dateValue property.
         *
         * @param value
         *     allowed object is
         *     {@link java.util.Date }
         *
         */
        public void setDateValue(java.util.Date value) {
            // Keeps the caller's Date instance, so mutating it afterwards changes what is
            // marshalled.
            this.dateValue = value;
        }

        /**
         *
         *                             String value
         *                             
         * Gets the value of the stringValue property.
         *
         * @return possible object is
         *         {@link String }
         *
         */
        public String getStringValue() {
            // Returns null when no string was set, which differs from an empty string that was
            // set.
            return stringValue;
        }

        /**
         * Sets the value of the stringValue property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setStringValue(String value) {
            // Stores the string as given. Setting null removes the element from the output rather
            // than writing an empty one.
            this.stringValue = value;
        }

    }

}
