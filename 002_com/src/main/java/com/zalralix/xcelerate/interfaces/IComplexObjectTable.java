/*
 * A table that keeps complex objects, with its removal.
 */
package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

/**
 * A table of complex objects.
 */
public interface IComplexObjectTable {

    void deinstall() throws AssetException;
}
