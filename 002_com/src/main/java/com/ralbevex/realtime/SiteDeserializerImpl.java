/*
 * Deserializes a site by delegating to SimpleDeserializerImpl, then rewrites the site's
 * cs_wrapperasset value from the source system's asset id to the matching local id through
 * IdMapKeeper. The context lives only in the delegate, so setContext must be called before
 * execute, because the ICS is taken from it.
 */
package com.ralbevex.realtime;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.Deserializer;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.realtime.idmapping.IdMapKeeper;
import com.ralbevex.realtime.util.Util;
import com.zalralix.xcelerate.site.Publication;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Deserializer for Sites
 */
public class SiteDeserializerImpl implements Deserializer {
    private Deserializer delegate;

    public SiteDeserializerImpl() {
        delegate = new SimpleDeserializerImpl();
    }

    @Override
    public void setContext(Context cred) {
        delegate.setContext(cred);
    }

    @Override
    public Context getContext() {
        return delegate.getContext();
    }

    @Override
    public ResourceData execute(List<? extends Storable> sts) throws DataException {
        ResourceData data = delegate.execute(sts);
        // The delegate's data must be a Publication, or the cast throws. The same ResourceData is
        // returned, with its Publication changed in place.
        Publication site = Publication.class.cast(data.getData());
        populateSiteData(site);
        return data;
    }

    private void populateSiteData(final Publication site) throws DataException {
        assert null != site;

        IdMapKeeper mapKeeper = new IdMapKeeper();
        ICS ics = Util.getICS(getContext());

        populateWrapperAsset(ics, mapKeeper, site);
    }

    private void populateWrapperAsset(ICS ics, IdMapKeeper mapKeeper, Publication site) {

        // A blank or missing value leaves the site unchanged. Otherwise it is parsed by
        // AssetUtil.toAssetId, mapped through the id map keeper, and written back as the local
        // id's string form.
        String wrapperAsset = site.Get("cs_wrapperasset");
        if (StringUtils.isBlank(wrapperAsset)) {
            return;
        }
        // ID produced on source system for
        // the asset specified in wrapper variable
        AssetId remoteId = AssetUtil.toAssetId(wrapperAsset);
        // map that ID to the one in the current system
        AssetId localId = mapKeeper.getLocalIdFor(ics, remoteId);
        // entry in the site data is updated
        site.Set("cs_wrapperasset", localId.toString());
    }

    @Override
    public Deserializer copy() {
        // The copy is the delegate's plain SimpleDeserializerImpl, so it does not map the wrapper
        // asset.
        return delegate.copy();
    }
}
