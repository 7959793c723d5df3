/*
 * Translates the short CS device property names into standard capability names, using a lookup
 * table that a static block fills once when the class loads. getStdPropertyName is the only way to
 * read the table; a name with no entry passes through unchanged.
 */
package com.ralbevex.cs.core.mobility;

import java.util.HashMap;
import java.util.Map;

public final class CSDeviceProperties {

	// CS property names; getStdPropertyName translates them to the standard
	// capability names where these differ.

	/** Whether this device is a tablet. */
	public static final String IS_TABLET = "tablet";
	/** Whether this device uses a touch screen. */
	public static final String IS_TOUCH = "touch";
	/** Level of flash support. */
	public static final String FLASH_SUPPORT = "flash";
	/** Level of JavaScript support. */
	public static final String JAVASCRIPT_SUPPORT = "javascript";
	/** Whether this device uses a dual orientation (landscape and portrait). */
	public static final String DUAL_ORIENTATION = "dualorientation";
	/** Pixel height of the device's screen. */
	public static final String HEIGHT = "pixelheight";
	/** Pixel width of the device's screen. */
	public static final String WIDTH = "pixelwidth";
	/** Dimension of the device's screen height in millimeters. */
	public static final String SCREEN_HEIGHT = "screenheight_in_mm";
	/** Dimension of the device's screen width in millimeters. */
	public static final String SCREEN_WIDTH = "screenwidth_in_mm";
	/** Device's manufacturer. */
	public static final String BRAND = "brand";


	/**
	 * Keys are the constants above and values are the standard names; the table is filled only by
	 * the static block below and nothing here changes it afterwards.
	 */
	private static final Map<String,String> propertyNamesMapping = new HashMap<String,String>();
	
	static
	{
		propertyNamesMapping.put(IS_TABLET,"is_tablet");
		propertyNamesMapping.put(JAVASCRIPT_SUPPORT,"ajax_support_javascript");
		propertyNamesMapping.put(FLASH_SUPPORT,"full_flash_support");
		propertyNamesMapping.put(HEIGHT,"resolution_height");
		propertyNamesMapping.put(WIDTH,"resolution_width");
		propertyNamesMapping.put(SCREEN_HEIGHT,"physical_screen_height");
		propertyNamesMapping.put(SCREEN_WIDTH,"physical_screen_width");
		propertyNamesMapping.put(DUAL_ORIENTATION,"dual_orientation");
		// This is the one entry whose standard name is not a yes-or-no flag: touch maps to
		// pointing_method.
		propertyNamesMapping.put(IS_TOUCH,"pointing_method");
		propertyNamesMapping.put(BRAND,"brand_name");		
	}

	/**
	 * Returns the standard capability name of the specified CS capability
	 * 
	 * @param csDevicePropertyName Name of the CS specific capability
	 * @return Standard capability name, or the given name if it has no mapping
	 */
	public static final String getStdPropertyName(String csDevicePropertyName)
	{
		// Reads the map twice. For example, "tablet" gives "is_tablet", while a name with no
		// entry, such as "color", comes back as "color". A null argument also comes back as null,
		// since HashMap looks up a null key without error.
		return propertyNamesMapping.get(csDevicePropertyName) != null ? propertyNamesMapping.get(csDevicePropertyName) : csDevicePropertyName;
	}
}
