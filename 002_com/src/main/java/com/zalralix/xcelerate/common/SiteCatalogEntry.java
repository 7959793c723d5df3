/*
 * One entry of the SiteCatalog: a page name with its root element, resource arguments, cache
 * settings (for the content server and the satellite server), ACLs, status, page criteria,
 * default arguments and pagelet-only flag. In text form the page criteria are a comma list, the
 * default arguments "name=value" pairs joined by '&' and pagelet-only "T" or "F". The entry is
 * also seen as the PageData of the page: getPageData gives the same PageData until a field of
 * its own changes, and the page criteria, default arguments and pagelet-only flag set on that
 * PageData belong to the entry. The static methods describe the fields to editing forms.
 */
package com.zalralix.xcelerate.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import COM.AldeNo.ContentServer.CacheInfo;
import COM.AldeNo.ContentServer.PageData;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.zalralix.xcelerate.asset.AttributeDefImpl;
import com.zalralix.xcelerate.interfaces.ISiteCatalogEntry;

/**
 * Implementation of ISiteCatalogEntry.
 */
public class SiteCatalogEntry implements ISiteCatalogEntry {

    /**
     * Resource arguments are kept only on the entry and never passed to the PageData, so setting
     * them needs no rebuild.
     */
    public static final String RESARGS1 = "resargs1";
    public static final String RESARGS2 = "resargs2";

    /**
     * The order here drives gather, scatter and copyFrom; a name not listed is ignored by set,
     * gives null from get and is false for usesAttribute.
     */
    private static final List<String> FIELDS = Arrays.asList(PAGENAME, ROOTELEMENT, RESARGS1, RESARGS2,
        CSCACHEINFO, SSCACHEINFO, ACL, CSSTATUS, PAGECRITERIA, DEFAULTARGS, PAGELETONLY);

    /**
     * Only these eight fields are held directly; the page criteria, default arguments and
     * pagelet-only flag live in pageData alone.
     */
    private String pagename;
    private String rootelement;
    private String resargs1;
    private String resargs2;
    private String cscacheinfo;
    private String sscacheinfo;
    private String acl;
    private String csstatus;

    /** Holds the page criteria, default arguments and pagelet-only flag; rebuilt when a field changes. */
    private PageData pageData;

    /**
     * Starts with no criteria, no arguments and pagelet-only false; every string field is null, so
     * both cache settings become NEVERCACHE.
     */
    public SiteCatalogEntry() {
        pageData = build(new ArrayList<String>(), new LinkedHashMap<String, String>(), false);
    }

    /** Reads an entry written by writeObject. */
    @SuppressWarnings("unchecked")
    public SiteCatalogEntry(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Reads in exactly the order writeObject writes, so a change to one method needs the same
        // change to the other.
        pagename = (String) in.readObject();
        rootelement = (String) in.readObject();
        resargs1 = (String) in.readObject();
        resargs2 = (String) in.readObject();
        cscacheinfo = (String) in.readObject();
        sscacheinfo = (String) in.readObject();
        acl = (String) in.readObject();
        csstatus = (String) in.readObject();
        List<String> criteria = (List<String>) in.readObject();
        Map<String, String> args = (Map<String, String>) in.readObject();
        // build runs last because it reads the string fields that were just filled in.
        pageData = build(criteria, args, in.readBoolean());
    }

    public void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(pagename);
        out.writeObject(rootelement);
        out.writeObject(resargs1);
        out.writeObject(resargs2);
        out.writeObject(cscacheinfo);
        out.writeObject(sscacheinfo);
        out.writeObject(acl);
        out.writeObject(csstatus);
        // Copies into an ArrayList and a LinkedHashMap so that the casts in the reading
        // constructor hold, whatever collection types the PageData hands back.
        out.writeObject(new ArrayList<String>(criteria()));
        out.writeObject(new LinkedHashMap<String, String>(args()));
        out.writeBoolean(pageData.isPageletOnly());
    }

    /**
     * Reads the current fields, so each caller must assign them before calling.
     */
    private PageData build(List<String> criteria, Map<String, String> args, boolean pageletOnly) {
        PageData pd = new PageData(pagename, rootelement, acl, csstatus, cacheInfo(cscacheinfo), cacheInfo(sscacheinfo),
            criteria, args, pageletOnly);
        return pd;
    }

    private static CacheInfo cacheInfo(String s) {
        // A null or empty setting means never cache; any other text is parsed by CacheInfo.
        return s == null || s.length() == 0 ? CacheInfo.NEVERCACHE : CacheInfo.getCacheInfo(s, null);
    }

    /** Rebuilds the PageData after a field it holds as final changed. */
    private void rebuild() {
        // Carries the criteria, arguments and flag over as fresh copies, so the new PageData
        // shares no collection with the one it replaces.
        pageData = build(new ArrayList<String>(criteria()), new LinkedHashMap<String, String>(args()),
            pageData.isPageletOnly());
    }

    private List<String> criteria() {
        // A null list from the PageData becomes an empty one, so callers can join or copy it
        // without a check.
        List<String> c = pageData.getPageCriteria();
        return c == null ? new ArrayList<String>() : c;
    }

    private Map<String, String> args() {
        Map<String, String> a = pageData.getDefaultArguments();
        return a == null ? new LinkedHashMap<String, String>() : a;
    }

    public void gather(ICS ics, String prefix) {
        // A null prefix counts as empty; with prefix "p_", the field resargs1 is read from the
        // variable "p_resargs1".
        String p = prefix == null ? "" : prefix;
        for (String f : FIELDS) {
            String v = ics.GetVar(p + f);
            // An unset variable leaves the field as it is, while an empty one still overwrites it.
            if (v != null)
                set(f, v);
        }
    }

    public void scatter(ICS ics, String prefix) {
        String p = prefix == null ? "" : prefix;
        for (String f : FIELDS) {
            String v = get(f);
            // Null fields are skipped; page criteria, default arguments and pagelet-only never
            // give null, so those three variables are always set.
            if (v != null)
                ics.SetVar(p + f, v);
        }
    }

    /**
     * Fills what the entry lacks: the page criteria from the first comma list, the default
     * arguments from the second "name=value&..." text, and the default arguments site and
     * sitepfx from the site name and prefix.
     */
    public void setDefaultPageCriteria(String criteria, String defaultArgs, String site, String sitepfx) {
        // Goes through set so the comma text is trimmed and split like any other criteria value.
        if (criteria().isEmpty() && criteria != null && criteria.length() > 0)
            set(PAGECRITERIA, criteria);
        // Works on a copy, and the default text is used only when the entry has no arguments yet.
        // For example, with no arguments, defaultArgs "a=1&site=X" and site "Y", the result keeps
        // site=X and holds a=1.
        Map<String, String> args = new LinkedHashMap<String, String>(args());
        if (args.isEmpty() && defaultArgs != null && defaultArgs.length() > 0)
            args.putAll(parseArgs(defaultArgs));
        if (site != null && !args.containsKey("site"))
            args.put("site", site);
        if (sitepfx != null && !args.containsKey("sitepfx"))
            args.put("sitepfx", sitepfx);
        // Updates the current PageData in place; no rebuild is needed because no field it holds as
        // final changed.
        pageData.setDefaultArguments(args);
    }

    public boolean usesAttribute(String name) {
        return FIELDS.contains(name);
    }

    @Override
    public Object clone() {
        // Names are assigned without a rebuild, but copyFrom sets cscacheinfo through set, which
        // always rebuilds, so the copy's PageData gets them.
        SiteCatalogEntry copy = new SiteCatalogEntry();
        copy.pagename = pagename;
        copy.rootelement = rootelement;
        copy.copyFrom(this);
        return copy;
    }

    /** Copies every field but the page name and root element from the other entry. */
    public void copyFrom(ISiteCatalogEntry other) {
        // Values pass through their text forms: the criteria as a comma list and the arguments as
        // "name=value&...", and set parses them again.
        for (String f : FIELDS)
            if (!PAGENAME.equals(f) && !ROOTELEMENT.equals(f))
                set(f, other.get(f));
    }

    public PageData getPageData() {
        return pageData;
    }

    /**
     * Adopts the given PageData itself and reads its fields from it; both resource arguments keep
     * their old values.
     */
    public void setPageData(PageData pd) {
        pagename = pd.getPagename();
        rootelement = pd.getRootElement();
        acl = pd.getAcl();
        csstatus = pd.getStatus();
        cscacheinfo = pd.getCSCacheInfo() == null ? null : pd.getCSCacheInfo().toString();
        sscacheinfo = pd.getSSCacheInfo() == null ? null : pd.getSSCacheInfo().toString();
        pageData = pd;
    }

    public void set(String name, String value) {
        // Setters of fields the PageData holds call rebuild; the resource arguments do not need
        // it.
        if (PAGENAME.equals(name)) {
            setPagename(value);
        } else if (ROOTELEMENT.equals(name)) {
            setRootelement(value);
        } else if (RESARGS1.equals(name)) {
            resargs1 = value;
        } else if (RESARGS2.equals(name)) {
            resargs2 = value;
        } else if (CSCACHEINFO.equals(name)) {
            cscacheinfo = value;
            rebuild();
        } else if (SSCACHEINFO.equals(name)) {
            sscacheinfo = value;
            rebuild();
        } else if (ACL.equals(name)) {
            setAcl(value);
        } else if (CSSTATUS.equals(name)) {
            setCsstatus(value);
        } else if (PAGECRITERIA.equals(name)) {
            // For example, " a, ,b " gives [a, b], because each piece is trimmed and empty pieces
            // are dropped.
            List<String> criteria = new ArrayList<String>();
            if (value != null)
                for (String c : value.split(","))
                    if (c.trim().length() > 0)
                        criteria.add(c.trim());
            pageData.setPageCriteria(criteria);
        } else if (DEFAULTARGS.equals(name)) {
            // A null value gives an empty map, which clears the arguments.
            pageData.setDefaultArguments(parseArgs(value));
        } else if (PAGELETONLY.equals(name)) {
            // Only "T" or "true", in any case, turn the flag on; null and any other text turn it
            // off.
            pageData.setPageletOnly("T".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value));
        }
    }

    public String get(String name) {
        if (PAGENAME.equals(name))
            return pagename;
        if (ROOTELEMENT.equals(name))
            return rootelement;
        if (RESARGS1.equals(name))
            return resargs1;
        if (RESARGS2.equals(name))
            return resargs2;
        if (CSCACHEINFO.equals(name))
            return cscacheinfo;
        if (SSCACHEINFO.equals(name))
            return sscacheinfo;
        if (ACL.equals(name))
            return acl;
        if (CSSTATUS.equals(name))
            return csstatus;
        // Joined with bare commas, so criteria read in as "a, b" come back as "a,b".
        if (PAGECRITERIA.equals(name))
            return String.join(",", criteria());
        if (DEFAULTARGS.equals(name))
            return formatArgs(args());
        if (PAGELETONLY.equals(name))
            return pageData.isPageletOnly() ? "T" : "F";
        return null;
    }

    /**
     * Splits each pair at its first '=' and does no decoding. "a=1&=x&b&c=d=e" gives {a=1, c=d=e}:
     * a pair with no name or no '=' is dropped, and a later duplicate name wins.
     */
    private static Map<String, String> parseArgs(String text) {
        Map<String, String> args = new LinkedHashMap<String, String>();
        if (text != null) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    args.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return args;
    }

    /**
     * Writes names and values as they are, with no escaping; an empty map gives an empty string.
     */
    private static String formatArgs(Map<String, String> args) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : args.entrySet()) {
            if (sb.length() > 0)
                sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    /** Replaces or adds the pair of the name in the resource arguments. */
    public void setReferringId(String referringName, String substituteId) {
        // A null resargs1 parses as empty; a name already present keeps its place, and a new one
        // goes last. Pieces with no usable pair are lost on rewrite, and resargs2 is untouched.
        Map<String, String> pairs = parseArgs(resargs1);
        pairs.put(referringName, substituteId);
        resargs1 = formatArgs(pairs);
    }

    public void setPagename(String pagename) {
        this.pagename = pagename;
        rebuild();
    }

    public void setRootelement(String rootelement) {
        this.rootelement = rootelement;
        rebuild();
    }

    public void setResArgs(String resargs1, String resargs2) {
        this.resargs1 = resargs1;
        this.resargs2 = resargs2;
    }

    /** Sets the content server cache settings. */
    public void setCacheInfo(String cacheInfo) {
        // Changes only the content server setting; the satellite setting goes through set with
        // SSCACHEINFO.
        cscacheinfo = cacheInfo;
        rebuild();
    }

    public void setAcl(String acl) {
        this.acl = acl;
        rebuild();
    }

    public void setCsstatus(String csstatus) {
        this.csstatus = csstatus;
        rebuild();
    }

    public String getPagename() {
        return pagename;
    }

    public String getRootelement() {
        return rootelement;
    }

    /** Sets a default argument the entry has; other names are left out. */
    public void updateDefaultArgument(String name, String value) {
        // Works on a copy and stores it only when the name already exists, so unknown names add
        // nothing.
        Map<String, String> args = new LinkedHashMap<String, String>(args());
        if (args.containsKey(name)) {
            args.put(name, value);
            pageData.setDefaultArguments(args);
        }
    }

    /** Adds the editing specifications of the entry's fields to the field list. */
    public static void inspect(FTValList fieldList) {
        // Only these eight fields get specifications; the page name and resource arguments get
        // none here.
        fieldList.setValString(ROOTELEMENT, "editable required string 255");
        fieldList.setValString(ACL, "editable optional string 255");
        fieldList.setValString(CSSTATUS, "editable optional string 6");
        fieldList.setValString(CSCACHEINFO, "editable optional string 255");
        fieldList.setValString(SSCACHEINFO, "editable optional string 255");
        fieldList.setValString(PAGECRITERIA, "editable optional string 2000");
        fieldList.setValString(DEFAULTARGS, "editable optional string 2000");
        fieldList.setValString(PAGELETONLY, "editable optional string enum [\"T\"=\"true\",\"F\"=\"false\"]");
    }

    /**
     * Each field definition built here is a string metadata attribute whose properties carry the
     * given size.
     */
    private static AttributeDef def(String name, boolean required, int size) {
        AttributeDefProperties props = new AttributeDefProperties();
        props.setSize(size);
        AttributeDef def = new AttributeDefImpl(name, "", AttributeTypeEnum.STRING, required);
        def.setIsMetadataAttribute(true);
        def.setProperties(props);
        return def;
    }

    /** The ACL field, whose values are the ACLs of the system. */
    public static AttributeDef getAcl(ICS ics) throws NoSuchFieldException {
        Map<String, String> acls = new LinkedHashMap<String, String>();
        // Each ACL name from the SystemACL table, taken in aclname order, is used as both the key
        // and the label of an enum value.
        IList list = ics.SelectTo("SystemACL", "aclname", null, "aclname", -1, null, true, new StringBuffer());
        if (list != null && list.hasData()) {
            // moveTo returns false past the last row, which ends the loop.
            for (int i = 1; list.moveTo(i); i++) {
                String name = list.getValue("aclname");
                acls.put(name, name);
            }
        }
        AttributeDef def = def(ACL, false, 255);
        def.getProperties().setEnumData(new AttributeDefProperties.EnumData(null, acls));
        return def;
    }

    public static AttributeDef getCSCacheInfo(ICS ics) throws NoSuchFieldException {
        return def(CSCACHEINFO, false, 255);
    }

    public static AttributeDef getSSCacheInfo(ICS ics) throws NoSuchFieldException {
        return def(SSCACHEINFO, false, 255);
    }

    public static AttributeDef getCSStatus(ICS ics) throws NoSuchFieldException {
        return def(CSSTATUS, false, 6);
    }

    public static AttributeDef getDefaultArgs(ICS ics) throws NoSuchFieldException {
        return def(DEFAULTARGS, false, 2000);
    }

    public static AttributeDef getPageCriteria(ICS ics) throws NoSuchFieldException {
        return def(PAGECRITERIA, false, 2000);
    }

    public static AttributeDef getRootElement(ICS ics) throws NoSuchFieldException {
        return def(ROOTELEMENT, true, 255);
    }

    /** The pagelet-only field, "T" or "F". */
    public static AttributeDef getPageletOnly(ICS ics) throws NoSuchFieldException {
        Map<String, String> values = new LinkedHashMap<String, String>();
        values.put("T", "true");
        values.put("F", "false");
        // A size of 1 fits the single letter stored, "T" or "F".
        AttributeDef def = def(PAGELETONLY, false, 1);
        def.getProperties().setEnumData(new AttributeDefProperties.EnumData(null, values));
        return def;
    }
}
