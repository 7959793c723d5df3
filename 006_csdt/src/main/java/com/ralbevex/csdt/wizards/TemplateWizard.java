/*
 * Runs a workbench new-template wizard that gathers template settings and saves them to the server
 * of the current project. init first makes sure a project is configured, then fills a TemplateData
 * with ACLs, sites, the user's sites and asset types. If the project is unconfigured or the server
 * is unreachable, show stays false and addPages adds nothing. The three pages share that data,
 * each built from the one before. performFinish hands the backing UI template to createTemplate,
 * which flattens it into a service template, saves it with a fresh ticket, reports failures by
 * dialog, then exports the saved asset and opens the template in an editor.
 */
package com.ralbevex.csdt.wizards;

import com.ralbevex.cs.core.http.HttpAccessException;
import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.projects.Configuration;
import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.server.AccessResponse;
import com.ralbevex.csdt.server.ServerData;
import com.ralbevex.csdt.util.CodeBuilders;
import com.ralbevex.csdt.util.Constants;
import com.ralbevex.csdt.util.DataStoreUtil;
import com.ralbevex.csdt.util.EditorUtil;
import com.ralbevex.csdt.util.Log;
import com.ralbevex.csdt.util.ProjectUtil;
import com.ralbevex.csdt.util.WizardPageUtil;
import com.ralbevex.csdt.util.WizardUtil;
import com.ralbevex.csdt.util.codebuilder.CodeBuilder;
import com.ralbevex.csdt.util.rest.RestProvider;
import com.ralbevex.csdt.util.rest.RestUtil;
import com.ralbevex.csdt.util.services.ExportUtil;
import com.ralbevex.csdt.valueobject.Credential;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.valueobject.entry.Resource;
import com.ralbevex.csdt.valueobject.enumeration.CacheRule;
import com.ralbevex.csdt.valueobject.enumeration.ElementFileType;
import com.ralbevex.csdt.valueobject.service.MapParameter;
import com.ralbevex.csdt.valueobject.service.PageletParameter;
import com.ralbevex.csdt.valueobject.ui.ControllerElement;
import com.ralbevex.csdt.valueobject.ui.Template;
import com.ralbevex.csdt.widgets.ConnectionFeedbackDialog;
import com.ralbevex.csdt.wizards.template.MapParamsPage;
import com.ralbevex.csdt.wizards.template.SiteEntryPage;
import com.ralbevex.csdt.wizards.template.TemplatePage;
import com.ralbevex.rest.beans.SitesBean;
import com.ralbevex.rest.beans.Type;
import com.ralbevex.wem.sso.SSOException;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public final class TemplateWizard extends Wizard implements INewWizard {
    /**
     * Holds what the wizard pages need from the server for one project. Every setter returns this,
     * so values can be chained and stored from the fetch callbacks in fetchServerData.
     */
    public static class TemplateData extends ServerData<TemplateData> {
        private String[] acls;
        private SitesBean allSites;
        private BiMap<String, String> userSites;
        private Collection<Type> allAssetTypes;
        /**
         * Per-site caches keyed by site name. They start empty, and the has methods use
         * containsKey, so a site stored with a null value still counts as cached.
         */
        private Map<String, String[]> enabledAssetTypesForSite = new HashMap<String, String[]>();
        private Map<String, List<ControllerElement>> controllersForSite = new HashMap<String, List<ControllerElement>>();

        public TemplateData(ProjectId project) {
            super(project);
        }

        public static TemplateData create(ProjectId project) {
            return new TemplateData(project);
        }

        @Override
        protected TemplateData self() {
            return this;
        }

        public String[] getAcls() {
            return acls;
        }

        TemplateData setAcls(String[] acls) {
            this.acls = acls;
            return this;
        }

        public SitesBean getAllSites() {
            return allSites;
        }

        public TemplateData setAllSites(SitesBean allSites) {
            this.allSites = allSites;
            return this;
        }

        public BiMap<String, String> getUserSites() {
            return userSites;
        }

        public TemplateData setUserSites(BiMap<String, String> userSites) {
            this.userSites = userSites;
            return this;
        }

        public Collection<Type> getAllAssetTypes() {
            return allAssetTypes;
        }

        public TemplateData setAllAssetTypes(Collection<Type> allAssetTypes) {
            this.allAssetTypes = allAssetTypes;
            return this;
        }

        public String[] getEnabledAssetTypesForSite(String sitename) {
            return enabledAssetTypesForSite.get(sitename);
        }

        public TemplateData setEnabledAssetTypesForSite(String sitename, String[] enabledTypes) {
            enabledAssetTypesForSite.put(sitename, enabledTypes);
            return this;
        }

        public boolean hasEnabledAssetType(String sitename) {
            return enabledAssetTypesForSite.containsKey(sitename);
        }

        public List<ControllerElement> getControllersForSite(String sitename) {
            return controllersForSite.get(sitename);
        }

        public TemplateData setControllersForSite(String sitename, List<ControllerElement> controllers) {
            controllersForSite.put(sitename, controllers);
            return this;
        }

        public boolean hasControllersForSite(String sitename) {
            return controllersForSite.containsKey(sitename);
        }
    }

    /**
     * True only while the wizard has something to show. It is false when no project gets
     * configured or when the server data is unreachable.
     */
    private boolean show;
    private TemplatePage templatePage;
    private Template template;
    private TemplateData serverData;

    public Template getTemplate() {
        return template;
    }

    public boolean canShow() {
        return show;
    }

    public void injectTemplate(Template template) {
        this.template = template;
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        Shell shell = workbench.getDisplay().getActiveShell();
        // The assignment inside the condition records the result in show. When no project is
        // configured, the user is asked to set one up, and show becomes true only if that dialog
        // returns OK.
        if (!(show = GlobalState.INSTANCE.getProjectManager().isSomeProjectConfigured())) {
            if (!(show = (ProjectUtil.configureAProject(shell) == Window.OK))) {
                IShellProvider shellProvider = workbench.getModalDialogShellProvider();
                // After a cancelled setup, the modal dialog shell is closed only when it has a
                // parent shell, and init returns with show false.
                if (shellProvider.getShell().getParent() != null) {
                    shellProvider.getShell().close();
                }
                return;
            }
        }

        ProjectId project = ProjectId.from(GlobalState.INSTANCE.getProjectManager().getCurrentProject());
        serverData = fetchServerData(shell, project);
        show = serverData.isReachable();
        // An unreachable server leaves show false, so the title and progress monitor are not set
        // and addPages adds no page.
        if (!(show = serverData.isReachable())) {
            return;
        }
        setWindowTitle(Constants.TITLE_NEW_TEMPLATE);
        setNeedsProgressMonitor(true);
    }

    /**
     * Each fetch pairs a supplier that calls the REST provider with a consumer that stores the
     * result in the data. The user-sites step reads getAllSites to build its BiMap, so it must
     * stay after the all-sites fetch.
     */
    public static TemplateData fetchServerData(final Shell shell, final ProjectId project) {
        // @formatter:off
        return TemplateData.create(project)
                .fetch(() -> RestProvider.getACLs(shell, project), 
                        d -> d.self().setAcls(RestUtil.getACLSArrayWithDefault(d.value())))
                .fetch(() -> RestProvider.getAllSites(shell, project), 
                        d -> d.self().setAllSites(d.value()))
                .fetch(() -> RestProvider.getUserSites(shell, project, 
                        GlobalState.INSTANCE.getProjectManager().getProperty(project, Configuration.USERNAME)), 
                        d -> d.self().setUserSites(RestUtil.asUserSiteBiMap(d.self().getAllSites(), d.value())))
                .fetch(() -> RestProvider.getAllAssetTypes(shell, project), 
                        d -> d.self().setAllAssetTypes(d.value()));
        // @formatter:on
    }

    @Override
    public void addPages() {
        // With show false, the wizard gets no pages at all.
        if (!canShow())
            return;

        addPage(templatePage = new TemplatePage(getTemplate(), serverData));

        // The site-entry page comes from the template page, and the map-params page from the
        // site-entry page, so they must be created and added in this order.
        SiteEntryPage page2 = templatePage.siteEntryPage();
        addPage(page2);

        MapParamsPage page3 = page2.mapParamsPage();
        addPage(page3);
    }

    @Override
    public boolean performFinish() {
        try {
            // With fork false, the runnable runs in the UI thread, which the dialogs opened by
            // createTemplate need. With cancelable false, the user cannot stop it midway.
            // performFinish returns true even when the save reports an error, because
            // createTemplate shows its own dialog and returns normally.
            getContainer().run(false, false, new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) throws InvocationTargetException,
                        InterruptedException {
                    createTemplate(serverData, getShell(), monitor, templatePage.getBackingTemplate());
                }
            });
            return true;
        } catch (InvocationTargetException e) {
            Log.error(e);
            throw new UnexpectedException(e);
        } catch (InterruptedException e) {
            Log.error(e);
            throw new UnexpectedException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static void createTemplate(final TemplateData serverData, final Shell shell,
            final IProgressMonitor monitor, final Template uiObject) {

        // Reports progress in fixed steps as each group of fields is copied. monitor.done is
        // called only in the finally block of the save step.
        monitor.beginTask(Constants.TASK_SAVE_TEMPLATE, 100);

        final com.ralbevex.csdt.valueobject.service.Template serviceObject = new com.ralbevex.csdt.valueobject.service.Template();

        // Basic data
        String sitename = uiObject.getSite();
        // The UI holds the site by name, so its id is looked up in the user-sites BiMap fetched at
        // init.
        serviceObject.setPubId(MapParameter.Site.fromName(serverData.getUserSites(), sitename).getId());
        serviceObject.setName(uiObject.getName());
        serviceObject.setDescription(StringUtils.defaultString(uiObject.getDescription()));
        monitor.worked(5);

        ControllerElement controllerElement = uiObject.getControllerElement();
        boolean hasController = controllerElement != null;
        // With no controller element, the controller is an empty string. hasController also picks
        // the code builder for the default content further down.
        serviceObject.setController(hasController ? controllerElement.getName() : "");
        serviceObject.setSubType(StringUtils.defaultString(uiObject.getAssetType()));
        monitor.worked(10);

        // Subtypes become "*" when the list is null, empty or contains "Any", even alongside other
        // entries. Otherwise they are joined with commas; for example, ["A", "B"] gives "A,B".
        String applicableSubtypes = "*";
        List<String> subtypes = uiObject.getSubtypes();
        if (subtypes != null && subtypes.size() != 0 && !subtypes.contains("Any")) {
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (String each : uiObject.getSubtypes()) {
                if (first) {
                    first = false;
                } else {
                    sb.append(",");
                }
                sb.append((String) each);
            }
            applicableSubtypes = sb.toString();
        }
        serviceObject.setApplicableSubtypes(applicableSubtypes);
        monitor.worked(20);

        // Usage
        serviceObject.setTtype(uiObject.getUsage().code());
        serviceObject.setElementDescription(StringUtils.defaultString(uiObject.getElementDescription()));
        serviceObject.setRootElement(uiObject.getRootElement());
        monitor.worked(30);

        // Location
        ElementFileType type = uiObject.getElementType();
        // A storage path is sent only for a new element file. For EXISTING, the URL content
        // further down is also left empty.
        boolean existing = (type == ElementFileType.EXISTING);
        serviceObject.setUseExisting(String.valueOf(existing));
        if (!existing) {
            serviceObject.setUrlSpec(uiObject.getStoragePath());
        }
        monitor.worked(40);

        // Parameters
        serviceObject.setResdetails1(StringUtils.defaultString(uiObject.getElementParameters()));
        serviceObject.setResdetails2(StringUtils.defaultString(uiObject.getAdditionalElementParameters()));
        monitor.worked(50);

        // Criteria
        serviceObject.setPageCriteria(StringUtils.defaultString(uiObject.getCacheCriteria()));
        monitor.worked(60);

        // ACLs follow the same rule as subtypes: "*" for null, empty or any list containing "Any",
        // else a comma-joined list.
        String acl = "*";
        List<String> acls = uiObject.getAcls();
        if (acls != null && acls.size() != 0 && !acls.contains("Any")) {
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (String each : uiObject.getAcls()) {
                if (first) {
                    first = false;
                } else {
                    sb.append(",");
                }
                sb.append((String) each);
            }
            acl = sb.toString();
        }
        serviceObject.setAcl(acl);
        monitor.worked(70);

        // Cache Rules
        serviceObject.setCsCacheInfo(uiObject.getCacheRules().get(CacheRule.CachingSystem.SITES).toString());
        serviceObject.setSsCacheInfo(uiObject.getCacheRules().get(CacheRule.CachingSystem.SATELLITE).toString());

        serviceObject.setPageName(uiObject.getPageName(uiObject.getSite()));

        // Pagelet parameters become name:value pairs joined by commas, with the count sent
        // separately as a string. For example, a=1 and b=2 give "a:1,b:2" and "2"; an empty list
        // gives "" and "0".
        List<PageletParameter> pageletParams = uiObject.getPageletParameters(uiObject.getSite());
        serviceObject.setTotalPageletParams(String.valueOf(pageletParams.size()));
        StringBuilder sb = new StringBuilder();

        boolean first = true;
        for (PageletParameter each : pageletParams) {
            if (first) {
                first = false;
            } else {
                sb.append(",");
            }

            sb.append(each.getName()).append(":").append(each.getValue());
        }
        serviceObject.setArguments(sb.toString());

        monitor.worked(80);

        // Map params
        List<MapParameter> mapParams = uiObject.getMapParameters();
        sb = new StringBuilder();
        first = true;
        for (MapParameter each : mapParams) {
            if (first) {
                first = false;
            } else {
                sb.append(",");
            }
            sb.append(WizardPageUtil.buildMapParameterString(serverData.project(), each));
        }
        serviceObject.setMapping(sb.toString());

        try {
            String content = "";
            // A new element file gets the user's content. If that is null or empty, it gets the
            // element type's default content from the chosen code builder. An existing element
            // sends an empty URL.
            if (!existing) {
                CodeBuilder contentBuilder = hasController ? CodeBuilders.templateWithController() : CodeBuilders
                        .templateNoController();
                content = StringUtils.defaultIfEmpty(uiObject.getContent(),
                        type.defaultContent(contentBuilder));
            }

            serviceObject.setUrl(content);
        } catch (IOException e) {
            Log.error(e);
            throw new UnexpectedException(e);
        }
        monitor.worked(90);

        try {

            // A ticket is requested for this save. If there is no connection, the feedback dialog
            // handles it and the method returns, with the finally block still closing the monitor.
            AccessResponse<String> ticketResponse = GlobalState.INSTANCE.getProjectManager().getTicket(shell,
                    Credential.of(serverData.project()));
            if (ConnectionFeedbackDialog.noConnection(shell, ticketResponse)) {
                return;
            }

            String ticket = ticketResponse.entity();

            String response = WizardUtil
                    .saveTemplate(shell, serverData.project(), ticket, serviceObject);
            // The save response is classified by substring, checked in this order. Any response
            // without these markers counts as success.
            if (response.contains("Save Error")) {
                MessageDialog.openError(shell, Constants.ERROR_TEMPLATE_SAVE, Constants.ERROR_TEMPLATE_SAVE);
            } else if (response.contains("Insufficient Privileges")) {
                MessageDialog.openError(shell, Constants.ERROR_TEMPLATE_SAVE,
                        "You do not have sufficient privileges to perform this operation");
            } else if (response.contains("Login Error")) {
                MessageDialog.openError(shell, Constants.ERROR_TEMPLATE_SAVE,
                        "Please review the credentials configured in your preferences");
            } else {
                // Figure out which asset the new template is from the save response
                Resource asset = DataStoreUtil.parseAssetFromResponse(response);

                // Export the asset
                if (asset != null) {
                    // The export is given a map from the asset's type to a list holding only its
                    // id.
                    ExportUtil.callExport(shell, monitor, serverData.project(), ImmutableMap.of(
                            asset.getType(), ImmutableList.of(asset.getId())), false);
                }
                EditorUtil.openTemplate(shell, serverData.project(), uiObject);
            }
        } catch (SSOException e) {
            handleException(shell, e);
        } catch (IOException e) {
            handleException(shell, e);
        } catch (CoreException e) {
            handleException(shell, e);
        } catch (HttpAccessException e) {
            handleException(shell, e);
        } finally {
            monitor.done();
        }
    }

    /**
     * Shows the error message to the user and then rethrows it as an UnexpectedException, so the
     * failure still leaves createTemplate after monitor.done runs.
     */
    private static void handleException(Shell shell, final Throwable cause) {
        MessageDialog.openError(shell, Constants.ERROR_TEMPLATE_SAVE, Constants.ERROR_TEMPLATE_SAVE + ": "
                + cause.getMessage());
        throw new UnexpectedException(cause);
    }
}
