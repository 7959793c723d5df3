/*
 * Holds the plugin's icons as shared constants: each path becomes a JFace ImageDescriptor through
 * PluginUtil.getImageDescriptor, and each descriptor then gets a matching SWT Image made from it.
 * Everything is built once, when the class is first loaded, so the first use of any field creates
 * every Image at once. Descriptor fields serve JFace APIs that take descriptors; IMG_ fields serve
 * widgets that take an Image directly.
 */
package com.ralbevex.csdt.util;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/***
 * Constant class that defines a list of images used in the plugin
 *
 */
public final class Images {

    /**
     * Private and empty because the class carries only static fields.
     */
    private Images() {

    }

    /**
     * Paths appear both with and without a leading slash; each is passed to PluginUtil unchanged,
     * so how either form resolves is decided there.
     */
    public final static ImageDescriptor IMAGE_SITES_PROJECT = PluginUtil.getImageDescriptor("/icons/sites.gif");

    /**
     * Each object kind has a plain icon plus NEW_WIZ and WIZ_BAN variants, declared as a group of
     * three; every one of them gets its own Image further down.
     */
    public final static ImageDescriptor IMAGE_SITES_PROJECT_NEW_WIZ = PluginUtil.getImageDescriptor("/icons/newsitesproject_wiz.gif");
    public final static ImageDescriptor IMAGE_SITES_PROJECT_WIZ_BAN = PluginUtil.getImageDescriptor("/icons/sitesproject_wiz_ban.png");

    public final static ImageDescriptor IMAGE_TEMPLATE = PluginUtil.getImageDescriptor("icons/template.gif");
    public final static ImageDescriptor IMAGE_TEMPLATE_NEW_WIZ = PluginUtil.getImageDescriptor("icons/newtemplate_wiz.gif");
    public final static ImageDescriptor IMAGE_TEMPLATE_WIZ_BAN = PluginUtil.getImageDescriptor("/icons/template_wiz_ban.png");

    public final static ImageDescriptor IMAGE_CONTROLLER = PluginUtil.getImageDescriptor("icons/controller.gif");
    public final static ImageDescriptor IMAGE_CONTROLLER_NEW_WIZ = PluginUtil.getImageDescriptor("icons/newcontroller_wiz.gif");
    public final static ImageDescriptor IMAGE_CONTROLLER_WIZ_BAN = PluginUtil.getImageDescriptor("/icons/controller_wiz_ban.png");

    public final static ImageDescriptor IMAGE_ELEMENT = PluginUtil.getImageDescriptor("icons/element.gif");
    public final static ImageDescriptor IMAGE_ELEMENT_NEW_WIZ = PluginUtil.getImageDescriptor("icons/newelement_wiz.gif");
    public final static ImageDescriptor IMAGE_ELEMENT_WIZ_BAN = PluginUtil.getImageDescriptor("/icons/element_wiz_ban.png");

    public final static ImageDescriptor IMAGE_ELEMENT_CATALOG_ENTRY = PluginUtil.getImageDescriptor("icons/elementcatalog.gif");
    public final static ImageDescriptor IMAGE_ELEMENT_CATALOG_ENTRY_NEW_WIZ = PluginUtil.getImageDescriptor("icons/newelementcatalog_wiz.gif");
    public final static ImageDescriptor IMAGE_ELEMENT_CATALOG_ENTRY_WIZ_BAN = PluginUtil.getImageDescriptor("/icons/elementcatalog_wiz_ban.png");

    public final static ImageDescriptor IMAGE_SITE_ENTRY = PluginUtil.getImageDescriptor("icons/siteentry.gif");
    public final static ImageDescriptor IMAGE_SITE_ENTRY_NEW_WIZ = PluginUtil.getImageDescriptor("icons/newsiteentry_wiz.gif");
    public final static ImageDescriptor IMAGE_SITE_ENTRY_WIZ_BAN = PluginUtil.getImageDescriptor("/icons/siteentry_wiz_ban.png");

    public final static ImageDescriptor IMAGE_SITE_CATALOG_ENTRY = PluginUtil.getImageDescriptor("/icons/sitecatalog.gif");
    public final static ImageDescriptor IMAGE_SITE_CATALOG_ENTRY_NEW_WIZ = PluginUtil.getImageDescriptor("/icons/newsitecatalog_wiz.gif");
    public final static ImageDescriptor IMAGE_SITE_CATALOG_ENTRY_WIZ_BAN = PluginUtil.getImageDescriptor("/icons/sitecatalog_wiz_ban.png");

    public final static ImageDescriptor IMAGE_SITE = PluginUtil.getImageDescriptor("/icons/site.gif");

    /**
     * Like IMAGE_SITE above, these six kinds have only the plain descriptor and one Image, with no
     * NEW_WIZ or WIZ_BAN variant.
     */
    public final static ImageDescriptor IMAGE_START_MENU = PluginUtil.getImageDescriptor("/icons/startmenu.gif");
    public final static ImageDescriptor IMAGE_ROLE = PluginUtil.getImageDescriptor("/icons/role.gif");
    public final static ImageDescriptor IMAGE_ASSET = PluginUtil.getImageDescriptor("/icons/asset.gif");
    public final static ImageDescriptor IMAGE_ASSET_TYPE = PluginUtil.getImageDescriptor("/icons/assettype.gif");
    public final static ImageDescriptor IMAGE_FOLDER = PluginUtil.getImageDescriptor("icons/folder.gif");
    public final static ImageDescriptor IMAGE_DEVICE_GROUP = PluginUtil.getImageDescriptor("icons/devicegroup.gif");

    public final static ImageDescriptor IMAGE_EXPORT = PluginUtil.getImageDescriptor("icons/export.gif");
    public final static ImageDescriptor IMAGE_IMPORT = PluginUtil.getImageDescriptor("icons/import.gif");
    public final static ImageDescriptor IMAGE_REFRESH = PluginUtil.getImageDescriptor("icons/refresh.gif");

	public final static ImageDescriptor IMAGE_STATUS_AVAILABLE =  PluginUtil.getImageDescriptor("icons/available.gif");
	public final static ImageDescriptor IMAGE_STATUS_UNAVAILABLE =  PluginUtil.getImageDescriptor("icons/unavailable.gif");
    
    /**
     * Every IMG_ field reads an IMAGE_ field declared above it. Static fields initialize in
     * textual order, so an IMG_ line moved above its descriptor would call createImage on null and
     * fail class loading with ExceptionInInitializerError.
     */
    public final static Image IMG_SITES_PROJECT_WIZ_BAN = IMAGE_SITES_PROJECT_WIZ_BAN.createImage();
    public final static Image IMG_TEMPLATE_WIZ_BAN = IMAGE_TEMPLATE_WIZ_BAN.createImage();
    public final static Image IMG_CONTROLLER_WIZ_BAN = IMAGE_CONTROLLER_WIZ_BAN.createImage();
    public final static Image IMG_ELEMENT_WIZ_BAN = IMAGE_ELEMENT_WIZ_BAN.createImage();
    public final static Image IMG_ELEMENT_CATALOG_ENTRY_WIZ_BAN = IMAGE_ELEMENT_CATALOG_ENTRY_WIZ_BAN.createImage();
    public final static Image IMG_SITE_ENTRY_WIZ_BAN = IMAGE_SITE_ENTRY_WIZ_BAN.createImage();
    public final static Image IMG_SITE_CATALOG_ENTRY_WIZ_BAN = IMAGE_SITE_CATALOG_ENTRY_WIZ_BAN.createImage();

    /**
     * Each createImage makes a new SWT Image that holds a native resource until disposed. These
     * are made once and shared, and the class never disposes them, so a caller that disposes one
     * breaks every other user of that field.
     */
    public final static Image IMG_TEMPLATE = IMAGE_TEMPLATE.createImage();
    public final static Image IMG_CONTROLLER = IMAGE_CONTROLLER.createImage();
    public final static Image IMG_ELEMENT = IMAGE_ELEMENT.createImage();
    public final static Image IMG_SITE_ENTRY = IMAGE_SITE_ENTRY.createImage();
    public final static Image IMG_ELEMENT_CATALOG_ENTRY = IMAGE_ELEMENT_CATALOG_ENTRY.createImage();
    public final static Image IMG_SITE_CATALOG_ENTRY = IMAGE_SITE_CATALOG_ENTRY.createImage();

    public final static Image IMG_TEMPLATE_NEW_WIZ = IMAGE_TEMPLATE_NEW_WIZ.createImage();
    public final static Image IMG_CONTROLLER_NEW_WIZ = IMAGE_CONTROLLER_NEW_WIZ.createImage();
    public final static Image IMG_ELEMENT_NEW_WIZ = IMAGE_ELEMENT_NEW_WIZ.createImage();
    public final static Image IMG_SITE_ENTRY_NEW_WIZ = IMAGE_SITE_ENTRY_NEW_WIZ.createImage();
    public final static Image IMG_ELEMENT_CATALOG_ENTRY_NEW_WIZ = IMAGE_ELEMENT_CATALOG_ENTRY_NEW_WIZ.createImage();
    public final static Image IMG_SITE_CATALOG_ENTRY_NEW_WIZ = IMAGE_SITE_CATALOG_ENTRY_NEW_WIZ.createImage();

    /**
     * Within the Image block order does not matter, as long as each line comes after its
     * descriptor.
     */
    public final static Image IMG_SITES_PROJECT_NEW_WIZ = IMAGE_SITES_PROJECT_NEW_WIZ.createImage();
    public final static Image IMG_SITE = IMAGE_SITE.createImage();
    public final static Image IMG_START_MENU = IMAGE_START_MENU.createImage();
    public final static Image IMG_ROLE = IMAGE_ROLE.createImage();
    public final static Image IMG_ASSET = IMAGE_ASSET.createImage();
    public final static Image IMG_ASSET_TYPE = IMAGE_ASSET_TYPE.createImage();
    public final static Image IMG_DEVICE_GROUP = IMAGE_DEVICE_GROUP.createImage();

    public final static Image IMG_EXPORT = IMAGE_EXPORT.createImage();
    public final static Image IMG_IMPORT = IMAGE_IMPORT.createImage();
    public final static Image IMG_REFRESH = IMAGE_REFRESH.createImage();

    public final static Image IMG_FOLDER = IMAGE_FOLDER.createImage();
    public final static Image IMG_SITES_PROJECT = IMAGE_SITES_PROJECT.createImage();

	/**
	 * Adding an icon takes a descriptor line in the upper block and, if widgets need an Image, a
	 * createImage line here below it.
	 */
	public final static Image IMG_STATUS_AVAILABLE =  IMAGE_STATUS_AVAILABLE.createImage();
	public final static Image IMG_STATUS_UNAVAILABLE =  IMAGE_STATUS_UNAVAILABLE.createImage();
    
}
