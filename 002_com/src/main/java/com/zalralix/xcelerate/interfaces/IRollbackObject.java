/*
 * What an event handler did, kept so that it can be undone.
 */
package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

/**
 * An undoable action.
 */
public interface IRollbackObject {

    /** Undoes the action. */
    void undoAction() throws AssetException;
}
