/*
 * The undo record of an event: the rollback objects of the handlers that ran, undone in reverse
 * order. Handlers that return no rollback object are skipped.
 */
package com.zalralix.xcelerate.common;

import java.util.ArrayList;
import java.util.List;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IRollbackObject;

/**
 * A list of rollback objects, itself a rollback object.
 */
public class RollbackDescription implements IRollbackObject {

    private final ICS ics;
    private final List<IRollbackObject> rollbacks = new ArrayList<IRollbackObject>();

    public RollbackDescription(ICS ics) {
        this.ics = ics;
    }

    public void addRollback(IRollbackObject rollback) {
        if (rollback != null)
            rollbacks.add(rollback);
    }

    /**
     * Undoes every action, the last one first. Every action is tried; the first failure is
     * rethrown after all of them ran.
     */
    public void undoAction() throws AssetException {
        AssetException first = null;
        for (int i = rollbacks.size() - 1; i >= 0; i--) {
            try {
                rollbacks.get(i).undoAction();
            } catch (AssetException e) {
                ics.LogMsg("RollbackDescription: undo failed: " + e.getMessage());
                if (first == null)
                    first = e;
            }
        }
        rollbacks.clear();
        if (first != null)
            throw first;
    }
}
