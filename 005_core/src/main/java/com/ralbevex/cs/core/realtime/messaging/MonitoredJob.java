/*
 * A job a JobMonitor can watch through its Messenger.
 */
package com.ralbevex.cs.core.realtime.messaging;

import java.util.List;

public interface MonitoredJob {
	Messenger getMessenger();

	/** @return the names the job's messengers report under */
	List<String> getJobNames();
}
