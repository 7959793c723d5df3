/*
 * An external client of the system, as moved between systems.
 * Callers use it as a type only; it declares no members of its own.
 */
package com.zalralix.xcelerate.interfaces;

/**
 * An external client.
 */
public interface IExternalClientsItem {
}
