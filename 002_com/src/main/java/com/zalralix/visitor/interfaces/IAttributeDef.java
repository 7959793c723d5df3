/*
 * Attribute definition: a persistent named collection key with a category name.
 */
package com.zalralix.visitor.interfaces;

public interface IAttributeDef extends ICollectionKey, IPersistentNamedObject {

    public String  getAttributeCategory();
    public void    setAttributeCategory(String categoryName);
}
