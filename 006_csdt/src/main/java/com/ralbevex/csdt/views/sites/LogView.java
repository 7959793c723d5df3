/*
 * Sites view that opens the server's log tail viewer page. It passes pagename and a pageSize of
 * 100, appended after the project's CS URL. viewId and self serve the generic base class.
 */
package com.ralbevex.csdt.views.sites;

import com.ralbevex.csdt.util.HttpUtil;
import com.ralbevex.csdt.views.AbstractSitesView;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

public class LogView extends AbstractSitesView<LogView> {

    public static final String ID = "com.ralbevex.csdt.views.sites.LogView";

    @Override
    protected String viewUrl() {
        // String.valueOf turns the page size into "100" because every value in the query map is a
        // string.
        return HttpUtil.getCSUrl(getProject()) + "?" + HttpUtil.buildQuery(
                (Multimap) ImmutableMultimap.of("pagename", "ralbevex/systemtools/logs/logTailViewer", "pageSize", String.valueOf(100)));

    }

    @Override
    protected String viewId() {
        return LogView.ID;
    }

    @Override
    protected LogView self() {
        return this;
    }
}
