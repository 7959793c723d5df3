/*
 * An asset instance with a category.
 */
package com.zalralix.gator.interfaces;

public interface ICategorizedAssetInstance
{
    String getCategory();

    void setCategory(String category);
}
