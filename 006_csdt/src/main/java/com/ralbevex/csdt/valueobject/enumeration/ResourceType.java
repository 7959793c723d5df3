/*
 * Names the kinds of resources the plugin handles. Each has a lookup name, a display description,
 * an icon, and two flags saying whether it counts as an asset and as an element. The base methods
 * answer false, false and null, and each constant overrides only what differs. from maps a stored
 * name to a constant.
 */
package com.ralbevex.csdt.valueobject.enumeration;

import com.ralbevex.csdt.util.Images;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.graphics.Image;

public enum ResourceType {
	/**
	 * ASSET, DEVICE_GROUP and SITE_ENTRY are assets only. TEMPLATE, ELEMENT and CONTROLLER are
	 * both asset and element, and ELEMENT_CATALOG is an element only. PROJECT and ALL_ASSETS
	 * override a flag to false, the same value as the default.
	 */
	PROJECT(null, "Project") { @Override public boolean isElement() { return false; } @Override public Image image() { return Images.IMG_SITES_PROJECT; }},
	ASSET(null, null) { @Override public boolean isAsset() { return true; } @Override public Image image() { return Images.IMG_ASSET; }},
	ALL_ASSETS("@ALL_ASSETS", "All Assets") { @Override public boolean isAsset() { return false; } @Override public Image image() { return Images.IMG_ASSET; }},
	ASSET_TYPE("@ASSETTYPE", "Asset type") { @Override public Image image() { return Images.IMG_ASSET_TYPE; }},
	DEVICE_GROUP("DeviceGroup", "Device Group") { @Override public boolean isAsset() { return true; } @Override public Image image() { return Images.IMG_DEVICE_GROUP; }},
	TEMPLATE("Template", "Template") { @Override public boolean isAsset() { return true; } @Override public boolean isElement() { return true; } @Override public Image image() { return Images.IMG_TEMPLATE; }},
	ELEMENT("CSElement", "Element") { @Override public boolean isAsset() { return true; } @Override public boolean isElement() { return true; } @Override public Image image() { return Images.IMG_ELEMENT; }},
	SITE_ENTRY("SiteEntry", "Site Entry") { @Override public boolean isAsset() { return true; } @Override public Image image() { return Images.IMG_SITE_ENTRY; }},
	CONTROLLER("WCS_Controller", "Controller") { @Override public boolean isAsset() { return true; } @Override public boolean isElement() { return true; } @Override public Image image() { return Images.IMG_CONTROLLER; }},

	ELEMENT_CATALOG("@ELEMENTCATALOG", "Element Catalog Entry") { @Override public boolean isElement() { return true; } @Override public Image image() { return Images.IMG_ELEMENT_CATALOG_ENTRY; }},
	SITE_CATALOG("@SITECATALOG", "Site Catalog Entry") { @Override public Image image() { return Images.IMG_SITE_CATALOG_ENTRY; }},
	
	SITE("@SITE", "Site") { @Override public Image image() { return Images.IMG_SITE; }},
	ROLE("@ROLE", "Role") { @Override public Image image() { return Images.IMG_ROLE; }},
	START_MENU("@STARTMENU", "Start Menu") { @Override public Image image() { return Images.IMG_START_MENU; }},


	/** For errors, empty resource names, etc., in favor of {@code null}. */
	NONE(null, null);

	private String name;
	private String description;

	private ResourceType(final String aName, final String aDescription) {
		name = aName;
		description = aDescription;
	}

	public boolean isAsset() { return false; }

	public boolean isElement() { return false; }

	public String getDescription() { return description; }

	public String getName() { return name; }

	public Image image() { return null; }

	/**
	 * Blank names give NONE. Other names must equal a constant's name exactly, and PROJECT, ASSET
	 * and NONE, whose names are null, never match. Any other non-blank name is treated as an asset
	 * type, so "Page" gives ASSET.
	 */
	public static ResourceType from(final String name) {
		if (StringUtils.isBlank(name)) {
			return NONE;
		}

		for (final ResourceType each : values()) {
			if (name.equals(each.getName())) {
				return each;
			}
		}

		return ASSET;
	}
}
