/*
 * Gives callers the approval system, so that they depend on IApprovedAssets only.
 */
package com.zalralix.xcelerate.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.xcelerate.publish.ApprovedAssets;

/**
 * Makes approval systems.
 */
public class ApprovedAssetsFactory {

    private ApprovedAssetsFactory() {
    }

    public static IApprovedAssets make(ICS ics) {
        return new ApprovedAssets(ics);
    }
}
