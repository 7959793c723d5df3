/*
 * Describes an A/B test lifecycle event: which test, which operation, the request's ICS, the asset
 * the test runs on, and a map of string properties.
 */
package com.ralbevex.abtest.event;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.event.Event;

import java.util.Map;

/**
 * Represents an AB Test Event
 */
public interface ABTestEvent extends Event {

    /**
     * Values getOperation is meant to return; they are compared as plain strings.
     */
    public static final String OP_ACTIVATE = "activate";
    public static final String OP_FINISH = "finish";
    public static final String OP_STOP = "stop";
    public static final String OP_PROMOTE = "promote";

    public ICS getICS();

    /**
     * Operations on the AB Test: activate, finish, stop, promote
     * 
     * @return
     */
    public String getOperation();

    public Long getTestId();

    /**
     * The context assest the test is being run for, if known
     * 
     * @return
     */
    public AssetId getContextAssetId();

    /**
     * Addtional properties, including the eventdate
     */
    @Override
    public Map<String, String> getProperties();

}
