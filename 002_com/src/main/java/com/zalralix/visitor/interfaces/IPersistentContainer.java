/*
 * Named IObject exposing its properties as a Vector.
 */
package com.zalralix.visitor.interfaces;

import java.util.Vector;

public interface IPersistentContainer  extends IObject {

    public String   getName();
    public Vector   getProperties();
}
