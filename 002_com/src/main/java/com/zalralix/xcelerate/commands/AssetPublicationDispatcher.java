/*
 * The dispatcher of the asset publication commands; other command classes also build one to
 * report their failures through the inherited processException.
 */
package com.zalralix.xcelerate.commands;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

/**
 * Dispatcher of asset publication commands.
 */
public class AssetPublicationDispatcher extends BaseDispatcher {

    public AssetPublicationDispatcher() {
    }

    public AssetPublicationDispatcher(ICS ics, FTValList argList) {
        super(ics, argList);
    }
}
