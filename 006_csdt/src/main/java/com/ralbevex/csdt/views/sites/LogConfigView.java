/*
 * Sites view that opens the server's log configurator page. Its URL is the project's CS URL
 * followed by a query with a single pagename parameter. viewId returns ID so the base class can
 * identify the view, and self returns this so the generic base gets the concrete type.
 */
package com.ralbevex.csdt.views.sites;

import com.ralbevex.csdt.util.HttpUtil;
import com.ralbevex.csdt.views.AbstractSitesView;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

public class LogConfigView extends AbstractSitesView<LogConfigView> {
    public static final String ID = "com.ralbevex.csdt.views.sites.LogConfigView";

    @Override
    protected String viewId() {
        return LogConfigView.ID;
    }

    @Override
    protected String viewUrl() {
         return HttpUtil.getCSUrl(getProject()) + "?" + HttpUtil.buildQuery((Multimap) ImmutableMultimap.of("pagename", "ralbevex/systemtools/LogODL/LogODLConfigurator"));
    }

    @Override
    protected LogConfigView self() {
        return this;
    }
}
