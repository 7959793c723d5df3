/*
 * One template as listed for choosing: id, name, template name (tname), description and
 * category. Templates sort by name, then by template name, ignoring case.
 */
package com.zalralix.xcelerate.data;

/**
 * A template row.
 */
public class TemplateData implements Comparable<TemplateData> {

    private final String id;
    private final String name;
    private final String tname;
    private final String description;
    private final String category;

    public TemplateData(String id, String name, String tname, String description, String category) {
        this.id = id;
        this.name = name;
        this.tname = tname;
        this.description = description;
        this.category = category;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTname() {
        return tname;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public int compareTo(TemplateData other) {
        int c = compare(name, other.name);
        return c != 0 ? c : compare(tname, other.tname);
    }

    private static int compare(String a, String b) {
        if (a == null)
            return b == null ? 0 : -1;
        if (b == null)
            return 1;
        return a.compareToIgnoreCase(b);
    }
}
