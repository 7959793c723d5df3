/*
 * Finds which revision of a template, CSElement or site entry was in effect at the preview
 * timeline date, loads that revision, and turns it into page data or an Element. init must run
 * first, because it supplies the ICS and the timeline date that every lookup uses. getPageData and
 * getElement share state: loading a template in getPageData caches that template's Element, and
 * getElement then returns it for a matching or null id. Each lookup overwrites revision, and for
 * templates and site entries also controller, so the getters describe only the latest lookup.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.ContentServer.PageData;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Util.ftUtil;

import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.CSElementInstance;
import com.zalralix.xcelerate.asset.SiteEntryInstance;
import com.zalralix.xcelerate.asset.TemplateInstance;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IElementCatalogEntry;
import com.zalralix.xcelerate.interfaces.ISiteCatalogEntry;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import oracle.wcsites.preview.Element;
import oracle.wcsites.preview.PreviewUtils;
import oracle.wcsites.preview.RevisionLoader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 *         Finds the revision of an asset based on the timeline date and loads
 *         it for preview.
 */
public class RevisionLoaderImpl implements RevisionLoader {
	private static final String tid = "tid";
	private static final String eid = "eid";
	private static final String sid = "sid";
	/**
	 * Set by init and used by every lookup, so init must be called before anything else.
	 */
	ICS _ics = null;
	/**
	 * Element of the template that getPageData loaded last; getElement returns it without
	 * reloading when asked for the same id (ignoring case) or for a null id.
	 */
	Element templateElement;
	/**
	 * Revision found by the latest lookup; it is written before the asset is loaded, so it keeps
	 * that value even if the load then throws.
	 */
	private int revision;
	private String controller;

	String timelineDate = null;
	String templateId;
	private static final Log log_preview = LogFactory
			.getLog("oracle.wcsites.preview");

	public void init(ICS ics) {
		_ics = ics;
		timelineDate = ics.GetSSVar("__TimelineDate");
	}

	/**
	 * Details of the revision being previewed.
	 * 
	 * @return int revision number
	 */
	public int getRevision() {
		return revision;
	}

	/**
	 * Controller associated with the loaded template or site entry.
	 * 
	 * @return String value of the controller field
	 */
	public String getController() {
		return controller;
	}

	/**
	 * This is the implementation for load a revision of Element which can be a
	 * Template or CsElement.
	 * 
	 * @param elementId
	 *            id of the Element
	 * @param isTemplate
	 *            true if template, else CsElement
	 * @return the Element associated with the elementId
	 */
	public Element getElement(String elementId, boolean isTemplate) {
		Element element = null;
		// Short cut for the template that getPageData already loaded: with template 42 cached,
		// getElement("42", false) still returns that cached template Element, whatever isTemplate
		// says.
		if (elementId != null && templateElement != null
				&& elementId.equalsIgnoreCase(templateElement.getElementId())) {
			return templateElement;
		}
		// A null id falls to the final branch and yields the cached template element; any other id
		// that ftUtil.goodString rejects yields null.
		if (ftUtil.goodString(elementId)) {
			try {
				if (isTemplate) {
					this.controller = null;
					this.revision = PreviewUtils.getVersion(_ics,
							"Template", elementId, timelineDate);
					log_preview
							.debug("Found the Template associated with template:"
									+ elementId + " revision " + revision);
					IAsset asset = null;
					// Revision choice: a result of 3 loads exactly revision 3; 0 loads the current
					// asset; a negative result loads the current asset only if
					// PreviewUtils.showCurrentAssetIfNoAsset allows it, otherwise nothing loads
					// and null is returned.
					if (revision > 0) {
						asset = (IAsset) Asset.LoadRevision(_ics,
								"Template",
								Long.valueOf(elementId), revision);
					} else if (revision == 0
							|| PreviewUtils.showCurrentAssetIfNoAsset(_ics)) {
						asset = (IAsset) Asset.Load(_ics,
								Long.valueOf(elementId), null, false,
								"Template",
								Integer.valueOf(2),
								3);
					}

					if (asset != null) {
						TemplateInstance instance = (TemplateInstance) asset;
						instance.getSiteEntries();
						IElementCatalogEntry[] templates = instance
								.getElementEntries();
						this.controller = instance.get("controller");
						// Only the first element entry is used; both of its resdetails strings are
						// seeded into one argument map.
						if (templates != null && templates.length > 0) {
							IElementCatalogEntry templateCatalog = templates[0];
							Map<String, String> oMap = new HashMap<String, String>();
							ftUtil.seedTo(templateCatalog.getResDetails1(),
									oMap, false);
							ftUtil.seedTo(templateCatalog.getResDetails2(),
									oMap, false);
							// An empty map is swapped for the shared immutable empty map, so
							// callers must not add to the arguments.
							Map<String, String> m_mArgument = (oMap.isEmpty()) ? Collections
									.<String, String> emptyMap() : oMap;
							element = new Element(elementId,
									templateCatalog.getUrlFileData(),
									m_mArgument, revision);
						}
					}
				} else {
					// The CSElement branch takes the asset's single element entry and leaves
					// controller untouched, so getController still reports the previous template
					// or site entry lookup.
					this.revision = PreviewUtils.getVersion(_ics,
							"CSElement", elementId, timelineDate);
					IAsset asset = null;
					if (revision > 0) {
						asset = (IAsset) Asset.LoadRevision(_ics,
								"CSElement",
								Long.valueOf(elementId), revision);
					} else if (revision == 0
							|| PreviewUtils.showCurrentAssetIfNoAsset(_ics)) {
						asset = (IAsset) Asset.Load(_ics,
								Long.valueOf(elementId), null, false,
								"CSElement",
								Integer.valueOf(2),
								3);
					}
					if (asset != null) {
						CSElementInstance instance = (CSElementInstance) asset;
						IElementCatalogEntry templateCatalog = instance
								.getElementEntry();
						Map<String, String> oMap = new HashMap<String, String>();
						ftUtil.seedTo(templateCatalog.getResDetails1(), oMap,
								false);
						ftUtil.seedTo(templateCatalog.getResDetails2(), oMap,
								false);
						Map<String, String> m_mArgument = (oMap.isEmpty()) ? Collections
								.<String, String> emptyMap() : oMap;
						element = new Element(elementId,
								templateCatalog.getUrlFileData(), m_mArgument,
								revision);

					}
				}
			} catch (Exception e) {
				// Any failure, including a non-numeric id in Long.valueOf, is logged and
				// swallowed, so the caller only sees a null Element.
				log_preview.error("Error loading the cselement ", e);
			}
		} else if (elementId == null) {
			return templateElement;
		}
		return element;
	}

	/**
	 * This is the implementation for loading a revision of Page data associated
	 * with template or sitentry. Site entry is given priority over template.
	 * Without a site entry, page data comes from the template's first site
	 * entry and the template's element is kept for later lookups.
	 * 
	 * @param template
	 *            id of the template being previewed
	 * @param siteentry
	 *            id of the site entry being previewed
	 * @return pagedata associated with either one of the ids
	 */
	public PageData getPageData(String template, String siteentry) {
		PageData pageData = null;
		log_preview.debug("Trying to load the page data for template "
				+ template + " or siteentry " + siteentry);
		// Re-read on each call, so a timeline date changed after init is honoured for page data.
		String timelineDate = _ics.GetSSVar("__TimelineDate");
		// A usable site entry id wins; the template id is only consulted when siteentry is null or
		// rejected by ftUtil.goodString.
		if (ftUtil.goodString(siteentry)) {
			try {
				// Same revision rule as getElement: positive loads that revision, 0 the current
				// asset, negative the current asset only when showCurrentAssetIfNoAsset allows.
				this.revision = PreviewUtils.getVersion(_ics,
						"SiteEntry", siteentry, timelineDate);
				log_preview
						.debug("Trying to load the page data for siteentry "
								+ siteentry + " with revision " + revision);
				IAsset asset = null;
				if (revision > 0) {
					asset = (IAsset) Asset.LoadRevision(_ics,
							"SiteEntry",
							Long.valueOf(siteentry), revision);
				} else if (revision == 0
						|| PreviewUtils.showCurrentAssetIfNoAsset(_ics)) {
					asset = (IAsset) Asset.Load(_ics,
							Long.valueOf(siteentry), null, false,
							"SiteEntry",
							Integer.valueOf(2),
							3);
				}
				if (asset != null) {
					SiteEntryInstance instance = (SiteEntryInstance) asset;
					ISiteCatalogEntry site = instance.getSiteEntry();
					pageData = site.getPageData();
					String cselementId = instance.Get("cselement_id");
					// The controller is replaced only when the site entry loaded, so a site entry
					// that fails to load leaves the earlier controller in place.
					this.controller = instance.get("controller");
					log_preview
							.debug("Found the cseleemnt associated with site entry"
									+ cselementId);
				}
			} catch (Exception e) {
				log_preview.error("Error loading the siteentry ", e);
			}
		} else if (ftUtil.goodString(template)) {
			try {
				this.controller = null;
				this.revision = PreviewUtils.getVersion(_ics,
						"Template", template, timelineDate);
				log_preview
						.debug("Found the Template associated with template:"
								+ template + " revision " + revision);
				IAsset asset = null;
				if (revision > 0) {
					asset = (IAsset) Asset.LoadRevision(_ics,
							"Template",
							Long.valueOf(template), revision);
				} else if (revision == 0
						|| PreviewUtils.showCurrentAssetIfNoAsset(_ics)) {
					asset = (IAsset) Asset.Load(_ics, Long.valueOf(template),
							null, false, "Template",
							Integer.valueOf(2),
							3);
				}

				if (asset != null) {
					TemplateInstance instance = (TemplateInstance) asset;
					// Without a site entry, the template's first site-catalog entry supplies the
					// page data; if there is none, pageData stays null even though the template
					// loaded.
					ISiteCatalogEntry[] sites = instance.getSiteEntries();
					IElementCatalogEntry[] templates = instance
							.getElementEntries();
					this.controller = instance.get("controller");
					if (sites != null && sites.length > 0) {
						ISiteCatalogEntry site = sites[0];
						pageData = site.getPageData();
					}
					if (templates != null && templates.length > 0) {
						IElementCatalogEntry templateCatalog = templates[0];
						Map<String, String> oMap = new HashMap<String, String>();
						ftUtil.seedTo(templateCatalog.getResDetails1(), oMap,
								false);
						ftUtil.seedTo(templateCatalog.getResDetails2(), oMap,
								false);
						Map<String, String> m_mArgument = (oMap.isEmpty()) ? Collections
								.<String, String> emptyMap() : oMap;
						// Cached rather than returned, so a later getElement for this template id
						// reuses this revision instead of loading it again.
						templateElement = new Element(template,
								templateCatalog.getUrlFileData(), m_mArgument,
								revision);
					}
				}
			} catch (Exception e) {
				log_preview.error("Error loading the template ", e);
			}
		}
		return pageData;
	}
}
