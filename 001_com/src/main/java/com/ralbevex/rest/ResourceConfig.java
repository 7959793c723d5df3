/*
 * One set of REST resources: the resource classes the Jersey setup registers, the package of the
 * JAXB beans they exchange, and the schema location sent with their responses. Instances are
 * listed in RestResources.xml under the resourceConfigs bean.
 */
package com.ralbevex.rest;

import java.util.List;

public abstract class ResourceConfig {

	/**
	 * @return the resource classes to register with Jersey
	 */
	public abstract List<Class<?>> getResourceClasses();

	/**
	 * @return the exact package name of the JAXB bean classes, used as a JAXB context path
	 */
	public abstract String getBeanPackage();

	/**
	 * @param c the context of the current request
	 * @return the xsi:schemaLocation value for the response, or null for none
	 */
	public abstract String getSchemaLocation(RuntimeContext c);
}
