/*
 * A scheduling rule that lets one job at a time run: it conflicts with, and contains, only
 * itself, so jobs given the same instance run one after another.
 */
package com.ralbevex.csdt.jobs.rules;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

public final class SimpleSemaphore implements ISchedulingRule {

    private SimpleSemaphore() {
    }

    public static SimpleSemaphore create() {
        return new SimpleSemaphore();
    }

    @Override
    public boolean contains(ISchedulingRule rule) {
        return rule == this;
    }

    @Override
    public boolean isConflicting(ISchedulingRule rule) {
        return rule == this;
    }
}
