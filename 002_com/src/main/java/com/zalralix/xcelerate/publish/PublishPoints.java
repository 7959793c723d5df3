/*
 * A set of publish keys that are permanent roots of a publish; keys are the same when their
 * unique strings are.
 */
package com.zalralix.xcelerate.publish;

import java.util.LinkedHashMap;
import java.util.Map;

import com.zalralix.xcelerate.interfaces.IPublishKey;
import com.zalralix.xcelerate.interfaces.IPublishPoints;

/**
 * Implementation of IPublishPoints.
 */
public class PublishPoints implements IPublishPoints {

    private final Map<String, IPublishKey> keys = new LinkedHashMap<String, IPublishKey>();

    public void add(IPublishKey key) {
        keys.put(key.getUniqueString(), key);
    }

    public boolean isMember(IPublishKey key) {
        return keys.containsKey(key.getUniqueString());
    }

    public IPublishKey[] getAllPermanentRoots() {
        return keys.values().toArray(new IPublishKey[keys.size()]);
    }
}
