/*
 * One page of the site catalog: the page name, the element that renders it, its ACL and status,
 * how Content Server and Satellite Server cache it, the arguments that make up its cache key (page
 * criteria), its default arguments and whether it may only be called as a pagelet. A page that is
 * not in the catalog is represented by an unregistered PageData that holds only its name.
 * toMap gives the fields as strings, the form in which they are sent to Satellite Server.
 */
package COM.AldeNo.ContentServer;

import COM.AldeNo.Util.ftMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String pagename;
    private final boolean registered;
    private final String rootelement;
    private final String acl;
    private final String status;
    private final CacheInfo cscacheinfo;
    private final CacheInfo sscacheinfo;
    private List<String> pageCriteria;
    private Map<String, String> defaultArguments;
    private boolean pageletOnly;

    /**
     * A page that is not in the site catalog.
     */
    public PageData(String pagename) {
        this(pagename, false, null, null, null, CacheInfo.NEVERCACHE, CacheInfo.NEVERCACHE,
                Collections.<String>emptyList(), Collections.<String, String>emptyMap(), false);
    }

    /**
     * A page of the site catalog.
     */
    public PageData(String pagename, String rootelement, String acl, String status, CacheInfo cscacheinfo,
            CacheInfo sscacheinfo, List<String> pageCriteria, Map<String, String> defaultArguments,
            boolean pageletOnly) {
        this(pagename, true, rootelement, acl, status, cscacheinfo, sscacheinfo, pageCriteria, defaultArguments,
                pageletOnly);
    }

    private PageData(String pagename, boolean registered, String rootelement, String acl, String status,
            CacheInfo cscacheinfo, CacheInfo sscacheinfo, List<String> pageCriteria,
            Map<String, String> defaultArguments, boolean pageletOnly) {
        this.pagename = pagename;
        this.registered = registered;
        this.rootelement = rootelement;
        this.acl = acl;
        this.status = status;
        this.cscacheinfo = cscacheinfo;
        this.sscacheinfo = sscacheinfo;
        this.pageCriteria = pageCriteria;
        this.defaultArguments = defaultArguments;
        this.pageletOnly = pageletOnly;
    }

    public String getPagename() {
        return pagename;
    }

    /**
     * @return true if the page is in the site catalog
     */
    public boolean isRegistered() {
        return registered;
    }

    /**
     * @return true if the page is in the site catalog with status live
     */
    public boolean isLive() {
        return registered && ftMessage.live.equalsIgnoreCase(status);
    }

    public String getRootElement() {
        return rootelement;
    }

    public String getAcl() {
        return acl;
    }

    public String getStatus() {
        return status;
    }

    public CacheInfo getCSCacheInfo() {
        return cscacheinfo;
    }

    public CacheInfo getSSCacheInfo() {
        return sscacheinfo;
    }

    public List<String> getPageCriteria() {
        return pageCriteria;
    }

    public void setPageCriteria(List<String> pageCriteria) {
        this.pageCriteria = pageCriteria;
    }

    public Map<String, String> getDefaultArguments() {
        return defaultArguments;
    }

    public void setDefaultArguments(Map<String, String> defaultArguments) {
        this.defaultArguments = defaultArguments;
    }

    public boolean isPageletOnly() {
        return pageletOnly;
    }

    public void setPageletOnly(boolean pageletOnly) {
        this.pageletOnly = pageletOnly;
    }

    /**
     * The key under which the page is cached: the page name followed by "&name=value" for each
     * page criterion with a value among the request arguments, and by "&ft_ss=true" when the page
     * is made for Satellite Server.
     *
     * @param params request arguments, String or FTVAL values
     * @param clientIsSS true if Satellite Server requests the page
     */
    public String getCacheKey(Map params, boolean clientIsSS) {
        StringBuilder sb = new StringBuilder(pagename);
        for (String k : pageCriteria) {
            Object v = params.get(k);
            if (v != null && v.toString().length() > 0) {
                sb.append('&').append(k).append('=').append(v);
            }
        }
        if (clientIsSS) {
            sb.append("&ft_ss=true");
        }
        return sb.toString();
    }

    /**
     * @return the fields as strings; the cache infos under the prefixes cs and ss
     */
    public Map<String, String> toMap() {
        Map<String, String> m = new HashMap<String, String>();
        m.put("pagename", pagename);
        m.put("rootelement", rootelement);
        m.put("acl", acl);
        m.put("csstatus", status);
        m.put("pagecriteria", String.join(",", pageCriteria));
        m.put("pageletonly", Boolean.toString(pageletOnly));
        List<String> args = new ArrayList<String>();
        for (Map.Entry<String, String> e : defaultArguments.entrySet()) {
            args.add(e.getKey() + "=" + e.getValue());
        }
        m.put("defaultarguments", String.join("&", args));
        cscacheinfo.toMap(m, "cs");
        sscacheinfo.toMap(m, "ss");
        return m;
    }

    public String toString() {
        return pagename;
    }
}
