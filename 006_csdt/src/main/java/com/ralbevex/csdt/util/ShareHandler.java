/*
 * Shows a dialog that lets the user choose the sites an asset is shared to, and sends that choice
 * to the server. shareAsset first loads all sites and then the user's sites through two chained
 * fetch calls on SiteData, and only then builds the dialog. The dialog's widgets share one
 * changing map entry, "publist": the radio buttons and site check boxes rewrite it, and the Submit
 * button reads it when it posts the request. A response without known error text is parsed into a
 * resource, which is then exported under a progress dialog.
 */
package com.ralbevex.csdt.util;

import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.projects.Configuration;
import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.server.AccessResponse;
import com.ralbevex.csdt.server.ServerData;
import com.ralbevex.csdt.util.rest.RestProvider;
import com.ralbevex.csdt.util.rest.RestUtil;
import com.ralbevex.csdt.util.services.ExportUtil;
import com.ralbevex.csdt.valueobject.Credential;
import com.ralbevex.csdt.valueobject.MyAssetBean;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.valueobject.entry.Resource;
import com.ralbevex.csdt.valueobject.service.MapParameter;
import com.ralbevex.csdt.views.elementtree.ElementTreeViewer;
import com.ralbevex.csdt.widgets.ConnectionFeedbackDialog;
import com.ralbevex.rest.beans.AssetBean;
import com.ralbevex.rest.beans.SitesBean;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ShareHandler {

	/**
	 * Holds the site data fetched for one project: the full sites bean and the user's sites as a
	 * bidirectional map. The setters return this, so each fetch callback can return the updated
	 * object.
	 */
	public static class SiteData extends ServerData<SiteData> {

		private SitesBean allSites;
		/**
		 * Built by RestUtil.asUserSiteBiMap from the all-sites bean and the user's sites. The
		 * dialog shows its values as check box labels and turns a label back into an id through
		 * MapParameter.Site.fromName.
		 */
		private BiMap<String, String> userSites;

		public SiteData(ProjectId project) {
			super(project);
		}

		public static SiteData create(ProjectId project) {
			return new SiteData(project);
		}

		@Override
		protected SiteData self() {
			return this;
		}

		public SitesBean getAllSites() {
			return this.allSites;
		}

		public SiteData setAllSites(SitesBean allSites) {
			this.allSites = allSites;
			return this;
		}

		public BiMap<String, String> getUserSites() {
			return this.userSites;
		}

		public SiteData setUserSites(BiMap<String, String> userSites) {
			this.userSites = userSites;
			return this;
		}
	}

	/**
	 * Creates a child shell of inshell, loads site data for the tree's project, then builds and
	 * opens the share dialog for the asset whose metadata path is given.
	 */
	public static void shareAsset(final Shell inshell, final IPath metadata, final ElementTreeViewer tree) {
		final Shell shell = new Shell(inshell);
		ProjectId project = tree.getProject();

		// The second fetch reads getAllSites from the result of the first, so the two calls must
		// stay in this order. Each fetch is also given a ConnectionFeedbackDialog.noConnection
		// callback.
		final SiteData serverData = SiteData.create(project)
				.fetch(() -> RestProvider.getAllSites(shell, project), (f) -> f.self().setAllSites(f.value()), () -> ConnectionFeedbackDialog.noConnection(shell))
				.fetch(
						() -> RestProvider.getUserSites(shell, project,
								GlobalState.INSTANCE.getProjectManager().getProperty(project, Configuration.USERNAME)),
						(f) -> {
							BiMap<String, String> us = RestUtil.asUserSiteBiMap(f.self().getAllSites(), f.value());
							return f.self().setUserSites(us);
						}, () -> ConnectionFeedbackDialog.noConnection(shell));

		new Dialog(shell) {

			public void initGUI(final Shell parent, final IPath metadata) {
				// The metadata file is deserialized as MyAssetBean. Its resource type titles the
				// shell and later goes into the request, while _doWork is given the project
				// manager's current project.
				MyAssetBean assetBean = Transformers.deserialize(DataStoreUtil.toIFile(metadata)).as(MyAssetBean.class);
				parent.setText("Share " + assetBean.resource().getType());
				final Composite c = new Composite(parent, SWT.BORDER);
				c.setLayout(new GridLayout());

				_doWork(ProjectId.from(GlobalState.INSTANCE.getProjectManager().getCurrentProject()), c, assetBean,
						metadata);

				parent.pack();
				FillLayout layout = new FillLayout();
				parent.setLayout(layout);
				parent.open();
			}

			/**
			 * Build the share site option dialog
			 *
			 * @param c
			 * @param assetBean
			 */
			private void _doWork(final ProjectId project, final Composite c, final MyAssetBean assetBean,
					final IPath metadata) {

				// Display the asset detailed info
				_displayHeader(c, assetBean.getInner());

				// Collects every site check box so the "Specific Sites" listener can rebuild the
				// list from their current states.
				final java.util.List<Button> trackButtons = new ArrayList<Button>();

				// Create a group for share site
				Group maingroup = WizardPageUtil.createGroup(c, "Site Sharing", 1, 1);
				// A final map holds the changing selection because anonymous listeners can only
				// capture effectively final variables. The value is "0" for all sites, otherwise
				// site ids joined by ";", and it starts empty.
				final Map<String, String> dummyMap = new HashMap<String, String>();
				dummyMap.put("publist", "");

				// Create the radio button for "All Sites"
				final Button allSites = WizardPageUtil.createRadio(maingroup);
				allSites.setText("All Sites");

				// Create the radio button for "Specific Sites"
				final Button someSites = WizardPageUtil.createRadio(maingroup);
				someSites.setText("Specific Sites");

				// create a group for sites
				final Group someSiteGroup = WizardPageUtil.createGroup(maingroup, "Sites", 1, 5);

				final BiMap<String, String> userSites = serverData.getUserSites();

				// List all sites as check boxes
				for (String site : userSites.values()) {
					final Button button = new Button(someSiteGroup, SWT.CHECK);
					button.setText(site);
					button.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(final SelectionEvent selectionEvent) {
							// On each toggle the button's site name is turned back into an id.
							// Checking appends the id after a ";", or replaces the list if it is
							// empty or "0". Unchecking removes the id text, strips one leading or
							// trailing ";" and collapses ";;". For example, removing 34 from
							// "12;34;56" gives "12;;56" and then "12;56", while removing 56 from
							// "12;34;56" gives "12;34;" and then "12;34".
							String siteId = MapParameter.Site.fromName(userSites, button.getText()).getId();
							String publist = dummyMap.get("publist");
							if (button.getSelection()) {
								if (publist.length() > 0 && !publist.equals("0")) {
									publist = publist + ";" + siteId;
								} else {
									publist = siteId;
								}
							} else {
								String currentlist = publist;
								currentlist = currentlist.replace(siteId, "");
								if (currentlist.startsWith(";")) {
									currentlist = currentlist.substring(1);
								} else if (currentlist.endsWith(";")) {
									currentlist = currentlist.substring(0, currentlist.length() - 1);
								}
								currentlist = currentlist.replaceAll(";;", ";");
								publist = currentlist;
							}
							dummyMap.put("publist", publist);
						}
					});
					// Pre-checks the sites already in the asset's publists. setSelection fires no
					// selection event, so publist is not built here but by the "Specific Sites"
					// listener fired later.
					button.setSelection(assetBean.getInner().getPublists().contains(site));
					trackButtons.add(button);
				}

				// hide the group at startup
				someSiteGroup.setVisible(false);
				someSiteGroup.pack();

				// Listener for radio button "all sites"
				allSites.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(final SelectionEvent selectionEvent) {
						someSiteGroup.setVisible(false);
						// Share assets to all sites
						dummyMap.put("publist", "0");
					}
				});

				// Listener for radio button for "specific sites"
				someSites.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(final SelectionEvent selectionEvent) {
						someSiteGroup.setVisible(true);
						// Rebuilds publist from the boxes checked right now, replacing any "0".
						// For example, checked sites with ids 12 and 34 give "12;34", and no
						// checked boxes give "".
						String sites = trackButtons.stream()
								.filter(b -> b.getSelection())
								.map(b -> {
									return MapParameter.Site.fromName(userSites, b.getText()).getId();
								})
								.collect(Collectors.joining(";"));
						dummyMap.put("publist", sites);
					}
				});
				maingroup.pack();

				Button submit = new Button(c, SWT.NONE);
				submit.setText("Submit");
				submit.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(final SelectionEvent selectionEvent) {
						try {
							String element = "OpenMarket/Xcelerate/PrologActions/Publish/csdt/ShareAsset";

							// The request body carries the asset's type, its fwuid and the current
							// publist value.
							String encodeUrl = "";
							encodeUrl = encodeUrl + "assettype=" + assetBean.resource().getType();
							encodeUrl = encodeUrl + "&uid=" + assetBean.resource().getFwuid();
							encodeUrl = encodeUrl + "&publist=" + dummyMap.get("publist");

							// A ticket for the project's credential is fetched before every post.
							// If noConnection reports a failure, the handler returns without
							// closing the dialog.
							AccessResponse<String> ticketResponse = GlobalState.INSTANCE.getProjectManager().getTicket(shell, Credential.of(project));
							if (ConnectionFeedbackDialog.noConnection(shell, ticketResponse)) {
								return;
							}

							String response = HttpUtil.post(shell, project, ticketResponse.entity(), element, encodeUrl);
							// The response is checked for known error text in this order. Any
							// other response counts as success and is parsed for an asset.
							if (response.contains("Save Error")) {
								MessageDialog.openError(shell, "Error while sharing Asset", "Error while sharing Asset");
							} else if (response.contains("Insufficient Privileges")) {
								MessageDialog.openError(shell, "Error while sharing Asset", "You do not have sufficient privileges to perform this operation");
							} else if (response.contains("Login Error")) {
								MessageDialog.openError(shell, "Error while sharing Asset", "Please review the credentials configured in your preferences");
							} else {
								// Parse the cs response
								Resource asset = DataStoreUtil.parseAssetFromResponse(response);
								// A parsed asset is exported by its type and id in a forked,
								// non-cancelable progress dialog. A null result exports nothing,
								// but the shell still closes below.
								if (asset != null) {
									ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
									dialog.run(true, false, monitor -> {
										monitor.beginTask("Sharing resources...", IProgressMonitor.UNKNOWN);
										ExportUtil.callExport(shell, monitor, project, ImmutableMap.of(asset.getType(), ImmutableList.of(asset.getId())), false);
										monitor.done();
									});
								}
							}
						} catch (Exception e) {
							// Any failure shows its message and is rethrown as
							// UnexpectedException, so this path skips closing the shell.
							MessageDialog.openError(shell, "Error while sharing Asset", "Error while sharing Asset: " + e.getMessage());
							throw new UnexpectedException(e);
						}

						// c's shell is the child shell created in shareAsset, so the whole dialog
						// closes.
						c.getShell().close();
					}
				});

				// Check the corresponding radio buttons, based on the asset
				// bean, incase of re-share.
				if (assetBean.getInner().getPublists().contains("0")) {
					allSites.setSelection(true);
				} else {
					someSites.setSelection(true);
					Event event = new Event();
					event.type = SWT.Selection;
					event.widget = someSites;
					someSites.notifyListeners(SWT.Selection, event);

				}
				c.pack();
			}

			/**
			 * Display the details related to the assetBean in a group
			 *
			 * @param c
			 * @param assetBean
			 */
			private void _displayHeader(final Composite c, final AssetBean assetBean) {
				// Shows the asset's id, name and description in read-only single-line fields on
				// the system light-shadow color.
				Color color = c.getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
				Group maingroup = WizardPageUtil.createGroup(c, "Info", 2, 2);

				// Label for asset id
				WizardPageUtil.createLabel(maingroup, "Identifier:", 1);
				Text id = new Text(maingroup, SWT.SINGLE);
				id.setText(String.valueOf(assetBean.getId()));
				id.setBackground(color);
				id.setEditable(false);

				// Label for asset name
				WizardPageUtil.createLabel(maingroup, "Name:", 1);
				Text name = new Text(maingroup, SWT.SINGLE);
				name.setText(assetBean.getName());
				name.setBackground(color);
				name.setEditable(false);

				// Label for asset description
				WizardPageUtil.createLabel(maingroup, "Description:", 1);
				Text descr = new Text(maingroup, SWT.SINGLE);
				descr.setText(assetBean.getDescription());
				descr.setBackground(color);
				descr.setEditable(false);

				maingroup.pack();
			}

		}.initGUI(shell, metadata);

	}
}
