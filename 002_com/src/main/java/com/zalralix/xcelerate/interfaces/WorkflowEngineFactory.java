/*
 * Gives callers the workflow engine, so that they depend on IWorkflowEngine only.
 */
package com.zalralix.xcelerate.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.xcelerate.workflow.WorkflowEngine;

/**
 * Makes workflow engines.
 */
public class WorkflowEngineFactory {

    private WorkflowEngineFactory() {
    }

    public static IWorkflowEngine make(ICS ics) {
        return new WorkflowEngine(ics);
    }
}
