/*
 * Combines persistence with a name and description, adding no members.
 */
package com.zalralix.visitor.interfaces;

public interface IPersistentNamedObject extends IPersistentObject, INamedObject {
}
