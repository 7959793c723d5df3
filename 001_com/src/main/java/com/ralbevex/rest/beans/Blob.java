/*
 * Describes a file for upload or download: its name, its folder, its raw bytes, an href and any
 * web references tied to it. JAXB binds the fields directly in propOrder sequence. The byte array
 * is written as base64 text in XML and decoded back into bytes on input. The webreferences list
 * has no setter and is created lazily, so callers fill it through the live list returned by its
 * getter.
 */
package com.ralbevex.rest.beans;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * The Blob type is for a file to be stored in an ImageFile or File asset. A
 * BLOB is a binary large object, such as a data file on disk. You use the Blob
 * type when specifying a file to be uploaded as the data of an ImageFile or
 * File asset.
 * <p>
 * Unlike character data, the binary data is not simply embedded in the message
 * body. The payload is always a base-64-encoded string.
 * 
 * <p>
 * Java class for blob complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 *
 *
 *  &lt;complexType name="blob">
 *    &lt;complexContent>
 *      &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *        &lt;sequence>
 *          &lt;element name="filename" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *          &lt;element name="foldername" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *          &lt;element name="filedata" type="{http://www.w3.org/2001/XMLSchema}base64Binary"/>
 *          &lt;element name="href" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *          &lt;element name="webreferences" type="{}webreference" maxOccurs="unbounded"/>
 *        &lt;/sequence>
 *      &lt;/restriction>
 *    &lt;/complexContent>
 *  &lt;/complexType>
 *
 *
 * </pre>
 * 
 * 
 */
@Exported
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "blob", propOrder = { "filename", "foldername", "filedata", "href", "webreferences" })
public class Blob {

	protected String filename;
	protected String foldername;
	// Holds raw bytes, not base64 text; JAXB does the encoding and decoding when the bean is
	// marshalled or unmarshalled.
	protected byte[] filedata;
	// Optional string with no format check; any value, including null, is stored as given.
	protected String href;
	// Stays null until getWebreferences is first called or JAXB fills it on unmarshal. A null or
	// empty list produces no webreferences elements.
	protected List<Webreference> webreferences;

	/**
	 * Gets the value of the filename property.
	 * 
	 * @return
	 *        possible object is {@link String }
	 * 
	 */
	public String getFilename() {
		return filename;
	}

	/**
	 * Sets the value of the filename property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFilename(String value) {
		this.filename = value;
	}

	/**
	 * Gets the value of the foldername property.
	 * 
	 * @return
	 *        possible object is {@link String }
	 * 
	 */
	public String getFoldername() {
		return foldername;
	}

	/**
	 * Sets the value of the foldername property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFoldername(String value) {
		this.foldername = value;
	}

	/**
	 * Gets the value of the filedata property.
	 * 
	 * @return
	 *        possible object is byte[]
	 */
	public byte[] getFiledata() {
		// Returns the stored array itself, so writing into it changes the bean's data.
		return filedata;
	}

	/**
	 * Sets the value of the filedata property.
	 * 
	 * @param value
	 *            allowed object is byte[]
	 */
	public void setFiledata(byte[] value) {
		// The cast converts nothing. The caller's array reference is kept as is, so the caller and
		// this bean share the same bytes afterward.
		this.filedata = ((byte[]) value);
	}

	/**
	 * Gets the value of the href property.
	 * 
	 * @return
	 *        possible object is {@link String }
	 * 
	 */
	public String getHref() {
		return href;
	}

	/**
	 * Sets the value of the href property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setHref(String value) {
		this.href = value;
	}

	/**
	 * 
	 * Web references are associated with a Blob. Gets the value of the
	 * webreferences property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the webreferences property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getWebreferences().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Webreference }
	 * 
	 * 
	 */
	public List<Webreference> getWebreferences() {
		// The first call allocates an empty ArrayList and stores it, so every later call returns
		// that same list and callers never see null.
		if (webreferences == null) {
			webreferences = new ArrayList<Webreference>();
		}
		return this.webreferences;
	}

}
