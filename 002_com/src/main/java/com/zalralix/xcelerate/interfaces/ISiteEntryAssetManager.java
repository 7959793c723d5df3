/*
 * The manager of the site entry asset type.
 * Callers use it as a type only; it declares no members of its own.
 */
package com.zalralix.xcelerate.interfaces;

/**
 * The site entry asset manager.
 */
public interface ISiteEntryAssetManager {
}
