/*
 * One finding of verifying a resource before import: how serious it is and what it says.
 */
package com.ralbevex.cs.core.realtime.verification;

public interface ActionGroup {
	/** How serious a finding is. */
	enum ActionSeverity {
		INFO, WARNING, FATAL
	}

	ActionSeverity getSeverity();

	String getMessage();
}
