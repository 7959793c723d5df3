/*
 * Tracks, through one process-wide flag, whether the Sync Up command is running. It sets the flag
 * in preExecute and clears it in postExecuteSuccess when the command id matches SyncUp's class
 * name. DataStoreChangeListener reads the flag through isSync to ignore file changes made by the
 * sync.
 */
package com.ralbevex.csdt.listeners;

import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.toolbar.handlers.SyncUp;
import com.ralbevex.csdt.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IExecutionListener;
import org.eclipse.core.commands.NotHandledException;

/**
 * This Listener is applied as a global listener for all commands initiated by
 * user in eclipse.
 *
 */
public class DataStoreCommandService implements IExecutionListener {

	public static final String SYNC_COMMAND_ID = SyncUp.class.getName();

	/**
	 * Static and atomic, so every listener instance and any thread reading isSync see the same
	 * value.
	 */
	private static AtomicBoolean syncEvent = new AtomicBoolean(false);

	@Override
	public void notHandled(final String command, final NotHandledException cause) {
	}

	@Override
	public void postExecuteFailure(final String command, final ExecutionException cause) {
		// A failed command is rethrown as an unchecked UnexpectedException instead of being
		// logged.
		throw new UnexpectedException(cause);
	}

	@Override
	public void postExecuteSuccess(final String command, final Object returned) {
		Log.debug(command + " event completed");
		// Compared case-insensitively, so the command id must equal SyncUp's fully qualified class
		// name apart from letter case.
		if (SYNC_COMMAND_ID.equalsIgnoreCase(command)) {
			syncEvent.set(false);
		}
	}

	@Override
	public void preExecute(final String command, final ExecutionEvent event) {
		Log.debug(command + " event started");
		if (SYNC_COMMAND_ID.equalsIgnoreCase(command)) {
			syncEvent.set(true);
		}
	}

	public static boolean isSync() {
		return syncEvent.get();
	}
}
