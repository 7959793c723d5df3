/*
 * Saves the resources listed in one manifest, once the manifest and every resource it names are
 * present in the data store. execute wraps _execute, and its finally block records failure or
 * success in the TaskStatus, then sends a publish history detail through the messenger for each
 * resource of every saved group. _execute waits on the manifest key through the base class,
 * deserializes the manifest and compares its resource keys with the store's keys, and it calls
 * _saveData only when every key is present. _saveData wraps each resource in a lazily loading
 * ResourceData and hands the group to ResourceSaveUtil2, inside a TransactionalDataStore when an
 * archive directory is configured. resGroups is the shared state: _saveData fills it, getResources
 * returns it and execute's messaging walks it.
 */
package com.ralbevex.realtime;

import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.cs.core.realtime.DSKeyInfo;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.DataStore;
import com.ralbevex.cs.core.realtime.Dependency;
import com.ralbevex.cs.core.realtime.Deserializer;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceGroup;
import com.ralbevex.cs.core.realtime.ResourceId;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.cs.core.realtime.messaging.DetailType;
import com.ralbevex.cs.core.realtime.messaging.Messenger;
import com.ralbevex.realtime.messaging.PubHistoryEntry;
import com.ralbevex.realtime.packager.TransactionalDataStore;
import com.ralbevex.realtime.util.ResourceSaveUtil2;
import com.ralbevex.realtime.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

final class ResourceSaveTask extends BasicTask {
    /**
     * Key under which waitFor looks up the manifest storables; it also labels the debug log lines.
     */
    private String manifestKey;
    /**
     * A group is added only after its save call returns normally, so a group whose save throws is
     * never listed here.
     */
    private List<ResourceGroup> resGroups = new ArrayList<ResourceGroup>();

    public ResourceSaveTask(DataStore<Storable> dataStore, Deserializer deserializer, Messenger messenger,
            String manifestKey) {
        super("ResourceSaveTask", dataStore, deserializer, messenger);
        this.manifestKey = manifestKey;
    }

    @Override
    public void execute(TaskStatus status) throws DataException {
        if (Util.pubLogger.isDebugEnabled())
            Util.pubLogger.debug(">>>> Start Task ResourceSaveTask with key=" + this.manifestKey);

        // Set in either catch block so that the finally block can report the outcome while the
        // exception is still rethrown.
        boolean failed = false;
        try {
            _execute(status);
        } catch (DataException ex) {
            failed = true;
            throw ex;
        } catch (Throwable ex) {
            failed = true;
            throw new DataException(new Exception(ex));
        } finally {
            status.getFailed().set(failed);
            if (failed) {
                // On failure both counters are zeroed, so a partly finished save is reported as
                // nothing saved.
                status.getCommitted().set(0);
                status.getSaved().set(0);
                msg.setLastAction("Error: Task failed " + status);
                for (ResourceGroup rg : resGroups) {
                    _fireMessengerSaveEvents(rg, "GRP_SAVE_ERROR", null);
                }
            } else {
                // A run that only waits also takes this branch, so it adds whatever the saved
                // counter holds and sends events only for groups already in resGroups.
                status.incrementCommitted(status.getSaved().intValue());
                msg.setLastAction("Success: " + status);
                for (ResourceGroup rg : resGroups) {
                    _fireMessengerSaveEvents(rg, "SAVED", null);
                }
            }

            if (Util.pubLogger.isDebugEnabled())
                Util.pubLogger.debug("<<<< End Task ResourceSaveTask with key=" + this.manifestKey + " status="
                        + status);

        }

    }

    @Override
    public List<ResourceGroup> getResources() {
        return this.resGroups;
    }

    /**
     * There are three outcomes from waitFor. Null means another task with this key is ahead of us,
     * so the task is marked waiting with a list size of 1. An empty list means the manifest is not
     * stored yet. Otherwise the resources listed in the manifest are checked.
     */
    private void _execute(TaskStatus status) throws DataException {

        // check other tasks (for this manifest)
        // if the task with same key is ahead of us, wait.

        List<Storable> resStorables = super.waitFor(this.manifestKey);

        // resStorables==null means waiting

        if (null == resStorables) {
            status.getWaiting().set(true);
            status.getWaitingListSize().set(1);
            return;
        }

        if (resStorables.size() == 0) {
            status.getWaiting().set(false);
            // manifest not available=> get out
            return;
        }

        status.getWaiting().set(false);

        // manifest found: check if all resources defined are ready
        ResourceData resData = des.execute(resStorables);
        ManifestInfo mInfo = (ManifestInfo) resData.getData();
        List<ResourceId> res = mInfo.getResources();

        // in case manifest has duplicates
        Set<String> resKeys = new TreeSet<String>();
        // For example, three manifest entries that resolve to two distinct store keys leave
        // resKeys with a size of 2.
        for (ResourceId r : res) {
            resKeys.add(ds.getKey(r));
        }

        List<String> keysInStore = _dsKey2Strings(ds.keys());

        // Extra keys in the store, such as the manifest's own key, do not matter; only the
        // required keys must all be present.
        boolean allFound = keysInStore.containsAll(resKeys);

        if (allFound) {
            // The original list is passed with its duplicates, so a repeated resource is wrapped
            // twice in the group.
            _saveData(status, mInfo, res);
            status.getWaitingListSize().set(0);
        } else {
            status.getWaiting().set(true);
            // The count comes from the two sizes, not from the keys that are actually missing. For
            // example, 10 required keys and 4 store keys give 6.
            status.getWaitingListSize().set((resKeys.size() - keysInStore.size()));
        }
    }

    /**
     * Keeps the store's key order; the names are what ds.getKey returns for resources, so the two
     * can be compared directly.
     */
    private List<String> _dsKey2Strings(List<DSKeyInfo> dskeys) {
        List<String> list = new ArrayList<String>();
        for (DSKeyInfo key : dskeys) {
            list.add(key.getName());
        }
        return list;

    }

    /**
     * The group id is the manifest key. No resource is read here, because each
     * LazyLoadedResourceData reads from the store only when its data is first asked for.
     */
    private void _saveData(TaskStatus status, ManifestInfo mInfo, List<ResourceId> res) throws DataException {

        ResourceGroup resGroup = new ResourceGroupImpl();
        resGroup.setGroupId(mInfo.getKey());
        for (ResourceId r : res) {
            ResourceData rData = new LazyLoadedResourceData(des, r, ds);
            resGroup.add(rData);
        }
        if (Util.pubLogger.isDebugEnabled()) {
            Util.pubLogger.debug("About to process " + (resGroup.size()) + " resources for " + manifestKey);
        }
        // Log per-group summary
        _logResourceGroupSummary(mInfo.getKey(), res);

        // Stays null for the tag group and when ARCHIVETO is not set; in those cases the save runs
        // without a transactional archive.
        TransactionalDataStore tds = null;
        try {

            // special case for tags
            if (mInfo.getKey().equalsIgnoreCase("4_TAGS_")) {
                resGroup = ResourceSaveUtil2.saveTagGroup(ds.getContext(), Util.getICS(ds.getContext()), resGroup,
                        msg, status, tds);
            } else {

                // Tx Begin
                //
                String archiveTo = (String) Util.getExternalParams(des.getContext()).get("ARCHIVETO");
                // When set, the archive writes under that subdirectory with the store id
                // jobId-groupId; for example, job J1 and group G give J1-G.
                if (Utilities.goodString(archiveTo)) {
                    // useHashDirs, default=true
                    boolean useHashDirs = !"false".equals(Util.getExternalParams(des.getContext()).get(
                            "USEHASHDIRS"));
                    tds = new TransactionalDataStore(useHashDirs);
                    tds.setBaseSubDir(archiveTo);
                    tds.setStoreId(msg.getJobId() + "-" + resGroup.getGroupId());

                }

                // Non-tag groups get a new ICS from Util.newICS, while the tag group uses the one
                // from Util.getICS.
                ResourceSaveUtil2.saveGroup(ds.getContext(), Util.newICS(ds.getContext()),
                        Arrays.asList(resGroup), msg, status, tds);

            }
        } catch (DataException e) {
            // Nulling tds after the rollback stops the finally block from committing it. Only a
            // DataException triggers the rollback; any other exception leaves tds set, so finally
            // commits it.
            if (null != tds) {
                tds.rollback();
                tds = null;
            }
            throw e;
        } finally {
            if (null != tds) {
                tds.commit();
            }
            // Tx end
            //
        }

        resGroups.add(resGroup);

    }

    /**
     * Counts the resource ids by type, skipping null entries and null types. For TABLE_ROW ids
     * stored as a Map, the TABLENAME value is also collected. The debug call is not guarded, so
     * the counting runs whatever the log level.
     */
    private void _logResourceGroupSummary(String groupKey, List<ResourceId> resources) {
        int assetCount = 0;
        int assetTypeCount = 0;
        int tableRowCount = 0;
        int tagsCount = 0;
        int otherCount = 0;
        List<String> tableNames = new ArrayList<String>();

        for (ResourceId resource : resources) {
            if (resource == null || resource.getType() == null) {
                continue;
            }
            switch (resource.getType()) {
            case ASSET:
                assetCount++;
                break;
            case ASSET_TYPE:
                assetTypeCount++;
                break;
            case TABLE_ROW:
                tableRowCount++;
                Object rid = resource.getResourceId();
                if (rid instanceof Map) {
                    Object tablename = ((Map) rid).get("TABLENAME");
                    if (tablename != null) {
                        tableNames.add(String.valueOf(tablename));
                    }
                }
                break;
            case TAGS:
                tagsCount++;
                break;
            default:
                otherCount++;
                break;
            }
        }

        Util.pubLogger.debug("Unpacker ResourceSaveTask summary: group=" + groupKey + ", assets=" + assetCount
                + ", assetTypes=" + assetTypeCount + ", tableRows=" + tableRowCount + ", tags=" + tagsCount + ", others="
                + otherCount + ", tableNames=" + tableNames);

        // This is an exact, case-sensitive match on the collected table name.
        if (tableNames.contains("LocaleTree")) {
            Util.pubLogger.info("LocaleTree metadata is being saved in group=" + groupKey
                    + " before content parallelization.");
        }
    }

    /**
     * Defers reading and deserializing a resource until getData or getDependencies is called. The
     * result is kept only when the resource's storables total less than the size limit; otherwise
     * each call reads and deserializes the resource again.
     */
    private static class LazyLoadedResourceData implements ResourceData {
        private Deserializer des;
        private ResourceId r;
        private DataStore ds;
        private ResourceData loadedData;
        Collection<Object> deps = Collections.EMPTY_LIST;
        /**
         * This is 67,108,864 bytes, and only totals strictly below it are cached.
         */
        private static final int MAX_CACHEABLE_STORABLE_SIZE = 64 * 1024 * 1024;

        LazyLoadedResourceData(Deserializer des, ResourceId r, DataStore ds) {
            this.des = des;
            this.r = r;
            this.ds = ds;
        }

        @Override
        public Object getData() {
            return _getLoadedData().getData();
        }

        /**
         * The cache is used only when both loadedData and its data are non-null, so cached data
         * that was set to null is reloaded from the store. Failures are rethrown unchecked because
         * getData and getDependencies declare no exceptions.
         */
        private ResourceData _getLoadedData() {

            try {
                ResourceData resData = null;
                if (null != loadedData && null != loadedData.getData()) {
                    resData = loadedData;
                } else {

                    List<Storable> storables = ds.get(ds.getKey(r));
                    resData = des.execute(storables);
                    // if loadedData is really large, cache will explode, thus
                    // avoiding caching.
                    int totalSize = 0;
                    for (Storable s : storables) {
                        totalSize += s.size();
                    }
                    // For example, two storables of 40 MiB each total 80 MiB, so nothing is cached
                    // and every getData reads from the store again.
                    if (totalSize < MAX_CACHEABLE_STORABLE_SIZE) {
                        loadedData = resData;
                    }

                }
                return resData;
            } catch (Throwable e) {
                throw new IllegalStateException("Unable to lazy load resource " + r, e);
            }
        }

        @Override
        public void setData(Object data) {
            // only the cached data, if any, is updated
            if (null != loadedData) {
                loadedData.setData(data);
            }
        }

        @Override
        public Collection<Dependency> getDependencies() {

            return _getLoadedData().getDependencies();
        }

        @Override
        public void setDependencies(Collection deps) {
            // Dependencies come only from the loaded data, so setting them always throws.
            throw new IllegalStateException("Cannot set dependencies in this implementation class.");

        }

        @Override
        public Object getResourceId() {
            // This method and getType answer from the ResourceId without loading anything.
            return r.getResourceId();
        }

        @Override
        public ResourceType getType() {
            return r.getType();
        }

        @Override
        public String toString() {
            return String.valueOf(r);
        }
    }

    @SuppressWarnings("unchecked")
    private PubHistoryEntry _getAPHEntry(ResourceId id, String status, String extStatus) {
        PubHistoryEntry pubHistoryEntry = new PubHistoryEntry();
        pubHistoryEntry.setDetailType(DetailType.PUBHISTORY);
        // Only the id and type travel to the monitor: a group's resource can carry its data (an
        // asset with its dates), which the message's XML cannot hold.
        pubHistoryEntry.setResource(new ResourceIdImpl<Object>(id.getResourceId(), id.getType()));
        pubHistoryEntry.setStatus(status);
        pubHistoryEntry.setExtStatus(extStatus);
        return pubHistoryEntry;

    }

    /**
     * Sends one detail per resource of type ASSET, ASSET_TYPE, TABLE_ROW or TAGS; every other type
     * is skipped.
     */
    private void _fireMessengerSaveEvents(ResourceGroup rg, String status, String extStatus) {
        List<ResourceId> resList = rg.getResources();
        for (ResourceId res : resList) {
            switch (res.getType()) {
            case ASSET:
            case ASSET_TYPE:
            case TABLE_ROW:
            case TAGS:
                msg.setDetail(_getAPHEntry(res, status, extStatus));
                break;
            default:
                break;
            }
        }

    }

}
