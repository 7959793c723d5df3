/*
 * A Messenger that also watches other jobs until they finish or time out.
 */
package com.ralbevex.cs.core.realtime.messaging;

import java.util.List;

public interface JobMonitor extends Messenger {
	void addMonitoredJob(MonitoredJob mj);

	List<String> getMonitoredJobs();

	/** Blocks until the job is done, cancelled or timed out. */
	void waitFor(MonitoredJob mj);

	long getTimeoutMillis();

	void setTimeoutMillis(long timeout);
}
