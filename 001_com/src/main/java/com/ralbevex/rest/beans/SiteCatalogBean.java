/*
 * Holds the settings of one page entry, such as page name, root element, cache information and
 * default arguments, under a root siteCatalogBean element. It has no @XmlAccessorType, so it falls
 * back to JAXB's default access, which binds the public getter and setter pairs rather than the
 * protected fields.
 */
package com.ralbevex.rest.beans;

import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.javatools.annotations.Exported;

/**
 * This class represents a siteCatalogBean.
 * 
 */
@XmlRootElement(name = "siteCatalogBean")
@Exported
public class SiteCatalogBean {

	protected String pagename;
	protected String rootelement;
	protected boolean pagelet;
	protected String csstatus;
	/**
	 * A raw Map with no key or value types, so callers must cast what they read; the getter
	 * returns null until setDefaultArgs is called.
	 */
	protected Map defaultArgs;
	/**
	 * A raw list with no element type; unlike the generated beans it is not created lazily, so
	 * getPagecriteria can return null.
	 */
	protected java.util.List pagecriteria;
	protected String cscacheinfo;
	protected String sscacheinfo;
	protected String acl;

	public String getPagename() {
		return pagename;
	}

	public void setPagename(String pagename) {
		this.pagename = pagename;
	}

	public String getRootelement() {
		return rootelement;
	}

	public void setRootelement(String rootelement) {
		this.rootelement = rootelement;
	}

	public boolean getPagelet() {
		return pagelet;
	}

	public void setPagelet(boolean pagelet) {
		this.pagelet = pagelet;
	}

	public String getCsstatus() {
		return csstatus;
	}

	public void setCsstatus(String csstatus) {
		this.csstatus = csstatus;
	}

	public Map getDefaultArgs() {
		return defaultArgs;
	}

	public void setDefaultArgs(Map defaultArgs) {
		this.defaultArgs = defaultArgs;
	}

	public java.util.List getPagecriteria() {
		return pagecriteria;
	}

	public void setPagecriteria(java.util.List pagecriteria) {
		this.pagecriteria = pagecriteria;
	}

	public String getCscacheinfo() {
		return cscacheinfo;
	}

	public void setCscacheinfo(String cscacheinfo) {
		this.cscacheinfo = cscacheinfo;
	}

	public String getSscacheinfo() {
		return sscacheinfo;
	}

	public void setSscacheinfo(String sscacheinfo) {
		this.sscacheinfo = sscacheinfo;
	}

	public String getAcl() {
		return acl;
	}

	public void setAcl(String acl) {
		this.acl = acl;
	}

}
