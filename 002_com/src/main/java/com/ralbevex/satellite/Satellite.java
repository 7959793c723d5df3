/*
 * The work of the satellite page and blob tags. pageEndTag gives a pagelet: for a request of the
 * satellite server the page marker by which that server evaluates and caches the pagelet on its
 * own, for any other request the page evaluated with its arguments. blobEndTag builds the blob server URL of
 * a blob from its table coordinates and header arguments, records the blob against its parent
 * assets for the page cache, and returns the URL, or, for a tag, the markup that the "service"
 * argument opens ("img src" by default) with the other arguments as its attributes.
 */
package com.ralbevex.satellite;

import COM.AldeNo.Cache.CacheHelper;
import COM.AldeNo.Cache.CacheManager;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.cs.core.uri.Definition;
import com.ralbevex.cs.core.uri.Simple;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Satellite {

	/** The reference kind of a link to a blob, the default of the blob tags. */
	public static final String IREFERENCE_BLOB = "blob";

	/** Definition attribute naming the reference kind for the assemblers. */
	public static final String REFERENCE_ATTRIBUTE = "reference";

	private static final String DEFAULT_SERVICE = "img src";

	private Satellite() {
	}

	/**
	 * The container type of the name (Default, Portlet, Servlet); Servlet when the name is
	 * missing or unknown.
	 */
	public static Definition.ContainerType getContainerType(String name) {
		Definition.ContainerType ret = name == null ? null : Definition.ContainerType.valueOf(name);
		return ret == null ? Definition.ContainerType.SERVLET : ret;
	}

	/**
	 * The satellite context of the value: "false" (or the content server's name) means the content
	 * server; anything else, or no value, the satellite server.
	 */
	public static Definition.SatelliteContext getSatelliteContext(ICS ics, String value) {
		if (value != null) {
			Definition.SatelliteContext ctx = Definition.SatelliteContext.valueOf(value);
			if (ctx != null) {
				return ctx;
			}
			if ("false".equalsIgnoreCase(value)) {
				return Definition.SatelliteContext.CONTENT_SERVER;
			}
		}
		return Definition.SatelliteContext.SATELLITE_SERVER;
	}

	/**
	 * Whether the blob is to be exported: the page is rendered for static export and the
	 * override type does not ask for a dynamic link.
	 */
	public static boolean getDoExport(ICS ics, String overridetype) {
		String rendermode = ics.GetVar("rendermode");
		return rendermode != null && rendermode.startsWith("export") && !"dynamic".equalsIgnoreCase(overridetype);
	}

	/**
	 * The link of a blob. args holds the blob arguments (blobtable, blobkey, blobwhere, blobcol,
	 * blobheader, blobheadernameN/blobheadervalueN, blobnocache, csblobid, rendermode) and, for a
	 * tag, "service" and the tag's other attributes. parents are the ids of the assets the blob
	 * belongs to; the page being built is recorded as depending on the blob through them. With
	 * urlOnly the URL itself is returned, else the markup; bDoExport marks the link as one of a
	 * static export.
	 */
	public static String blobEndTag(ICS ics, String classname, boolean bDoExport, boolean urlOnly,
			String cachecontrol, String scheme, String authority, Definition.ContainerType container,
			Definition.SatelliteContext satctx, List<String> parents, Map<?, ?> args, String fragment,
			String assembler) {
		Map<String, String[]> params = new HashMap<String, String[]>();
		Map<String, String> attributes = new HashMap<String, String>();
		String service = null;
		for (Map.Entry<?, ?> e : args.entrySet()) {
			String name = String.valueOf(e.getKey());
			String value = e.getValue() == null ? null : e.getValue().toString();
			if (value == null) {
				continue;
			}
			if ("service".equals(name) && !urlOnly) {
				service = value;
			} else if (urlOnly || name.startsWith("blob") || "csblobid".equals(name) || "rendermode".equals(name)) {
				params.put(name, new String[] { value });
			} else {
				attributes.put(name, value);
			}
		}
		if (cachecontrol != null && cachecontrol.length() > 0) {
			params.put("cachecontrol", new String[] { cachecontrol });
		}
		if (bDoExport) {
			params.put("rendermode", new String[] { ics.GetVar("rendermode") });
		}
		Simple def = new Simple(false, satctx, container, scheme, authority, Definition.AppType.BLOB_SERVER,
				fragment);
		def.setQueryStringParameters(params);
		def.setAttribute(REFERENCE_ATTRIBUTE, classname);
		String url = ics.getURL(def, assembler);
		if (parents != null) {
			String blobKey = _first(params, "blobtable") + ":" + _first(params, "blobcol") + ":"
					+ _first(params, "blobwhere");
			for (String parent : parents) {
				CacheManager.RecordBlobItem(ics, parent, blobKey);
			}
		}
		if (urlOnly || url == null) {
			return url;
		}
		StringBuilder sb = new StringBuilder("<");
		sb.append(service == null ? DEFAULT_SERVICE : service).append("=\"").append(url).append("\" ");
		for (Map.Entry<String, String> a : attributes.entrySet()) {
			sb.append(a.getKey()).append("=\"").append(a.getValue()).append("\" ");
		}
		return sb.append('>').toString();
	}

	/**
	 * The page marker of the pagelet when the satellite server asks, else the output of the page
	 * evaluated with the arguments, or null when it cannot be read (the error number is then set).
	 */
	public static String pageEndTag(ICS ics, FTValList args, String pagename) {
		FTValList pageArgs = args == null ? new FTValList() : args;
		if (CacheManager.clientIsSS(ics)) {
			return CacheHelper.genPageTag(pagename, pageArgs);
		}
		return ics.ReadPage(pagename, pageArgs);
	}

	private static String _first(Map<String, String[]> params, String name) {
		String[] v = params.get(name);
		return v == null || v.length == 0 ? "" : v[0];
	}
}
