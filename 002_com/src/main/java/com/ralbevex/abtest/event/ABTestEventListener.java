/*
 * Narrows the generic event Listener to ABTestEvent so ABTestListenerRegistry can store and
 * dispatch to it.
 */
package com.ralbevex.abtest.event;

import com.ralbevex.cs.core.event.EventException;
import com.ralbevex.cs.core.event.Listener;

public interface ABTestEventListener extends Listener<ABTestEvent> {

    @Override
    public void onEvent(ABTestEvent event) throws EventException;

}
