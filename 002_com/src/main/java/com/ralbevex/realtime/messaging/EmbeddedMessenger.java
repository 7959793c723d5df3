/*
 * Runs a per-session background poller that reads messages addressed to it from a LocalBus and
 * answers them with its current state. Publishing code pushes state in through setLastAction,
 * setDetail, setProgress and setStatus. Last actions and publish-history entries wait in
 * concurrent queues until the poll thread drains them. start builds the filter and schedules the
 * inner runnable on a single daemon thread. Every pollFreqMillis that thread receives matching
 * messages, builds replies (PONG, progress, asset history, log) or records a cancel, and sends the
 * replies back on the bus. stop shuts the thread down and runs one last flush on the caller's
 * thread.
 */
package com.ralbevex.realtime.messaging;

import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.cs.core.realtime.messaging.DetailObject;
import com.ralbevex.cs.core.realtime.messaging.Filter;
import com.ralbevex.cs.core.realtime.messaging.Message;
import com.ralbevex.cs.core.realtime.messaging.MessageBus;
import com.ralbevex.cs.core.realtime.messaging.MessageType;
import com.ralbevex.cs.core.realtime.messaging.Messenger;
import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import oracle.ralbevex.util.XStreamUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Messenger listens on the local bus, processes information requests and performs
 * background tasks. Each instance is linked to a unique session
 */
public class EmbeddedMessenger implements Messenger {

    /**
     * Progress of the messeger (0-100)
     */
    private AtomicInteger     progress;

    /**
     * Progress in detail
     */

    //a queue for all incoming progress messages
    private LinkedList<String> progressDetail;
    
    //a queue for all incoming assetHistory messages
    private ConcurrentLinkedQueue<PubHistoryEntry> assetHistoryQueue;
    
    //a queue for all incoming log messages
    private ConcurrentLinkedQueue<String> loggingQueue;
    
    
    //the last action messaged stored locally to return to pub server if asked
    private String lastAction;
    

    /**
     * messenger ID
     */
    private String            id;

    /**
     * job id
     */
    private String            jobId;

    /**
     * filter object
     */
    private Filter            filter;

    /**
     * The polling frequency
     */
    private long              pollFreqMillis;

    /**
     * The runnable that executes the listener thread
     */
    private _busRunnable      runnable;

    /**
     * Indicate if the task is cancelled
     */
    private AtomicBoolean     cancelled;
    
    /**
     * The status of the messenger
     * Running(R),Waiting(W),Done(D),Cancelled(C)
     */
    private volatile char status = 'W';

    /**
     * The logger.
     */
    private static final Log  log              = LogFactory.getLog("oracle.wcsites.xcelerate.messaging");

    /**
     * Scheduled executor used to schedule listener thread
     */
    private ScheduledExecutorService exec;
    
    /**
     * One XStream instance is shared by all messengers; the runnable uses it to turn the drained
     * log list into XML for LOGRPLY payloads.
     */
    private static XStream xstream = XStreamUtil.newRealtimeMessagingXStream();
    

    /**
     * Default constructor
     */
    public EmbeddedMessenger() {
        // Until setId is called, replies and the default filter use this placeholder id; the poll
        // interval defaults to 5000 ms.
        id = "Unidentified component";
        pollFreqMillis = 5000L;
        progress = new AtomicInteger(0);
        progressDetail = new LinkedList<String>();
        assetHistoryQueue = new ConcurrentLinkedQueue<PubHistoryEntry>();
        loggingQueue = new ConcurrentLinkedQueue<String>();
        cancelled = new AtomicBoolean(false);
    }

    /**
     * Return the cancellation indicator
     * 
     * @return Boolean for cancellation
     * @see com.ralbevex.cs.core.realtime.messaging.Messenger#isCancelled()
     */
    public boolean isCancelled() {
        return cancelled.get();
    }

    public void setCancelled(boolean cancel) {
        cancelled.set(cancel);
    }

    /**
     * Gets the status of the messenger.
     * 
     * @return The status
     * @see com.ralbevex.cs.core.realtime.messaging.Messenger#getStatus()
     */
    public char getStatus() {
        return status;
    }

    @Override
    public void setStatus(char status) {
        this.status = status;
    }

    /**
     * Gets the detail.
     * 
     * @return The details
     * @see com.ralbevex.cs.core.realtime.messaging.Messenger#getDetail()
     */
    public DetailObject getDetail() {
        return null;
    }
    
    /**
     * set details to the current status of messenger
     */
    @Override
    public void setDetail(DetailObject entry) {
    	// Only PUBHISTORY details are queued, and they must be PubHistoryEntry instances for the
    	// cast to succeed; every other detail type is dropped. The poll thread drains the queue
    	// for asset-status requests.
    	switch(entry.getDetailType()) {
    	case PUBHISTORY:
    		assetHistoryQueue.add((PubHistoryEntry) entry);
    		log.debug("setting detail: " + entry.getDetailType());
    		break;
    	default:
    		break;
    	}
    }
    
    public String getLastAction() {
    	// String.valueOf turns an unset lastAction into the text "null", so the progress reply
    	// always carries a string.
    	return String.valueOf(lastAction);
    }

    /**
     * set latestAction to the last action
     *
     * @param la The new last action
     */
    @Override
    public void setLastAction(String la) {
    	// A value rejected by Utilities.goodString leaves both the stored action and the log queue
    	// unchanged. An accepted value is kept for progress replies and also queued, so a later
    	// LOGRQST returns every action since the previous poll, not only the last.
    	if(Utilities.goodString(la)){
    		lastAction = la;
    		//add last action to the queue
        	loggingQueue.add(la);
        	log.debug("Adding lastAction: " + lastAction);
    	}    	
	}


    /**
     * get the filter
     * 
     * @return the filter
     */
    public Filter getFilter() {
        return filter;
    }

    /**
     * set the filter
     * 
     * @param filter the filter
     */
    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    /**
     * Gets the polling frequency
     * 
     * @return The polling frequency
     * @see com.ralbevex.cs.core.realtime.messaging.Messenger#getPollFreqMillis()
     */
    public long getPollFreqMillis() {
        return this.pollFreqMillis;
    }

    /**
     * Sets the polling frequency
     * 
     * @param pollFreqMillis The polling frequency
     * @see com.ralbevex.cs.core.realtime.messaging.Messenger#setPollFreqMillis(long)
     */
    public void setPollFreqMillis(long pollFreqMillis) {
        this.pollFreqMillis = pollFreqMillis;
    }

    /**
     * Gets the id
     * 
     * @return id The id of the messenger
     * @see com.ralbevex.cs.core.realtime.messaging.Messenger#getId()
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the id
     * 
     * @param id The id of the messenger
     * @see com.ralbevex.cs.core.realtime.messaging.Messenger#setId(java.lang.String)
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Gets the job id
     * 
     * @return The PubSession ID value
     * @see com.ralbevex.cs.core.realtime.messaging.Messenger#getJobId()
     */
    public String getJobId() {
        return jobId;
    }

    /**
     * set the job id
     * 
     * @param jobId The PubSession ID value
     * @see com.ralbevex.cs.core.realtime.messaging.Messenger#setJobId(java.lang.String)
     */
    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    /**
     * Return the progress of the messenger (0-100)
     * 
     * @return the progress
     * @see com.ralbevex.cs.core.realtime.messaging.Messenger#getProgress()
     */
    @Override
    public int getProgress() {
        return progress.get();
    }

    @Override
    public void setProgress(int s) {
        progress.set(s);
    }

    /**
     * Adds at the head, so getProgressDetail, which peeks at the head, returns the most recent
     * detail; peek gives null when nothing was set.
     */
    public void setProgressDetail(String msgDetail) {
        progressDetail.addFirst(msgDetail);
    }

    public String getProgressDetail() {
        return progressDetail.peek();
    }

    /**
     * Start the messenger
     * 
     * @see com.ralbevex.cs.core.realtime.messaging.Messenger#start()
     */
    public void start() {

        // A filter set before start is used as given. Otherwise the messenger listens for messages
        // addressed to its id or to "__ALL__" on the channel named by the job id, so setId and
        // setJobId must be called before start.
        if (null == filter) {
            Filter f = new FilterImpl();
            f.addRecipient(this.getId());
            f.addRecipient("__ALL__");
            f.setChannelId(this.getJobId());
            this.filter = f;
        }
        // The runnable keeps this filter and its own bus, so calling setFilter after start does
        // not change what is received.
        runnable = new _busRunnable(filter);

        // Daemon threads keep the poller from holding the JVM open; the name suffix marks the
        // thread as this messenger's.
        exec = Executors.newScheduledThreadPool(1, new ThreadFactory() {
            private final ThreadFactory tf = Executors.defaultThreadFactory();

            public Thread newThread(Runnable r) {
                Thread ret = tf.newThread(r);
                ret.setDaemon(true);
                ret.setName(ret.getName() + "-EmbeddedMessenger");
                return ret;
            }

        });
        // The first poll runs at once, and each later one starts pollFreqMillis after the previous
        // one finishes. The interval is read here, so later setPollFreqMillis calls do not
        // reschedule.
        exec.scheduleWithFixedDelay(runnable, 0L, pollFreqMillis, TimeUnit.MILLISECONDS);

        //set status to running
        status = 'R';
    }

    /**
     * Stop the messenger
     * 
     * @see com.ralbevex.cs.core.realtime.messaging.Messenger#stop()
     */
    public void stop() {
    	// A cancelled ('C') messenger keeps that status; only running or waiting ones become done.
    	if(status == 'R' || status == 'W') {
    		status = 'D';
    	}
        if (null != exec) {
            exec.shutdown();
            try {
                // Waits up to fifty poll intervals for a poll in progress to end, e.g. 5000 ms
                // gives 250000 ms; an interrupt just ends the wait.
                exec.awaitTermination(pollFreqMillis * 50L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // interrupted while waiting; continue shutting down
            }
        }
        if (null != runnable) {
            // One last flush on the calling thread answers requests that arrived after the final
            // scheduled poll. Clearing both fields makes a second stop skip this step.
            runnable.flushMessages();
            runnable = null;
            exec = null;
        }
    }

    /**
     * Inner runnable class
     */
    private class _busRunnable implements Runnable {

        private MessageBus theBus;

        /**
         * Used as the TTL of every reply. The default is 1800000 ms, and the constructor replaces
         * it from the pubmessages.expireGracePeriod system property when that is set.
         */
        private int        _EXPIRE_GRACE_PERIOD_ = 1800000; // 30 minutes

        private Filter     filter;

        /**
         * Incremented before each reply, so the first reply carries 1; it restarts at zero each
         * time start builds a new runnable.
         */
        private long       seqNo;

        /**
         * Time the last run finished, or construction time before the first run; compared with the
         * current time to detect stalls.
         */
        private long       lastRunDate;


        _busRunnable(Filter filter) {
            theBus = new LocalBus();
            ((LocalBus) theBus).setContext(null);
            this.filter = filter;
            this.seqNo = 0L;
            this.lastRunDate = new Date().getTime();
            // A non-numeric property value makes Integer.parseInt throw NumberFormatException,
            // which escapes through start.
            if (System.getProperty("pubmessages.expireGracePeriod") != null) {
                this._EXPIRE_GRACE_PERIOD_ = Integer.parseInt(System.getProperty("pubmessages.expireGracePeriod"));
            }
        }

        public void run() {
            // Catching Throwable matters here: with scheduleWithFixedDelay an escaping exception
            // would cancel all later polls, so a failed run is only logged.
            try {

                _checkForUnexpectedDelays();
                flushMessages();

            } catch (Throwable e) {
                log.error("Embedded messenger " + getId() + " received exception: " + e.getMessage(), e);
                return;

            } finally {
                // Set in finally so that a failed run still counts as a run for the stall check.
                this.lastRunDate = new Date().getTime();
            }
        }

        /**
         * Receives, digests and sends in one call, so replies go out together with the requests
         * they answer; nothing is sent when no reply was built. Also called once from stop.
         */
        private void flushMessages() {

            // read what we received...
            List<Message> inMsgs = null;
            inMsgs = theBus.receive(filter);

            // now process
            List<Message> outMsgs = _digestMessages(inMsgs);

            if (null != outMsgs && outMsgs.size() > 0) {
                theBus.send(outMsgs);
            }
        }

        private List<Message> _digestMessages(List<Message> incomingMsgs) {

            // Both queues are drained once per batch, before the loop, whether or not a matching
            // request is present. Queued entries therefore reach only requests received in this
            // same batch, and several requests of one kind in a batch all get the same list.
            List<Message> outMsgs = new ArrayList<Message>();
            
            //the list of PubHistoryEntries to be sent back on request
            List<PubHistoryEntry> pubHistoryEntryList = _grabHistoryMessages();
            
            //the list of last action logger entries
            List<String> loggerEntryList = _grabLoggerMessages();

            if (null != incomingMsgs) {
                for (Message msg : incomingMsgs) {
                    // Each reply copies the request's message id, addresses the request's sender,
                    // names this messenger as sender and uses the job id as channel.
                    switch (msg.getType()) {

                    // Heartbeat
                    case PING:
                        // The PONG echoes the ping's payload back unchanged.
                        Message reply = new MessageImpl();
                        reply.setType(MessageType.PONG);
                        reply.setMessageId(msg.getMessageId());
                        reply.setRecipient(msg.getSender());
                        reply.setSender(getId());
                        reply.setChannelId(getJobId());
                        reply.setTTLMillis(_EXPIRE_GRACE_PERIOD_);
                        reply.setSeqNo(++seqNo);
                        reply.setPayload(msg.getPayload());
                        outMsgs.add(reply);
                        break;
                        
                    //latest progress in string
                    case PROGRESSRQST:
                    	Message statusMsg = new MessageImpl();
                    	statusMsg.setType(MessageType.PROGRESSRPLY);
                    	statusMsg.setMessageId(msg.getMessageId());
                    	statusMsg.setRecipient(msg.getSender());
                    	statusMsg.setSender(getId());
                    	statusMsg.setChannelId(getJobId());
                    	statusMsg.setTTLMillis(_EXPIRE_GRACE_PERIOD_);
                    	statusMsg.setSeqNo(++seqNo);
                    	// The payload is the XML of a LastActionEntry built from the current
                    	// progress, last action and status; e.g. progress 40, action "x" and
                    	// status 'R' give progress "40", lastAction "x", status R.
                    	statusMsg.setPayload(LastActionEntry.serialize(_getLastActionEntry(getProgress(), getLastAction(), getStatus())));
                    	outMsgs.add(statusMsg);
                    	break;
                    
                    // asset submit request 
                    case ASSETSTSRQST:
                    	//if the asset submit history queue isn't empty
                    	if (pubHistoryEntryList.size() > 0) {
	                    	//turn the list of asset list into a string
	                    	String serMsgs = PubHistoryEntry.serializeList(pubHistoryEntryList);
	                    	// An empty drained list gets no reply at all, so the requester
	                    	// receives nothing rather than an empty list.
	                    	Message assetMsg = new MessageImpl();
	                    	assetMsg.setType(MessageType.ASSETSTSRPLY);
	                    	assetMsg.setMessageId(msg.getMessageId());
	                    	assetMsg.setRecipient(msg.getSender());
	                    	assetMsg.setSender(getId());
	                    	assetMsg.setChannelId(getJobId());
	                    	assetMsg.setTTLMillis(_EXPIRE_GRACE_PERIOD_);
	                    	assetMsg.setSeqNo(++seqNo);
	                    	assetMsg.setPayload(serMsgs);
	                    	outMsgs.add(assetMsg);
                    	
	                    	log.debug(serMsgs);
                    	} 
                    	break;
                    
                    case LOGRQST:
                    	//if the logger queue has something
                    	if (loggerEntryList.size() > 0) {
                    		// Same rule as asset history: there is no reply when nothing was
                    		// logged since the previous poll. Otherwise the list goes out as
                    		// XStream XML.
                    		String serLogMsgs = _serializeStringList(loggerEntryList);
                    		Message logMsg = new MessageImpl();
                    		logMsg.setType(MessageType.LOGRPLY);
                    		logMsg.setMessageId(msg.getMessageId());
                    		logMsg.setRecipient(msg.getSender());
                    		logMsg.setSender(getId());
                    		logMsg.setChannelId(getJobId());
                    		logMsg.setTTLMillis(_EXPIRE_GRACE_PERIOD_);
                    		logMsg.setSeqNo(++seqNo);
                    		logMsg.setPayload(serLogMsgs);
                    		outMsgs.add(logMsg);
                    		
                    		log.debug(serLogMsgs);                    		
                    	}
                    	break;

                    // cancellation
                    case CANCEL:
                        // setLastAction queues "Cancelled" after this batch's log list was already
                        // drained, so it appears in the reply to a later LOGRQST.
                        setCancelled(true);     
                        setStatus('C');
                        setLastAction("Cancelled");
                        log.info(getId() + " received CANCEL request from " + msg.getSender());
                        break;

                    default:
                        log.warn("Unexpected message received by messenger " + id + ":" + msg.toString());
                        break;
                    }
                }// for
            }// if
            return outMsgs;
        }// digesMessages
        
        /**
         * Progress travels as text, so the int 75 becomes "75".
         */
        private LastActionEntry _getLastActionEntry(int progress, String lastAction, char status) {
        	LastActionEntry progressEntry = new LastActionEntry();
        	
        	progressEntry.setProgress(String.valueOf(progress));
        	progressEntry.setLastAction(lastAction);
        	progressEntry.setStatus(status);
        	
        	return progressEntry;
        }
        
        /*
         * grab as much as you can from the queue
         */
        private List<PubHistoryEntry> _grabHistoryMessages(){
        	// poll removes each entry as it reads it, so each entry is handed out once even while
        	// other threads keep adding; entries added during the loop are taken too.
        	List<PubHistoryEntry> pubHistoryEntryList = new ArrayList<PubHistoryEntry>();
        	PubHistoryEntry entry;
        	while ( null != (entry = assetHistoryQueue.poll() )) {        		
        		pubHistoryEntryList.add(entry);
        	}
        	
        	
        	return pubHistoryEntryList;
        }
        
        private List<String> _grabLoggerMessages() {
        	List<String> list = new ArrayList<String>();
        	String entry;
        	
        	while (null != (entry = loggingQueue.poll() )) {
        		list.add(entry);
        	}
        	
        	return list;
        }
        
        //turn a list of strings into an xml representation
        //just a helper method for loggerMessages
        private String _serializeStringList(List<String> list) {
        	return EmbeddedMessenger.xstream.toXML(list);        	
        }
        
        private void _checkForUnexpectedDelays() {
            long now = new Date().getTime();
            // Warns when the gap since the last run exceeds three intervals; e.g. with 5000 ms a
            // gap of 16000 ms is logged and one of 15000 ms is not.
            if ((now - this.lastRunDate) > (EmbeddedMessenger.this.pollFreqMillis * 3)) {
                String warnMsg = getId() + " messenger did not run for " + (now - this.lastRunDate) + "ms for pubsession " + EmbeddedMessenger.this.getJobId();
                log.warn(warnMsg);
            }
        }

    }// end inner class
}
