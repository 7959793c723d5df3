/*
 * Holds a property's name, description, default value and category; the constructor sets all four
 * and the accessors return them as given.
 */
package com.ralbevex.cs.core.properties;

import oracle.javatools.annotations.Exported;

@Exported
public final class Description
{
    private final String m_name;

    private final String m_description;

    private final String m_category;
    
    private final String m_defaultValue;

    /**
     * The argument order differs from the field order: default value comes third and category
     * last. No argument is checked for null.
     */
    public Description(String name, String description, String defaultValue, String category)
    {
        m_name = name;
        m_description = description;
        m_category = category;
        m_defaultValue = defaultValue;
    }

    public final String category()
    {
        return m_category;
    }

    public final String name()
    {
        return m_name;
    }

    public final String description()
    {
        return m_description;
    }
    
    public final String defaultValue()
    {
        return m_defaultValue;
    }
}
