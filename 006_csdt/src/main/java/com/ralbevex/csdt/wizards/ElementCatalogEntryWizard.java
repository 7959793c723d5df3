/*
 * New element-catalog-entry wizard: init makes sure a project is configured and remembers it, and
 * addPages adds the single entry page only when that succeeded. On finish, the page's entry is
 * copied into a Template REST payload and saved on the server with a fresh ticket. When the
 * response names an asset, that asset is exported to the local data layer, and the element is then
 * opened in an editor. No server data is loaded before the page appears; the server is first
 * contacted on finish.
 */
package com.ralbevex.csdt.wizards;

import com.ralbevex.cs.core.http.HttpAccessException;
import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.server.AccessResponse;
import com.ralbevex.csdt.util.Constants;
import com.ralbevex.csdt.util.DataStoreUtil;
import com.ralbevex.csdt.util.EditorUtil;
import com.ralbevex.csdt.util.Log;
import com.ralbevex.csdt.util.ProjectUtil;
import com.ralbevex.csdt.util.WizardUtil;
import com.ralbevex.csdt.util.services.ExportUtil;
import com.ralbevex.csdt.valueobject.Credential;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.valueobject.entry.Resource;
import com.ralbevex.csdt.valueobject.enumeration.ElementFileType;
import com.ralbevex.csdt.valueobject.service.Template;
import com.ralbevex.csdt.valueobject.ui.ElementCatalogEntry;
import com.ralbevex.csdt.widgets.ConnectionFeedbackDialog;
import com.ralbevex.csdt.wizards.elementcatalogentry.NewElementCatalogEntryPage;
import com.ralbevex.wem.sso.SSOException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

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

public class ElementCatalogEntryWizard extends Wizard implements INewWizard {

	private NewElementCatalogEntryPage newElementCatalogEntryPage;
	private ElementCatalogEntry elementCatalogEntry;
	/**
	 * True once a project is configured; addPages reads it to decide whether the wizard has a
	 * page.
	 */
	private boolean show;
	/**
	 * Captured once in init and used by both the page and the save.
	 */
	private ProjectId project;

	public boolean canShow() {
		return this.show;
	}

	public ElementCatalogEntry getElementCatalogEntry() {
		return this.elementCatalogEntry;
	}

	/**
	 * Must be called before init, which passes the current entry to the page.
	 */
	public void injectElementCatalogEntry(ElementCatalogEntry elementCatalogEntry) {
		this.elementCatalogEntry = elementCatalogEntry;
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {

		Shell shell = workbench.getDisplay().getActiveShell();

		show = GlobalState.INSTANCE.getProjectManager()
				.isSomeProjectConfigured();

		// With no configured project, the user is asked to configure one. Declining closes the
		// modal dialog shell, but only when that shell has a parent, and leaves the wizard with no
		// page.
		if (!show) {
			show = ProjectUtil.configureAProject(shell) == Window.OK;

			if (!show) {
				IShellProvider shellProvider = workbench
						.getModalDialogShellProvider();

				if (shellProvider.getShell().getParent() != null) {
					shellProvider.getShell().close();
				}

				return;
			}
		}

		project = ProjectId.from(GlobalState.INSTANCE.getProjectManager()
				.getCurrentProject());

		this.setWindowTitle(Constants.TITLE_NEW_ELEMENT_CATALOG_ENTRY);
		this.newElementCatalogEntryPage = new NewElementCatalogEntryPage(
				this.project, getElementCatalogEntry());

	}

	@Override
	public void addPages() {
		if (!this.canShow()) {
			return;
		}

		addPage(this.newElementCatalogEntryPage);
	}

	@Override
	public boolean performFinish() {
		try {
			// Runs on the UI thread (fork false) with no cancel option (cancelable false), so the
			// wizard is blocked until the save completes.
			this.getContainer().run(false, false, new IRunnableWithProgress() {

				@Override
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
					ElementCatalogEntry uiObject = newElementCatalogEntryPage
							.getBackingElementCatalogEntry();
					createElementCatalogEntry(
							project, getShell(), monitor, uiObject);
				}
			});

		} catch (InvocationTargetException | InterruptedException e) {
			// Reaching here means the runnable failed or was interrupted; the finish then ends in
			// an unchecked exception rather than returning false.
			Log.error(e);
			throw new UnexpectedException(e);
		}

		return true;
	}

	private static void createElementCatalogEntry(ProjectId project, Shell shell,
			IProgressMonitor monitor, final ElementCatalogEntry uiObject) {

		monitor.beginTask(Constants.TASK_SAVE_ELEMENT_CATALOG_ENTRY, 100);

		Template serviceObject = new Template();

		// Transferring UI data into REST payload
		serviceObject.setName(uiObject.getElementName());
		serviceObject.setDescription(StringUtils.defaultString(uiObject
				.getElementDescription()));

		monitor.worked(30);

		ElementFileType type = uiObject.getElementType();
		// For the EXISTING type, useExisting is sent as "true" and no storage path is set. Any
		// other type sends "false" and the page's storage path as urlSpec.
		boolean existing = type == ElementFileType.EXISTING;
		serviceObject.setUseExisting(String.valueOf(existing));

		if (!existing) {
			String storagePath = uiObject.getStoragePath();
			serviceObject.setUrlSpec(storagePath);
		}

		monitor.worked(40);

		// Both parameter fields are sent as empty strings when the page left them null.
		serviceObject.setResdetails1(StringUtils.defaultString(uiObject
				.getElementParameters()));
		serviceObject.setResdetails2(StringUtils.defaultString(uiObject
				.getAdditionalElementParameters()));

		monitor.worked(80);

		try {
			String content = "";

			if (!existing) {
				// A new element takes the page's content, or the default content for its file type
				// when that is empty; an existing one sends an empty string as url.
				content = StringUtils.defaultIfEmpty(uiObject.getContent(),
						type.defaultContent());
			}
			serviceObject.setUrl(content);
		} catch (IOException e) {
			Log.error(e);
			throw new UnexpectedException(e);
		}

		monitor.worked(90);

		// Creates element catalog entry using REST API
		try {

			AccessResponse<String> ticketResponse = GlobalState.INSTANCE
					.getProjectManager().getTicket(shell, Credential.of(project));

			// Without a usable ticket the method returns without saving; the finally block still
			// ends the monitor.
			if (ConnectionFeedbackDialog.noConnection(shell, ticketResponse)) {
				return;
			}

			String ticket = ticketResponse.entity();

			String response = WizardUtil.saveElementCatalog(shell, project, ticket,
					serviceObject);

			// The response is classified by substring in this order; the first match shows its
			// dialog and skips both the export and opening the editor.
			if (response.contains("Save Error")) {
				MessageDialog.openError(shell,
						Constants.ERROR_ELEMENT_CATALOG_ENTRY_SAVE,
						Constants.ERROR_TEMPLATE_SAVE);
			} else if (response.contains("Insufficient Privileges")) {
				MessageDialog
						.openError(shell, Constants.ERROR_ELEMENT_CATALOG_ENTRY_SAVE,
								"You do not have sufficient privileges to perform this operation");
			} else if (response.contains("Login Error")) {
				MessageDialog
						.openError(shell, Constants.ERROR_ELEMENT_CATALOG_ENTRY_SAVE,
								"Please review the credentials configured in your preferences");
			}

			else {

				Resource asset = DataStoreUtil
						.parseAssetFromResponse(response);

				// If new asset, export it to data layer
				if (asset != null) {
					ExportUtil
							.callExport(
									shell,
									monitor,
									project,
									ImmutableMap.of(asset.getType(),
											ImmutableList.of(asset.getId())),
									false);
				}

				// Auto open the newly created element in an editor
				EditorUtil.openElement(shell, project, uiObject);
			}
		} catch (SSOException | IOException | CoreException
				| HttpAccessException e) {
			// handleException shows the error and then throws, so the finally block runs while the
			// exception leaves.
			handleException(shell, e);
		} finally {
			monitor.done();
		}
	}

	private static void handleException(Shell shell, Throwable cause) {
		MessageDialog
				.openError(shell,
						Constants.ERROR_ELEMENT_CATALOG_ENTRY_SAVE,
						Constants.ERROR_ELEMENT_CATALOG_ENTRY_SAVE
								+ ": "
								+ cause.getMessage());
		// The exception is unchecked, so it can leave the runnable's run method, which declares
		// only InvocationTargetException and InterruptedException.
		throw new UnexpectedException(cause);
	}
}
