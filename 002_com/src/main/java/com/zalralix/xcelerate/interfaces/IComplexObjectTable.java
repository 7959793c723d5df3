/*
 * Declares what every table of complex objects offers for publishing: sending objects to a
 * mirror queue, and saving the objects that arrived on the queue of a publishing session.
 */
package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.publish.MirrorQueue;

/**
 * A table of complex objects.
 */
public interface IComplexObjectTable {

    /** Sends the objects of the ids to the mirror queue. */
    void mirrorObjects(String[] ids, MirrorQueue queue) throws AssetException;

    /** Saves the objects mirrored to this system by the publishing session. */
    void saveMirroredObjects(String sessionID) throws AssetException;
}
