/*
 * What a publishing target distributes: for each directory alias, in the order first added, the
 * file specifications under it.
 */
package com.zalralix.xcelerate.publish;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.zalralix.xcelerate.interfaces.IDistribution;

/**
 * Implementation of IDistribution.
 */
public class TargetDistribution implements IDistribution {

    private final Map<String, List<String>> distribution = new LinkedHashMap<String, List<String>>();

    /** Adds a file specification under an alias. */
    public void addDistribution(String alias, String fileSpec) {
        List<String> specs = distribution.get(alias);
        if (specs == null) {
            specs = new ArrayList<String>();
            distribution.put(alias, specs);
        }
        specs.add(fileSpec);
    }

    public String[] getAliases() {
        return distribution.keySet().toArray(new String[distribution.size()]);
    }

    /** The file specifications under the alias; none for an unknown alias. */
    public String[] getFileSpecs(String alias) {
        List<String> specs = distribution.get(alias);
        return specs == null ? new String[0] : specs.toArray(new String[specs.size()]);
    }
}
