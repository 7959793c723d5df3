/*
 * Eclipse new-item wizard that creates a site entry on the server of the current project and then
 * exports the saved asset back. init must run first: it makes sure some project is configured,
 * fetches ACLs, all sites and the user's sites into a SiteEntryData, and builds the single page
 * only when the server answered. addPages and performFinish depend on the show flag and the fields
 * init sets. performFinish runs createSiteEntry through the wizard container, which copies the
 * page's values into a service object, saves it with a ticket and reports failures in dialogs.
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
import com.ralbevex.csdt.valueobject.service.MapParameter;
import com.ralbevex.csdt.valueobject.service.PageletParameter;
import com.ralbevex.csdt.valueobject.service.RootElement;
import com.ralbevex.csdt.valueobject.ui.ControllerElement;
import com.ralbevex.csdt.valueobject.ui.SiteEntry;
import com.ralbevex.csdt.widgets.ConnectionFeedbackDialog;
import com.ralbevex.csdt.wizards.siteentry.NewSiteEntryPage;
import com.ralbevex.rest.beans.SitesBean;
import com.ralbevex.wem.sso.SSOException;
import com.google.common.collect.BiMap;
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

public class SiteEntryWizard extends Wizard implements INewWizard {
	/**
	 * Every site entry saved by createSiteEntry gets this value as its csStatus.
	 */
	static final String RENDERMODE_LIVE = "live";

	/**
	 * Holds the server data fetched during init; the setters return self() so the fetch callbacks
	 * can store each result and keep chaining.
	 */
	public static class SiteEntryData extends ServerData<SiteEntryData> {
		private String[] acls;
		private SitesBean allSites;

		/**
		 * Built by RestUtil.asUserSiteBiMap from allSites and the user-sites response;
		 * createSiteEntry resolves the chosen site name to its id through this map.
		 */
		private BiMap<String, String> userSites;

		public SiteEntryData(ProjectId project) {
			super(project);
		}

		private static SiteEntryData create(ProjectId project) {
			return new SiteEntryData(project);
		}

		@Override
		protected SiteEntryData self() {
			return this;
		}

		public String[] getAcls() {
			return acls;
		}

		SiteEntryData setAcls(String[] acls) {
			this.acls = acls;
			return self();
		}

		public SitesBean getAllSites() {
			return allSites;
		}

		public SiteEntryData setAllSites(SitesBean allSites) {
			this.allSites = allSites;
			return self();
		}

		public BiMap<String, String> getUserSites() {
			return userSites;
		}

		public SiteEntryData setUserSites(BiMap<String, String> userSites) {
			this.userSites = userSites;
			return self();
		}
	}

	private SiteEntry siteEntry;

	private NewSiteEntryPage newSiteEntryPage;

	/**
	 * False when no project is configured and the user declines to configure one, or when the
	 * server could not be reached; addPages then adds no page.
	 */
	private boolean show;

	private SiteEntryData serverData;

	public boolean canShow() {
		return show;
	}

	@Override
	public void init(final IWorkbench workbench, final IStructuredSelection selection) {
		final Shell shell = workbench.getDisplay().getActiveShell();

		show = GlobalState.INSTANCE.getProjectManager().isSomeProjectConfigured();

		if (!show) {
			// A return of 0 from configureAProject is taken as a configured project; anything else
			// leaves show false.
			show = ProjectUtil.configureAProject(shell) == 0;

			if (!show) {
				final IShellProvider shellProvider = workbench.getModalDialogShellProvider();
				// The modal dialog shell is closed only when it has a parent shell, and init
				// returns with show still false.
				if (shellProvider.getShell().getParent() != null) {
					shellProvider.getShell().close();
				}
				return;
			}
		}

		final ProjectId project = ProjectId.from(GlobalState.INSTANCE.getProjectManager().getCurrentProject());

		// The third callback reads getAllSites(), so the all-sites fetch must come before the
		// user-sites fetch; the user-sites request uses the username stored in the project
		// configuration.
		serverData = SiteEntryData
		.create(project)
		.fetch(() -> RestProvider.getACLs(shell, project),
				dataBean -> dataBean.self().setAcls(RestUtil.getACLSArrayWithDefault(dataBean.value())))
		.fetch(() -> RestProvider.getAllSites(shell, project),
				dataBean -> dataBean.self().setAllSites(dataBean.value()))
		.fetch(() -> RestProvider.getUserSites(shell, project,
				GlobalState.INSTANCE.getProjectManager().getProperty(project, Configuration.USERNAME)),
				dataBean -> dataBean.self().setUserSites(
						RestUtil.asUserSiteBiMap(dataBean.self().getAllSites(), dataBean.value())));

		// If any server access failed, init stops here, leaving newSiteEntryPage null and no page
		// added.
		show = serverData.isReachable();
		if (!show) {
			return;
		}

		setWindowTitle(Constants.TITLE_NEW_SITE_ENTRY);
		setNeedsProgressMonitor(true);

		// The page gets whatever injectSiteEntry set before init, or null if nothing was injected.
		newSiteEntryPage = new NewSiteEntryPage(getSiteEntry(), serverData);
	}

	public SiteEntry getSiteEntry() {
		return siteEntry;
	}

	/**
	 * Only takes effect on the page if called before init, since init passes the current value to
	 * the page.
	 */
	public void injectSiteEntry(final SiteEntry siteEntry) {
		this.siteEntry = siteEntry;
	}

	@Override
	public void addPages() {
		if (!canShow()) {
			return;
		}
		addPage(newSiteEntryPage);
	}

	@Override
	public boolean performFinish() {
		try {
			// Runs on the UI thread (fork false) and cannot be cancelled; performFinish returns
			// true whenever the runnable completes, including after createSiteEntry has shown an
			// error dialog.
			getContainer().run(false, false, new IRunnableWithProgress() {
				@Override
				public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					final SiteEntry uiObject = newSiteEntryPage.getBackingSiteEntry();
					createSiteEntry(serverData, getShell(), monitor, uiObject);
				}
			});
			return true;
		} catch (final InvocationTargetException | InterruptedException e) {
			Log.error(e);
			throw new UnexpectedException(e);
		}
	}

	private static void createSiteEntry(final SiteEntryData serverData, final Shell shell,
			final IProgressMonitor monitor, final SiteEntry uiObject) {
		monitor.beginTask(Constants.TASK_SAVE_SITE_ENTRY, 100);

		final com.ralbevex.csdt.valueobject.service.SiteEntry serviceObject =
				new com.ralbevex.csdt.valueobject.service.SiteEntry();

		final String sitename = uiObject.getSite();
		// The site name picked on the page is mapped to its id through the user-sites map and sent
		// as the pub id.
		serviceObject.setPubId(MapParameter.Site.fromName(serverData.getUserSites(), sitename).getId());

		serviceObject.setSiteEntryName(uiObject.getName());
		monitor.worked(10);

		serviceObject.setSiteEntryDescription(uiObject.getDescription());
		monitor.worked(20);

		serviceObject.setPageName(uiObject.getPageName());
		serviceObject.setUseExistingCatalog(String.valueOf(uiObject.isMapToSiteCatalog()));
		monitor.worked(30);

		final RootElement rootElement = uiObject.getRootElement();
		serviceObject.setRootElement(rootElement.getElement());
		serviceObject.setCsElementId(rootElement.getId());
		final ControllerElement controllerElement = uiObject.getControllerElement();
		// A missing controller is sent as an empty string rather than omitted.
		if (controllerElement == null) {
			serviceObject.setController("");
		} else {
			serviceObject.setController(controllerElement.getName());
		}
		serviceObject.setCsWrapper(Constants.getYNText(uiObject.isWrapperPage()).toLowerCase());
		// Pagelet-only is sent as true only when the entry is not a wrapper page and pagelet-only
		// is selected.
		serviceObject.setPageletonly(Constants.getTFText(!uiObject.isWrapperPage() && uiObject.isPageletOnly()));
		if (monitor != null) {
			monitor.worked(40);
		}

		final List<PageletParameter> pageletParams = uiObject.getPageletParameters();
		// Parameters are joined as name:value pairs separated by commas, so (a,1),(b,2) gives
		// "a:1,b:2" with total "2", and an empty list gives "" with total "0".
		serviceObject.setTotalPageletParams(String.valueOf(pageletParams.size()));
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (final PageletParameter each : pageletParams) {
			if (first) {
				first = false;
			} else {
				sb.append(",");
			}
			sb.append(each.getName()).append(":").append(each.getValue());
		}
		serviceObject.setDefaultArguments(sb.toString());
		monitor.worked(60);

		serviceObject.setCacheCriteria(StringUtils.defaultString(uiObject.getCacheCriteria()));
		// The cache rule map must hold entries for both SITES and SATELLITE, because toString() is
		// called on each value.
		serviceObject.setCsCacheRule(uiObject.getCacheRules().get(CacheRule.CachingSystem.SITES).toString());
		serviceObject.setSsCacheRule(uiObject.getCacheRules().get(CacheRule.CachingSystem.SATELLITE).toString());
		monitor.worked(70);

		sb = new StringBuilder();
		first = true;
		// ACLs are joined with commas and "Any" becomes "*", so ["Any","Browser"] is sent as
		// "*,Browser".
		for (final String each : uiObject.getAcls()) {
			if (first) {
				first = false;
			} else {
				sb.append(",");
			}
			sb.append("Any".equals(each) ? "*" : each);
		}
		serviceObject.setAcl(sb.toString());

		serviceObject.setCsStatus(RENDERMODE_LIVE);
		serviceObject.setTemplate("OpenMarket/SiteEntryTemplate");
		monitor.worked(90);

		try {
			// A ticket is requested with the project's credentials; if no connection is available,
			// a feedback dialog is shown, the method returns without saving, and the finally block
			// still ends the monitor.
			final AccessResponse<String> ticketResponse =
					GlobalState.INSTANCE.getProjectManager().getTicket(shell, Credential.of(serverData.project()));
			if (ConnectionFeedbackDialog.noConnection(shell, ticketResponse)) {
				return;
			}
			final String ticket = ticketResponse.entity();
			final String response = WizardUtil.saveSiteEntry(shell, serverData.project(), ticket, serviceObject);
			// The response text is checked for markers in this order and the first match wins; for
			// a save error on an entry mapped to an existing catalog, the message names the page
			// so its mapping can be checked.
			if (response.contains("Save Error")) {
				String message;
				if (uiObject.isMapToSiteCatalog()) {
					message = Constants.replaceParams(Constants.ERROR_SITE_ENTRY_SAVE_CHECK_MAPPING, uiObject
						.getPageName());
				} else {
					message = Constants.ERROR_SITE_ENTRY_SAVE;
				}
				MessageDialog.openError(shell, Constants.ERROR_SITE_ENTRY_SAVE, message);
			} else if (response.contains("Insufficient Privileges")) {
				MessageDialog.openError(shell, Constants.ERROR_SITE_ENTRY_SAVE,
						"You do not have sufficient privileges to perform this operation");
			} else if (response.contains("Login Error")) {
				MessageDialog.openError(shell, Constants.ERROR_SITE_ENTRY_SAVE,
						"Please review the credentials configured in your preferences");
			} else {
				// With no error marker the response is parsed as the saved asset, and a non-null
				// asset is exported by a single type-to-id map entry.
				final Resource asset = DataStoreUtil.parseAssetFromResponse(response);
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

	/**
	 * Shows the failure to the user and then rethrows it as UnexpectedException, so SSO, IO and
	 * HTTP failures do not end createSiteEntry normally.
	 */
	private static void handleException(Shell shell, final Throwable cause) {
		MessageDialog.openError(shell, Constants.ERROR_SITE_ENTRY_SAVE, Constants.ERROR_SITE_ENTRY_SAVE + ": "
				+ cause.getMessage());
		throw new UnexpectedException(cause);
	}
}
