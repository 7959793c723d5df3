/*
 * A list of asset type names; a null list stands for all types.
 */
package com.zalralix.xcelerate.interfaces;

/**
 * A list of asset types.
 */
public interface ITypeList {

    String[] getAllAssetTypes();
}
