/*
 * One variant of an A/B test as stored in the test's "variants" JSON: its name, the field diffs
 * it applies and the slot overrides it makes.
 */
package com.ralbevex.abtest.beans;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SingleVariant {

    private String name;

    private List<SingleDiff> diffs = new ArrayList<SingleDiff>();

    private List<SingleSlot> slots = new ArrayList<SingleSlot>();

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public List<SingleDiff> getDiffs() {
        return diffs;
    }

    public void setDiffs(final List<SingleDiff> diffs) {
        this.diffs = diffs;
    }

    public List<SingleSlot> getSlots() {
        return slots;
    }

    public void setSlots(final List<SingleSlot> slots) {
        this.slots = slots;
    }
}
