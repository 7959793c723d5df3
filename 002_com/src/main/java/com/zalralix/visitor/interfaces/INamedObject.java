/*
 * IObject with a mutable name and description.
 */
package com.zalralix.visitor.interfaces;

public interface INamedObject extends IObject {

    public String getName();
    public void   setName(String name);

    public String getDescription();
    public void   setDescription(String desc);
}
