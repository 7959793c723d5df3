/*
 * Describes one keyed parameter: a key, a value, a Type that pairs a display label with a
 * parameter name, and a Site built from an id-to-name BiMap. Instances are assembled through
 * create or the chaining setters, which mutate and return the same object. Equality and hashing
 * look only at the key and the site, so value and type never affect set or map membership.
 */
package com.ralbevex.csdt.valueobject.service;

import com.google.common.collect.BiMap;

public class MapParameter {

    public static enum Type {
        TEMPLATE_NAME("Template Name", "tname"),
        ASSET_TYPE("Asset Type", "assettype"),
        ASSET_NAME("Asset (Type:Name)", "assetname"),
        ASSET_ID("Asset (Type:ID)", "asset");

        private String label;

        private String parameter;

        /**
         * Filled by the static block, which runs after all constants exist; index order matches
         * values(), so labels()[i] and parameters()[i] describe the same constant.
         */
        private static String[] labels;
        private static String[] parameters;
        static {
            Type[] values = values();
            labels = new String[values.length];
            parameters = new String[values.length];
            int index = 0;
            for (Type each : values) {
                labels[index] = each.label();
                parameters[index] = each.parameter();
                ++index;
            }
        }

        private Type(String label, String parameter) {
            this.label = label;
            this.parameter = parameter;
        }

        /**
         * Linear scan with exact, case-sensitive matching; returns null for an unknown or null
         * label, e.g. fromLabel("Asset Type") gives ASSET_TYPE but "asset type" gives null.
         */
        public static Type fromLabel(String label) {
            for (Type each : values()) {
                if (each.label().equals(label)) {
                    return each;
                }
            }

            return null;
        }

        /**
         * Same scan on the parameter name, e.g. "tname" gives TEMPLATE_NAME; anything unmatched
         * gives null.
         */
        public static Type fromParameter(String parameter) {
            for (Type each : values()) {
                if (each.parameter().equals(parameter)) {
                    return each;
                }
            }

            return null;
        }

        public static String[] labels() {
            return labels;
        }

        public static String[] parameters() {
            return parameters;
        }

        public String label() {
            return label;
        }

        public String parameter() {
            return parameter;
        }
    }

    private String key;

    private String value;

    private Type type;

    private Site site;

    /**
     * Site setters are private, so a Site is fixed once created; it does not override equals or
     * hashCode, so two Sites compare equal only when they are the same instance.
     */
    public static class Site {
        private String id;

        private String name;

        public static Site create(String id, String name) {
            return new Site().setId(id).setName(name);
        }

        public String getId() {
            return id;
        }

        private Site setId(String id) {
            this.id = id;
            return this;
        }

        public String getName() {
            return name;
        }

        private Site setName(String name) {
            this.name = name;
            return this;
        }

        /**
         * Looks the name up in the inverse view, so an unknown name yields a Site with a null id;
         * the map being a BiMap keeps each name tied to one id.
         */
        public static Site fromName(BiMap<String, String> idToNameMapping,
                String name) {
            return Site.create(idToNameMapping.inverse().get(name), name);
        }

        /**
         * An unknown id yields a Site whose name is null.
         */
        public static Site fromId(BiMap<String, String> idToNameMapping,
                String id) {
            return Site.create(id, idToNameMapping.get(id));
        }
    }

    public static MapParameter create(String key, String value, Type type,
            Site site) {
        return new MapParameter().setKey(key).setValue(value).setType(type)
                .setSite(site);
    }

    public String getKey() {
        return key;
    }

    public MapParameter setKey(String key) {
        this.key = key;
        return this;
    }

    public String getValue() {
        return value;
    }

    public MapParameter setValue(String value) {
        this.value = value;
        return this;
    }

    public Type getType() {
        return type;
    }

    public MapParameter setType(Type type) {
        this.type = type;
        return this;
    }

    public Site getSite() {
        return site;
    }

    public MapParameter setSite(Site site) {
        this.site = site;
        return this;
    }

    /**
     * Example: key null and site null give 31*(31*1+0)+0 = 961.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((key == null) ? 0 : key.hashCode());
        result = prime * result + ((site == null) ? 0 : site.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        MapParameter other = (MapParameter) obj;
        if (key == null) {
            if (other.key != null) {
                return false;
            }
        } else if (!key.equals(other.key)) {
            return false;
        }
        if (site == null) {
            if (other.site != null) {
                return false;
            }
        } else if (!site.equals(other.site)) {
            return false;
        }
        return true;
    }

}
