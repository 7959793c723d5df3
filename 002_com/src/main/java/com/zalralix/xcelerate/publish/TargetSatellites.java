/*
 * The satellite servers a publishing target sends to, in the order added, each once.
 */
package com.zalralix.xcelerate.publish;

import java.util.ArrayList;
import java.util.List;

import com.zalralix.xcelerate.interfaces.ISatellites;

/**
 * Implementation of ISatellites.
 */
public class TargetSatellites implements ISatellites {

    private final List<String> satellites = new ArrayList<String>();

    public void addSatellite(String satellite) {
        if (!satellites.contains(satellite))
            satellites.add(satellite);
    }

    public String[] getSatellites() {
        return satellites.toArray(new String[satellites.size()]);
    }
}
