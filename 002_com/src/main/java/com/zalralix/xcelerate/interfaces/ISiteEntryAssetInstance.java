/*
 * An instance of the site entry asset type.
 * Callers use it as a type only; it declares no members of its own.
 */
package com.zalralix.xcelerate.interfaces;

/**
 * A site entry asset.
 */
public interface ISiteEntryAssetInstance {
}
