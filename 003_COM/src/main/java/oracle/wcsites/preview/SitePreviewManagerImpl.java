/*
 * Decides once per construction whether timeline preview applies. If it does, it disables caching
 * and obtains a RevisionLoader bean that supplies revisioned pages and elements. Flags read from
 * aldeno.ini and the asset tracking checks are static, so they are computed once and shared
 * by all instances. getElement pushes the loaded Element onto the ICS object stack under
 * __RevisionObject__, and getInputStream or deploy pops it. manageArguments must therefore run
 * before either of those calls.
 */
package oracle.wcsites.preview;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.ContentServer.PageData;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IJSPObject;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * <p>
 * <b> SitePreviewManagerImpl returns the page data or elements,if the rendermode=preview
 * </p>
 * 
 */
public class SitePreviewManagerImpl implements PreviewManager {
	/**
	 * These stay null, false and null while installation runs, because the constructor returns
	 * before setting them.
	 */
	ICS _ics = null;
	Boolean isPreview = false;
	RevisionLoader loader;
	/**
	 * Shared by all instances; null means the value has not been read yet.
	 */
	private static Boolean templateAssetTracked;
	private static Boolean cslementAssetTracked;
	private static Boolean siteEntryAssetTracked;
	private static Boolean zeroRevisionEnabled= true;
	private static Boolean isTimelineEnabled;
	/**
	 * Volatile, so a completed init is seen by other threads and the properties are not read
	 * again.
	 */
	private static volatile boolean init = false;
	private final static Log log_preview = LogFactory.getLog("oracle.wcsites.preview");

	public SitePreviewManagerImpl(ftAppLogic app, AtomicBoolean installRunning) {
		// Dont proceed with revision aware initialization until installation is completed.
		if (installRunning.get())
			return;

		_ics = app.getICS();
		// init must run first, because checkPreview reads isTimelineEnabled, which stays null
		// until init sets it.
		init(_ics);
		isPreview = checkPreview(_ics);
		if (isPreview){
			_ics.DisableCache();
			loader = ServiceLocator.getService("RevisionLoader",
					RevisionLoader.class);
			// Without a loader, page data, controller and element lookups return null and the
			// revision is 0.
			if (loader != null)
				loader.init(_ics);

		}

	}

	private void init(ICS ics) {
		if (init)
			return;

		if (isTimelineEnabled == null) {
			isTimelineEnabled = "true".equals(ics.GetProperty(
					"cs.enabletimeline", "aldeno.ini", true));
		}
		// When timeline preview is off, the tracking flags stay null; checkPreview returns before
		// any of them would be read.
		if (!isTimelineEnabled) {
			init = true;
			return;
		}
		// Timeline preview needs Template, SiteEntry and CSElement to be tracked.
		if (templateAssetTracked == null)
			templateAssetTracked = ics.IsTracked("Template");

		if (siteEntryAssetTracked == null)
			siteEntryAssetTracked = ics.IsTracked("SiteEntry");

		if (cslementAssetTracked == null)
			cslementAssetTracked = ics.IsTracked("CSElement");

		zeroRevisionEnabled = "true".equals(ics.GetProperty(
				"cs.showassetsifnoasset", "aldeno.ini", true));
		
		// Timeline preview stays on only if all three types are tracked. For example, an untracked
		// CSElement turns it off for every later instance.
		isTimelineEnabled = isTimelineEnabled && cslementAssetTracked && siteEntryAssetTracked && templateAssetTracked ;
		
		init = true;

	}

	@Override
	public PageData getPageData(String template, String siteentry) {

		if (template == null && siteentry == null)
			return null;

		if (loader != null) {
			return loader.getPageData(template, siteentry);
		}

		return null;
	}

	@Override
	public PageData getDefaultPageData() {
		String pagename = "ralbevex/preview/status404file";
		return _ics.getPageData(pagename);
	}

	@Override
	public int getRevision() {
		if (loader != null) {
			return loader.getRevision();
		}
		return 0;
	}

	// to get the controller of the page asset which is loaded
	@Override
	public String getController() {
		if (loader != null) {
			return loader.getController();
		}
		return null;
	}

	@Override
	public boolean isPreview() {
		return isPreview;
	}

	private Boolean checkPreview(ICS ics) {
	  Boolean preview = new Boolean(false);
	   
      if (!isTimelineEnabled) {
          return preview;
      }

		String rendermode = ics.GetVar("rendermode");

		boolean isDatePreviewEnabled = isTimelineEnabled
				&& (rendermode != null && rendermode.equalsIgnoreCase("preview"));

		log_preview.debug(rendermode + "  checkPreview  " + isDatePreviewEnabled);

		if (isDatePreviewEnabled) {

			// A null username or date fails, but empty strings pass, unlike
			// PreviewUtils.isTimeline, which requires non-blank values.
			String timelineDate = ics.GetSSVar("__TimelineDate");
			String username = ics.GetSSVar("username");
			preview = !"DefaultReader".equalsIgnoreCase(username)
					&& username != null && timelineDate != null;

		}

		return preview;

	}

	@Override
	public boolean manageArguments(String elementId, Map oMap, boolean isTemplate) {
		boolean _ret = true;
		Element element = getElement(elementId, isTemplate);
		if (element != null && element.getArguments() != null) {
			// The revisioned element's arguments are merged into the caller's map, overwriting
			// keys of the same name. The method returns false when there is no element or no
			// argument map.
			oMap.putAll(element.getArguments());
		} else {
			_ret = false;
		}
		return _ret;
	}

	private Element getElement(String elementId, boolean isTemplate) {
		log_preview.debug(" getElement for elementId " + elementId
				+ " isTemplate : " + isTemplate);
		if (loader == null) {
			return null;
		}
		Element elementcatalog = loader.getElement(elementId, isTemplate);
		if (elementcatalog != null) {
			// Pushed so that the following getInputStream or deploy can pop it; nothing is pushed
			// when the loader finds no element.
			_ics.PushObj("__RevisionObject__", elementcatalog);
		}
		return elementcatalog;
	}

	private byte[] getBytes(String data) {
		if (data != null) {
			try {
				// UTF-8 matches the encoding used in getInputStream, so deployed bytes and
				// streamed text decode the same way.
				return data.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				log_preview.error("Unsupprted encoding while getting bytes for revision ", e);
				return null;
			}

		}
		return null;
	}


	@Override
	public InputStream getInputStream() {
		// Popping removes the pushed element, so each getElement serves one stream or deploy; with
		// no element, the stream is null.
		Element element = (Element) _ics
				.PopObj("__RevisionObject__");
		InputStream in = null;
		try {
			if (element != null)
				in = IOUtils.toInputStream(element.getFileData(), "UTF-8");
		} catch (Exception e) {
			log_preview.error("Error getting the stream of the revision ", e);
		}
		return in;
	}

	@Override
	public IJSPObject deploy(String sName, StringBuffer sbError) {
		IJSPObject jspObject = null;
		Element element = (Element) _ics
				.PopObj("__RevisionObject__");

		if (element != null) {
			JSPObjectManager mgr = new JSPObjectManager();
			// The element's revision number becomes part of the deployed JSP name, so each
			// revision deploys separately.
			jspObject = mgr.deploy(_ics,
					getBytes(element.getFileData()), sName,
					element.getRevision(), sbError);
			return jspObject;
		}
		log_preview.debug(" Element is not found in revision  " + sName);
		return null;

	}
	@Override
	public boolean showDefaultIfNoRevision() {
		// Defaults to true until init reads cs.showassetsifnoasset, and keeps that default when
		// timeline preview is disabled.
		return zeroRevisionEnabled;
	}

}
