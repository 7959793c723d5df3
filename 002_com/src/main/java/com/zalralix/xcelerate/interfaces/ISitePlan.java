/*
 * A node of the site plan tree: a page or a site navigation asset.
 */
package com.zalralix.xcelerate.interfaces;

import COM.AldeNo.Interfaces.ICS;

/**
 * A site plan node.
 */
public interface ISitePlan {

    Long GetObjectId();

    String GetObjectType();

    /** The id of the node in the site plan tree. */
    String GetSiteNodeId(ICS ics);

    /** The parent node, or null at the top of the tree. */
    ISitePlan GetParent(ICS ics);

    /** Records the dependency of the page being rendered on the node. */
    void TrackDependencies(ICS ics, int deptype);
}
