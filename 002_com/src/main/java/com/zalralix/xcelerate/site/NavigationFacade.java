/*
 * Declares the navigation calls of the asset API over the site plan: loading a node, its
 * children, the objects of a type and the nodes that stand for an object.
 */
package com.zalralix.xcelerate.site;

import COM.AldeNo.Interfaces.IList;

/**
 * Access to the site plan.
 */
public interface NavigationFacade {

    /** The site plan node of the id. */
    SitePlanNode loadSitePlanNode(String sitePlanId);

    /** The children of the node, by rank. */
    IList sitePlanChildren(SitePlanNode node);

    /** The object of the type and id. */
    IList list(String type, Long id);

    /** The site plan nodes that stand for the object of the type and id. */
    IList lookupSitePlan(String type, Long id);
}
