/*
 * Drives the new-element wizard: init makes sure some project is configured, fetches the server's
 * sites and the user's sites into an ElementData, and only then builds the entry page.
 * performFinish runs createElement on the UI thread, reading the page's backing Element.
 * createElement fills a Template from that Element, gets a ticket, saves through WizardUtil and
 * reacts to the response text. On success it exports the new asset and opens the element in an
 * editor. The show flag set by init gates addPages, so a failed init yields a wizard with no
 * pages.
 */
package com.ralbevex.csdt.wizards;

import com.ralbevex.cs.core.http.HttpAccessException;
import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.projects.Configuration;
import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.server.AccessResponse;
import com.ralbevex.csdt.server.ServerData;
import com.ralbevex.csdt.util.Constants;
import com.ralbevex.csdt.util.DataStoreUtil;
import com.ralbevex.csdt.util.EditorUtil;
import com.ralbevex.csdt.util.Log;
import com.ralbevex.csdt.util.ProjectUtil;
import com.ralbevex.csdt.util.WizardPageUtil;
import com.ralbevex.csdt.util.WizardUtil;
import com.ralbevex.csdt.util.rest.RestProvider;
import com.ralbevex.csdt.util.rest.RestUtil;
import com.ralbevex.csdt.util.services.ExportUtil;
import com.ralbevex.csdt.valueobject.Credential;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.valueobject.entry.Resource;
import com.ralbevex.csdt.valueobject.enumeration.ElementFileType;
import com.ralbevex.csdt.valueobject.service.MapParameter;
import com.ralbevex.csdt.valueobject.service.Template;
import com.ralbevex.csdt.valueobject.ui.Element;
import com.ralbevex.csdt.widgets.ConnectionFeedbackDialog;
import com.ralbevex.csdt.wizards.element.NewElementPage;
import com.ralbevex.rest.beans.SitesBean;
import com.ralbevex.wem.sso.SSOException;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class ElementWizard extends Wizard implements INewWizard {
    private NewElementPage newElementPage;
    /**
     * Prefill value for the page; only a value injected before init reaches NewElementPage,
     * because init reads it once when building the page.
     */
    private Element element;
    /**
     * False when no project could be configured or the server was not reachable; addPages then
     * adds nothing.
     */
    private boolean show;
    /**
     * Server data loaded in init and shared by the page and createElement, which resolves the
     * chosen site's id from its user-site map.
     */
    private ElementData serverData;

    /**
     * Holder for the site lists fetched from the server; the setters return this so they can serve
     * as fetch result handlers.
     */
    public static class ElementData extends ServerData<ElementData> {
        private SitesBean allSites;
        /**
         * Built from the user's sites and the full site list; createElement looks up the
         * publication id in it by site name.
         */
        private BiMap<String, String> userSites;

        public ElementData(ProjectId project) {
            super(project);
        }

        public static ElementData create(ProjectId project) {
            return new ElementData(project);
        }

        @Override
        protected ElementData self() {
            return this;
        }

        public SitesBean getAllSites() {
            return allSites;
        }

        public ElementData setAllSites(SitesBean allSites) {
            this.allSites = allSites;
            return this;
        }

        public BiMap<String, String> getUserSites() {
            return userSites;
        }

        public ElementData setUserSites(BiMap<String, String> userSites) {
            this.userSites = userSites;
            return this;
        }
    }

    public boolean canShow() {
        return show;
    }

    public Element getElement() {
        return element;
    }

    /**
     * Must be called before init for the element to prefill the page.
     */
    public void injectElement(Element element) {
        this.element = element;
    }

    /**
     * Makes sure a project is configured and loads the site data from the server.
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
        // The two fetches run in this order because the second handler reads getAllSites, which
        // only the first handler sets.
        serverData = ElementData
                .create(project)
                .fetch(() -> {
                    return RestProvider.getAllSites(shell, project);
                }, dataSetter -> {
                    return dataSetter.self().setAllSites(dataSetter.value());
                    
                })
                .fetch(() -> {
                    return RestProvider.getUserSites(shell, project, GlobalState.INSTANCE.getProjectManager().getProperty(project, Configuration.USERNAME));
                }, dataSetter -> {
                    return dataSetter.self().setUserSites(RestUtil.asUserSiteBiMap(dataSetter.self().getAllSites(), dataSetter.value()));
                });


        // If the server could not be reached, init stops here, leaving the title, monitor flag and
        // page unset.
        show = serverData.isReachable();
        if (!show) {
            return;
        }
        setWindowTitle(Constants.TITLE_NEW_ELEMENT);
        setNeedsProgressMonitor(true);

        newElementPage = new NewElementPage(getElement(), serverData);
    }

    /**
     * Adding the page to the wizard.
     */

    public void addPages() {
        // Without this guard a failed init would add a null page.
        if (!canShow()) {
            return;
        }
        addPage(newElementPage);
        // The map-parameters page is provided by the element page, so both pages edit the same
        // backing element.
        addPage(newElementPage.mapParamsPage());
    }

    /**
     * This method is called when 'Finish' button is pressed in the wizard. We will create an operation and run it using
     * wizard as execution context.
     */
    public boolean performFinish() {

        try {
            // fork=false runs the work on the UI thread, so the dialogs opened in createElement
            // can be shown directly; cancelable=false gives no cancel button.
            getContainer().run(false, false, new IRunnableWithProgress() {
                public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    Element uiObject = newElementPage.getBackingElement();
                    createElement(serverData, ElementWizard.this.getShell(), monitor, uiObject);
                }
            });

            return true;
        } catch (InvocationTargetException | InterruptedException e) {
            Log.error(e);
            // A failure while running is logged and rethrown unchecked, so this method never
            // returns false.
            throw new UnexpectedException(e);
        }

    }

    /**
     * Saves the element on the server, exports the created asset and opens it in the editor.
     */

    private static void createElement(final ElementData serverData, final Shell shell, final IProgressMonitor monitor,
            final Element uiObject) {
        // The task is started with 100 units; the worked calls below report progress against it.
        monitor.beginTask(Constants.TASK_SAVE_ELEMENT, 100);
        Template serviceObject = new Template();
        String sitename = uiObject.getSite();
        // The site name chosen on the page is resolved to its id through the user-site map loaded
        // in init.
        serviceObject.setPubId(MapParameter.Site.fromName(serverData.getUserSites(), sitename).getId());
        serviceObject.setName(uiObject.getName());
        // Null page values become empty strings so the Template never carries null for these text
        // fields.
        serviceObject.setDescription(StringUtils.defaultString(uiObject.getDescription()));
        monitor.worked(20);
        serviceObject.setElementDescription(StringUtils.defaultString(uiObject.getElementDescription()));
        serviceObject.setRootElement(uiObject.getRootElement());
        monitor.worked(40);
        ElementFileType type = uiObject.getElementType();
        // EXISTING means the element reuses a file already on the server, so no storage path and
        // no content are sent.
        boolean existing = type == ElementFileType.EXISTING;
        serviceObject.setUseExisting(String.valueOf(existing));
        if (!existing) {
            serviceObject.setUrlSpec(uiObject.getStoragePath());
        }
        serviceObject.setResdetails1(StringUtils.defaultString(uiObject.getElementParameters()));
        serviceObject.setResdetails2(StringUtils.defaultString(uiObject.getAdditionalElementParameters()));
        monitor.worked(80);
        List<MapParameter> mapParams = uiObject.getMapParameters();
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        // Joins each parameter's string with commas and no trailing separator; for two parameters
        // yielding a and b the mapping is a,b, and an empty list gives an empty string.
        for (MapParameter each : mapParams) {
            if (first) {
                first = false;
            } else {
                sb.append(",");
            }
            sb.append(WizardPageUtil.buildMapParameterString(serverData.project(), each));
        }
        //each param is comma-delimited
        serviceObject.setMapping(sb.toString());
        try {
            String content = "";
            // type.defaultContent() is evaluated as an argument even when the user supplied
            // content, so its IOException can abort the finish in either case.
            if (!existing) {
                //use the content supplied by the wizard-user, if it's non-empty, else the default
                content = (String) StringUtils.defaultIfEmpty(uiObject.getContent(), type.defaultContent());
            }
            // For an existing element the url is set to the empty string.
            serviceObject.setUrl(content);
        } catch (IOException e) {
            Log.error(e);
            throw new UnexpectedException(e);
        }

        monitor.worked(90);
        try {
            AccessResponse<String> ticketResponse = GlobalState.INSTANCE.getProjectManager().getTicket(shell,
                    Credential.of(serverData.project()));

            // When no ticket could be obtained the method returns without saving; the finally
            // block still ends the monitor.
            if (ConnectionFeedbackDialog.noConnection(shell, ticketResponse)) {
                return;
            }
            String ticket = ticketResponse.entity();

            String response = WizardUtil.saveElement(shell, serverData.project(), ticket, serviceObject);
            // The response text is checked for error markers in this order; any other response is
            // treated as success.
            if (response.contains("Save Error")) {
                final String title = Constants.ERROR_ELEMENT_SAVE;
                MessageDialog.openError(shell, title, title);
            } else if (response.contains("Insufficient Privileges")) {
                final String title = Constants.ERROR_ELEMENT_SAVE;
                MessageDialog.openError(shell, title, "You do not have sufficient privileges to perform this operation");
            } else if (response.contains("Login Error")) {
                final String title = Constants.ERROR_ELEMENT_SAVE;
                MessageDialog.openError(shell, title, "Please review the credentials configured in your preferences");
            } else {
                // The export runs only if an asset could be parsed from the response, but the
                // editor is opened either way.
                Resource asset = DataStoreUtil.parseAssetFromResponse(response);
                if (asset != null) {
                    ExportUtil.callExport(shell, monitor, serverData.project(), ImmutableMap.of(asset.getType(),
                            ImmutableList.of(asset.getId())), false);
                }
                EditorUtil.openElement(shell, serverData.project(), uiObject);
            }
        } catch (SSOException | IOException | CoreException | HttpAccessException e) {
            handleException(shell, e);//handleException throws, so execution never resumes here
        } finally {
            monitor.done();
        }
    }

    private static void handleException(Shell shell, Throwable cause) {
        final String title = Constants.ERROR_ELEMENT_SAVE;
        // The dialog shows the cause message before the exception propagates out of the running
        // operation.
        MessageDialog.openError(shell, title, title + ": " + cause.getMessage());
        throw new UnexpectedException(cause);
    }

}
