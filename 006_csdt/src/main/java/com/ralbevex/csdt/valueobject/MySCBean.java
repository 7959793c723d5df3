/*
 * Wraps a site catalog bean and summarizes it as a resource of the site catalog type. The page
 * name serves as both id and fw_uid, so two entries with the same page name map to the same
 * resource identity.
 */
package com.ralbevex.csdt.valueobject;

import com.ralbevex.csdt.valueobject.entry.Resource;
import com.ralbevex.csdt.valueobject.enumeration.ResourceType;
import com.ralbevex.rest.beans.SiteCatalogBean;

import java.util.function.Function;

public class MySCBean extends ResourceBean<SiteCatalogBean> {

    public MySCBean(final Object inner) {
            super(SiteCatalogBean.class, inner);
    }

    @Override
    protected Function<SiteCatalogBean, Resource> getTransformer() {
        return scBean -> Resource.create().setId(scBean.getPagename())
                .setType(ResourceType.SITE_CATALOG.getName()).setFwuid(scBean.getPagename());
    }
}
