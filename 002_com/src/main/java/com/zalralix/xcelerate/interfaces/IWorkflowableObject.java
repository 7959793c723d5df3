/*
 * An object that can take part in workflow, such as an asset.
 * Callers use it as a type only; it declares no members of its own.
 */
package com.zalralix.xcelerate.interfaces;

/**
 * An object under workflow.
 */
public interface IWorkflowableObject {
}
