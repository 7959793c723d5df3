/*
 * A role of the system.
 * Callers use it as a type only; it declares no members of its own.
 */
package com.zalralix.xcelerate.interfaces;

/**
 * A role.
 */
public interface IRole {
}
