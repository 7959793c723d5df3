/*
 * The composition of a template: for each slot, in a site and a rendering context, the assets
 * placed in it, each with the template (tname) and theme it is rendered with and the arguments
 * passed to that template. A slot holds one entry per member, so a slot with three members has
 * three entries of the same slot name.
 */
package com.zalralix.xcelerate.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IArgumentList;

/**
 * The slot entries of a template's composition.
 */
public class CompositionValues {

    private final List<Entry> entries = new ArrayList<Entry>();

    /** Adds a member of the slot in the site and context. */
    public void setCompositionEntry(String slotname, String site, String context, String assettype, String assetid,
        String tname, String theme, IArgumentList args) {
        entries.add(new Entry(slotname, site, context, assettype, assetid, tname, theme, args));
    }

    /** Describes the composition field (Composition) of the owner type in an inspect field list. */
    public static void inspect(ICS ics, String subtype, FTValList fieldlist, String pubid) {
        fieldlist.setValString("Composition", "editable optional composition");
    }

    /** The entries in the order they were set. */
    public List<Entry> getEntries() {
        return Collections.unmodifiableList(entries);
    }

    /**
     * One member of a slot.
     */
    public static class Entry {

        private final String slotname;
        private final String site;
        private final String context;
        private final String assettype;
        private final String assetid;
        private final String tname;
        private final String theme;
        private final IArgumentList args;

        Entry(String slotname, String site, String context, String assettype, String assetid, String tname,
            String theme, IArgumentList args) {
            this.slotname = slotname;
            this.site = site;
            this.context = context;
            this.assettype = assettype;
            this.assetid = assetid;
            this.tname = tname;
            this.theme = theme;
            this.args = args;
        }

        public String getSlotname() {
            return slotname;
        }

        public String getSite() {
            return site;
        }

        public String getContext() {
            return context;
        }

        public String getAssettype() {
            return assettype;
        }

        public String getAssetid() {
            return assetid;
        }

        public String getTname() {
            return tname;
        }

        public String getTheme() {
            return theme;
        }

        /** The template arguments, or null. */
        public IArgumentList getArgs() {
            return args;
        }
    }
}
