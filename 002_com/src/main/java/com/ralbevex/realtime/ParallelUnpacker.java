/*
 * Unpacks published resources into a DataStore in three phases. A single-thread serial phase first
 * runs a task that waits for the main manifest, then saves the reserved manifest keys in order. A
 * fixed thread pool then saves every other manifest key, and a final serial phase saves the last
 * reserved key. All tasks get their own DataStore and Deserializer copies with cloned contexts,
 * and they share the params map, the mainManifest list, the resGroups collection and the progress
 * counters held here. Stalls are detected by watching how many resources the tasks report as
 * waiting. setDataStore and setDeserializer must be called before execute.
 */
package com.ralbevex.realtime;

import COM.AldeNo.Common.ControllerProcessorImpl;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Properties.KeyValueStoreProvider;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.event.EventException;
import com.ralbevex.cs.core.event.SimpleDispatcher;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.DataStore;
import com.ralbevex.cs.core.realtime.DataUnpacker;
import com.ralbevex.cs.core.realtime.Deserializer;
import com.ralbevex.cs.core.realtime.ResourceGroup;
import com.ralbevex.cs.core.realtime.ResourceGroupCollection;
import com.ralbevex.cs.core.realtime.ResourceId;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.cs.core.realtime.messaging.MonitoredJob;
import com.ralbevex.realtime.event.PublishingEventImpl;
import com.ralbevex.realtime.event.PublishingListnerRegistry;
import com.ralbevex.realtime.event.PublishingStatusEnum;
import com.ralbevex.realtime.util.RTWorkerBase;
import com.ralbevex.realtime.util.RealTimeConstants;
import com.ralbevex.realtime.util.Util;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.interfaces.ApprovedAssetsFactory;
import com.zalralix.xcelerate.interfaces.IApprovedAssets;
import com.zalralix.xcelerate.util.XcelProperties;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>
 * The ParallelUnpacker saves the resources in the DataStore using a set of
 * Task objects.
 * </p>
 *
 * <p>
 * First, a serial pass waits for the main manifest and then saves the
 * reserved manifest keys (1_TABLEROWS_, 2_ASSETTYPES_, 3_PREMIUM_) one after
 * another, in that order. Then all remaining manifest keys, except the last
 * reserved keys, are saved concurrently in a thread pool. Tasks that are
 * waiting for data are resubmitted at the end of the queue. Finally the last
 * reserved key (4_TAGS_) is saved serially.
 * </p>
 *
 * <p>
 * If the waiting list does not change for longer than the assumed hung time,
 * the unpacker stops. After saving, approval events are fired if
 * xcelerate.publishinvalidate is enabled, and controllers are compiled if a
 * WCS_Controller asset was published.
 * </p>
 */
public class ParallelUnpacker extends RTWorkerBase implements
        DataUnpacker<DataStore<Storable>>, MonitoredJob {

    /**
     * Template deserializer: execute gives it the job context, and every task gets its own copy
     * from _copyDeserializer.
     */
    private Deserializer deserializer;

    /**
     * Template store: used directly only to turn manifest resource ids into keys, and copied once
     * for each task by _copyDataSource.
     */
    private DataStore<Storable> ds;

    /**
     * Single instance of the Main manifest in the DataStore.
     *
     */
    private List<ManifestInfo> mainManifest = new ArrayList<ManifestInfo>();

    /**
     * Parameters shared between tasks, hence synchronized.
     */
    private Map<Object, Object> params = Collections.synchronizedMap(new HashMap<Object, Object>());

    /**
     * Stays zero until the first _recordProgress call loads it from the main manifest; it is the
     * divisor in _getCurrentProgress.
     */
    private Integer totalNumOfResources = 0;

    /**
     * Running count of saved resources, summed from task statuses; atomic because pool threads and
     * the polling thread both touch progress.
     */
    private AtomicInteger totalSavedResource = new AtomicInteger(0);

    /**
     * Keys filled by _defineResourceKeys; each gets its own serial task, and they are left out of
     * the parallel task list.
     */
    private List<String> reservedResKeys = new ArrayList<String>();

    /**
     * Keys saved after the parallel phase, and only if the main manifest lists them.
     */
    private List<String> lastReservedResKeys = new ArrayList<String>();
    
    /**
     * The complete set of Resource Groups that should be updated in the
     * destination database.
     */
    private ResourceGroupCollection resGroups = new ResourceGroupCollectionImpl();

    /**
     * Last waiting-resource count seen; while it is zero, _assumeHung always reports false.
     */
    private int lastWaitListSize = 0;

    /**
     * Time the waiting count last changed; execute sets it when it starts, so the hung timer
     * begins at launch.
     */
    private long lastTimeProgress = 0;

    /**
     * Default of 10 * 60 * 1000 = 600,000 ms, i.e. ten minutes without a change in the waiting
     * count.
     */
    private long assumeHungTime = 10 * 60 * 1000;

    /**
     * Sleep in milliseconds between polling rounds in the parallel loop and between serial
     * retries.
     */
    private static final int _WAIT_TIME_BETWEEN_CHECKS = 1000;

    /**
     * Number of threads to use for parallel unloading
     */
    private int numParallelTasks = 1;

    /**
     * Retrieves the maximum number of parallel tasks.
     */
    public int getNumParallelTasks() {
        return numParallelTasks;
    }

    /**
     * Sets the maximum number of parallel tasks.
     * 
     * @param numParallelTasks
     */
    public void setNumParallelTasks(int numParallelTasks) {
        // Used as the pool size in _executeParallel, where Executors.newFixedThreadPool rejects
        // values below 1 with IllegalArgumentException.
        this.numParallelTasks = numParallelTasks;
    }

    /**
     * Retrieves the time in milliseconds to wait before assuming a hung
     * condition.
     */
    public long getAssumeHungTime() {
        return assumeHungTime;
    }

    /**
     * Sets the time in milliseconds to wait before assuming a hung condition
     * for the active resources.
     * 
     * @param assumeHungTime
     */
    public void setAssumeHungTime(long assumeHungTime) {
        // Compared in _assumeHung against the time since the waiting-resource count last changed.
        this.assumeHungTime = assumeHungTime;
    }

    public void setDeserializer(Deserializer des) {
        // Must be set before execute, which calls setContext on it and copies it for every task.
        this.deserializer = des;
    }

    public Deserializer getDeserializer() {
        return deserializer;
    }

    public void setDataStore(DataStore<Storable> ds) {
        // Must be set before execute; its getKey results decide which keys run serially and which
        // run in parallel.
        this.ds = ds;
    }

    public DataStore<Storable> getDataStore() {
        return this.ds;
    }

    public void init() throws Exception {
        // Replaces any value given through setNumParallelTasks with the "num.parallel.tasks" store
        // value, so the last of the two calls wins.
        numParallelTasks = KeyValueStoreProvider.getStore().getValue(
                "num.parallel.tasks").toInteger();
    }

    /**
     * Runs the phases in order, and each later phase runs only if the one before it succeeded. It
     * then fires approval events and compiles controllers over whatever groups were gathered, and
     * always ends by reporting a final status and stopping the messenger. The collected resource
     * groups are returned even when the run failed.
     */
    public ResourceGroupCollection execute() throws DataException {
        if (Util.pubLogger.isDebugEnabled()) {
            Util.pubLogger.debug(">>> ParallelUnpacker started");
            Util.pubLogger.debug("ParallelUnpacker is configured to work with "
                    + this.numParallelTasks + " concurrent tasks in a batch");
        }
        // The shared params map goes into the context before any task is built, so every context
        // cloned from it for a task is made after the entry exists.
        getContext().getProperties().put("_ext_props",
                params);
        ds.setContext(getContext());
        deserializer.setContext(getContext());

        getMessenger().start();
        lastTimeProgress = System.currentTimeMillis();

        boolean success = true;

        try {
            getMessenger().setLastAction(
                    "Started Unpacker " + this.getClass().getCanonicalName()
                            + " with deserializer "
                            + deserializer.getClass().getCanonicalName());
            this._fireEvent(PublishingStatusEnum.STARTED, "Started",
                    RealTimeConstants.PublishingTasks.UNPACKER);

            // Must run before any task list is built, because the serial, parallel and last-serial
            // lists all test keys against these lists.
            _defineResourceKeys();
            
            // The manifest wait task comes first in this list; it fills mainManifest, which the
            // parallel and last-serial lists read.
            List<Task> serialTasks = _getSerialTasks();

            Util.pubLogger.info("**** ParallelUnpacker: Executing serial task");
            success = _executeSerial(serialTasks);

            Util.pubLogger.info("**** ParallelUnpacker: Executing parallel task? "
                    + success);
            if (success) {
                // Runs only when every serial task finished without waiting, failing or being
                // cancelled.
                success = _executeParallel();
            }            
            
            
            if(success)
            {
            	List<Task> lastSerialTasks = _getLastSerialTasks();
            	success = _executeSerial(lastSerialTasks);
            }
            
            // Runs whether or not the phases succeeded, over only the groups collected so far; a
            // DataException here is caught below and marks the run as failed.
            _fireApprovalEvents(resGroups);

            _compileControllers(resGroups);

        } catch (Throwable t) {
            // Every Throwable, including exceptions thrown by tasks, lands here, so execute
            // reports failure through the messenger instead of throwing.
            _handleError(t);
            success = false;
        } finally {
            // Status letters sent to the messenger: 'D' on success, 'C' when cancelled, 'F' for
            // any other failure.
            if (success) {
                this._fireEvent(PublishingStatusEnum.SUBTASK_FINISHED,
                        "Success", RealTimeConstants.PublishingTasks.UNPACKER);
                getMessenger().setProgress(100);
                getMessenger().setStatus('D');
                getMessenger().setLastAction("Done");
                if (Util.pubLogger.isDebugEnabled()) {
                    Util.pubLogger.debug("RealTime % complete=100");
                }
            } else {
                // Cancellation is checked before failure, so a cancelled run that also stopped
                // tasks is reported as cancelled, not failed.
                if (this.getMessenger().isCancelled()) {
                	getMessenger().setStatus('C');
                	getMessenger().setLastAction("Cancelled");
                	this._fireEvent(PublishingStatusEnum.CANCELLED, "Cancelled",
                            RealTimeConstants.PublishingTasks.UNPACKER);
            	}
            else {
                	getMessenger().setStatus('F');
                    this._fireEvent(PublishingStatusEnum.FAILED, "Failed",
                            RealTimeConstants.PublishingTasks.UNPACKER);
                }
            }
            // The messenger is stopped on every path, including after an error.
            getMessenger().stop();

            if (Util.pubLogger.isDebugEnabled()) {
                Util.pubLogger.debug("<<< ParallelUnpacker finished");
            }
        }

        return resGroups;
    }

    /**
     * Scans the collected groups for an asset of type WCS_Controller; at the first one it calls
     * compileAll(null) once and returns. If compilation throws, the stack trace is printed and the
     * scan goes on, so a later controller asset triggers another attempt.
     */
    private void _compileControllers(ResourceGroupCollection resGroups)
            throws DataException {
        Util.getICS(getContext());
        ControllerProcessorImpl processor = new ControllerProcessorImpl();
        for (ResourceGroup rg : resGroups.getGroups()) {
            for (ResourceId r : rg.getResources()) {
                if (ResourceType.ASSET.equals(r.getType())) {
                    AssetId aid = (AssetId) r.getResourceId();
                    if ("WCS_Controller".equals(aid.getType())) {
                        try {
                            processor.compileAll(null);
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Does anything only when xcelerate.publishinvalidate is "true", compared ignoring case. For
     * each published asset, it reads the asset's row by id and passes its updateddate, plus
     * whether status equals "VO", to the approval system. Assets with no row are skipped, and the
     * first lookup error is wrapped in a DataException that ends the loop.
     */
    private void _fireApprovalEvents(ResourceGroupCollection resGroups)
            throws DataException {
        ICS ics = Util.getICS(getContext());
        boolean shouldFireEvents = "true".equalsIgnoreCase(XcelProperties
                .getProperty(ics, "xcelerate.publishinvalidate"));
        if (shouldFireEvents) {
            for (ResourceGroup rg : resGroups.getGroups()) {
                for (ResourceId r : rg.getResources()) {
                    if (ResourceType.ASSET.equals(r.getType())) {
                        AssetId aid = (AssetId) r.getResourceId();

                        FTValList where = new FTValList();
                        where.setValString("id", Long.toString(aid.getId()));

                        // The id is given as a decimal string in the where list, and the asset
                        // type picks the table that is searched.
                        IList list = Asset.List(ics, where, null, aid.getType());
                        if (list != null && list.hasData()) {
                            try {
                                IApprovedAssets approvalsystem = ApprovedAssetsFactory
                                        .make(ics);
                                approvalsystem.noteAssetCommitted(
                                        aid.getType(), Long.valueOf(aid.getId()), null, list
                                                .getValue("updateddate"),
                                        "VO".equals(list.getValue("status")));
                            } catch (NoSuchFieldException ex) {
                                throw new DataException(
                                        "Cannot fire approval events.", ex);
                            } catch (AssetException ex) {
                                throw new DataException(
                                        "Cannot fire approval events.", ex);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Logs the full error, then puts the message and stack trace of the innermost cause into the
     * messenger's last action, so the job status shows the root error.
     */
    private void _handleError(Throwable t) {
        Util.pubLogger.error("Exception occurred while unpacking ", t);
        Throwable cause = t;
        // Walks the cause chain to its end; for t caused by e1 caused by e2, cause ends as e2. The
        // cause != tempCause test stops the walk at a throwable that names itself as its cause.
        for (Throwable tempCause = t.getCause(); tempCause != null
                && cause != tempCause; cause = tempCause, tempCause = tempCause
                .getCause())
            ;
        StringWriter pw = new StringWriter();
        cause.printStackTrace(new PrintWriter(pw));
        getMessenger().setLastAction(
                "EXCEPTION: " + cause.getMessage() + "\n"
                        + pw.getBuffer().toString());
    }

    /**
     * Submits one task per non-reserved key to a pool of numParallelTasks threads, then polls
     * every second. Each round scans the futures and counts finished tasks as stopped, whether
     * failed or successful. It sums the waiting sizes of tasks that are waiting for data, updates
     * progress, and resubmits the waiting tasks. It returns true only when no task ended in the
     * failed state.
     */
    private boolean _executeParallel() throws InterruptedException {
        int failedGroups = 0;
        List<Task> resourceSaveTasks = _getParallelTasks();
        // Daemon threads, so pool threads that are still running cannot keep the JVM from exiting;
        // the name suffix marks them in thread dumps.
        final ExecutorService service = Executors.newFixedThreadPool(
                this.numParallelTasks, new ThreadFactory() {

                    private final ThreadFactory tf = Executors
                            .defaultThreadFactory();

                    public Thread newThread(Runnable r) {
                        Thread ret = tf.newThread(r);
                        ret.setDaemon(true);
                        ret.setName(ret.getName()
                                + "-Publishing-ParallelUnpacker");
                        return ret;
                    }
                });

        List<Future<TaskStatus>> futures = new ArrayList<Future<TaskStatus>>();

        List<String> failedTaskNames = new ArrayList<String>();
        for (Task task : resourceSaveTasks) {
            futures.add(service.submit(task));
        }

        // Saved count after the serial phase. Each round resets the total to it and adds the saved
        // count of every finished task again. For example, 40 saved serially plus finished tasks
        // that saved 10 and 5 gives 55 in every round, with no double counting across rounds.
        int completeSoFar = totalSavedResource.get();
        try {

            boolean running = true;
            while (running) {
                int stoppedTasks = 0;
                int waitingListSize = 0;
                totalSavedResource.getAndSet(completeSoFar);
                // Scan through all the tasks
                for (int x = 0; x < resourceSaveTasks.size(); x++) {
                    Task task = resourceSaveTasks.get(x);
                    TaskStatus status = task.getCurrentStatus();

                    Future<TaskStatus> f = futures.get(x);

                    // Cancellation interrupts every future on each round; a cancelled future
                    // counts as done.
                    if (getMessenger().isCancelled()) {
                        f.cancel(true);
                    }

                    if (f.isDone()) {
                        // A waiting task is not counted as stopped, so the loop keeps running
                        // until _queueWaitingTasks reruns it and it fails or succeeds.
                        if (status.getWaiting().get()) {
                            waitingListSize += status.getWaitingListSize()
                                    .get();
                            if(Util.pubLogger.isDebugEnabled()) {
                                Util.pubLogger.debug("A task was seen waiting for data. It has been moved to the end of tasks to give a chance for other tasks to proceed. Task details: "
                                            + task);                                
                            }

                        } else if (status.getFailed().get()) {
                            stoppedTasks++;
                            // Failed tasks are seen again on every round; the name list makes each
                            // failure get logged and reported only once.
                            if (!failedTaskNames.contains(task.getIdentifier())) {
                                StringWriter wr = new StringWriter();
                                try {
                                    // get() rethrows the task's exception wrapped in
                                    // ExecutionException, which is unwrapped to its innermost
                                    // cause so only the root stack trace is logged.
                                    f.get();
                                } catch (ExecutionException e) {
                                    Throwable cause = e;
                                    for (Throwable tempCause = e.getCause(); tempCause != null
                                            && cause != tempCause; cause = tempCause, tempCause = tempCause
                                            .getCause())
                                        ;
                                    cause.printStackTrace(new PrintWriter(wr));
                                } finally {
                                    failedTaskNames.add(task.getIdentifier());
                                    getMessenger().setLastAction(
                                            "Task failure "
                                                    + task.getIdentifier()
                                                    + " with error "
                                                    + wr.getBuffer());
                                    Util.pubLogger.error("Task failure "
                                            + task.getIdentifier()
                                            + " with error " + wr.getBuffer());
                                }

                            }

                        } else {
                            stoppedTasks++;
                            Util.pubLogger.debug("Task success "
                                    + task.getIdentifier());
                        }
                        _recordProgress(task);
                    }
                }
                // Keeps polling while any task is neither failed nor finished successfully.
                running = (resourceSaveTasks.size() - stoppedTasks) > 0;
                getMessenger().setProgress(_getCurrentProgress());
                this._queueWaitingTasks(service, resourceSaveTasks, futures);
                this._recordWaitingList(waitingListSize);
                // Ends the loop when the waiting count has stayed nonzero and unchanged for longer
                // than assumeHungTime, even if tasks remain.
                if (_assumeHung()) {
                    // Set running to false and log an Error.
                    running = false;
                    Util.pubLogger
                            .error("ParallelUnpacker is shutting down. It appears that source or its access to DataStore has been lost.");
                }
                if (running)
                    Thread.sleep(_WAIT_TIME_BETWEEN_CHECKS);
                if(Util.pubLogger.isDebugEnabled())
                		Util.pubLogger.debug("RealTime " + _getCurrentProgress() + "% complete");
            }

            // Counts the tasks in the failed state and adds every task's groups to resGroups.
            failedGroups = _gatherSavedResources(resourceSaveTasks);
        } finally {
            // Runs from finally, so the data-integrity message is written before the pool is shut
            // down.
            if (failedGroups > 0) {
                String msg = "To ensure data integrity, data in this publish was split between "
                        + resourceSaveTasks.size()
                        + " groups. "
                        + failedGroups
                        + " of those did not complete successfully. Please check the logs.";
                Util.pubLogger.error(msg);
                getMessenger().setLastAction(msg);
            }
            // shutdown accepts no new tasks but does not wait for or interrupt those still
            // running.
            service.shutdown();
        }
        return failedGroups == 0;
    }

    /**
     * Every task's groups go into resGroups, including those of failed tasks; a null group list is
     * skipped. Returns how many tasks are in the failed state.
     */
    private int _gatherSavedResources(List<Task> resourceSaveTasks) {
        // Gather resource groups
        int failedGroups = 0;
        for (Task t : resourceSaveTasks) {
            if (t.getCurrentStatus().getFailed().get()) {
                failedGroups++;
            }
            List<ResourceGroup> res = t.getResources();
            for (int x = 0; (null != res) && (x < res.size()); x++) {
                resGroups.add(res.get(x));
            }
        }
        return failedGroups;
    }

    /**
     * Moves each finished task whose status says waiting to the end of both lists and submits it
     * again. Removals and additions are made in the same place in both lists, so futures.get(x)
     * keeps matching resourceSaveTasks.get(x) in the next polling round.
     */
    private void _queueWaitingTasks(ExecutorService service,
            List<Task> resourceSaveTasks, List<Future<TaskStatus>> futures) {
        for (int x = 0; x < resourceSaveTasks.size(); x++) {
            Task task = resourceSaveTasks.get(x);
            TaskStatus status = task.getCurrentStatus();

            Future<TaskStatus> f = futures.get(x);
            if (f.isDone() && (null != status) && status.getWaiting().get()) {
                Task waitingTask = resourceSaveTasks.remove(x);
                futures.remove(x);
                Future<TaskStatus> lastFuture = service.submit(waitingTask);
                resourceSaveTasks.add(waitingTask);
                futures.add(lastFuture);
            }
        }

    }

    /**
     * Runs the tasks one at a time on a single daemon thread, blocking until each ends. It returns
     * false on cancellation, or when a task is still waiting or has failed, and leaves the later
     * tasks unrun. Only tasks that succeed add their groups to resGroups and count toward
     * progress.
     */
    private boolean _executeSerial(List<Task> serialTasks)
            throws ExecutionException, InterruptedException {
        final ExecutorService serialService = Executors.newFixedThreadPool(1,
                new ThreadFactory() {

                    private final ThreadFactory tf = Executors
                            .defaultThreadFactory();

                    public Thread newThread(Runnable r) {
                        Thread ret = tf.newThread(r);
                        ret.setDaemon(true);
                        ret.setName(ret.getName()
                                + "-ParallelUnpacker");
                        return ret;
                    }
                });
        if (Util.pubLogger.isDebugEnabled()) {
            Util.pubLogger.debug("Number of serial tasks " + serialTasks.size());
        }
        Future<TaskStatus> fututeInst;
        try {

            for (Task c : serialTasks) {
                fututeInst = serialService.submit(c);
                // Blocks until the task ends; an exception thrown by the task comes back as
                // ExecutionException and goes up to execute's catch.
                fututeInst.get();

                if (getMessenger().isCancelled()) {
                    fututeInst.cancel(true);
                    return false;
                }
                TaskStatus status = c.getCurrentStatus();
                // Keeps retrying a task that is waiting for data until it stops waiting, the hung
                // timeout passes or the job is cancelled.
                while (status.getWaiting().get()) {
                    if (this._assumeHung()) {

                        // We need to return false and report a possible hung
                        // scenario.
                        break;
                    }
                    // Passes the waiting size to the hung check, so the timer restarts only when
                    // the number of waiting resources changes.
                    _recordWaitingList(status.getWaitingListSize().get());
                    Util.pubLogger.debug("Task " + c + " with identifier "
                            + c.getIdentifier() + " status "
                            + c.getCurrentStatus()
                            + " is waiting for resources. Operation "
                            + "being retried.");
                    Thread.sleep(_WAIT_TIME_BETWEEN_CHECKS);
                    // Each retry submits the task twice in a row, and only the status returned by
                    // the second run decides whether the loop goes on.
                    serialService.submit(c).get();
                    fututeInst = serialService.submit(c);
                    status = fututeInst.get();
                    if (getMessenger().isCancelled()) {
                        fututeInst.cancel(true);
                        break;
                    }
                }
                Util.pubLogger.debug("**** Task " + c + " may be completed.");
                // Leaving the retry loop through the hung check or cancellation leaves the status
                // waiting, so those cases also end the serial phase with false.
                if(status.getWaiting().get() || status.getFailed().get()){
                    return false;
                }
                for (ResourceGroup rg : c.getResources()) {
                    resGroups.add(rg);
                }
                // Updating Progress
                _recordProgress(c);
                getMessenger().setProgress(_getCurrentProgress());
                if(Util.pubLogger.isDebugEnabled())
                		Util.pubLogger.debug("RealTime " + _getCurrentProgress() + "% complete");

            }
        } finally {
            serialService.shutdown();
        }
        return true;
    }

    private int _getCurrentProgress() {
        // Integer percentage rounded down; for example, 37 saved out of 120 gives 3700 / 120 = 30.
        // A publish of no resources is complete.
        return totalNumOfResources == 0 ? 100 : (100 * totalSavedResource.get()) / totalNumOfResources;
    }

    /**
     * The first call, while the total is still zero, only loads the total from the first main
     * manifest entry and does not add that task's saved count. Later calls add the task's saved
     * count to the running total. In execute, the first call comes after the manifest wait task in
     * the serial phase.
     */
    private void _recordProgress(Task c) {
        if (totalNumOfResources == 0) {
            ManifestInfo mInfo = mainManifest.get(0);
            totalNumOfResources = mInfo.getTotalNumOfResources();
            Util.pubLogger.debug("Total number of resources "+totalNumOfResources);
        } else {
            TaskStatus status = c.getCurrentStatus();
            if (null != status) {
                AtomicInteger ai = status.getSaved();
                int saved = ai.get();
                totalSavedResource.addAndGet(saved);
            }

        }
    }

    /**
     * Keys come from ds.getKey on manifest resource ids, the same way _getParallelTasks and
     * _getLastSerialTasks turn manifest resources into keys, so the contains checks compare like
     * with like.
     */
    private void _defineResourceKeys() {
        // Reserved keys are saved serially, in this order, before the
        // parallel tasks; the last reserved keys are saved after them.
        reservedResKeys = Arrays.asList(ds.getKey(new ResourceIdImpl<String>(
                "1_TABLEROWS_", ResourceType.MANIFEST)),
                ds.getKey(new ResourceIdImpl<String>(
                        "2_ASSETTYPES_",
                        ResourceType.MANIFEST)),
                ds.getKey(new ResourceIdImpl<String>(
                        "3_PREMIUM_",
                        ResourceType.MANIFEST)));
        lastReservedResKeys = Arrays.asList(ds.getKey(new ResourceIdImpl<String>(
                "4_TAGS_", ResourceType.MANIFEST)));
        Util.pubLogger.debug("ParallelUnpacker reserved serial manifests (in order): "+reservedResKeys+". This ensures metadata (including _TABLEROWS / LocaleTree) is applied before parallel groups.");

    }

    /**
     * The wait task fills mainManifest and shares params. The reserved key tasks follow in fixed
     * order and are built whether or not the manifest lists those keys.
     */
    private List<Task> _getSerialTasks() {
        BasicTask manifestWaitTask = new ManifestWaitTask(_copyDataSource(),
                _copyDeserializer(), getMessenger(), mainManifest, params);

        List<Task> ret = new ArrayList<Task>();
        ret.add(manifestWaitTask);
        for (String key : reservedResKeys) {
            ret.add(new ResourceSaveTask(_copyDataSource(),
                    _copyDeserializer(), getMessenger(), key));
        }
        return ret;
    }

    /**
     * Builds tasks only for last reserved keys that the main manifest lists, in manifest order;
     * the list is empty when the manifest is empty.
     */
    private  List<Task> _getLastSerialTasks()
    {
    	List<Task> ret = new ArrayList<Task>();
    	StringBuilder buf = new StringBuilder("{ ");
    	// Only the last reserved keys found in the manifest, in manifest order
        if(mainManifest.size()>0){
            ManifestInfo mainManInfo = mainManifest.get(0);
            for(ResourceId res: mainManInfo.getResources()){
                String key = ds.getKey(res); 
                if (!this.lastReservedResKeys.contains(key)) {
                    continue;
                }
                buf.append(key).append(" ");
                ret.add(new ResourceSaveTask(_copyDataSource(),
                        _copyDeserializer(), getMessenger(), key));
            }
            buf.append("}");
        }
        Util.pubLogger.info("Number of last serial tasks "+ret.size()+". Manifests "+buf);
        return ret;
    }
    
    /**
     * One save task per key listed in the main manifest, skipping both reserved lists; the list is
     * empty when no main manifest was loaded.
     */
    private List<Task> _getParallelTasks() {

        List<Task> ret = new ArrayList<Task>();
        StringBuilder buf = new StringBuilder("{ ");
        if (mainManifest.size() > 0) {
            // Extract the resource keys from the manifest
            ManifestInfo mainManInfo = mainManifest.get(0);
            for (ResourceId res : mainManInfo.getResources()) {
                String key = ds.getKey(res);
                if (this.reservedResKeys.contains(key) || this.lastReservedResKeys.contains(key)) {
                    continue;
                }
                buf.append(key).append(" ");
                ret.add(new ResourceSaveTask(_copyDataSource(),
                        _copyDeserializer(), getMessenger(), key));
            }
            buf.append("}");
        }
        Util.pubLogger.debug("Number of parallel tasks "+ret.size()+". Manifests "+buf);
        Util.pubLogger.debug("Parallel tasks intentionally exclude reserved serial manifests "+reservedResKeys+" and last serial manifests "+lastReservedResKeys);
        return ret;
    }

    /**
     * Each task gets its own store copy with its own cloned context, so tasks on different threads
     * never share this instance's context.
     */
    private DataStore<Storable> _copyDataSource() {
        DataStore<Storable> copy = ds.copy();
        copy.setContext(Util.cloneContext(getContext()));
        return copy;
    }

    /**
     * Like the store, each task gets its own deserializer copy and cloned context.
     */
    private Deserializer _copyDeserializer() {
        Deserializer copy = this.deserializer.copy();
        copy.setContext(Util.cloneContext(getContext()));
        return copy;
    }

    /**
     * Builds a new registry and dispatcher for every event; a dispatch error is only logged, so
     * event problems never change the unpack result.
     */
    private void _fireEvent(PublishingStatusEnum status, String message,
            RealTimeConstants.PublishingTasks taskName) {
        PublishingListnerRegistry reg = new PublishingListnerRegistry();
        SimpleDispatcher<PublishingEventImpl, PublishingListnerRegistry> dispatcher = new SimpleDispatcher<PublishingEventImpl, PublishingListnerRegistry>();
        dispatcher.setRegistry(reg);
        try {
            dispatcher.dispatchEvent(new PublishingEventImpl(getMessenger()
                    .getJobId(), status, message, taskName));
        } catch (EventException e) {
            Util.pubLogger.error(e,e);
        }
    }

    /**
     * @param waitingResources
     *            the number of resources in the waiting list
     */
    private void _recordWaitingList(int waitingResources) {
        // If zero waiting resources are detected, reset the last waiting list
        // size to zero.
        if (waitingResources == 0)
            lastWaitListSize = 0;

        // The clock restarts only when the count changes. For example, 5 then 5 leaves it alone,
        // while 5 then 3 restarts it. A drop to 0 sets the stored size to zero without restarting
        // the clock, which turns off hung detection until resources wait again.
        if (waitingResources != lastWaitListSize) {
            // Waiting list has changed - changing tally
            lastWaitListSize = waitingResources;
            lastTimeProgress = System.currentTimeMillis();
        }
    }

    /**
     * True only while resources are waiting and the count has not changed for longer than
     * assumeHungTime. With the default 600,000 ms, 3 resources still waiting 600,001 ms after the
     * last change count as hung.
     */
    private boolean _assumeHung() {
        if (lastWaitListSize == 0)
            return false;
        return (System.currentTimeMillis() - lastTimeProgress > assumeHungTime);
    }
}
