/*
 * Superclass of the rule framework objects that carry a name and a description.
 */
package com.zalralix.visitor.rule;

import com.zalralix.visitor.interfaces.IRuleNamedObject;

/**
 * Keeps a name and a description for subclasses, with no checks: null, empty or repeated values
 * are stored as given.
 */
public abstract class AbstractRuleNamedObject implements IRuleNamedObject
{
    private String name = null;
    /**
     * Only setDescription sets this, since neither constructor does, so it stays null until then.
     */
    private String description = null;

    public AbstractRuleNamedObject()
    {
    }

    /**
     * Sets only the name; the description is still null after this constructor.
     */
    public AbstractRuleNamedObject(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String desc)
    {
        this.description = desc;
    }
}
