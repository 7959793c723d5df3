/*
 * The ids of the sites that exist, read once when the cache is made, so that many site ids can
 * be checked without a query each.
 */
package com.zalralix.xcelerate.common;

import java.util.HashSet;
import java.util.Set;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.xcelerate.site.Publication;

/**
 * A cache of the existing sites.
 */
public class PublicationCache {

    private final Set<String> ids = new HashSet<String>();

    public PublicationCache(ICS ics) {
        IList pubs = Publication.List(ics, new FTValList(), null);
        if (pubs != null && pubs.hasData()) {
            try {
                for (int i = 1; pubs.moveTo(i); i++)
                    ids.add(pubs.getValue("id"));
            } catch (NoSuchFieldException e) {
                ics.LogMsg("PublicationCache: " + e.getMessage());
            }
        }
    }

    /** True when the site of the id exists. */
    public boolean checkPublication(String pubid) {
        return pubid != null && ids.contains(pubid.trim());
    }
}
