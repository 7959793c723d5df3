/*
 * Pairs an asset type name with a subtypes string under the XML type referenceBean, with JAXB
 * binding both private fields directly and writing assetType first.
 */
package com.ralbevex.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * This class represents a referenceTypeBeans.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "referenceBean", propOrder={"assetType","subTypes"})
public class ReferenceTypeBean {
	private String assetType;
	private String subTypes;

	// Left empty for JAXB, which needs a no-argument constructor to build the bean before it fills
	// the fields.
	public ReferenceTypeBean(){
		
	}
	public ReferenceTypeBean(String assetType, String subTypes){
		this.assetType = assetType;
		this.subTypes = subTypes;
	}
	
	// Null fields print as the text null, for example ReferenceTypeBean [assetType=null,
	// subTypes=null].
	@Override
	public String toString() {
		return "ReferenceTypeBean [assetType=" + assetType + ", subTypes="
				+ subTypes + "]";
	}

	public String getAssetType() {
		return assetType;
	}

	public void setAssetType(String assetType) {
		this.assetType = assetType;
	}

	public String getSubTypes() {
		return subTypes;
	}

	public void setSubTypes(String subTypes) {
		this.subTypes = subTypes;
	}

}
