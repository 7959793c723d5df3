/*
 * Hooks the asset publish callback to record what was published. On a SAVED status, notify adds
 * one row per target returned by the inherited getTargets. When the CacheFlusher job reports done
 * or failed, progressUpdate stamps the publish date on every still-unstamped row of those targets.
 * Both paths resolve destination names to PubTarget ids through getTargetId and share the results
 * cached in targetMap. Errors are logged and swallowed, and both methods always reach super.
 */
package oracle.ralbevex.publish.listener;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.realtime.messaging.AssetPublishCallbackImpl;
import com.ralbevex.services.AssetService;
import com.ralbevex.services.ServicesManager;
import com.ralbevex.system.Session;
import com.ralbevex.system.SessionFactory;
import com.zalralix.basic.interfaces.AssetException;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.ralbevex.publish.PublishedAssetRevisions;
import oracle.ralbevex.publish.PublishedRevisionsHelper;

/**
 * This is our Asset Publish Callback handler, works for the "assetpublish" callback.
 * It records published revisions for the status SAVED and sets the published date
 * once the cache flusher has finished.
 **/
public class AssetPublishCallbackHandler extends AssetPublishCallbackImpl {

    /**
     * Static cache from destination name to PubTarget id, shared by all handler instances. A null
     * id is stored too, and is queried again on the next lookup because both lookups treat null as
     * missing.
     */
    private static final Map<String, String> targetMap = new HashMap<String, String>();

    private static Map<String, Batch> batch = new HashMap<String, Batch>();

    @Override
    public void notify(AssetId assetId, String status, String from) {
        String assetIdStr = String.valueOf(assetId);
        PublishedRevisionsHelper.prLog.debug("Published publishedrevisions: Got " + status + " notification from " + from + " for "+assetIdStr);
        // Only SAVED notifications record revisions, and every status, SAVED included, is still
        // passed to super.notify afterwards.
        if ("SAVED".equals(status)) {
                if(PublishedRevisionsHelper.prLog.isDebugEnabled()){
                    PublishedRevisionsHelper.prLog.debug("Calling insert for " + assetId.toString());
                }
                List<String> targets = getTargets();
                if (targets != null) {

                    for (String target : targets) {
                        addPublishedAsset(assetId, target);
                    }
                }
        }
        super.notify(assetId, status, from);
    }

    /**
     * Receives progress updates; sets the published date when the cache flusher is done or failed.
     *
     * @param sessionId     from the call
     * @param job           name of the job that runs the cacheflusher
     * @param where         (destination)
     * @param progress      e.g. 50/123 flushed
     * @param lastAction    message about the last item that was acted upon
     * @param status        D - done, F - failed
     */
    @Override
    public void progressUpdate(String sessionId, String job, String where, String progress, String lastAction, char status) { //NOSONAR
        super.progressUpdate(sessionId, job, where, progress, lastAction, status);
        // Both a done ('D') and a failed ('F') CacheFlusher status stamp the date, so records are
        // marked published even when flushing fails. Any other job or status only reaches super.
        boolean updateDate = "CacheFlusher".equalsIgnoreCase(job) && ('D' == status || 'F' == status);
        if (updateDate) {
            List<String> targets = getTargets();
            if (targets != null) {
                final ICS ics = getICS();
                // One table instance serves all targets, and a failure for one target is logged
                // before the loop moves on to the next.
                PublishedAssetRevisions publishedAssetRevisions = new PublishedAssetRevisions(ics);
                for (String target : targets) {
                	try {
                		String id = targetMap.get(target);
                        if (id == null) {
                            // getTargetId can return null; that null is cached, and
                            // updatePublishedDateForTarget(null) then throws
                            // NumberFormatException, which the catch logs.
                            id = getTargetId(ics,target);
                            targetMap.put(target, id);
                        }
                        publishedAssetRevisions.updatePublishedDateForTarget(id);
                	} catch (Exception exp) {
                		PublishedRevisionsHelper.prLog.error("Exception updating published date for target: "+target,exp);
                	}
                }
            }
        }
    }

    private void addPublishedAsset(AssetId assetID, String target) {
        ICS ics = getICS();
        boolean assetExists = false;
        final String assetType = assetID.getType();
        try {
	        Session ses = SessionFactory.getSession(ics);
	        ServicesManager servicesManager = (ServicesManager) ses.getManager(ServicesManager.class.getName());
	        AssetService assetservice = servicesManager.getAssetService();
            assetExists = assetservice.exists(assetID);
            // Assets that no longer exist are skipped without a row.
            if(assetExists) {
                String versionDate = null;
                // Untracked asset types, and tracked ones with an empty history, are recorded with
                // version 0 and with null date, author and comment.
                String versionnum = "0";
                String comments = null;
                String checkedBy = null;
                if (ics.IsTracked(assetType)) {

                    IList rtHistory = getRTHistory(ics, assetID);
                    if (rtHistory != null && rtHistory.numRows() > 0) {
                        // Values come from the history list's current row.
                        versionDate = rtHistory.getValue("versiondate");
                        versionnum = rtHistory.getValue("versionnum");
                        comments = rtHistory.getValue("annotation");
                        checkedBy = rtHistory.getValue("createdby");
                    }
                }

                // Fills targetMap on first use, so the call below can read the id from the map.
                final String targetId = targetMap.get(target);
                if (targetId == null) {
                    targetMap.put(target, getTargetId(ics, target));
                }

                PublishedAssetRevisions publishedAssetRevisions = new PublishedAssetRevisions(ics);
                publishedAssetRevisions.addPublishAssetRecord(targetMap.get(target)
                        , String.valueOf(assetID.getId()), assetType, versionnum, versionDate, checkedBy, comments);

                if (PublishedRevisionsHelper.prLog.isDebugEnabled()) {
                    final StringBuilder builder = new StringBuilder(" inserting records with following value ");
                    builder.append(" AssetId:").append(assetID);
                    builder.append(" versionDate:").append(versionDate);
                    builder.append(" max_version:").append(versionnum);
                    builder.append(" comments:").append(comments);
                    builder.append(" checkedBy:").append(checkedBy);
                    builder.append(" target:").append(target);
                    PublishedRevisionsHelper.prLog.debug("Inserted "+builder);
                }
                // Clears any error number the calls above left on the ICS; the same clear runs
                // again after the try, including after an exception.
                ics.ClearErrno();
            }
        } catch (Exception exp) {
            PublishedRevisionsHelper.prLog.error("Exception adding published version:",exp);
        }
        ics.ClearErrno(); target = null;
    }

    /**
     * Gets the actual targetid from PubTarget.
     *
     * @param ics
     * @param dest
     * @return targid as fetched from PubTarget having the dest passed in.
     * @throws AssetException if error occurs
     */
    public String getTargetId(ICS ics,final String dest) throws AssetException {
        // The destination is bound as a parameter against the dest column, and only the id column
        // of the selected row is returned.
        final String query = "SELECT * FROM PubTarget WHERE dest = ?";
        final PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList("PubTarget"));
        stmt.setElement(0, "PubTarget", "dest");
        final StatementParam param = stmt.newParam();
        param.setString(0, dest);
        IList x = ics.SQL(stmt, param, true);
        // An unknown destination yields null, which callers store in targetMap.
        if (!x.hasData()) {
            return null;
        }
        x.moveToRow(3,1);
        String id = null;
        try {
            id = x.getValue("id");
        } catch (NoSuchFieldException nsfe) {
            PublishedRevisionsHelper.prLog.error("Error reading the target Id for destination :" + dest,nsfe);
        }
        return id;
    }

    /**
     * Serializable holder pairing a target with a list of asset ids. The constructor sets only the
     * target, so assetList starts null.
     */
    public class Batch implements Serializable {
        private static final long serialVersionUID = -1568819989996111760L;

        private List<AssetId> assetList;

        private String target;

        public String getTarget() {
            return target;
        }

        public void setTarget(String target) {
            this.target = target;
        }

        public List<AssetId> getAssetList() {
            return assetList;
        }

        public Batch(String target) {
            this.target = target;
        }

        @Override
        public String toString() {
            return "Batch [assetList=" + assetList + ", target=" + target + "]";
        }
    }

    /**
     * Gets an ICS from PublishedRevisionsHelper on every call, so each notification or progress
     * update may perform its own batch-user login.
     */
    private ICS getICS(){
        PublishedRevisionsHelper _helper = new PublishedRevisionsHelper();
        ICS ics = _helper.getICS();
        return ics;
    }

    private IList getRTHistory(ICS ics,AssetId assetId){
        // Asks revision tracking for the asset's history by type and numeric id, under the list
        // name TempList.
        return ics.RTHistory(assetId.getType(), String.valueOf(assetId.getId()), null,null, null, null, "TempList");
    }

}
