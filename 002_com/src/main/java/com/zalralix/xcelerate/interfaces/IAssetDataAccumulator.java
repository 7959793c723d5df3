/*
 * Collects, during a save of several assets, the data that is written once for all of them.
 * Callers use it as a type only; it declares no members of its own.
 */
package com.zalralix.xcelerate.interfaces;

/**
 * An accumulator of asset data.
 */
public interface IAssetDataAccumulator {
}
