/*
 * Serializes a site by checking that its data is a Publication and then delegating to
 * DefaultManifestSerializerImpl, which also holds the context.
 */
package com.ralbevex.realtime;

import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.Serializer;
import com.ralbevex.cs.core.realtime.Storable;
import com.zalralix.xcelerate.site.Publication;

import java.util.List;

/**
 * Manifest serializer for Sites
 */
public final class SiteSerializerImpl implements Serializer {

    private Serializer delegate;

    public SiteSerializerImpl() {
        delegate = new DefaultManifestSerializerImpl();
    }

    @Override
    public List<Storable> execute(final ResourceData res) throws DataException {
        // A non-Publication throws before anything is serialized. populateSiteData only asserts
        // non-null when assertions are enabled and changes nothing, so the delegate receives res
        // unchanged.
        Publication publisher = Publication.class.cast(res.getData());

        populateSiteData(publisher);

        return delegate.execute(res);
    }

    private void populateSiteData(final Publication site) {
        assert null != site;
    }

    @Override
    public void setContext(final Context cred) {
        delegate.setContext(cred);
    }

    @Override
    public Context getContext() {
        return delegate.getContext();
    }
}
