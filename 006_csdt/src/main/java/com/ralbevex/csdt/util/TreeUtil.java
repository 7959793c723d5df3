/*
 * Checks a tree node's template against the server and builds a device-rule variant of it, then
 * hands that template to a caller-supplied step such as the template wizard. createVariantTemplate
 * runs in a fixed order: it derives the variant name, confirms the site, the asset type and the
 * absence of the target template on the server, then copies the source element's content and
 * rewrites root element, storage path and page name for the target rule. Each server check stops
 * the method at the first missing connection or failed condition, so the creator never sees a
 * half-prepared template. showDialogModal is one such creator.
 */
package com.ralbevex.csdt.util;

import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.projects.Configuration;
import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.server.AccessResponse;
import com.ralbevex.csdt.util.rest.RestProvider;
import com.ralbevex.csdt.util.rest.RestUtil;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.valueobject.entry.DataStoreEntry;
import com.ralbevex.csdt.valueobject.service.DeviceGroup;
import com.ralbevex.csdt.valueobject.ui.Template;
import com.ralbevex.csdt.views.treeview.Node;
import com.ralbevex.csdt.widgets.ConnectionFeedbackDialog;
import com.ralbevex.csdt.wizards.TemplateWizard;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.function.BiConsumer;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Static helpers only; there is no instance state.
 */
public class TreeUtil {

    /**
     * Private so the class is never instantiated.
     */
    private TreeUtil() {

    }

    /**
     * Prepares a variant of the selected template for the given rule and hands
     * it to the creator.
     *
     * @param shell
     *            Currently active shell
     * @param project
     *            Project to use
     * @param selectedNode
     *            A target node. This node should contain an element and its
     *            meta data.
     * @param targetRuleName
     *            the mobility rule name (broadbranding rule) for this mobility
     *            template.
     */
    public static void createVariantTemplate(Shell shell,
                                             ProjectId project,
                                             Node<DataStoreEntry> selectedNode,
                                             String targetRuleName,
                                             Collection<DeviceGroup> allDeviceGroups,
                                             BiConsumer<Shell, Template> creator) {

        /*
         * Get all the needed information about the template for pre-population:
         */
        String templateName = DataStoreUtil.elementPath(selectedNode.getData().getMetaData()).lastSegment();
        // Splits the element file name using the known device groups; only fragment 0, the base
        // name, is used here.
        String[] elementNameFragments = MobilityUtil.elementNameFragments(templateName, allDeviceGroups);

        String baseElementName = elementNameFragments[0];
        // The variant name is built from the base name and the target rule, so it is independent
        // of any rule suffix the source name already carried.
        String targetTemplateName = MobilityUtil.buildTemplateNameForDeviceGroup(baseElementName, "", targetRuleName);

        /*
         * make sure the site still exists on the server
         */
        String site = TemplateUtil.getSiteFromNode(selectedNode);
        // The username is read from the project's stored configuration and sent with the site
        // check.
        String username = GlobalState.INSTANCE.getProjectManager()
                                              .getProperty(project, Configuration.USERNAME);
        // Each server check returns an AccessResponse; its entity is only read after noConnection
        // has ruled out a connection failure.
        AccessResponse<Boolean> siteExistsResponse = RestProvider.siteExists(shell, project, username, site);
        // When noConnection reports a missing connection, the method stops before any dialog or
        // template change.
        if (ConnectionFeedbackDialog.noConnection(shell, siteExistsResponse)) {
            return;
        }

        // A site that no longer exists on the server aborts with an error dialog naming the site.
        if (!siteExistsResponse.entity()) {
            MessageDialog.openError(shell, Constants.ERROR_TITLE_SITE_DOES_NOT_EXIST,
                                    "The following site does not exist in WebCenter Sites: " + site);
            return;
        }

        /*
         * Make sure the asset type exists on the server:
         */
        String assetType = TemplateUtil.getTypeFromNode(selectedNode);
        // The request is sent even for a blank asset type, so a connection failure still aborts a
        // typeless template.
        AccessResponse<Boolean> assetTypeExistsResponse = RestProvider.assetTypeExists(shell, project, site, assetType);
        if (ConnectionFeedbackDialog.noConnection(shell, assetTypeExistsResponse)) {
            return;
        }

        // A blank asset type skips the existence error, so typeless templates pass this check
        // regardless of what the server answered.
        if (StringUtils.isNotBlank(assetType) && !assetTypeExistsResponse.entity()) {
            MessageDialog.openError(shell, Constants.ERROR_TITLE_ASSETTYPE_DOES_NOT_EXIST,
                                    "The following asset type does not exist in WebCenter Sites: " + assetType);
            return;
        }

        /*
         * Fetch the remaining site data from the server:
         */
        DataStoreEntry data = selectedNode.getData();

        // The two fetches must stay in this order: the user-sites setter reads getAllSites() to
        // build its map, which is only filled by the first fetch. The third lambda of each fetch
        // is its no-connection handler.
        TemplateWizard.TemplateData serverData = TemplateWizard.TemplateData.create(project)
                                                      .fetch(() -> RestProvider.getAllSites(shell, project),
                                                             dataSetter -> dataSetter.self()
                                                                                     .setAllSites(dataSetter.value()),
                                                             () -> ConnectionFeedbackDialog.noConnection(shell))
                                                      .fetch(() -> RestProvider.getUserSites(shell,
                                                                                             project,
                                                                                             GlobalState.INSTANCE.getProjectManager()
                                                                                                                 .getProperty(project,
                                                                                                                              Configuration.USERNAME)),
                                                             dataSetter -> dataSetter.self()
                                                                                     .setUserSites(RestUtil.asUserSiteBiMap(dataSetter.self()
                                                                                                                                      .getAllSites(),
                                                                                                                            dataSetter.value())),
                                                             () -> ConnectionFeedbackDialog.noConnection(shell));

        // The source template is built from the node's local metadata file, resolved against the
        // user-site map fetched above.
        Template source = Transformers.asUiTemplate(project,
                                                    DataStoreUtil.toIFile(data.getMetaData()),
                                                    serverData.getUserSites());

        /*
         * Make sure the target template name doesn't already exist on the
         * server:
         */

        String targetTemplateRootElement = WizardPageUtil.buildTargetTemplateRootElement(source.getRootElement(),
                                                                                         targetRuleName,
                                                                                         allDeviceGroups);

        // The target root element is derived from the source's root element, so the existence
        // check covers exactly the element the variant will be saved under.
        AccessResponse<Boolean> targetTemplateExistsResponse = RestProvider.templateExists(shell,
                                                                                           project,
                                                                                           targetTemplateRootElement);
        // As with the earlier checks, a lost connection ends the method silently beyond the
        // connection feedback.
        if (ConnectionFeedbackDialog.noConnection(shell, targetTemplateExistsResponse)) {
            return;
        }

        // An existing target template is reported as an error instead of being overwritten.
        if (targetTemplateExistsResponse.entity()) {
            MessageDialog.openError(shell, Constants.ERROR_TITLE_TEMPLATE_EXISTS,
                                    "A template by this name already exists in WebCenter Sites. "
                                            + "Please synchronize your workspace with the WebCenter Sites instance to fix this problem");
            return;
        }

        /*
         * Adjust the values taken from the source template for the variant:
         * site, name, asset type and the element content.
         */

        source.setSite(site);
        // Site, name and optional asset type are overwritten on the source object, which from here
        // on is the variant; the source's own values are not kept.
        source.setName(targetTemplateName);
        // A blank asset type leaves whatever asset type the metadata supplied.
        if (StringUtils.isNotBlank(assetType)) {
            source.setAssetType(assetType);
        }

        // The element file is located through the metadata, not the node's own path, and its text
        // becomes the variant's content.
        IPath elementPath = DataStoreUtil.elementPath(data.getMetaData());
        IFile element = DataStoreUtil.toIFile(elementPath);
        try {
            // The file is read as UTF-8 regardless of the workspace encoding.
            source.setContent(IOUtils.toString(element.getContents(), "UTF-8"));
        } catch (FileNotFoundException e) {
            // This catch must stay before the IOException one because FileNotFoundException is a
            // subclass; a missing file gives a dialog with the OS path, not an exception.
            MessageDialog.openError(shell, "File not found", "File not found: " + elementPath.toOSString());
            return;
        } catch (CoreException | IOException e) {
            // Any other read failure is logged and rethrown unchecked, so the creator is never
            // called.
            Log.error(e);
            throw new UnexpectedException(e);
        }

        /*
         * use the root element built for the target rule
         */
        source.setRootElement(targetTemplateRootElement);

        /*
         * configure the storage path value
         */
        String storagePathValue = WizardPageUtil.buildStoragePath(source.getStoragePath(),
                                                                  targetRuleName,
                                                                  allDeviceGroups);
        // The storage path keeps the source's folder and extension; only the last name segment
        // takes the target rule.
        source.setStoragePath(storagePathValue);

        // For site "s1" and root element "/A/B" the page name is "s1/A/B"; a blank root element
        // gives "".
        String pageName = WizardPageUtil.buildPagenameFromRootElement(source.getSite(), targetTemplateRootElement);
        source.setPageName(source.getSite(), pageName);

        /*
         * hand the prepared template to the creator:
         */
        creator.accept(shell, source);
    }

    /**
     * Opens the template wizard and loads previously defined data.
     *
     * @param shell
     *            Currently active shell
     * @param template
     *            data object holding the initial configuration information
     */
    public static void showDialogModal(Shell shell, Template template) {
        // Shows the template wizard prefilled with a prepared template; it fits the creator
        // parameter of createVariantTemplate.
        TemplateWizard wizard = new TemplateWizard();
        // The wizard is initialised with the workbench and no selection.
        wizard.init(PluginUtil.getWorkbench(), null);

        /*
         * The wizard can't be shown without a connection.
         */
        if (!wizard.canShow()) {
            // Without a connection the user gets only the connection feedback and no wizard.
            ConnectionFeedbackDialog.noConnection(shell);
            return;
        }

        // The template is injected before the dialog builds the wizard's pages.
        wizard.injectTemplate(template);

        // The dialog is parented to the given shell.
        WizardDialog dialog = new WizardDialog(shell, wizard);
        // create() must precede open() so the dialog's controls exist; JFace dialogs block by
        // default, so open() returns once the dialog is closed.
        dialog.create();
        dialog.open();
    }

}
