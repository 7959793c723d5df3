/*
 * A job's link to the MessageBus: it answers progress, status and log requests for the job while
 * started, and holds what the job reports (progress, status, last action, details).
 */
package com.ralbevex.cs.core.realtime.messaging;

public interface Messenger {
	String getId();

	void setId(String id);

	String getJobId();

	void setJobId(String jobId);

	boolean isCancelled();

	void setCancelled(boolean cancel);

	char getStatus();

	void setStatus(char status);

	DetailObject getDetail();

	void setDetail(DetailObject entry);

	String getLastAction();

	void setLastAction(String la);

	Filter getFilter();

	void setFilter(Filter filter);

	long getPollFreqMillis();

	void setPollFreqMillis(long pollFreqMillis);

	/** @return percent done, 0 to 100 */
	int getProgress();

	void setProgress(int s);

	String getProgressDetail();

	void setProgressDetail(String msgDetail);

	void start();

	void stop();
}
