/*
 * Wraps an element catalog bean and summarizes it as a resource of the element catalog type. The
 * element name serves as both id and fw_uid, so two entries with the same element name map to the
 * same resource identity.
 */
package com.ralbevex.csdt.valueobject;

import com.ralbevex.csdt.valueobject.entry.Resource;
import com.ralbevex.csdt.valueobject.enumeration.ResourceType;
import com.ralbevex.rest.beans.ElementCatalogBean;

import java.util.function.Function;

public class MyECBean extends ResourceBean<ElementCatalogBean> {

    public MyECBean(final Object inner) {
            super(ElementCatalogBean.class, inner);
    }

    @Override
    protected Function<ElementCatalogBean, Resource> getTransformer() {
        return ecBean -> Resource.create().setId(ecBean.getElementname())
                .setType(ResourceType.ELEMENT_CATALOG.getName()).setFwuid(ecBean.getElementname());
    }
}
