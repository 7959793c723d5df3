/*
 * Builds the URLs of pages from the arguments of a link. The control arguments say how: SATELLITE
 * ("false" for the content server, otherwise the satellite server), CONTAINER (the container
 * type, servlet by default), ADDSESSION ("false" to leave the session out), assembler (which URL
 * assembler of the request to use), scheme, authority and fragment, urlbase (a base URL such as
 * a preview host, whose scheme and host are used when none are given), WEBROOTNAME (the web root
 * of the link, handed to the assembler) and WRAPPERPAGE (a wrapper page that is rendered first,
 * the page itself being passed as childpagename). Every other argument goes into the query. Blob
 * URLs go to the blob server the same way; an exported blob's URL comes from the export service,
 * which writes the blob's file.
 */
package com.zalralix.xcelerate.publish;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Cache.CacheManager;
import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.cs.core.uri.Definition;
import com.ralbevex.cs.core.uri.Simple;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.ExportServiceFactory;

/**
 * URLs of pages.
 */
public class URLService {

    private static final String SATELLITE = "SATELLITE";
    private static final String CONTAINER = "CONTAINER";
    private static final String ADDSESSION = "ADDSESSION";
    private static final String ASSEMBLER = "assembler";
    private static final String SCHEME = "scheme";
    private static final String AUTHORITY = "authority";
    private static final String FRAGMENT = "fragment";
    private static final String URLBASE = "urlbase";
    private static final String WEBROOTNAME = "WEBROOTNAME";
    private static final String WRAPPERPAGE = "WRAPPERPAGE";

    /** Arguments that steer the building of the URL and do not go into its query. */
    private static final Set<String> CONTROLS = new HashSet<String>(Arrays.asList(SATELLITE, CONTAINER, ADDSESSION,
        ASSEMBLER, SCHEME, AUTHORITY, FRAGMENT, URLBASE, WEBROOTNAME));

    private URLService() {
    }

    /**
     * The URL of the page named by the "pagename" argument, or null when the request's assembler
     * cannot build it.
     */
    public static String GetDynamicPageURL(ICS ics, FTValList args) {
        return url(ics, args, Definition.AppType.CONTENT_SERVER);
    }

    /**
     * The blob server URL of the blob the arguments name (blobtable, blobkey, blobwhere, blobcol
     * and the like). The page showing the blob records the blob's parents (dependency keys such as
     * "asset-<id>:<type>"), so a change to any of them flushes it.
     */
    public static String GetDynamicBlobURL(ICS ics, List parentList, FTValList args) {
        if (parentList != null) {
            for (Object parent : parentList)
                CacheManager.RecordItem(ics, String.valueOf(parent));
        }
        return url(ics, args, Definition.AppType.BLOB_SERVER);
    }

    /** The URL of the blob's exported file, which the export service writes; null when it fails. */
    public static String GetExportBlobURL(ICS ics, FTValList args) {
        try {
            return ExportServiceFactory.getExportService(ics).getBlobURL(ics, args);
        } catch (AssetException e) {
            ics.LogMsg("URLService: cannot export blob: " + e.getMessage());
            return null;
        }
    }

    /** The URL of the blob server, without arguments. */
    public static String getBlobRef(ICS ics) {
        return url(ics, new FTValList(), Definition.AppType.BLOB_SERVER);
    }

    private static String url(ICS ics, FTValList args, Definition.AppType appType) {
        String scheme = value(args, SCHEME);
        String authority = value(args, AUTHORITY);
        String urlbase = value(args, URLBASE);
        if (urlbase != null && (scheme == null || authority == null)) {
            try {
                URI base = new URI(urlbase);
                if (scheme == null)
                    scheme = base.getScheme();
                if (authority == null)
                    authority = base.getAuthority();
            } catch (URISyntaxException e) {
                ics.LogMsg("URLService: bad urlbase " + urlbase + ": " + e.getMessage());
            }
        }
        Definition.SatelliteContext context = "false".equalsIgnoreCase(value(args, SATELLITE))
            ? Definition.SatelliteContext.CONTENT_SERVER : Definition.SatelliteContext.SATELLITE_SERVER;
        String container = value(args, CONTAINER);
        Definition.ContainerType containerType = container == null ? null : Definition.ContainerType.valueOf(container);
        if (containerType == null)
            containerType = Definition.ContainerType.SERVLET;
        boolean session = !"false".equalsIgnoreCase(value(args, ADDSESSION));

        Simple def = new Simple(session, context, containerType, scheme, authority, appType, value(args, FRAGMENT));
        Map<String, String[]> params = new HashMap<String, String[]>();
        for (Enumeration e = args.keys(); e.hasMoreElements();) {
            String name = String.valueOf(e.nextElement());
            String v = args.getValString(name);
            if (!CONTROLS.contains(name) && v != null)
                params.put(name, new String[] { v });
        }
        String wrapper = value(args, WRAPPERPAGE);
        if (wrapper != null) {
            String child = value(args, "pagename");
            if (child != null)
                params.put("childpagename", new String[] { child });
            params.put("pagename", new String[] { wrapper });
        }
        def.setQueryStringParameters(params);
        String webroot = value(args, WEBROOTNAME);
        if (webroot != null)
            def.setAttribute(WEBROOTNAME, webroot);
        return ics.getURL(def, value(args, ASSEMBLER));
    }

    /** The argument, or null when it is missing or empty. */
    private static String value(FTValList args, String name) {
        String v = args.getValString(name);
        return v == null || v.length() == 0 ? null : v;
    }
}
