/*
 * The page OpenMarket/Xcelerate/Actions/BulkApproval that the bulk approval tool posts to. It logs
 * in as authusername (a failed login answers <fatal_error>), then, as the post asks: notifies the
 * approval system of changed assets (notificationIds, notificationATypes, notificationUDates and
 * notificationNTypes, comma joined; type V, a voided asset, revokes every approval), approves
 * assets (apprIds, apprATypes, apprUDates; an asset that does not exist is an error and is not
 * approved) for the target of ApprovalTargetList (its id or name), and marks them published to
 * that target (a finished publishing session whose SAVED messages name them, the approvals it
 * used removed). The answer holds <notify_success> with the ids
 * notified, <notify_error>, <approval_error> and <mark_publish_error> with what failed, and
 * <page_done> at the end.
 */
package com.zalralix.xcelerate.publish;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.Asset;


/**
 * The bulk approval page.
 */
public final class BulkApproval {

    private BulkApproval() {
    }

    /** Runs the page for the request of the ICS and returns its answer. */
    public static String execute(ICS ics) {
        FTValList login = new FTValList();
        login.setValString("ftcmd", "login");
        login.setValString("username", ics.GetVar("authusername"));
        login.setValString("password", ics.GetVar("authpassword"));
        ics.ClearErrno();
        ics.PushVars();
        ics.CatalogManager(login);
        int errno = ics.GetErrno();
        ics.PopVars();
        if (errno != 0)
            return "<fatal_error>Login of " + ics.GetVar("authusername") + " failed: errno " + errno + "</fatal_error>";
        ics.ClearErrno();
        StringBuilder out = new StringBuilder();
        ApprovedAssets approvals = new ApprovedAssets(ics);
        if ("true".equals(ics.GetVar("doApprovalNotification"))) {
            String[][] rows = columns(ics, "notificationIds", "notificationATypes", "notificationUDates",
                    "notificationNTypes");
            StringBuilder done = new StringBuilder(), errors = new StringBuilder();
            for (String[] r : rows) {
                try {
                    if ("V".equals(r[3]))
                        approvals.noteAssetCommitted(r[1], Long.valueOf(r[0]), null, r[2], true);
                    else
                        approvals.noteAssetSaved(r[1], Long.valueOf(r[0]), null, r[2], false);
                    done.append(done.length() > 0 ? "," : "").append(r[0]);
                } catch (Exception e) {
                    errors.append(r[1]).append(':').append(r[0]).append(' ').append(e.getMessage()).append('\n');
                }
            }
            out.append("<notify_success>").append(done).append("</notify_success>");
            out.append("<notify_error>").append(errors).append("</notify_error>");
        }
        if ("true".equals(ics.GetVar("doApprovalProcessing"))) {
            String[][] rows = columns(ics, "apprIds", "apprATypes", "apprUDates");
            PubTarget target = target(ics, ics.GetVar("ApprovalTargetList"));
            StringBuilder errors = new StringBuilder();
            if (target == null)
                errors.append("No publishing target ").append(ics.GetVar("ApprovalTargetList"));
            for (int i = 0; target != null && i < rows.length; i++) {
                try {
                    if (Asset.callLoad(ics, Long.valueOf(rows[i][0]), null, rows[i][1], false) == null)
                        throw new AssetException("no such asset");
                    approvals.approve(rows[i][1], Long.valueOf(rows[i][0]), target.GetObjectId(), rows[i][2]);
                } catch (Exception e) {
                    errors.append(rows[i][1]).append(':').append(rows[i][0]).append(' ').append(e.getMessage())
                            .append('\n');
                }
            }
            out.append("<approval_error>").append(errors).append("</approval_error>");
            if ("true".equals(ics.GetVar("doMarkPublish"))) {
                out.append("<mark_publish_error>");
                if (target != null && errors.length() == 0)
                    out.append(markPublished(ics, approvals, target, rows));
                else
                    out.append("Not marked: the approval failed");
                out.append("</mark_publish_error>");
            }
        }
        return out.append("<page_done>").append(ics.GetSSVar("username")).append("</page_done>").toString();
    }

    /**
     * Records the assets as published to the target by a finished session of the user; returns
     * what failed, empty when nothing did.
     */
    private static String markPublished(ICS ics, ApprovedAssets approvals, PubTarget target, String[][] rows) {
        try {
            PubSessionManager sessions = new PubSessionManager(ics);
            String id = sessions.createSession("Publish", ics.GetSSVar("username"), target.getID());
            PublishedAssets published = new PublishedAssets();
            for (String[] r : rows) {
                sessions.logMessage(id, r[1] + ":" + r[0], "BulkApproval", "SAVED");
                published.addAsset(new PublishedAsset(new MirrorKey(r[1], Long.valueOf(r[0])), null));
            }
            approvals.noteAssetPublish(target.GetObjectId(), published);
            sessions.endSession(id);
            return "";
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    /** The target with the id or, failing that, the name. */
    private static PubTarget target(ICS ics, String idOrName) {
        PubTarget target = null;
        if (idOrName != null)
            target = idOrName.matches("\\d+") ? PubTarget.Load(ics, idOrName) : PubTarget.LoadByName(ics, idOrName);
        ics.ClearErrno();
        return target;
    }

    /** The comma-joined values of the variables, as rows of one value of each. */
    private static String[][] columns(ICS ics, String... vars) {
        String ids = ics.GetVar(vars[0]);
        String[][] rows = new String[ids == null || ids.isEmpty() ? 0 : ids.split(",", -1).length][vars.length];
        for (int v = 0; v < vars.length; v++) {
            String[] values = ics.GetVar(vars[v]) == null ? new String[0] : ics.GetVar(vars[v]).split(",", -1);
            for (int r = 0; r < rows.length; r++)
                rows[r][v] = r < values.length && !values[r].trim().isEmpty() ? values[r].trim() : null;
        }
        return rows;
    }
}
