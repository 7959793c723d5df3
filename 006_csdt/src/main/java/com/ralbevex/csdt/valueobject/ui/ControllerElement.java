/*
 * Serializable descriptor of a controller asset found on the server: its id, name and
 * description.
 */
package com.ralbevex.csdt.valueobject.ui;

import java.io.Serializable;

public final class ControllerElement implements Serializable
{

    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    private String description;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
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

    public void setDescription(String description)
    {
        this.description = description;
    }
}
