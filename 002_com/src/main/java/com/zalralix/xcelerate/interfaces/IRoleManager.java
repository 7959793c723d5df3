/*
 * Declares the roles defined in the system.
 */
package com.zalralix.xcelerate.interfaces;

import COM.AldeNo.Interfaces.IList;
import com.zalralix.basic.interfaces.AssetException;

/**
 * The roles of the system.
 */
public interface IRoleManager {

    /** Returns the names of all roles. */
    IList getRoleNames() throws AssetException;
}
