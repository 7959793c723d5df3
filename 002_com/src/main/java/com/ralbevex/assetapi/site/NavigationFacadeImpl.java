/*
 * Wraps a single ICS context and forwards each navigation call to the static site plan and object
 * APIs, passing that context along; it keeps no other state.
 */
package com.ralbevex.assetapi.site;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.framework.objects.AbstractObject;
import com.zalralix.xcelerate.site.NavigationFacade;
import com.zalralix.xcelerate.site.SitePlanNode;

public class NavigationFacadeImpl implements NavigationFacade {
    private final ICS ics;

    public NavigationFacadeImpl(ICS ics) {
        this.ics = ics;
    }

    public SitePlanNode loadSitePlanNode(String sitePlanId) {
        // The id string must parse as a long, so a non-numeric value raises NumberFormatException
        // before any lookup happens.
        return (SitePlanNode) SitePlanNode.Load(this.ics, Long.parseLong(sitePlanId));
    }

    public IList sitePlanChildren(SitePlanNode node) {
        return node.Children(this.ics, null, null, null, null, "nrank");
    }

    public IList list(String type, Long id) {
        return AbstractObject.List(this.ics, type, id, null);
    }

    public IList lookupSitePlan(String type, Long id) {
        return SitePlanNode.Lookup(this.ics, type, id, null);
    }
}
