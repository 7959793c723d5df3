/*
 * The mapped values of an owner (a template or element): for each site and key, a type (such as
 * "asset", whose values read "type:id") and a value, kept in the order they were set.
 * getKeyValue answers a lookup; its match says which part of the value is wanted: "x" the whole
 * value, ":x" the part after the first colon (the id of an asset value) and "x:" the part before
 * it (the asset type).
 */
package com.zalralix.xcelerate.common;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.common.FourColumnStringList;

/**
 * Mapped values by site and key.
 */
public class MapValues {

    private final Map<SiteKey, String[]> values = new LinkedHashMap<SiteKey, String[]>();

    /** Describes the map field (Mapping) of the owner type in an inspect field list. */
    public static void inspect(ICS ics, String subtype, FTValList fieldlist, String pubid) {
        fieldlist.setValString("Mapping", "editable optional map");
    }

    /** Sets the type and value of the key in the site. */
    public void setKey(Long siteID, String key, String type, String value) {
        values.put(new SiteKey(siteID, key), new String[] { type, value });
    }

    /** Iterates the SiteKey of every value. */
    public Iterator getKeys() {
        return values.keySet().iterator();
    }

    /** The type of the key in the site, or null. */
    public String getType(Long siteID, String key) {
        String[] v = values.get(new SiteKey(siteID, key));
        return v == null ? null : v[0];
    }

    /** The value of the key in the site, or null. */
    public String getValue(Long siteID, String key) {
        String[] v = values.get(new SiteKey(siteID, key));
        return v == null ? null : v[1];
    }

    /** The part of the value of the key in the site that the match asks for, or null. */
    public String getKeyValue(Long siteID, String key, String match) {
        String value = getValue(siteID, key);
        if (value == null)
            return null;
        int colon = value.indexOf(':');
        if (":x".equals(match))
            return colon < 0 ? value : value.substring(colon + 1);
        if ("x:".equals(match))
            return colon < 0 ? value : value.substring(0, colon);
        return value;
    }

    /** All values as a list with the columns site, key, type and value. */
    public IList getAll() {
        FourColumnStringList list = new FourColumnStringList(values.size(), "site", "key", "type", "value");
        int row = 0;
        for (Map.Entry<SiteKey, String[]> e : values.entrySet()) {
            SiteKey sk = e.getKey();
            list.setRow(row++, sk.getSiteID() == null ? null : sk.getSiteID().toString(), sk.getKey(), e.getValue()[0],
                e.getValue()[1]);
        }
        return list;
    }

    /**
     * A site and a key.
     */
    public static class SiteKey {
        private final Long siteID;
        private final String key;

        public SiteKey(Long siteID, String key) {
            this.siteID = siteID;
            this.key = key;
        }

        public Long getSiteID() {
            return siteID;
        }

        public String getKey() {
            return key;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof SiteKey))
                return false;
            SiteKey other = (SiteKey) o;
            return (siteID == null ? other.siteID == null : siteID.equals(other.siteID))
                && (key == null ? other.key == null : key.equals(other.key));
        }

        @Override
        public int hashCode() {
            return (siteID == null ? 0 : siteID.hashCode()) * 31 + (key == null ? 0 : key.hashCode());
        }
    }
}
