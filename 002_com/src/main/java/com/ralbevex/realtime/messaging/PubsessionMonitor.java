/*
 * Tracks one publishing session: it broadcasts status requests to the session's components over a
 * message bus, then collects their replies into a progress table and a session log. start() builds
 * a filter and a runnable whose constructor authenticates, opens the tables, sends the opening
 * broadcast and registers the monitored jobs. It then runs that runnable on a single daemon thread
 * at a fixed delay; each cycle receives filtered messages, digests them by type and sends replies.
 * waitFor() blocks a caller until the jobs reach a final status or the timeout hits, reading the
 * jobStatuses, lastUpdateDate and processingMessages that the polling thread updates. Call
 * setPubSession, addMonitoredJob and setVerbose before start(), and stop() last.
 */
package com.ralbevex.realtime.messaging;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.event.EventException;
import com.ralbevex.cs.core.event.SimpleDispatcher;
import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceId;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.messaging.DetailObject;
import com.ralbevex.cs.core.realtime.messaging.Filter;
import com.ralbevex.cs.core.realtime.messaging.JobMonitor;
import com.ralbevex.cs.core.realtime.messaging.Message;
import com.ralbevex.cs.core.realtime.messaging.MessageBus;
import com.ralbevex.cs.core.realtime.messaging.MessageType;
import com.ralbevex.cs.core.realtime.messaging.Messenger;
import com.ralbevex.cs.core.realtime.messaging.MonitoredJob;
import com.ralbevex.realtime.AbstractTransporter;
import com.ralbevex.realtime.NotePublishImpl;
import com.ralbevex.realtime.ResourceIdImpl;
import com.ralbevex.realtime.event.PublishingEventImpl;
import com.ralbevex.realtime.event.PublishingListnerRegistry;
import com.ralbevex.realtime.event.PublishingStatusEnum;
import com.ralbevex.realtime.util.RTFactory;
import com.ralbevex.realtime.util.RealTimeConstants;
import com.ralbevex.realtime.util.Util;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IPubSession;
import com.zalralix.xcelerate.publish.AssetPublishList;
import com.zalralix.xcelerate.publish.MessageTable;
import com.zalralix.xcelerate.util.XcelProperties;
import com.thoughtworks.xstream.XStream;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import oracle.ralbevex.util.XStreamUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

/**
 * A completely asynchronous MessageBus-based session Monitor and status/log
 * receiver. When started, the monitor starts up a periodically scheduled
 * Runnable that wakes up at the given poll interval and attempts to read
 * message objects from its filtered MessageBus.
 * 
 * After performing its initial broadcast, this monitor expects each recipient
 * component to send any status or log updates as they see fit.
 * 
 */
public class PubsessionMonitor implements JobMonitor {
	/**
	 * Read for "username" and "sitename" when SAVED assets arrive in saveEventCallback, so it must
	 * be set before such replies come in.
	 */
	private Map<String, String> properties;
	/**
	 * Default monitor id; it is the sender of every outgoing message and the only recipient in the
	 * default filter.
	 */
	public static final String MONITOR_ID = "__JobMonitor__";
	private AtomicInteger progress;
	/**
	 * Job names gathered by addMonitoredJob, duplicates kept; registered in the progress table
	 * when the runnable is built and scanned again in stop().
	 */
	private List<String> monitoredJobs;
	private IPubSession pubsession;
	private String id = MONITOR_ID;
	private Filter filter;
	private long pollFreqMillis;
	private long timeoutMillis;
	private _sessionMonitorRunnable runnable;
	/**
	 * Set when a CANCEL message is digested; stop() reads it to pick the final status and to mark
	 * waiting components.
	 */
	private AtomicBoolean cancelled;
	/**
	 * Set by a component reporting status 'F' or by the waitFor timeout; it ends waitFor loops and
	 * takes precedence over cancelled in stop().
	 */
	private AtomicBoolean failed;
	/**
	 * True only while a polling cycle runs, so waitFor does not declare a timeout while replies
	 * are being processed.
	 */
	private AtomicBoolean processingMessages;
	/**
	 * Last status character reported by each component name; no entry means the component has not
	 * yet sent a progress reply.
	 */
	private ConcurrentHashMap<String, Character> jobStatuses;
	/**
	 * Epoch millis of the last progress, log or asset-status reply; it starts at construction
	 * time, so the timeout clock runs from then and not from start().
	 */
	private AtomicLong lastUpdateDate;
	/**
	 * True when no transporter was given: the bus is then a LocalBus and the transporter is never
	 * told of the session.
	 */
	private boolean localOnly;
	private boolean isVerbose;
	private AbstractTransporter transporter;
	/**
	 * The log table, the progress table and authenticatedICS are assigned only in the runnable's
	 * constructor, so they exist only once start() has run.
	 */
	private MessageTable logTable;
	private PubProgressTable progressTable;
	private ICS authenticatedICS;
	private String pubtargetId;
	/**
	 * Incremented for every outgoing message and reset to 0 when the runnable is built; logSeqNo
	 * numbers the log table rows in the same way.
	 */
	private long msgSeqNo;
	private int logSeqNo;
	/**
	 * Count of SAVED assets; duplicates are dropped only within one saveEvent call, and the total
	 * is logged by stop() when above zero.
	 */
	protected int savedAssetCount;
	protected NotePublishImpl notePublisher;
	private static final Log log = LogFactory
			.getLog("oracle.wcsites.xcelerate.messaging");
	private ScheduledExecutorService exec;
	/**
	 * Shared XStream used to turn LOGRPLY payloads into string lists.
	 */
	private static XStream xstream = null;
	static {
	xstream = XStreamUtil.newRealtimeMessagingXStream();
	}
	// timers
	private AtomicLong globalTimer = new AtomicLong(0);
	private AtomicLong assetstsTimer = new AtomicLong(0);
	private AtomicLong progressTimer = new AtomicLong(0);
	private AtomicLong logTimer = new AtomicLong(0);
	private AtomicLong sendreceiveTimer = new AtomicLong(0);

	/**
	 * Receives asset status notifications and progress updates; the constructor hands it a back
	 * reference to this monitor.
	 */
	private AssetPublishCallback assetPublishCallback;
	private static Resource resource;
	private static BeanFactory ac ;
	
	
	private static RTFactory factory;
	
	
	
	static{
		// Bean definitions from AdvPub.xml are loaded once per class load; the one-argument
		// constructor uses them through RTFactory to obtain its callback.
		resource = new ClassPathResource("AdvPub.xml");
		ac = new XmlBeanFactory(resource);
		factory = new RTFactory();
	}
	
	
	/**
	 * Defaults are a 5000 ms poll and a timeout of 20 polls (100000 ms), unless the system
	 * property pubsession.timeoutMillis is set, which is parsed as an int. A later
	 * setPollFreqMillis does not rescale the timeout.
	 */
	public PubsessionMonitor(AbstractTransporter transporter, AssetPublishCallback assetPublishCallback) {
		this.assetPublishCallback = assetPublishCallback;
		// The callback is given this monitor before any other field is initialised.
		this.assetPublishCallback.setMonitor (this);
		this.transporter = transporter;
		monitoredJobs = new ArrayList<String>();
		progress = new AtomicInteger(0);
		pollFreqMillis = 5000;
		timeoutMillis = pollFreqMillis * 20;
		if (System.getProperty("pubsession.timeoutMillis") != null)
			timeoutMillis = Integer.parseInt(System
					.getProperty("pubsession.timeoutMillis"));

		processingMessages = new AtomicBoolean(false);

		cancelled = new AtomicBoolean(false);
		failed = new AtomicBoolean(false);
		jobStatuses = new ConcurrentHashMap<String, Character>();
		// Seeds the timeout clock used by waitFor.
		lastUpdateDate = new AtomicLong(new Date().getTime());

		notePublisher = new NotePublishImpl();
		localOnly = transporter == null;

	}

	public PubsessionMonitor(AbstractTransporter transporter) {
		// Delegates, taking the callback from the factory and the statically loaded bean
		// definitions.
		this(transporter, factory.getAssetPublishCallback(ac));
	}

	public boolean isFailed() {
		return failed.get();
	}

	/**
	 * When failing, the current thread's stack is logged at info level so the log shows which path
	 * set the failure.
	 */
	public void setFailed(boolean failed) {
		if (failed) {
			log.info("**** PubSession Monitor failed:");
			StackTraceElement[] starray = Thread.currentThread()
					.getStackTrace();
			for (StackTraceElement ste : starray) {
				log.info(ste.toString());
			}
		}
		this.failed.set(failed);
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}

	public boolean isVerbose() {
		return isVerbose;
	}

	public void setVerbose(boolean v) {
		this.isVerbose = v;
	}

	public boolean isCancelled() {
		return cancelled.get();
	}

	public void setCancelled(boolean cancel) {
		cancelled.set(cancel);
	}

	/**
	 * Always returns 'R' whatever setStatus was given; per-component status lives in jobStatuses.
	 */
	public char getStatus() {
		return 'R';
	}

	public void setStatus(char c) {
	}

	public DetailObject getDetail() {
		return null;
	}

	public void setDetail(DetailObject entry) {
	}

	public String getLastAction() {
		return null;
	}

	public void setLastAction(String la) {
	}

	/**
	 * Must be called before start(), addMonitoredJob or getJobId, which all read the session id;
	 * the transporter also receives the session unless localOnly.
	 */
	public void setPubSession(IPubSession session) {
		pubsession = session;
		if (!localOnly) {
			transporter.setPubsession(session);
		}
	}

	public IPubSession getPubSession() {
		return pubsession;
	}

	public void setProgressDetail(String msgDetail) {
	}

	/**
	 * Configures the job's messenger with the session id as job id and with this monitor's poll
	 * interval, then appends its job names. Throws if the job reports no names, because such a
	 * component could never be waited for.
	 */
	public void addMonitoredJob(MonitoredJob mj) {
		Messenger messenger = mj.getMessenger();
		messenger.setJobId(pubsession.getID());
		messenger.setPollFreqMillis(getPollFreqMillis());
		List jobList = mj.getJobNames();
		if (jobList == null || jobList.size() == 0) {
			throw new RuntimeException("Job name for " + messenger.getId()
					+ " was not specified. Is the connection to that "
					+ "component available?");
		}
		monitoredJobs.addAll(jobList);
	}

	public List<String> getMonitoredJobs() {
		return monitoredJobs;
	}

	/**
	 * Blocks the calling thread, checking every pollFreqMillis, until each of mj's jobs has status
	 * 'D', 'F' or 'C' or the monitor has failed. The loop sleeps once more even after done is set,
	 * and interrupts are swallowed.
	 */
	public void waitFor(MonitoredJob mj) {
		List<String> waitForJobs = mj.getJobNames();

		boolean done = false;
		while (!done && !isFailed()) {
			done = true;
			for (String job : waitForJobs) {
				Character jstatusObj = jobStatuses.get(job);
				// A job with no recorded status is treated as 0, which keeps the loop waiting.
				char jstatus = jstatusObj != null ? jstatusObj : 0;
				if ((jstatus != 'D') && (jstatus != 'F')
						&& (jstatus != 'C')) {
					done = false;
				}
			}

			// if last message arrived more than "timeout" seconds ago and we
			// have no in-memory switches set to say we've just done something,
			// something might be stuck (or maybe it finished).
			if (!done && !processingMessages.get()) {
				// Example: with the default 100000 ms timeout and the last reply 105000 ms ago,
				// delta exceeds the limit, the session is marked failed and the message reports
				// 105sec.
				long delta = new Date().getTime() - lastUpdateDate.get();
				if (delta > timeoutMillis) {
					String errormsg = "Publishing session " + getJobId()
							+ " did not receive any updates in " + (delta / 1000)
							+ "sec and is presumed crashed.";
					log.error(errormsg);
					setFailed(true);
					done = true;
					// Without a runnable the log table has not been opened, so the timeout is only
					// logged.
					if (null != runnable) {
						writeSessionLog(errormsg, getId(), "ERROR_TIMEOUT");
					}
				}
			}
			try {
				Thread.sleep(pollFreqMillis);
			} catch (InterruptedException ie) {
			}

		}

	}

	public void start() {
		// Without a supplied filter, the default one accepts messages addressed to this monitor's
		// id on this session's channel.
		if (null == filter) {
			Filter f = new FilterImpl();
			f.addRecipient(getId());
			f.setChannelId(getJobId());
			filter = f;
		}
		if (log.isDebugEnabled()) {
			log.debug("Starting session monitor for session " + pubsession);
		}
		// The runnable's constructor does synchronous work (authentication, opening broadcast,
		// component registration), so failures there propagate out of start().
		runnable = new _sessionMonitorRunnable(filter, pubsession);
		// Daemon threads keep the monitor from holding the JVM open; the name suffix identifies
		// the thread in dumps.
		exec = Executors.newScheduledThreadPool(1, new ThreadFactory() {
			private final ThreadFactory tf = Executors.defaultThreadFactory();

			public Thread newThread(Runnable r) {
				Thread ret = tf.newThread(r);
				ret.setDaemon(true);
				ret.setName(ret.getName() + "-PubsessionMonitor");
				return ret;
			}

		});

		// Fixed-delay scheduling with an initial delay of 0 runs the first cycle at once and never
		// lets cycles overlap.
		exec.scheduleWithFixedDelay(runnable, 0, pollFreqMillis,
				TimeUnit.MILLISECONDS);
	}

	/**
	 * Waits up to 50 polls (250000 ms by default) for the running cycle. It then does one last
	 * flush on the caller's thread, resets the bus and writes the closing log rows.
	 */
	public void stop() {
		if (null != exec) {
			exec.shutdown();
			try {
				exec.awaitTermination(pollFreqMillis * 50,
						TimeUnit.MILLISECONDS);
			} catch (InterruptedException ie) {
				// done
			}
		}

		if (null != runnable) {
			runnable.flushMessages();
			runnable.reset(getJobId());
			// Failure wins over cancellation; with neither flag set the status is DONE.
			String finalStatus = isFailed() ? "FAIL" : (isCancelled() ? "CANCEL" : "DONE");
			writeSessionLog("Completion status: " + finalStatus,
					getId(), finalStatus);
			if (savedAssetCount > 0) {
				writeSessionLog(String.valueOf(savedAssetCount), getId(),
						"__ASSTS_PUBLISHD__");
			}

			writeSessionLog("Messenger timings: global " + globalTimer
					+ "ms,  log writes " + logTimer + "ms, "
					+ "progress reports " + progressTimer + "ms,  "
					+ "asset status " + assetstsTimer + "ms, " + "send/receive "
					+ sendreceiveTimer + "ms", getId(), "TIMINGS");
			// since we're done, if we have components that we can't account
			// for
			// mark them to reflect the logic
			if (isCancelled()) {
				// On cancel, components still at 'W' are written to the progress table as 'C';
				// jobStatuses itself is not updated.
				for (String component : monitoredJobs) {
					Character status = jobStatuses.get(component);
					if (status != null && status == 'W') {

						progressTable.setComponentStatus(getJobId(), component,
								null, "0", "Cancelled", 'C',
								false);
					}
				}
			}
			if (isFailed()) {
				for (String component : monitoredJobs) {
					Character status = jobStatuses.get(component);
					// On failure, components still at 'R' are written as failed in the progress
					// table.
					if (status != null && status == 'R') {
						progressTable
								.setComponentStatus(
										getJobId(),
										component,
										null,
										"0",
										"Presumed failed due to unexpected session termination.",
										'F', false);
					}
				}
			}
			// delete asset publish list of all items in the pub session
			if (authenticatedICS != null) {
				// Removes this session's asset publish list entries; errors are only logged.
				AssetPublishList list = new AssetPublishList(authenticatedICS);
				try {
					list.deleteSessionAssets(pubsession.getID());
				} catch (AssetException exception) {
					log.error(
							"Unable to clear the AssetPublishList table for pub session id :"
									+ pubsession.getID() + ". Error : "
									+ exception.getMessage());
				}
			}
			// Clearing runnable makes a second stop() skip the closing log rows and table updates.
			runnable = null;
			exec = null;
		}
		if (log.isDebugEnabled()) {
			log.debug("Stopped session monitor for session " + pubsession);
		}
	}

	public String getId() {
		return id;
	}

	/**
	 * Requires the pub session to be set.
	 */
	public String getJobId() {
		return pubsession.getID();
	}

	public Filter getFilter() {
		return filter;
	}

	public long getPollFreqMillis() {
		return pollFreqMillis;
	}

	public long getTimeoutMillis() {
		return timeoutMillis;
	}

	public int getProgress() {
		return progress.get();
	}

	public void setProgress(int s) {
		progress.set(s);
	}

	public String getProgressDetail() {
		return null;
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	public void setPollFreqMillis(long pollFreqMillis) {
		this.pollFreqMillis = pollFreqMillis;
	}

	public void setTimeoutMillis(long timeout) {
		this.timeoutMillis = timeout;
	}

	public void setId(String id) {
	}

	public void setJobId(String jid) {
	}

	/**
	 * Asset entries go to the callback's notify with the sender, and other resources are saved
	 * directly. Asset ids reported SAVED are merged into the per-routing-slip map and announced in
	 * one NOTEPUBLISH DONE event that carries the username, site name and target name.
	 */
	protected void saveEventCallback(List<PubHistoryEntry> entries, Message msg) {
		List<AssetId> savedAssetIds = new LinkedList<AssetId>();
		for (PubHistoryEntry entry : entries) {
			ResourceType resType = entry.getResource().getType();
			if (ResourceType.ASSET.equals(resType)) {
				AssetId assetId = (AssetId) entry.getResource().getResourceId();
				if ("SAVED".equals(entry.getStatus())) {
					savedAssetIds.add(assetId);
				}
				log.debug("Before assetPublishCallback.notify");
				assetPublishCallback.notify(assetId, entry.getStatus(), msg
						.getSender());
			} else {
				saveEvent(Collections.singletonList(entry), msg.getSender());
			}
		}
		/*
		 * notify of the new Note event based on the asset ids and the route
		 * slip based on the asset id and routing slip add event to route slip
		 * / asset id map.
		 */

		if (savedAssetIds.size() > 0) {
			String routeSlip = msg.getRoutingSlip();
			// Sets for a routing slip accumulate across messages, so repeated SAVED reports of one
			// asset collapse to a single entry.
			if (publishedAssetIdsByRouteSlip.containsKey(routeSlip)) {
				Set<AssetId> set = publishedAssetIdsByRouteSlip.get(routeSlip);
				set.addAll(new HashSet<AssetId>(savedAssetIds));
			} else {
				Set<AssetId> set = new HashSet<AssetId>();
				set.addAll(new HashSet<AssetId>(savedAssetIds));
				publishedAssetIdsByRouteSlip.put(routeSlip, set);
			}

			Map<String, Object> attributes = new HashMap<String, Object>();
			attributes.put("csuserid", properties.get("username"));
			attributes.put("sitename", properties.get("sitename"));
			attributes
					.put("publishtargetname", pubsession.getTargetName());

			// The event receives the list, not the set, so an asset repeated within one message
			// appears more than once.
			_fireEvent(pubsession.getID(),RealTimeConstants.PublishingTasks.NOTEPUBLISH,
					PublishingStatusEnum.DONE, savedAssetIds, properties
							.get("username"), pubsession.getTargetName(),
					pubsession.getPubTarget(), msg.getRoutingSlip(),
					attributes);
		}
	}

	/**
	 * Plain HashMap, written from the polling thread and from stop()'s final flush.
	 */
	private Map<String, Set<AssetId>> publishedAssetIdsByRouteSlip = new HashMap<String, Set<AssetId>>();

	public Map<String, Set<AssetId>> getPublishedAssetByRouteSlip() {
		return publishedAssetIdsByRouteSlip;
	}

	/**
	 * Wraps one asset and its status in a history entry and records it through saveEvent, with
	 * from as the sender.
	 */
	protected void assetSaveEventCallbackDispatch(AssetId assetId,
			String status, String from) {
		PubHistoryEntry p = new PubHistoryEntry<AssetId>();
		p.setResource(new ResourceIdImpl<AssetId>(assetId, ResourceType.ASSET));
		p.setStatus(status);
		saveEvent(Collections.singletonList(p), from);
	}

	/**
	 * Writes one RESOURCE log row per entry, with any extended status appended after a space; for
	 * example status text "x" yields "<id> x". SAVED assets, unique within this call, and SAVED
	 * tags are then passed to notePublisher for the session's target.
	 */
	private void saveEvent(List<PubHistoryEntry> entries, String from) {
		List<AssetId> savedAssetIds = new ArrayList<AssetId>();
		List<ResourceId> savedTags = new ArrayList<ResourceId>();
		for (PubHistoryEntry entry : entries) {
			String extStatus = entry.getExtStatus();
			extStatus = null == extStatus ? "" : " " + extStatus;
			ResourceType resType = entry.getResource().getType();
			if (ResourceType.ASSET.equals(resType)
					|| ResourceType.ASSET_TYPE.equals(resType)) {
				writeSessionLog(
						entry.getResource().getResourceId().toString()
								+ extStatus, "RESOURCE", entry.getStatus());
			} else {
				writeSessionLog(entry.getResource().toString() + extStatus,
						"RESOURCE", entry.getStatus());
			}

			if ("SAVED".equals(entry.getStatus())) {
				ResourceId r = entry.getResource();
				if (ResourceType.ASSET.equals(r.getType())
						&& !savedAssetIds
								.contains((AssetId) r.getResourceId())) {
					// Assets go into both lists, so executeTags receives asset resources as well
					// as tag resources.
					savedAssetIds.add((AssetId) r.getResourceId());
					savedTags.add(r);
					savedAssetCount++;
				}
				if (ResourceType.TAGS.equals(r.getType())) {
					savedTags.add(r);
				}

			}
		}
		try {
			log.debug("Before notePublisher.execute for "
					+ savedAssetIds.size() + " assets");
			// Each notePublisher call is skipped when its list is empty.
			if (savedAssetIds.size() > 0) {
				notePublisher.execute(authenticatedICS, pubsession
						.getPubTarget(), savedAssetIds);
			}
			log.debug("Before notePublisher.execute for " + savedTags.size()
					+ " tags");
			if (savedTags.size() > 0) {
				notePublisher.executeTags(authenticatedICS, pubsession
						.getPubTarget(), savedTags);
			}

		} catch (Exception ee) {
			// A note-publish failure is recorded in the log table but leaves the session's failed
			// flag untouched.
			log.error(
					"Exception caught from execute attempt: " + ee.getMessage(),
					ee);
			try {
				logTable.addMessage(getJobId(),
						"Exception caught from notePublish attempt: "
								+ ee.getMessage(), ++logSeqNo);
			} catch (Exception e) {
				// system fault
			}
			// do not mark failed on notePublish error
		}
	}

	/**
	 * Builds a fresh registry and dispatcher for each event and dispatches synchronously; an
	 * EventException is only logged.
	 */
	private void _fireEvent(String pubSessionId,RealTimeConstants.PublishingTasks taskName, PublishingStatusEnum status,
			List<AssetId> assetids, String username, String targetname,
			String targetid, String routeSlip, Map<String, Object> properties) {

		PublishingListnerRegistry reg = new PublishingListnerRegistry();
		SimpleDispatcher<PublishingEventImpl, PublishingListnerRegistry> dispatcher = new SimpleDispatcher<PublishingEventImpl, PublishingListnerRegistry>();
		dispatcher.setRegistry(reg);

		try {
			dispatcher.dispatchEvent(new PublishingEventImpl(pubSessionId,status, "publish done for those assets",
					taskName, assetids, username, targetname, targetid,
					routeSlip, properties));
		} catch (EventException ex) {
			Util.pubLogger.error(ex, ex);
		}
	}
	
	/**
	 * Each row takes the next logSeqNo; a table failure is logged and not rethrown, so logging
	 * never interrupts message processing.
	 */
	protected void writeSessionLog(String logEntry, String from, String status) {
		try {
			logTable.addMessage(getJobId(), logEntry, ++logSeqNo, from, status);
		} catch (AssetException e) {
			log.error("Cannot write to PubMessage table: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Progress replies go to the callback rather than straight to the progress table.
	 */
	protected void progressUpdateCallback(String jobId, String who,
			String fromWhere, String progress,
			String lastActionLog, char status){
		//delegate this to callback
		assetPublishCallback.progressUpdate(jobId, who, fromWhere, progress, lastActionLog, status);
	}
	
	/**
	 * The last argument to setComponentStatus is true only for a component's first report, when
	 * jobStatuses has no entry for it. A status of 'F' fails the whole monitor and logs the action
	 * text as an ERROR row.
	 */
	protected void progressUpdateCallbackDispatch(String jobId, String who,
			String fromWhere, String progress, String lastActionLog, char status) {
		log.debug("Before wrting to progressTable");
		progressTable.setComponentStatus(jobId, who, fromWhere, progress,
				lastActionLog, status, (null == jobStatuses.get(who)));
		log.debug("Wrote to progressTable");
		jobStatuses.put(who, status);
		if (status == 'F') {
			this.setFailed(true);
			writeSessionLog(lastActionLog, who, "ERROR");
		}
	}

	/**
	 * Writes each entry as its own row, so each one consumes a sequence number.
	 */
	private void _writeSessionLog(List<String> list, String from, String status) {
		for (String logEntry : list) {
			writeSessionLog(logEntry, from, status);
		}
	}

	/**
	 * Polling task: it owns the bus and the filter, and holds the end time of the last cycle for
	 * delay detection.
	 */
	private class _sessionMonitorRunnable implements Runnable {
		private MessageBus theBus;
		/**
		 * Time to live for PONG and CANCEL messages; overridable through the
		 * pubmessages.expireGracePeriod system property.
		 */
		private int _EXPIRE_GRACE_PERIOD_ = 1800000;
		private Filter filter;
		private long lastRunDate;

		_sessionMonitorRunnable(Filter filter, final IPubSession pubsession) {
			try {
				// get non-anonymous ICS
				ICS ics = Util.getICS(null);
				final String batchuser = XcelProperties.getProperty(ics,
						"xcelerate.batchuser");
				final String batchpass = XcelProperties.getProperty(ics,
						"xcelerate.batchpass");
				Context cred = new Context() {

					public String getUserName() {
						return batchuser;
					}

					public String getPassword() {
						return batchpass;
					}

					public Map getProperties() {
						return new HashMap();
					}
				};
				authenticatedICS = Util.getICS(cred);

				progressTable = new PubProgressTable(authenticatedICS);
				logTable = new MessageTable(authenticatedICS);
				// Added to allow override of worst-case expiry timeout.
				if (System.getProperty("pubmessages.expireGracePeriod") != null) {
					_EXPIRE_GRACE_PERIOD_ = Integer.parseInt(System
							.getProperty("pubmessages.expireGracePeriod"));
				}

			} catch (DataException e) {
				// we can't really work without ICS
				throw new RuntimeException(e);
			}

			notePublisher = new NotePublishImpl();

			// The remote bus gets its own copy of the transporter.
			theBus = localOnly ? (MessageBus) (new LocalBus())
					: (MessageBus) (new PubMessageBus(null, pubsession,
							transporter.copy()));
			this.filter = filter;

			// seed the components with an an empty PROGRESSRQST and
			// ASSETSTSRQST.
			msgSeqNo = logSeqNo = 0;
			List<Message> bcastMsgs = new ArrayList<Message>();
			Message msg = new MessageImpl();
			msg.setSender(getId());
			msg.setRecipient("__ALL__");
			msg.setType(MessageType.PROGRESSRQST);
			msg.setChannelId(getJobId());
			msg.setTTLMillis(2592000000L);
			msg.setSeqNo(++msgSeqNo);
			bcastMsgs.add(msg);
			Message assetSts = new MessageImpl();
			assetSts.setSender(getId());
			assetSts.setRecipient("__ALL__");
			assetSts.setType(MessageType.ASSETSTSRQST);
			assetSts.setChannelId(getJobId());
			assetSts.setTTLMillis(2592000000L);
			assetSts.setSeqNo(++msgSeqNo);
			bcastMsgs.add(assetSts);
			if (isVerbose) {
				Message logMsgs = new MessageImpl();
				logMsgs.setSender(getId());
				logMsgs.setRecipient("__ALL__");
				logMsgs.setType(MessageType.LOGRQST);
				logMsgs.setChannelId(getJobId());
				logMsgs.setTTLMillis(2592000000L);
				logMsgs.setSeqNo(++msgSeqNo);
				bcastMsgs.add(logMsgs);
			}
			theBus.send(bcastMsgs);

			// Register components in the progress table
			for (String job : monitoredJobs) {
				// Components are registered with an empty value after the broadcast has been sent.
				progressTable.registerComponent(getJobId(), job, "");
			}
			lastRunDate = new Date().getTime();

		}

		/**
		 * Used by stop() after the final flush.
		 */
		public void reset(String jobId) {
			theBus.reset(jobId);
		}

		/**
		 * One polling cycle: it flags processing, warns about long gaps, then receives, digests
		 * and replies. Catching Throwable keeps the scheduler from cancelling future runs after a
		 * failure, and the stack trace is written to the log table as MONITOR ERROR.
		 */
		public void run() {
			if (log.isDebugEnabled()) {
				log.debug("Starting a message processing cycle for session "
						+ pubsession);
			}
			long startTime = System.currentTimeMillis();
			try {
				Util.getICS(null);
				processingMessages.set(true);
				_checkForUnexpectedDelays();
				flushMessages();
			} catch (Throwable e) {
				log.error("PubsessionMonitor caught exception "
						+ e.getMessage(), e);
				StringWriter pw = new StringWriter();
				e.printStackTrace(new PrintWriter(pw));
				PubsessionMonitor.this.writeSessionLog(pw.getBuffer().toString(),
						PubsessionMonitor.this.getId(), "MONITOR ERROR");
			} finally {
				processingMessages.set(false);
				// Set in finally so the delay check measures from the end of every cycle, failed
				// ones included.
				lastRunDate = new Date().getTime();
				globalTimer.addAndGet(System.currentTimeMillis() - startTime);
			}
			if (log.isDebugEnabled()) {
				log.debug("Ending message processing cycle for session "
						+ pubsession);
			}
		}

		/**
		 * Receives all messages matching the filter, digests them and sends any replies in a
		 * single batch; send and receive time is added to sendreceiveTimer.
		 */
		private void flushMessages() {
			List<Message> inMsgs, outMsgs;
			inMsgs = null;
			if (log.isDebugEnabled()) {
				log.debug("Receving messages for session " + pubsession);
			}
			long startTime = System.currentTimeMillis();
			inMsgs = theBus.receive(filter);
			sendreceiveTimer.addAndGet(System.currentTimeMillis() - startTime);

			if (log.isDebugEnabled()) {
				log.debug("Received " + inMsgs.size()
						+ " messages for session " + pubsession);
			}
			outMsgs = _digestMessages(inMsgs);
			if (log.isDebugEnabled()) {
				log.debug("Processed messages and responding with "
						+ outMsgs.size() + " messages for session "
						+ pubsession);
			}

			if ((null != outMsgs) && (outMsgs.size() > 0)) {
				startTime = System.currentTimeMillis();
				theBus.send(outMsgs);
				sendreceiveTimer
						.addAndGet(System.currentTimeMillis() - startTime);
			}
			if (log.isDebugEnabled()) {
				log.debug("Sent response messages for session " + pubsession);
			}
		}

		/**
		 * Handles the messages in arrival order and collects replies without sending them, so the
		 * caller sends once per cycle.
		 */
		private List<Message> _digestMessages(List<Message> incomingMsgs) {
			List<Message> outMsgs;
			outMsgs = new ArrayList<Message>();

			// This is a major state change event: move to a next state on the
			// basis of the message that triggerred it.
			if (null != incomingMsgs) {
				for (Message msg : incomingMsgs) {
					long startTime = System.currentTimeMillis();
					if (log.isDebugEnabled()) {
						log.debug("Digesting Messages of type "
								+ msg.getType() + ": " + msg.getPayload());
					}
					switch (msg.getType()) {
					case PING:
						// just reply: a Pong
						Message reply = new MessageImpl();
						reply.setType(MessageType.PONG);
						reply.setMessageId(msg.getMessageId());
						reply.setRecipient(msg.getSender());
						reply.setSender(getId());
						reply.setChannelId(getJobId());
						reply.setTTLMillis(_EXPIRE_GRACE_PERIOD_);
						reply.setSeqNo(++msgSeqNo);
						// echo the ping's payload back
						reply.setPayload(msg.getPayload());
						outMsgs.add(reply);
						break;
					case PONG:
						break;
					case PROGRESSRPLY:
						// Only progress, log and asset-status replies refresh lastUpdateDate; PING
						// and DIAGNOSTIC do not hold off the waitFor timeout.
						LastActionEntry lse = _getLSE(msg.getPayload());
						if (log.isDebugEnabled()) {
							log.debug("Done getLSE with deserializing of message");
						}
						progressUpdateCallback(getJobId(), msg.getSender(),
								msg.getRoutingSlip(), lse
										.getProgress(), lse
										.getLastAction(), lse.getStatus());
						if (log.isDebugEnabled()) {
							log.debug("Done progressUpdateCallback");
						}
						lastUpdateDate.set(new Date().getTime());
						progressTimer.addAndGet(System.currentTimeMillis()
								- startTime);
						break;
					case LOGRPLY:
						List<String> logList = _deserializeStringList(msg
								.getPayload());
						if (log.isDebugEnabled()) {
							log.debug("Done _deserializeStringList");
						}
						_writeSessionLog(logList, msg.getSender(), "");
						if (log.isDebugEnabled()) {
							log.debug("Done _writeSessionLog");
						}
						lastUpdateDate.set(new Date().getTime());
						logTimer.addAndGet(System.currentTimeMillis()
								- startTime);
						break;
					case DIAGNOSTIC:
						String diag = msg.getPayload();
						// Diagnostics are logged as WARNING and do not change any status.
						writeSessionLog(diag, msg.getSender(), "WARNING");
						if (log.isDebugEnabled()) {
							log.debug("Done _writeSessionLog");
						}
						break;
					case ASSETSTSRPLY:
						// The payload is a serialized list of history entries; they are routed
						// through saveEventCallback with the message for its sender and routing
						// slip.
						List<PubHistoryEntry> list = PubHistoryEntry
								.deserializeList(msg.getPayload());
						if (log.isDebugEnabled()) {
							log.debug("Done PubHistoryEntry.deserializeList");
						}
						saveEventCallback(list, msg);
						if (log.isDebugEnabled()) {
							log.debug("Done saveEventCallback");
						}
						lastUpdateDate.set(new Date().getTime());
						assetstsTimer.addAndGet(System.currentTimeMillis()
								- startTime);
						break;
					case CANCEL:
						// broadcast CANCEL to all participants.
						setCancelled(true);
						log.info(getId()
								+ " broadcasting CANCEL to ALL participants of job "
								+ getJobId());
						Message abortReq = new MessageImpl();
						abortReq.setType(MessageType.CANCEL);
						abortReq.setRecipient("__ALL__");
						abortReq.setSender(getId());
						abortReq.setChannelId(getJobId());
						abortReq.setTTLMillis(_EXPIRE_GRACE_PERIOD_);
						abortReq.setSeqNo(++msgSeqNo);
						outMsgs.add(abortReq);
						// do not break out of the loop because we could have
						// receieved other types of messages that we want.

						break;
					// Unknown types are only logged, with no reply.
					default:
						log.warn("Unexpected message received by messenger "
								+ id + ":" + msg.toString());

					}
					if (log.isDebugEnabled()) {
						log.debug("Done digesting Messages of type "
								+ msg.getType());
					}
				}

			}
			return outMsgs;
		}

		private LastActionEntry _getLSE(String ser) {
			LastActionEntry lse = LastActionEntry.deserialize(ser);
			return lse;
		}

		/**
		 * Casts the XStream result to a string list without checking.
		 */
		private List<String> _deserializeStringList(String ser) {
			return (List<String>) xstream.fromXML(ser);
		}

		/**
		 * Warns, in the application log and in the log table, when more than three poll intervals
		 * have passed since the last cycle ended; with 5000 ms polls a 16000 ms gap triggers it
		 * and 15000 ms does not.
		 */
		private void _checkForUnexpectedDelays() {
			long now = new Date().getTime();
			if (((now - lastRunDate) > (pollFreqMillis * 3))) {
				String warnMsg = getId() + " monitor did not run for "
						+ (now - lastRunDate) + "ms for pubsession "
						+ getJobId();
				log.warn(warnMsg);
				writeSessionLog(warnMsg, getId(), "WARNING");
			}
		}
	}

	/**
	 * Requires a transporter, so it cannot be used on a localOnly monitor.
	 */
	public List<String> getTargets() {
		return transporter.listTransports();
	}
}
