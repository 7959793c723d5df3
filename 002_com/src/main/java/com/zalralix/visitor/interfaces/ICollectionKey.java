/*
 * Exposes the key name as an Object, not restricted to String.
 */
package com.zalralix.visitor.interfaces;

/// Used to create the key of an attribute composite.
public interface ICollectionKey {

    public Object       getKeyName();
}
