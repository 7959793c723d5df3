/*
 * Drives the new site-catalog-entry wizard: init makes sure some project is configured, fetches
 * the server's ACL list into a SiteCatalogEntryData, and only then builds the single entry page.
 * performFinish runs createSiteCatalogEntry on the UI thread with the page's backing entry. That
 * method fills a Template with the page name, root element, arguments, cache criteria, ACLs and
 * cache rules, gets a ticket and saves through WizardUtil. It reacts to error markers in the
 * response text and, on success, exports the created asset; unlike the element wizard it opens no
 * editor.
 */
package com.ralbevex.csdt.wizards;

import com.ralbevex.cs.core.http.HttpAccessException;
import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.server.AccessResponse;
import com.ralbevex.csdt.server.ServerData;
import com.ralbevex.csdt.util.Constants;
import com.ralbevex.csdt.util.DataStoreUtil;
import com.ralbevex.csdt.util.Log;
import com.ralbevex.csdt.util.ProjectUtil;
import com.ralbevex.csdt.util.WizardUtil;
import com.ralbevex.csdt.util.rest.RestProvider;
import com.ralbevex.csdt.util.rest.RestUtil;
import com.ralbevex.csdt.util.services.ExportUtil;
import com.ralbevex.csdt.valueobject.Credential;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.valueobject.entry.Resource;
import com.ralbevex.csdt.valueobject.enumeration.CacheRule;
import com.ralbevex.csdt.valueobject.service.Template;
import com.ralbevex.csdt.valueobject.ui.SiteCatalogEntry;
import com.ralbevex.csdt.widgets.ConnectionFeedbackDialog;
import com.ralbevex.csdt.wizards.sitecatalogentry.NewSiteCatalogEntryPage;
import com.ralbevex.wem.sso.SSOException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class SiteCatalogEntryWizard extends Wizard implements INewWizard {
    private NewSiteCatalogEntryPage newSiteCatalogEntryPage;
    /**
     * Prefill value; only a value injected before init reaches the page.
     */
    private SiteCatalogEntry siteCatalogEntry;
    /**
     * False when no project could be configured or the server was unreachable; addPages then adds
     * nothing.
     */
    private boolean show;
    /**
     * ACL data loaded in init and passed to the page, which can offer the fetched ACLs for
     * selection.
     */
    private SiteCatalogEntryData serverData;

    public static class SiteCatalogEntryData extends ServerData<SiteCatalogEntryData> {
        private String[] acls;

        public SiteCatalogEntryData(ProjectId project) {
            super(project);
        }

        /**
         * Private, so only this wizard creates the holder.
         */
        private static SiteCatalogEntryData create(ProjectId project) {
            return new SiteCatalogEntryData(project);
        }

        @Override
        protected SiteCatalogEntryData self() {
            return this;
        }

        public String[] getAcls() {
            return acls;
        }

        /**
         * Package-private setter, returning this so it can serve as the fetch result handler.
         */
        SiteCatalogEntryData setAcls(String[] acls) {
            this.acls = acls;
            return this;
        }
    }

    public boolean canShow() {
        return show;
    }

    public SiteCatalogEntry getSiteCatalogEntry() {
        return siteCatalogEntry;
    }

    public void injectSiteCatalogEntry(SiteCatalogEntry siteCatalogEntry) {
        this.siteCatalogEntry = siteCatalogEntry;
    }

    /**
     * Makes sure a project is configured and loads the ACLs from the server.
     */
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        final Shell shell = workbench.getDisplay().getActiveShell();

        show = GlobalState.INSTANCE.getProjectManager().isSomeProjectConfigured();
        if (!show) {
            // Offers to configure a project now; show becomes true only if configureAProject
            // returns 0.
            show = 0 == ProjectUtil.configureAProject(shell);
            if (!show) {
                IShellProvider shellProvider = workbench.getModalDialogShellProvider();
                // The modal dialog shell is closed only when it has a parent shell.
                if (shellProvider.getShell().getParent() != null) {
                    shellProvider.getShell().close();
                }
                return;
            }
        }

        ProjectId project = ProjectId.from(GlobalState.INSTANCE.getProjectManager().getCurrentProject());

        // The fetched ACLs are converted by RestUtil.getACLSArrayWithDefault before being stored.
        serverData = SiteCatalogEntryData.create(project)
                .fetch(
                        () -> RestProvider.getACLs(shell, project),
                        data -> data.self().setAcls(RestUtil.getACLSArrayWithDefault(data.value())));

        // If the server could not be reached, init stops here, leaving the title, monitor flag and
        // page unset.
        show = serverData.isReachable();

        if (!show) {
            return;
        }
        setWindowTitle(Constants.TITLE_NEW_SITE_CATALOG_ENTRY);
        setNeedsProgressMonitor(true);

        newSiteCatalogEntryPage = new NewSiteCatalogEntryPage(getSiteCatalogEntry(), serverData);
    }

    /**
     * Adding the page to the wizard.
     */

    public void addPages() {
        // Without this guard a failed init would add a null page.
        if (!canShow()) {
            return;
        }

        addPage(newSiteCatalogEntryPage);

    }

    /**
     * This method is called when 'Finish' button is pressed in the wizard. We will create an operation and run it using
     * wizard as execution context.
     */
    public boolean performFinish() {

        try {
            // fork=false runs the work on the UI thread, so dialogs can open directly;
            // cancelable=false gives no cancel button.
            getContainer().run(false, false, new IRunnableWithProgress() {
                public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    SiteCatalogEntry uiObject = newSiteCatalogEntryPage.getBackingSiteCatalogEntry();
                    createSiteCatalogEntry(serverData, getShell(), monitor, uiObject);
                }
            });

            return true;
        } catch (InvocationTargetException | InterruptedException e) {
            Log.error(e);
            // Failures are logged and rethrown unchecked, so this method never returns false.
            throw new UnexpectedException(e);
        }

    }

    /**
     * Saves the site catalog entry on the server and exports the created asset.
     */

    private static void createSiteCatalogEntry(final SiteCatalogEntryData serverData, final Shell shell,
            final IProgressMonitor monitor, final SiteCatalogEntry uiObject) {

        monitor.beginTask(Constants.TASK_SAVE_SITE_CATALOG_ENTRY, 100);

        Template serviceObject = new Template();

        serviceObject.setName(uiObject.getPageName());
        serviceObject.setRootElement(uiObject.getRootElement());
        // The pagelet-only flag is sent as the text form from Constants.getTFText.
        serviceObject.setPageletonly(Constants.getTFText(uiObject.isPageletOnly()));
        monitor.worked(40);

        serviceObject.setResdetails1(StringUtils.defaultString(uiObject.getArguments()));
        serviceObject.setResdetails2(StringUtils.defaultString(uiObject.getAdditionalArguments()));
        monitor.worked(50);

        serviceObject.setPageCriteria(StringUtils.defaultString(uiObject.getCacheCriteria()));
        monitor.worked(60);

        // The default ACL * is kept when the list is null or empty or contains Any.
        String acl = "*";
        List<String> acls = uiObject.getAcls();
        // Otherwise the selected ACLs are joined with commas; a and b become a,b.
        if (acls != null && acls.size() != 0 && !acls.contains("Any")) {
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (String each : uiObject.getAcls()) {
                if (first) {
                    first = false;
                } else {
                    sb.append(",");
                }
                sb.append(each);
            }
            acl = sb.toString();
        }
        serviceObject.setAcl(acl);

        monitor.worked(70);

        // Both cache-rule entries, for the Sites and Satellite caching systems, are read from the
        // map and cast to String.
        serviceObject.setCsCacheInfo(((String) uiObject.getCacheRules().get(CacheRule.CachingSystem.SITES)).toString());
        serviceObject.setSsCacheInfo(((String) uiObject.getCacheRules().get(CacheRule.CachingSystem.SATELLITE)).toString());
        monitor.worked(90);

        try {
            AccessResponse<String> ticketResponse = GlobalState.INSTANCE.getProjectManager().getTicket(shell,
                    Credential.of(serverData.project()));

            // Without a ticket the method returns silently; the finally block still ends the
            // monitor.
            if (ConnectionFeedbackDialog.noConnection(shell, ticketResponse)) {
                return;
            }
            String ticket = ticketResponse.entity();

            String response = WizardUtil.saveSiteCatalog(shell, serverData.project(), ticket, serviceObject);

            // Error markers are checked in this order; any other response counts as success.
            if (response.contains("Save Error")) {
                final String title = Constants.ERROR_SITE_CATALOG_ENTRY_SAVE;
                MessageDialog.openError(shell, title, title);
            } else if (response.contains("Insufficient Privileges")) {
                final String title = Constants.ERROR_SITE_CATALOG_ENTRY_SAVE;
                MessageDialog.openError(shell, title, "You do not have sufficient privileges to perform this operation");
            } else if (response.contains("Login Error")) {
                final String title = Constants.ERROR_SITE_CATALOG_ENTRY_SAVE;
                MessageDialog.openError(shell, title, "Please review the credentials configured in your preferences");
            } else {
                // The export runs only when an asset could be parsed from the response.
                Resource asset = DataStoreUtil.parseAssetFromResponse(response);
                if (asset != null) {
                    ExportUtil.callExport(shell, monitor, serverData.project(), ImmutableMap.of(asset.getType(),
                            ImmutableList.of(asset.getId())), false);
                }
            }
        } catch (SSOException | IOException | HttpAccessException e) {
            handleException(shell, e);
        } finally {
            monitor.done();
        }
    }

    private static void handleException(Shell shell, Throwable cause) {
        final String title = Constants.ERROR_SITE_CATALOG_ENTRY_SAVE;
        // The dialog shows the cause message, then the unchecked exception ends the operation.
        MessageDialog.openError(shell, title, title + ": " + cause.getMessage());
        throw new UnexpectedException(cause);
    }
}
