/*
 * A state of a workflow process: name, description, estimated time and timed actions.
 */
package com.zalralix.xcelerate.interfaces;

import COM.AldeNo.Interfaces.ICS;
import com.zalralix.basic.interfaces.AssetException;

/**
 * A workflow state.
 */
public interface IWorkflowState {

    String getID();

    String getStateName();

    void setStateName(String name);

    String getStateDescription();

    void setStateDescription(String description);

    IWorkflowTimedActionList getActions();

    void setActions(IWorkflowTimedActionList actions);

    /** The estimated time in the state, in milliseconds. */
    long getEstimatedStateTime();

    void setEstimatedStateTime(long time);

    /** Reads the fields from variables with the prefix. */
    void gather(ICS ics, String prefix) throws AssetException;

    /** Writes the fields to variables with the prefix. */
    void scatter(ICS ics, String prefix) throws AssetException;
}
