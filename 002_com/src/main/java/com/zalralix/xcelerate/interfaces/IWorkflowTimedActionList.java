/*
 * The actions a workflow state runs when its time is up.
 * Callers use it as a type only; it declares no members of its own.
 */
package com.zalralix.xcelerate.interfaces;

/**
 * Timed actions of a workflow state.
 */
public interface IWorkflowTimedActionList {
}
