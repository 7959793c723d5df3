/*
 * Object with an ID and class name, supporting create, store, destroy and change marking.
 */
package com.zalralix.visitor.interfaces;

public interface IContextObject {

    public String classname();
    public String getID();
    public boolean setChanged();
    public boolean destroy();
    public boolean create();
    public boolean store();
}
