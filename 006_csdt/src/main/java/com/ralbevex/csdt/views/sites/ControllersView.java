/*
 * Sites view whose browser opens the server's controllers admin page for the current project. The
 * URL is the project's CS URL followed by a query of pagename, sort=asc and op=load, built by
 * HttpUtil.buildQuery. viewId returns ID, and self returns this for the generic base class.
 */
package com.ralbevex.csdt.views.sites;

import com.ralbevex.csdt.util.HttpUtil;
import com.ralbevex.csdt.views.AbstractSitesView;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

public class ControllersView extends AbstractSitesView<ControllersView> {
    public static final String ID = "com.ralbevex.csdt.views.sites.ControllersView";

    @Override
    protected String viewId() {
        return ControllersView.ID;
    }

    @Override
    protected String viewUrl() {
        return HttpUtil.getCSUrl(getProject()) + "?"
                + HttpUtil.buildQuery(
                        (Multimap) ImmutableMultimap.of("pagename", "OpenMarket/Xcelerate/Admin/Controllers", "sort", "asc", "op", "load"));
    }

    @Override
    protected ControllersView self() {
        return this;
    }
}
