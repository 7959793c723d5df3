/*
 * The reference view's tabs as read from their JSON description: a map, in document order, from
 * the tab's key to its title and home page.
 */
package com.ralbevex.csdt.valueobject.ui;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ReferenceTabs
{

    private Map<String, ReferenceTab> values = new LinkedHashMap<String, ReferenceTab>();

    public Map<String, ReferenceTab> getValues()
    {
        return values;
    }

    public void setValues(Map<String, ReferenceTab> values)
    {
        this.values = values;
    }

    public static final class ReferenceTab
    {

        private String title;

        private String homepage;

        public String getTitle()
        {
            return title;
        }

        public void setTitle(String title)
        {
            this.title = title;
        }

        public String getHomepage()
        {
            return homepage;
        }

        public void setHomepage(String homepage)
        {
            this.homepage = homepage;
        }
    }
}
