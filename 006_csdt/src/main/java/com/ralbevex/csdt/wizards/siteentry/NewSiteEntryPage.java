/*
 * Builds and runs a wizard page that edits one SiteEntry. The entry is either passed in (injected)
 * or created fresh with defaults. createControl lays out the widgets and attaches listeners that
 * write each user change straight into siteEntry. setVisible copies the entry back into the
 * widgets each time the page is shown, and it fetches root elements and controllers again for the
 * entry's site through serverData. Changes to site, name and page name go through UICheckpoint
 * objects, whose fallthrough bodies cascade: site, then page name, root element and controller
 * lists. The page counts as complete once name and page name are non-blank.
 */
package com.ralbevex.csdt.wizards.siteentry;

import com.ralbevex.csdt.projects.Configuration;
import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.util.Constants;
import com.ralbevex.csdt.util.Images;
import com.ralbevex.csdt.util.WizardPageUtil;
import com.ralbevex.csdt.util.rest.RestProvider;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.valueobject.enumeration.CacheRule;
import com.ralbevex.csdt.valueobject.service.PageletParameter;
import com.ralbevex.csdt.valueobject.service.RootElement;
import com.ralbevex.csdt.valueobject.ui.ControllerElement;
import com.ralbevex.csdt.valueobject.ui.SiteEntry;
import com.ralbevex.csdt.widgets.ConnectionFeedbackDialog;
import com.ralbevex.csdt.widgets.KeyValuePairDialog;
import com.ralbevex.csdt.widgets.KeyValuePairTable;
import com.ralbevex.csdt.wizards.SiteEntryWizard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public class NewSiteEntryPage extends WizardPage {

	/**
	 * Holds the page itself so anonymous listener classes can pass it to the checkpoints'
	 * validate; inside those classes a plain this would name the listener.
	 */
	private final WizardPage self = this;

	/**
	 * setData keys under which each radio button stores the CacheRule or Boolean it stands for;
	 * the show methods read these values back to pick the selection instead of parsing the label.
	 */
	private static final String CACHE_RULE_KEY = "__CACHE__RULE__";
	private static final String PAGELET_ONLY_KEY = "__PAGELET__ONLY__";
	private static final String WRAPPER_PAGE_KEY = "__WRAPPER__PAGE__";

	private Combo site;
	/**
	 * Site step: records the chosen site as the project's active site and copies it into the
	 * entry. It then rebuilds the page name and both element combos, because all three depend on
	 * the site; each populate call fetches from the server again.
	 */
	private WizardPageUtil.UICheckpoint siteCheckpoint = new WizardPageUtil.UICheckpoint() {

		@Override
		protected void fallthrough() {
			String siteName = site.getText();
			GlobalState.INSTANCE.getProjectManager().setProperty(project,
					Configuration.ACTIVE_SITE, siteName);
			siteEntry.setSite(siteName);
			populateElementFields();
			populateRootElement();
			populateControllerElement();
		}
	};
	private Text name;
	/**
	 * Name step: copies the text into the entry and refreshes the error message. It then
	 * regenerates the page name from site and name, which in turn fires the page name listener.
	 */
	private WizardPageUtil.UICheckpoint nameCheckpoint = new WizardPageUtil.UICheckpoint() {

		@Override
		protected void fallthrough() {
			siteEntry.setName(name.getText());
			setPageError();
			populateElementFields();
		}
	};
	private Text description;

	private Combo controller;
	private Combo rootElement;
	private Text pageName;

	/**
	 * Page name step: the pageName field is disabled for the user, so this runs when
	 * populateElementFields or setVisible sets its text in code.
	 */
	private WizardPageUtil.UICheckpoint pageNameCheckpoint = new WizardPageUtil.UICheckpoint() {

		@Override
		protected void fallthrough() {
			siteEntry.setPageName(pageName.getText());
			setPageError();

		}
	};

	private Button mapToExistingSiteCatalog;

	private Group wrapperGroup;
	private Composite wrapperPageGroup;
	/**
	 * Holds the Yes and No radios in creation order (true first, then false); each button carries
	 * its Boolean under WRAPPER_PAGE_KEY.
	 */
	private List<Button> wrapperPage;

	private Group pageletOnlyGroup;
	private List<Button> pageletOnly;

	/**
	 * Package-private; rows are keyed by parameter name through buildKey, so the table holds at
	 * most one row per name.
	 */
	KeyValuePairTable<PageletParameter> pageletParams;
	private Button addParams;
	private Button removeParams;
	private Button editParams;

	private List<Button> cacheRules;
	private Group advancedGroup;
	private Text cacheCriteria;

	private org.eclipse.swt.widgets.List acl;

	private Composite composite;

	/**
	 * The entry this page edits; every listener writes into it, and callers read the result
	 * through getBackingSiteEntry.
	 */
	private final SiteEntry siteEntry;
	/**
	 * True when an entry was passed to the constructor; setVisible then disables the site and root
	 * element combos.
	 */
	private final boolean injected;

	private SiteEntryWizard.SiteEntryData serverData;
	private ProjectId project;
	private String[] usersites;
	private String[] acls;
	/**
	 * Both maps are rebuilt on every populate call and turn the text of a combo back into the
	 * object it was built from; LinkedHashMap keeps server order.
	 */
	private Map<String, RootElement> elementNameElementMapping;
	private Map<String, ControllerElement> controllerNameControllerMapping;

	private boolean nameNotBlank() {
		return StringUtils.isNotBlank(siteEntry.getName());
	}

	private void setNameError() {
		setErrorMessage(nameNotBlank() ? null : "Please provide a name");
	}

	private boolean pageNameNotBlank() {
		return StringUtils.isNotBlank(siteEntry.getPageName());
	}

	private void setPageNameError() {
		setErrorMessage(pageNameNotBlank() ? null : "Please provide a page name");
	}

	/**
	 * Checks the name first and returns while it is blank, so the name message is not overwritten
	 * by the page name check; once a name is present, the page name message (or null) applies.
	 */
	private void setPageError() {
		setNameError();
		if (!nameNotBlank())
			return;
		setPageNameError();
		if (!pageNameNotBlank())
			return;

	}

	public NewSiteEntryPage(SiteEntryWizard.SiteEntryData serverData) {
		this(null, serverData);
	}

	/**
	 * The user sites are copied from the values of serverData's map into an array in that map's
	 * iteration order; element 0 becomes the fallback in defaultSite.
	 */
	public NewSiteEntryPage(SiteEntry siteEntry,
			SiteEntryWizard.SiteEntryData serverData) {
		super(Constants.TITLE_NEW_SITE_ENTRY, Constants.TITLE_NEW_SITE_ENTRY,
				Images.IMAGE_SITE_ENTRY_WIZ_BAN);
		this.serverData = serverData;
		this.project = serverData.project();
		this.usersites = serverData.getUserSites().values().stream()
				.toArray(String[]::new);
		this.acls = serverData.getAcls();
		setMessage(Constants.TITLE_NEW_SITE_ENTRY);

		// The assignment inside the condition sets injected; only a new entry receives defaults,
		// while an injected one keeps its own values.
		if (injected = (siteEntry != null)) {
			this.siteEntry = siteEntry;
		} else {
			this.siteEntry = new SiteEntry();
			setDefaultProperties();
		}
	}

	/**
	 * Defaults for a new entry: neither a wrapper nor pagelet-only, the CACHED rule, preset cache
	 * criteria, and Any as the only ACL.
	 */
	private void setDefaultProperties() {
		siteEntry.setPageletOnly(false);
		siteEntry.setWrapperPage(false);
		siteEntry.setCacheCriteria("rendermode,site,sitepfx,seid");
		siteEntry.setCacheRule(CacheRule.CACHED);
		siteEntry.getAcls().add("Any");
	}

	public SiteEntry getBackingSiteEntry() {
		return siteEntry;
	}

	/**
	 * Uses the project's stored active site when WizardPageUtil reports it as selected against
	 * usersites, and otherwise the first user site; an empty usersites array would throw at index
	 * 0.
	 */
	private String defaultSite() {
		return WizardPageUtil.isSiteSelected(project, usersites) ? GlobalState.INSTANCE.getProjectManager().getProperty(project, Configuration.ACTIVE_SITE) : usersites[0];
	}
	
	private boolean isInjected() {
		return injected;
	}

	/**
	 * Derives the page name from the current site combo text and name text; it is called whenever
	 * either of them changes.
	 */
	private void populateElementFields() {
		pageName.setText(WizardPageUtil.buildPagenameForSiteEntry(site.getText(), name.getText()));
	}

	private void populateSite() {
		site.setItems(usersites);
		site.setText(WizardPageUtil.isSiteSelected(project, usersites) ? GlobalState.INSTANCE.getProjectManager().getProperty(project, Configuration.ACTIVE_SITE) : usersites[0]);
	}

	private void populateRootElement() {
		populateRootElement(null);
	}

	private void populateControllerElement() {
		populateControllerElement(null);
	}

	/**
	 * Fetches the current site's root elements through serverData.fetch, with a no-connection
	 * dialog as the third argument. The combo lists their names in the order fetched. The
	 * requested element is shown if a fetched element has the same name, else the first element,
	 * else the empty string.
	 */
	private void populateRootElement(final RootElement rootElementValue) {
		String siteName = site.getText();
		Shell shell = getShell();
		// The callback fills this list, and the loop below reads it right after fetch returns.
		List<RootElement> rootElements = new ArrayList<>();
		serverData.fetch(() -> RestProvider.getElements(shell, project,
				siteName), dataSetter -> {
			rootElements.addAll(dataSetter.value());
			return dataSetter.self();
		}, () -> ConnectionFeedbackDialog.noConnection(getShell()));

		List<String> elementNames = new ArrayList<>();
		elementNameElementMapping = new LinkedHashMap<>();
		RootElement firstElement = null;
		boolean first = true;
		for (RootElement each : rootElements) {
			if (first) {
				first = false;
				firstElement = each;
			}
			String elementName = each.getElement();
			elementNameElementMapping.put(elementName, each);
			elementNames.add(elementName);
		}

		rootElement.setItems(elementNames.toArray(new String[0]));
		// Example: a requested element named A with fetched elements [B, C] shows B and stores
		// element B in the entry; with nothing fetched the text is empty and the entry keeps its
		// previous root element.
		String firstElementName = (firstElement == null ? "" : firstElement
				.getElement());
		String targetRootElementName = ((rootElementValue != null && elementNameElementMapping
				.containsKey(rootElementValue.getElement())) ? rootElementValue
				.getElement() : firstElementName);
		rootElement.setText(targetRootElementName);
		// The entry is overwritten only when the chosen name maps to a fetched element.
		if (elementNameElementMapping.get(targetRootElementName) != null) {
			siteEntry.setRootElement(elementNameElementMapping
					.get(targetRootElementName));
		}
	}

	/**
	 * Works like populateRootElement, but the item list starts with a blank entry, so the fallback
	 * choice is blank rather than the first controller. Example: controllers [X, Y] and a null
	 * value give items ["", X, Y] with text "", and the entry's controller stays as it was.
	 */
	private void populateControllerElement(
			final ControllerElement controllerElementValue) {
		Shell shell = getShell();
		String siteName = site.getText();

		List<ControllerElement> controllers = new ArrayList<>();
		serverData.fetch(() -> RestProvider.getControllers(shell, project,
				siteName), dataSetter -> {
			controllers.addAll(dataSetter.value());
			return dataSetter.self();
		}, () -> ConnectionFeedbackDialog.noConnection(getShell()));

		List<String> elementNames = new ArrayList<>();
		// The blank first item lets the user choose no controller; the default selection falls
		// back to it through elementNames.get(0).
		elementNames.add("");
		controllerNameControllerMapping = new LinkedHashMap<>();

		for (ControllerElement each : controllers) {
			String elementName = each.getName();
			controllerNameControllerMapping.put(elementName, each);
			elementNames.add(elementName);
		}

		controller.setItems(elementNames.toArray(new String[0]));

		String targetRootElementName = ((controllerElementValue != null && controllerNameControllerMapping
				.containsKey(controllerElementValue.getName())) ? controllerElementValue
				.getName() : elementNames.get(0));
		controller.setText(targetRootElementName);
		if (controllerNameControllerMapping.get(targetRootElementName) != null) {
			siteEntry.setControllerElement(controllerNameControllerMapping
					.get(targetRootElementName));
		}
	}

	private void populateAcls() {
		acl.setItems(acls);
	}

	/**
	 * Creates the Yes and No radios inside wrapperPageGroup, tags each with its Boolean and wires
	 * a listener that updates the entry.
	 */
	private void populateWrapperPage() {
		if (this.wrapperPage == null) {
			this.wrapperPage = new ArrayList<>();
		} else {
			this.wrapperPage.clear();
		}

		for (Boolean each : new Boolean[] { true, false }) {
			final Button option = new Button(wrapperPageGroup, SWT.RADIO);
			this.wrapperPage.add(option);
			option.setText(Constants.getYesNoText(each));
			option.setData(WRAPPER_PAGE_KEY, each);
			option.addListener(SWT.Selection, new Listener() {

				@Override
				public void handleEvent(Event event) {
					// toBoolean maps the Yes label to true and the No label to false, and the
					// result is ANDed with the button's own selection state. So a button that is
					// being deselected reports false, and only the selected Yes button reports
					// true.
					boolean wrapperPage = (BooleanUtils.toBoolean(option.getText(),
							Constants.getYesNoText(true), Constants.getYesNoText(false)) && option
							.getSelection());
					siteEntry.setWrapperPage(wrapperPage);
					// The wrapper choice decides whether the pagelet-only group is visible, so
					// that group is refreshed right after.
					showPageletOnly();
					validatePage();
				}
			});
		}

	}

	/**
	 * Same construction as populateWrapperPage for the pagelet-only choice; this listener only
	 * stores the value and revalidates.
	 */
	private void populatePageletOnly() {
		if (this.pageletOnly == null) {
			this.pageletOnly = new ArrayList<>();
		} else {
			this.pageletOnly.clear();
		}
		this.pageletOnlyGroup.setVisible(true);
		for (Boolean each : new Boolean[] { true, false }) {
			final Button option = new Button(pageletOnlyGroup, SWT.RADIO);
			this.pageletOnly.add(option);
			option.setText(Constants.getYesNoText(each));
			option.setData(PAGELET_ONLY_KEY, each);
			option.addListener(SWT.Selection, new Listener() {

				@Override
				public void handleEvent(Event event) {
					boolean pageletOnly = (BooleanUtils.toBoolean(option.getText(),
							Constants.getYesNoText(true), Constants.getYesNoText(false)) && option
							.getSelection());
					siteEntry.setPageletOnly(pageletOnly);
					validatePage();
				}
			});
		}
	}

	private void showWrapperPage() {
		for (Button each : wrapperPage) {
			Boolean optionData = Boolean.class.cast(each
					.getData(WRAPPER_PAGE_KEY));
			// Selects the radio whose stored Boolean equals the entry's flag; == unboxes the
			// Boolean, so the comparison is by value.
			each.setSelection(siteEntry.isWrapperPage() == optionData);
		}
	}

	private void showPageletOnly() {
		// The pagelet-only group is hidden for wrapper pages; its value in the entry is left
		// unchanged.
		if (siteEntry.isWrapperPage()) {
			(this.pageletOnlyGroup).setVisible(false);
		} else {
			pageletOnlyGroup.setVisible(true);
			for (Button each : pageletOnly) {
				Boolean optionData = Boolean.class.cast(each
						.getData(PAGELET_ONLY_KEY));
				each.setSelection(siteEntry.isPageletOnly() == optionData);
			}
		}
	}

	/**
	 * Adds one radio per CacheRule in enum order, then creates the advanced group in the same
	 * parent below them.
	 */
	private void populateCacheRules(Group parentGroup) {
		if (this.cacheRules == null) {
			this.cacheRules = new ArrayList<>();
		} else {
			this.cacheRules.clear();
		}
		for (CacheRule each : CacheRule.values()) {
			createCacheRuleOption(parentGroup, each);
		}
		advancedGroup = WizardPageUtil.createGroup(parentGroup,
				"Advanced Caching", 3, 2);
		new LinkedHashMap<>();
	}

	private void createCacheRuleOption(Group parentGroup, final CacheRule rule) {
		final Button option = new Button(parentGroup, SWT.RADIO);
		this.cacheRules.add(option);
		option.setText(rule.label());
		// Initial selection comes from the entry when the button is created; setVisible syncs it
		// again later.
		option.setSelection(siteEntry.getCacheRule() == rule);
		option.setData(CACHE_RULE_KEY, rule);
		option.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// The listener acts only on a real change, so selecting the current rule again
				// does not rebuild the advanced fields.
				boolean changed = (siteEntry.getCacheRule() != rule);
				if (changed) {
					siteEntry.setCacheRule(rule);
					showAdvancedCaching(rule);
				}
			}
		});
	}

	/**
	 * For ADVANCED, shows the group and adds a label and a text field for each caching system key
	 * in the entry's cache rule map. Each field writes its text back into that map under its own
	 * key when edited. Any other rule hides the group.
	 */
	private void showAdvancedCaching(final CacheRule rule) {
		if (rule == CacheRule.ADVANCED) {
			advancedGroup.setVisible(true);
			Map<CacheRule.CachingSystem, String> m = siteEntry.getCacheRules();
			Set<CacheRule.CachingSystem> systems = m.keySet();
			for (final CacheRule.CachingSystem each : systems) {
				WizardPageUtil.createLabel(advancedGroup, each.label(), 1);
				final Text field = WizardPageUtil.createText(advancedGroup);
				String cachingText = m.get(each);
				field.setText(cachingText);
				field.addModifyListener(new ModifyListener() {

					@Override
					public void modifyText(ModifyEvent e) {
						siteEntry.getCacheRules().put(each, field.getText());
					}
				});
				// Repacks the parent of composite so the added rows get space in the layout.
				composite.getParent().pack(true);
			}
		} else {
			advancedGroup.setVisible(false);
		}
	}

	/**
	 * Returns true when the key is in ignoreKeys or is not yet in the table; otherwise it shows a
	 * dialog and returns false. The edit dialog passes the row's original name, so saving a row
	 * without renaming it is not reported as a duplicate.
	 */
	final boolean validateUniquePageParam(Shell parent, String key,
			List<String> ignoreKeys) {
		if ((ignoreKeys != null && ignoreKeys.contains(key))
				|| !pageletParams.contains(key)) {
			return true;
		}
		MessageDialog.openInformation(parent, "Duplicate Combination",
				"Key: " + key + " already exists");
		return false;
	}

	/**
	 * Replaces the entry's parameter list with the table's contents, so after add, edit or delete
	 * the table decides what the entry holds; the order follows the table's data map.
	 */
	final void updatePageParams() {
		List<PageletParameter> pParams = siteEntry.getPageletParameters();
		Map<String, PageletParameter> pParamsTable = pageletParams.getData();
		pParams.clear();
		pParams.addAll(pParamsTable.values());
	}

	/**
	 * Delete and Edit work on the selected row, so both are enabled only while the table has a
	 * selection.
	 */
	final void updateButtons() {
		Table table = pageletParams.getTable();
		boolean hasSelection = table.getSelectionCount() > 0;
		removeParams.setEnabled(hasSelection);
		editParams.setEnabled(hasSelection);
	}

	private void validatePage() {
		this.nameCheckpoint.validate(self);
		this.pageNameCheckpoint.validate(self);
	}

	@Override
	public boolean isPageComplete() {
		// Only name and page name gate completion; every other field has a default value.
		return (nameNotBlank() && pageNameNotBlank());
	}

	/**
	 * Each time the page is shown, pushes the entry's state into the widgets; nothing is copied
	 * while the page is hidden.
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// Example: an entry whose site is not among the user sites, or is null, is reset to
			// defaultSite before the combo shows it.
			if (!ArrayUtils.contains(usersites, siteEntry.getSite())) {
				siteEntry.setSite(defaultSite());
			}
			this.site.setText(siteEntry.getSite());
			this.site.setEnabled(!isInjected());
			// defaultString turns null into "", because SWT rejects null text.
			this.name.setText(StringUtils.defaultString(siteEntry.getName()));
			this.name.setEnabled(true);
			this.description.setText(StringUtils.defaultString(siteEntry.getDescription()));
			this.description.setEnabled(true);
			this.pageName.setText(StringUtils.defaultString(siteEntry.getPageName()));
			this.pageName.setEnabled(true);
			showWrapperPage();
			showPageletOnly();
			// Fetches again with the entry's current values, so a previously chosen element stays
			// selected as long as the server still lists it.
			populateRootElement(siteEntry.getRootElement());
			this.rootElement.setEnabled(!isInjected());
			populateControllerElement(siteEntry.getControllerElement());
			this.mapToExistingSiteCatalog.setEnabled(true);

			this.cacheCriteria.setText(StringUtils.defaultString(siteEntry
					.getCacheCriteria()));
			this.cacheCriteria.setEnabled(true);
			final CacheRule selectedCacheRule = siteEntry.getCacheRule();
			for (final Button each : cacheRules) {
				final CacheRule cacheRule = CacheRule.class.cast(each
						.getData(CACHE_RULE_KEY));
				each.setEnabled(true);
				each.setSelection(cacheRule == selectedCacheRule);
			}

			showAdvancedCaching(selectedCacheRule);

			// Reconciles ACLs: start from the entry's list, or Any if it is empty. Keep only names
			// the server offers and fall back to Any if none remain. Then rebuild the entry's list
			// from the widget's item order so it matches what is selected. Example: entry [X, Any]
			// with server ACLs [Any, Browser] selects Any, and the entry ends as [Any].
			List<String> injectedAcls = siteEntry.getAcls();
			List<String> aclsToSelect = new ArrayList<>((injectedAcls != null && injectedAcls
					.size() != 0) ? injectedAcls : Arrays.asList("Any"));
			aclsToSelect.retainAll(Arrays.asList(acls));
			if (aclsToSelect.size() == 0) {
				aclsToSelect.add("Any");
			}
			injectedAcls.clear();

			for (int i = 0, count = acl.getItemCount(); i < count; i++) {
				String each = acl.getItem(i);
				if (aclsToSelect.contains(each)) {
					acl.select(i);
					injectedAcls.add(each);
				} else {
					acl.deselect(i);
				}
			}
			acl.setEnabled(true);
			List<PageletParameter> pParams = siteEntry.getPageletParameters();
			if (!isInjected() && (pParams == null || pParams.isEmpty())) {
				pParams.clear();
			}
			// Loads each stored parameter into the table; put is keyed by name, so a later
			// parameter with the same name replaces an earlier one.
			if (pParams != null) {
				for (PageletParameter each : pParams) {
					pageletParams.put(each);
				}
			}
			// Clears any message left from earlier validation; completion itself is still decided
			// by isPageComplete.
			setErrorMessage(null);

		}
	}

	/**
	 * Builds a two-column grid in which each label is followed by its widget, so the order of
	 * creation is the order on screen.
	 */
	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		WizardPageUtil.createLabel(composite, "Site:", 1);

		site = WizardPageUtil.createCombo(composite);
		// Fills the site combo before any listener is attached.
		populateSite();
		site.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				siteCheckpoint.validate(self);
				validatePage();
			}
		});

		WizardPageUtil.createLabel(composite, "Name:", 1);
		name = WizardPageUtil.createText(composite);
		name.setFocus();
		name.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				nameCheckpoint.validate(self);
			}
		});

		WizardPageUtil.createLabel(composite, "Description:", 1);
		description = WizardPageUtil.createText(composite);
		description.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				siteEntry.setDescription(description.getText());
				validatePage();
			}
		});

		WizardPageUtil.createLabel(composite, "Controller:", 1);
		this.controller = WizardPageUtil.createCombo(composite);
		controller.setEnabled(true);
		// Selecting the blank item looks up "" in the map; that name is never stored, so the
		// entry's controller is set to null.
		controller.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				String selectedController = controller.getText();
				siteEntry
						.setControllerElement(controllerNameControllerMapping
								.get(selectedController));
			}
		});

		WizardPageUtil.createLabel(composite, "Root Element:", 1);
		this.rootElement = WizardPageUtil.createCombo(composite);
		rootElement.setEnabled(true);
		rootElement.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				String selectedElement = rootElement.getText();
				siteEntry.setRootElement(elementNameElementMapping
						.get(selectedElement));

			}
		});

		WizardPageUtil.createLabel(composite, "Page Name:", 1);
		pageName = WizardPageUtil.createText(composite);
		// The user cannot edit the page name directly; it changes only through
		// populateElementFields and setVisible.
		pageName.setEnabled(false);
		pageName.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				pageNameCheckpoint.validate(self);
			}
		});

		// The empty label fills the first grid column so the checkbox sits in the second.
		WizardPageUtil.createLabel(composite, "", 1);
		this.mapToExistingSiteCatalog = new Button(composite, SWT.CHECK);
		mapToExistingSiteCatalog
				.setText("Map to existing Site Catalog Entry with this pagename");
		mapToExistingSiteCatalog.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				siteEntry
						.setMapToSiteCatalog(NewSiteEntryPage.this.mapToExistingSiteCatalog
								.getSelection());
			}
		});

		this.wrapperGroup = WizardPageUtil.createGroup(composite, "", 3, 2);

		wrapperPageGroup = WizardPageUtil.createGroup(wrapperGroup,
				"Wrapper page", 1, 2);
		pageletOnlyGroup = WizardPageUtil.createGroup(wrapperGroup,
				"Pagelet only", 1, 2);
		populateWrapperPage();
		populatePageletOnly();

		Group groupPageletParams = WizardPageUtil.createGroup(composite,
				"Pagelet Parameters", 3, 3);
		// The key is the parameter name and a row is [name, value]; the edit dialog reads these
		// columns back with getValue(key, 0) and getValue(key, 1).
		pageletParams = KeyValuePairTable
				.<PageletParameter> create(groupPageletParams, "Name", "Value")
				.buildKey((PageletParameter param) -> param.getName())
				.buildRow(
						(PageletParameter item) -> (new String[] {
								item.getName(), item.getValue() }));

		pageletParams.getTable().addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				updateButtons();
			}
		});

		Group pageletButtons = WizardPageUtil.createCenteredGroup(
				groupPageletParams, "", 3, 3);
		this.addParams = new Button(pageletButtons, SWT.PUSH);
		addParams.setText("Add");
		addParams.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// Add dialog: OK stays disabled until the name is non-blank. ok checks that the
				// name is unique, adds the row, syncs the entry and buttons, and closes the shell;
				// a duplicate keeps the dialog open.
				KeyValuePairDialog<PageletParameter> dlg = new KeyValuePairDialog<PageletParameter>(
						pageletParams) {

					private Text name;
					private Text value;

					@Override
					public boolean checkOkEnabled() {
						return StringUtils.isNotBlank(name.getText());
					}

					@Override
					public void createUI() {
						Shell shell = getShell();
						WizardPageUtil.createLabel(shell, "Name", 1);
						name = WizardPageUtil.createText(shell);
						name.addModifyListener(new ModifyListener() {

							@Override
							public void modifyText(ModifyEvent e) {
								okButton().setEnabled(checkOkEnabled());
							}
						});

						WizardPageUtil.createLabel(shell, "Value", 1);
						value = WizardPageUtil.createText(shell);
					}

					@Override
					public void ok() {
						Shell shell = getShell();
						boolean enableOk = validateUniquePageParam(shell,
								name.getText(), null);
						if (enableOk) {
							getTable().put(
									PageletParameter.create(name.getText(),
											value.getText()));
							updatePageParams();
							updateButtons();
							shell.dispose();
						}
					}

					@Override
					public void initButtons(Button okButton, Button cancelButton) {
						okButton.setEnabled(false);
						okButton.setText(StringUtils.defaultString("Add"));
						cancelButton.setEnabled(true);
						cancelButton.setText(StringUtils.defaultString("Cancel"));
					}
				};
				dlg.show();
			}

		});

		this.removeParams = new Button(pageletButtons, SWT.PUSH);
		removeParams.setText("Delete");
		removeParams.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				pageletParams.removeSelection();
				updatePageParams();
				updateButtons();
			}
		});
		removeParams.setEnabled(false);

		this.editParams = new Button(pageletButtons, SWT.PUSH);
		editParams.setText("Edit");
		editParams.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// Edit dialog: the selected row's key is captured in createUI. OK is enabled only
				// when the name is non-blank and the pair differs by equals from the stored one.
				// ok ignores the row's own name in the uniqueness check, so renaming onto another
				// existing name is refused while keeping the same name is allowed.
				KeyValuePairDialog<PageletParameter> dlg = new KeyValuePairDialog<PageletParameter>(
						pageletParams) {

					private Text name;
					private Text value;
					private String selectedKey;

					@Override
					public boolean checkOkEnabled() {
						if (StringUtils.isBlank(name.getText())) {
							return false;
						}
						PageletParameter previous = pageletParams.getData()
								.get(selectedKey);
						PageletParameter current = PageletParameter.create(
								name.getText(), value.getText());
						return !(previous.equals(current));
					}

					@Override
					public void createUI() {
						Shell shell = getShell();
						selectedKey = pageletParams.getSelectedKey();
						WizardPageUtil.createLabel(shell, "Name", 1);
						Text nameField = (name = WizardPageUtil
								.createText(shell));
						nameField.setText(pageletParams.getValue(selectedKey, 0));
						nameField.addModifyListener(new ModifyListener() {

							@Override
							public void modifyText(ModifyEvent e) {
								okButton().setEnabled(checkOkEnabled());
							}
						});
						nameField.setEnabled(true);

						WizardPageUtil.createLabel(shell, "Value", 1);
						value = WizardPageUtil.createText(shell);
						value.setText(pageletParams.getValue(selectedKey, 1));
						value.addModifyListener(new ModifyListener() {

							@Override
							public void modifyText(ModifyEvent e) {
								okButton().setEnabled(checkOkEnabled());
							}
						});

					}

					@Override
					public void ok() {
						Shell shell = getShell();
						boolean enableOk = validateUniquePageParam(shell,
								name.getText(),
								Arrays.asList(pageletParams.getValue(
										selectedKey, 0)));
						okButton().setEnabled(enableOk);
						if (enableOk) {
							getTable().update(
									selectedKey,
									PageletParameter.create(name.getText(),
											value.getText()));
							updatePageParams();
							updateButtons();
							shell.dispose();
						}
					}

					@Override
					public void initButtons(Button okButton, Button cancelButton) {
						okButton.setEnabled(false);
						okButton.setText(StringUtils.defaultString("Save"));
						cancelButton.setEnabled(true);
						cancelButton.setText(StringUtils.defaultString("Cancel"));
					}

				};
				dlg.show();
			}
		});
		editParams.setEnabled(false);

		// This local group shadows the cacheRules field; populateCacheRules fills the field's
		// button list.
		Group cacheRules = WizardPageUtil.createGroup(composite, "Cache Rules",
				3, 2);
		populateCacheRules(cacheRules);

		WizardPageUtil.createLabel(composite, "Cache Rules:", 1);
		cacheCriteria = WizardPageUtil.createText(composite);
		cacheCriteria.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				siteEntry.setCacheCriteria(cacheCriteria.getText());
			}
		});

		WizardPageUtil.createLabel(composite, "Access Control List:", 1);
		acl = WizardPageUtil.createList(composite);
		populateAcls();
		// A selection change replaces the entry's ACLs with the widget's current selection.
		acl.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				List<String> selection = Arrays.asList(acl.getSelection());
				siteEntry.getAcls().clear();
				siteEntry.getAcls().addAll(selection);
			}
		});

		setPageComplete(isPageComplete());
		// Packs the parent so the dialog is sized to fit all the widgets created above.
		parent.pack();
		setControl(composite);

	}
}
