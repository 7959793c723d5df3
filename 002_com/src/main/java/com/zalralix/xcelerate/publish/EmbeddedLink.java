/*
 * The embedded links of a text attribute. An embedded link is an element whose start tag holds an
 * attribute value "_CSEMBEDTYPE_=<kind>&_ASSETTYPE_=<type>&_ASSETID_=<id>[&_PAGENAME_=<page>]
 * [&<name>=<value>...]", through its end tag. The kind "inclusion" includes the asset rendered by
 * the page; any other kind links to it: the attribute value becomes the URL of the page for the
 * asset. Links without an asset type and a numeric id are left as they are. Evaluating records each linked asset as a dependency of the page being rendered; with
 * InSite on, the links stay as they are for the editor. The links also give the asset's mirror
 * dependencies and embedded references, and are rewritten or checked when a site is replicated.
 */
package com.zalralix.xcelerate.publish;

import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.AssetList;
import com.zalralix.xcelerate.interfaces.EmbeddedReferenceTableFactory;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IReplicate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Embedded links to assets in text.
 */
public class EmbeddedLink {

    public static final String EMBEDTYPE = "_CSEMBEDTYPE_";
    public static final String ASSETTYPE = "_ASSETTYPE_";
    public static final String ASSETID = "_ASSETID_";
    public static final String PAGENAME = "_PAGENAME_";
    public static final String INCLUSION = "inclusion";

    /** The element of a link: group 1 up to the value, 3 the value, 4 the rest of the start tag
     * and the body, 5 the body. */
    private static final Pattern LINK = Pattern.compile(
        "(<(\\w+)[^>]*?=\\s*\")(" + EMBEDTYPE + "=[^\"]*)(\"[^>]*>(.*?)</\\2\\s*>)",
        Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

    private final ICS ics;
    private final String text;
    private final boolean insite;
    private final boolean escQuot;

    public EmbeddedLink(ICS ics, String text) {
        this(ics, text, false);
    }

    public EmbeddedLink(ICS ics, FTVAL text) {
        this(ics, text == null ? "" : text.toString());
    }

    public EmbeddedLink(ICS ics, String text, boolean insite) {
        this(ics, text, insite, true);
    }

    /**
     * @param insite true to leave the links as markup for InSite editing
     * @param escQuot true to write the double quotes of a built URL as &amp;quot;
     */
    public EmbeddedLink(ICS ics, String text, boolean insite, boolean escQuot) {
        this.ics = ics;
        this.text = text == null ? "" : text;
        this.insite = insite;
        this.escQuot = escQuot;
    }

    /** The text with its links evaluated. */
    public String evaluate() {
        return evaluate(text);
    }

    /** The text of the stream, read as UTF-8, with its links evaluated. */
    public String evaluate(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;)
            out.write(buf, 0, n);
        return evaluate(new String(out.toByteArray(), StandardCharsets.UTF_8));
    }

    /** Streams the evaluated text to the client. */
    public void Stream() {
        ics.StreamText(evaluate());
    }

    /** Adds each linked asset to the list as an "exists" dependency. */
    public void GetMirrorDeps(AssetList list) {
        for (Map<String, String> link : links(text))
            list.add(ics, link.get(ASSETTYPE), Long.parseLong(link.get(ASSETID)),
                ApprovedAssetDependencies.depTypeToString(ApprovedAssetDependencies.DEP_EXISTS));
    }

    /**
     * Replaces the embedded references of the asset by the assets its links name.
     */
    public void TrackEmbeddedLink(String assetType, String assetId, IAssetDataAccumulator ada) throws AssetException {
        List<Map<String, String>> links = links(text);
        String[] types = new String[links.size()];
        String[] ids = new String[links.size()];
        for (int i = 0; i < types.length; i++) {
            types[i] = links.get(i).get(ASSETTYPE);
            ids[i] = links.get(i).get(ASSETID);
        }
        EmbeddedReferenceTableFactory.make(ics).setReferences(assetType, assetId, types, ids);
    }

    /** The text with each link naming the new asset type, id and page of the replication. */
    public String Replicate(IReplicate replicate) throws AssetException {
        Matcher m = LINK.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Map<String, String> link = parse(m.group(3));
            if (!named(link))
                continue;
            String type = link.get(ASSETTYPE);
            String newType = replicate.getNewAssetType(type);
            link.put(ASSETID, replicate.getNewAssetId(type, link.get(ASSETID)));
            link.put(ASSETTYPE, newType);
            if (link.get(PAGENAME) != null)
                link.put(PAGENAME, replicate.getNewSiteCatalogPageName(ics, type, link.get(PAGENAME)));
            StringBuilder value = new StringBuilder();
            for (Map.Entry<String, String> e : link.entrySet())
                value.append(value.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + value + m.group(4)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** Throws AssetException when a link names an asset the shared asset may not refer to. */
    public void CheckReferencesInSharedAsset(IReplicate replicate) throws AssetException {
        for (Map<String, String> link : links(text))
            replicate.checkLegalReferenceInSharedAsset(ics, link.get(ASSETTYPE), link.get(ASSETID));
    }

    private String evaluate(String s) {
        if (insite)
            return s;
        Matcher m = LINK.matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Map<String, String> link = parse(m.group(3));
            if (!named(link))
                continue;
            String type = link.remove(ASSETTYPE);
            String id = link.remove(ASSETID);
            String kind = link.remove(EMBEDTYPE);
            String page = link.remove(PAGENAME);
            Render.TrackDependencies(ics, ApprovedAssetDependencies.DEP_EXISTS, type, Long.valueOf(id), null, null, null);
            FTValList args = new FTValList();
            for (Map.Entry<String, String> e : link.entrySet())
                args.setValString(e.getKey(), e.getValue());
            args.setValString("c", type);
            args.setValString("cid", id);
            String out;
            if (page == null) {
                out = m.group(5);
            } else if (INCLUSION.equalsIgnoreCase(kind)) {
                out = ics.ReadPage(page, args);
            } else {
                args.setValString("pagename", page);
                String url = URLService.GetDynamicPageURL(ics, args);
                if (url != null && escQuot)
                    url = url.replace("\"", "&quot;");
                out = url == null ? m.group(5) : m.group(1) + url + m.group(4);
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(out == null ? "" : out));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** The links of the text that name an asset type and a numeric id. */
    private static List<Map<String, String>> links(String s) {
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        Matcher m = LINK.matcher(s);
        while (m.find()) {
            Map<String, String> link = parse(m.group(3));
            if (named(link))
                result.add(link);
        }
        return result;
    }

    private static boolean named(Map<String, String> link) {
        return link.get(ASSETTYPE) != null && link.get(ASSETID) != null && link.get(ASSETID).matches("\\d+");
    }

    /** The name=value pairs of a link value, split on '&' (or "&amp;"), in order. */
    private static Map<String, String> parse(String value) {
        Map<String, String> link = new LinkedHashMap<String, String>();
        for (String pair : value.split("&(amp;)?")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                link.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return link;
    }
}
