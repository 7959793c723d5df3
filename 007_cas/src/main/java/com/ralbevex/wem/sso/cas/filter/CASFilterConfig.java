/*
 * Presents a servlet context, a filter name and a name-to-value table through the FilterConfig
 * interface, so a filter can be initialized with parameters supplied in code.
 */
package com.ralbevex.wem.sso.cas.filter;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CASFilterConfig implements FilterConfig {
    private Log log = LogFactory.getLog( "oracle.wcsites.wem.sso.cas.filter.config" );
	ServletContext servletContext;
	String filterName;
	Hashtable<String,String> parameters = new Hashtable<String, String>();
	
	/**
	 * The caller's table replaces the empty default and is used directly, so later changes to it
	 * show through, and passing null makes parameter lookups throw NullPointerException.
	 */
	public CASFilterConfig(ServletContext servletContext, String filterName, Hashtable<String,String> parameters){
		this.servletContext = servletContext;
		this.filterName = filterName;
		this.parameters = parameters;		
	}
	
	public String getFilterName() {		
		return filterName;
	}

	public String getInitParameter(String name) {
		return parameters.get(name);
	}

	public Enumeration getInitParameterNames() {
		return parameters.keys();
	}

	public ServletContext getServletContext() {
		return servletContext;
	}


}
