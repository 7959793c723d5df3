/*
 * The satellite servers a publishing target sends to.
 */
package com.zalralix.xcelerate.interfaces;

/**
 * Satellites of a publishing target.
 */
public interface ISatellites {

    String[] getSatellites();
}
