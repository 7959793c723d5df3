/*
 * Narrows Listener to WorkflowEvent; onEvent may report failure by throwing EventException.
 */
package com.zalralix.xcelerate.workflow.event;

import com.ralbevex.cs.core.event.EventException;
import com.ralbevex.cs.core.event.Listener;

public interface WorkflowEventListener extends Listener<WorkflowEvent> {

	@Override
	void onEvent(WorkflowEvent event) throws EventException;
}
