/*
 * A workflow group, as moved between systems.
 * Callers use it as a type only; it declares no members of its own.
 */
package com.zalralix.xcelerate.interfaces;

/**
 * A workflow group.
 */
public interface IWorkflowGroup {
}
