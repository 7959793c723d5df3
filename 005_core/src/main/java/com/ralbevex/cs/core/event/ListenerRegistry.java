/*
 * Tracks listeners in two groups, chosen by the isBlocking flag at registration; SimpleDispatcher
 * asks for each group separately and runs them differently.
 */
package com.ralbevex.cs.core.event;

import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * A Listener Registry keeps track of the listeners interested in a service or
 * tool
 * 
 */
@Exported
public interface ListenerRegistry<L extends Listener> {

     void registerListener(L l, boolean isBlocking) throws EventException;

    void unregisterListener(L l) throws EventException;

     List<L> getListeners(boolean isBlocking) throws EventException;
}
