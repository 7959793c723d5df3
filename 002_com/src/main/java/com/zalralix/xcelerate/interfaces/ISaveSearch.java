/*
 * A search a user saved.
 * Callers use it as a type only; it declares no members of its own.
 */
package com.zalralix.xcelerate.interfaces;

/**
 * A saved search.
 */
public interface ISaveSearch {
}
