/*
 * A named association of an asset type, as moved between systems.
 * Callers use it as a type only; it declares no members of its own.
 */
package com.zalralix.xcelerate.interfaces;

/**
 * A named association.
 */
public interface IAssocNamed {
}
