/*
 * Last step of realtime publishing on the destination: flushes and regenerates the cached pages
 * the saved resources affect.
 */
package com.ralbevex.cs.core.realtime;

import java.util.Date;

import com.ralbevex.cs.core.realtime.messaging.Messenger;

public interface PageCacheUpdater {
	/**
	 * @param rgc the groups saved, or null when unpacking failed
	 * @param importStartDate when the import began
	 * @param completedSavesFraction the share of saves that completed, 0 to 1
	 */
	void execute(ResourceGroupCollection rgc, Date importStartDate, double completedSavesFraction) throws DataException;

	Messenger getMessenger();
}
