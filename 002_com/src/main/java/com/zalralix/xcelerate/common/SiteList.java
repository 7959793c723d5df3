/*
 * A list of site ids. setAll makes it stand for every site, which getAllSites gives as null;
 * adding a site to such a list makes it a plain list again.
 */
package com.zalralix.xcelerate.common;

import java.util.ArrayList;
import java.util.List;

import com.zalralix.xcelerate.interfaces.ISiteList;

/**
 * Implementation of ISiteList.
 */
public class SiteList implements ISiteList {

    private List<Long> sites = new ArrayList<Long>();

    /** Makes the list stand for all sites. */
    public void setAll() {
        sites = null;
    }

    public void addSite(long pubid) {
        addSite(Long.valueOf(pubid));
    }

    public void addSite(Long pubid) {
        if (sites == null)
            sites = new ArrayList<Long>();
        if (!sites.contains(pubid))
            sites.add(pubid);
    }

    public Long[] getAllSites() {
        return sites == null ? null : sites.toArray(new Long[sites.size()]);
    }
}
