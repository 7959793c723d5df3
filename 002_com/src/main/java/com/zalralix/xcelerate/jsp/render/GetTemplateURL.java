/*
 * Builds the URL of a template rendered for an asset. The page is the template's page in the
 * site: site/c/tname, or site + tname for a typeless template (a name starting with "/"), with
 * the device suffix when a device is given and a page registered for it. The URL carries the
 * asset (c, cid), the calling template (tid, ttype), the packed arguments (name=value pairs joined
 * by '&') and the extra arguments, and the control arguments URLService understands. The page
 * records its dependency on the asset (deptype EXACT, EXISTS, GREATER or NONE).
 */
package com.zalralix.xcelerate.jsp.render;

import java.util.HashMap;
import java.util.Map;

import COM.AldeNo.ContentServer.PageData;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Util.ftUtil;

import com.zalralix.xcelerate.publish.ApprovedAssetDependencies;
import com.zalralix.xcelerate.publish.Render;
import com.zalralix.xcelerate.publish.URLService;

/**
 * URLs of templates.
 */
public final class GetTemplateURL {

    private GetTemplateURL() {
    }

    /** The URL of the template's page for the asset, or null when it cannot be built. */
    public static String getPageURL(ICS ics, String tid, String slotname, String context, String packedargs,
            String ttype, String site, String c, String cid, String tname, String variant, String deptype,
            String wrapperpage, String style, String addsession, String locale, String rendermode, String urlbase,
            Map args, String containerType, String satelliteContext, String assembler, String scheme,
            String authority, String fragment, String webroot, String device, boolean resolveDevice) {
        StringBuilder pagename = new StringBuilder(site == null ? "" : site);
        if (tname != null && tname.startsWith("/"))
            pagename.append(tname);
        else
            pagename.append("/").append(c).append("/").append(tname);
        if (device != null && resolveDevice) {
            PageData pd = ics.getPageData(pagename + "_" + device);
            if (pd != null && pd.isRegistered())
                pagename.append("_").append(device);
        }

        FTValList url = new FTValList();
        Map<String, String> packed = new HashMap<String, String>();
        ftUtil.seedTo(packedargs, packed, true);
        for (Map.Entry<String, String> e : packed.entrySet())
            url.setValString(e.getKey(), e.getValue());
        if (args != null) {
            for (Object o : args.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                if (e.getValue() != null)
                    url.setValString(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            }
        }
        url.setValString("pagename", pagename.toString());
        put(url, "c", c);
        put(url, "cid", cid);
        put(url, "tid", tid);
        put(url, "ttype", ttype);
        put(url, "site", site);
        put(url, "slotname", slotname);
        put(url, "context", context);
        put(url, "variant", variant);
        put(url, "style", style);
        put(url, "locale", locale);
        put(url, "rendermode", rendermode);
        put(url, "d", device);
        put(url, "urlbase", urlbase);
        put(url, "WRAPPERPAGE", wrapperpage);
        if ("false".equals(addsession))
            url.setValString("ADDSESSION", "false");
        put(url, "CONTAINER", containerType);
        put(url, "SATELLITE", satelliteContext);
        put(url, "assembler", assembler);
        put(url, "scheme", scheme);
        put(url, "authority", authority);
        put(url, "fragment", fragment);
        put(url, "WEBROOTNAME", webroot);

        if (c != null && cid != null)
            Render.TrackDependencies(ics, depType(deptype), c, Long.valueOf(cid), null, null, null);
        return URLService.GetDynamicPageURL(ics, url);
    }

    private static void put(FTValList list, String name, String value) {
        if (value != null && value.length() > 0)
            list.setValString(name, value);
    }

    /** The dependency type of the name; EXISTS when it is none of the four. */
    private static int depType(String deptype) {
        if ("EXACT".equalsIgnoreCase(deptype))
            return ApprovedAssetDependencies.DEP_EXACT;
        if ("GREATER".equalsIgnoreCase(deptype))
            return ApprovedAssetDependencies.DEP_GREATER;
        if ("NONE".equalsIgnoreCase(deptype))
            return ApprovedAssetDependencies.DEP_NONE;
        return ApprovedAssetDependencies.DEP_EXISTS;
    }
}
