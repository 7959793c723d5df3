/*
 * New-controller wizard: init makes sure a project is configured, loads the server's site lists
 * into a ControllerData and builds the single page, and addPages adds that page only when init
 * succeeded. On finish, the page's controller is copied into a REST payload and saved on the
 * server with a fresh ticket. When the response names an asset, that asset is exported to the
 * local data layer, and the controller is then opened in an editor. Error markers in the response
 * text are shown as dialogs, and exceptions are shown and then rethrown unchecked.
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
import com.ralbevex.csdt.util.WizardUtil;
import com.ralbevex.csdt.util.rest.RestProvider;
import com.ralbevex.csdt.util.rest.RestUtil;
import com.ralbevex.csdt.util.services.ExportUtil;
import com.ralbevex.csdt.valueobject.Credential;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.valueobject.entry.Resource;
import com.ralbevex.csdt.valueobject.enumeration.ElementFileType;
import com.ralbevex.csdt.valueobject.service.MapParameter;
import com.ralbevex.csdt.valueobject.ui.Controller;
import com.ralbevex.csdt.widgets.ConnectionFeedbackDialog;
import com.ralbevex.csdt.wizards.controller.NewControllerPage;
import com.ralbevex.rest.beans.SitesBean;
import com.ralbevex.wem.sso.SSOException;
import com.google.common.collect.BiMap;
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

public final class ControllerWizard extends Wizard implements INewWizard {

	private NewControllerPage newControllerPage;
	private Controller controller;
	/**
	 * Set by init and read by addPages; false means no project was configured or the server data
	 * was not reachable, so the wizard gets no page.
	 */
	private boolean show;
	private ControllerData serverData;

	/**
	 * Server data for this wizard: every site on the server, plus a two-way map of the sites for
	 * the configured user, built from both lists.
	 */
	public static class ControllerData extends
			ServerData<ControllerData> {
		private SitesBean allSites;

		private BiMap<String, String> userSites;

		public ControllerData(ProjectId project) {
			super(project);
		}

		private static ControllerData create(ProjectId project) {
			return new ControllerData(project);
		}

		/**
		 * Lets the inherited fetch chain return and update this subtype rather than the base
		 * ServerData.
		 */
		@Override
		protected ControllerData self() {
			return this;
		}

		public SitesBean getAllSites() {
			return this.allSites;
		}

		public ControllerData setAllSites(SitesBean allSites) {
			this.allSites = allSites;
			return this;
		}

		public BiMap<String, String> getUserSites() {
			return this.userSites;
		}

		public ControllerData setUserSites(BiMap<String, String> userSites) {
			this.userSites = userSites;
			return this;
		}

	}

	public boolean canShow() {
		return this.show;
	}

	public Controller getController() {
		return this.controller;
	}

	/**
	 * Must be called before init, because init hands the current controller to the page it
	 * creates.
	 */
	public void injectController(Controller controller) {
		this.controller = controller;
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

		final ProjectId project = ProjectId.from(
				GlobalState.INSTANCE.getProjectManager().getCurrentProject());
		
		// Fetch order matters: the second setter reads getAllSites, which the first setter filled,
		// to build the user-site map from the site list and the user-site response.
		this.serverData = ControllerData.create(project)
		.fetch(() -> RestProvider.getAllSites(shell, project),
				dataSetter -> dataSetter.self().setAllSites(dataSetter.value()))
		.fetch(() -> RestProvider.getUserSites(shell, project, GlobalState.INSTANCE.getProjectManager().getProperty(project,Configuration.USERNAME)), 
				dataSetter -> dataSetter.self().setUserSites(RestUtil.asUserSiteBiMap(dataSetter.self().getAllSites(), dataSetter.value())));

		// When the fetched data is not reachable, init stops before creating the page, so addPages
		// adds nothing.
		show = this.serverData.isReachable();

		if (!show) {
			return;
		}

		this.setWindowTitle(Constants.TITLE_NEW_CONTROLLER);
		this.setNeedsProgressMonitor(true);
		this.newControllerPage = new NewControllerPage(getController(), this.serverData);

	}

	@Override
	public void addPages() {
		if (!this.canShow()) {
			return;
		}

		addPage(this.newControllerPage);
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
					createController(serverData, getShell(),
							monitor, newControllerPage.getBackingController());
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

	private static void createController(ControllerData serverData,
			Shell shell, IProgressMonitor monitor, final Controller uiObject) {

		monitor.beginTask(Constants.TASK_SAVE_CONTROLLER, 100);

		com.ralbevex.csdt.valueobject.service.Controller serviceObject = new com.ralbevex.csdt.valueobject.service.Controller();

		// Transferring UI data into REST payload
		String sitename = uiObject.getSite();

		// Looks up the site name chosen on the page in the user-site map loaded by init to get the
		// id sent as pubId.
		serviceObject.setPubId(MapParameter.Site.fromName(serverData.getUserSites(), sitename).getId());
		serviceObject.setName(uiObject.getName());
		serviceObject.setDescription(StringUtils.defaultString(uiObject
				.getDescription()));

		monitor.worked(80);

		try {
			// When the page left the content empty, controller source is generated from the UI
			// object and passed through the Groovy default content; the result goes in the
			// payload's url field.
			String content = StringUtils.defaultIfEmpty(uiObject.getContent(),
					ElementFileType.GROOVY_CT
							.defaultContent(CodeBuilders.newController(uiObject)));
			serviceObject.setUrl(content);
		} catch (IOException e) {
			Log.error(e);
			throw new UnexpectedException(e);
		}

		monitor.worked(90);

		// Creates controller using REST API
		try {

			AccessResponse<String> ticketResponse = GlobalState.INSTANCE
					.getProjectManager().getTicket(shell, Credential.of(serverData.project()));

			// Without a usable ticket the method returns without saving; the finally block still
			// ends the monitor.
			if (ConnectionFeedbackDialog.noConnection(shell, ticketResponse)) {
				return;
			}

			String ticket = ticketResponse.entity();

			String response = WizardUtil.saveController(shell, serverData.project(), ticket,
					serviceObject);

			// The response is classified by substring in this order; the first match shows its
			// dialog and skips both the export and opening the editor.
			if (response.contains("Save Error")) {
				MessageDialog.openError(shell, Constants.ERROR_CONTROLLER_SAVE,
						Constants.ERROR_CONTROLLER_SAVE);
			} else if (response.contains("Insufficient Privileges")) {
				MessageDialog
						.openError(shell, Constants.ERROR_CONTROLLER_SAVE,
								"You do not have sufficient privileges to perform this operation");
			} else if (response.contains("Login Error")) {
				MessageDialog
						.openError(shell, Constants.ERROR_CONTROLLER_SAVE,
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
									serverData.project(),
									ImmutableMap.of(asset.getType(),
											ImmutableList.of(asset.getId())),
									false);
				}

				// Auto open the newly created controller in an editor
				EditorUtil.openController(shell, serverData.project(), uiObject);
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
				.openError(	shell,
							Constants.ERROR_CONTROLLER_SAVE,
							Constants.ERROR_CONTROLLER_SAVE + ": "
									+ cause.getMessage());
		// The exception is unchecked, so it can leave the runnable's run method, which declares
		// only InvocationTargetException and InterruptedException.
		throw new UnexpectedException(cause);
	}
}
