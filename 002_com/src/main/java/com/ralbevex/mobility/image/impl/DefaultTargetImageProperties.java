/*
 * Declares the three property keys this optimizer accepts and hands them to TargetImageProperties
 * as its allowed set.
 */
package com.ralbevex.mobility.image.impl;

import COM.AldeNo.Mobility.Image.TargetImageProperties;

import java.util.Arrays;
import java.util.List;

/**
 * Default implementation of TargetImageProperties.
 *
 * Supported properties:
 * targetsize: percent of the original image size
 * maxsize
 * preferredformats
 *
 */
public class DefaultTargetImageProperties extends
		TargetImageProperties {

	private static final long serialVersionUID = 2L;

	public static final String TARGET_PERCENTAGE = "targetsize";
	public static final String TARGET_MAXSIZEINPERCENTAGE = "maxsize";
	public static final String TARGET_PREFERREDFORMATS = "preferredformats";
	
	/**
	 * List of allowed properties for this optimizer.
	 */
	private static final List<String> _allowedProperties = Arrays
			.asList(TARGET_PERCENTAGE, TARGET_MAXSIZEINPERCENTAGE, TARGET_PREFERREDFORMATS);

	/**
	 * Defaults constructor. Allowed properties are initialized.
	 */
	public DefaultTargetImageProperties() {
		// Every instance passes the same fixed-size list built once by Arrays.asList.
		super(_allowedProperties);
	}
	
	/**
	 * Returns a fixed label that names this implementation.
	 */
	protected String getImplementationName() {
		return "Default Implementation";
	}

}
