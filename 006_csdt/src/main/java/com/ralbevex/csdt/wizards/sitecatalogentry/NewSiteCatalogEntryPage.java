/*
 * Backs a wizard page that edits a single site catalog entry, either one passed in or a new one
 * given default values. Each widget listener writes its value straight into that entry. Validation
 * and isPageComplete read the entry, not the widgets. createControl builds the widgets with most
 * of them disabled. setVisible then copies the entry's values into them and enables them, so the
 * page shows the entry's current state each time it appears. The cache rule radios also rebuild or
 * dispose the "Advanced Caching" fields as the chosen rule changes.
 */
package com.ralbevex.csdt.wizards.sitecatalogentry;

import static com.ralbevex.csdt.util.Constants.TITLE_NEW_SITE_CATALOG_ENTRY;
import static com.ralbevex.csdt.util.Images.IMAGE_SITE_CATALOG_ENTRY_WIZ_BAN;
import static com.ralbevex.csdt.util.WizardPageUtil.createGroup;
import static com.ralbevex.csdt.util.WizardPageUtil.createLabel;
import static com.ralbevex.csdt.util.WizardPageUtil.createList;
import static com.ralbevex.csdt.util.WizardPageUtil.createText;

import com.ralbevex.csdt.util.Constants;
import com.ralbevex.csdt.util.WizardPageUtil.UICheckpoint;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.valueobject.enumeration.CacheRule;
import com.ralbevex.csdt.valueobject.ui.SiteCatalogEntry;
import com.ralbevex.csdt.wizards.SiteCatalogEntryWizard.SiteCatalogEntryData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class NewSiteCatalogEntryPage extends WizardPage {
	/**
	 * Keys for Button.setData, so setVisible can read back which CacheRule or Boolean each radio
	 * stands for without parsing its label.
	 */
	private static final String CACHE_RULE_KEY = "__CACHE__RULE__";
	private static final String PAGELET_ONLY_KEY = "__PAGELET__ONLY__";

	private Text pageName;
	/**
	 * The override copies the root element or page name text into the entry and then refreshes the
	 * page error message.
	 */
	private UICheckpoint pageNameCheckpoint = new UICheckpoint() {
		@Override
		protected void fallthrough() {
			siteCatalogEntry.setPageName(pageName.getText());
			setPageError();
		}
	};

	private Text rootElement;
	private UICheckpoint rootElementCheckpoint = new UICheckpoint() {
		@Override
		protected void fallthrough() {
			siteCatalogEntry.setRootElement(rootElement.getText());
			setPageError();
		}
	};

	private List<Button> cacheRules;
	private List<Button> pageletOnly;
	private Group advancedGroup;
	private Text cacheCriteria;
	private org.eclipse.swt.widgets.List acl;
	private Text arguments;
	private Text additionalArguments;

	private Composite composite;

	private final SiteCatalogEntry siteCatalogEntry;
	/**
	 * Set only by the constructor; when true, setVisible keeps the root element field disabled so
	 * an existing entry's root element can't be changed.
	 */
	private final boolean injected;

	private SiteCatalogEntryData serverData;
	private ProjectId project;
	private String[] acls;

	public NewSiteCatalogEntryPage(SiteCatalogEntryData serverData) {
		this(null, serverData);
	}

	/**
	 * A null entry means a new one is created with setDefaultProperties applied; a non-null entry
	 * is used as is, with no defaults layered over it.
	 */
	public NewSiteCatalogEntryPage(SiteCatalogEntry siteCatalogEntry,
			SiteCatalogEntryData serverData) {
		super(TITLE_NEW_SITE_CATALOG_ENTRY, TITLE_NEW_SITE_CATALOG_ENTRY,
				IMAGE_SITE_CATALOG_ENTRY_WIZ_BAN);
		setMessage(TITLE_NEW_SITE_CATALOG_ENTRY);
		this.serverData = serverData;
		// serverData must be non-null: project and ACL names are read from it here, and the ACL
		// names later fill the list and limit which ACLs setVisible may select.
		this.project = serverData.project();
		this.acls = serverData.getAcls();

		this.injected = siteCatalogEntry != null;
		if (this.injected) {
			this.siteCatalogEntry = siteCatalogEntry;
		} else {
			this.siteCatalogEntry = new SiteCatalogEntry();
			setDefaultProperties();

		}
	}

	private void setDefaultProperties() {
		this.siteCatalogEntry.setPageletOnly(false);
		this.siteCatalogEntry
				.setCacheCriteria("c,cid,context,p,d,rendermode,site,sitepfx,ft_ss");
		this.siteCatalogEntry.setCacheRule(CacheRule.CACHED);
		this.siteCatalogEntry.getAcls().add("Any");
	}

	private boolean isInjected() {
		return this.injected;
	}

	/**
	 * Returns the same instance the listeners edit, not a copy, so it holds every change made on
	 * the page.
	 */
	public SiteCatalogEntry getBackingSiteCatalogEntry() {
		return this.siteCatalogEntry;
	}

	private void populateAcls() {
		acl.setItems(this.acls);
	}

	/**
	 * Builds a Yes and a No radio; a second call clears the tracked buttons first, so the list
	 * only holds the latest set.
	 */
	private void populatePageletOnly(final WizardPage page, Composite composite) {
		if (this.pageletOnly == null) {
			this.pageletOnly = new ArrayList<Button>();
		} else {
			this.pageletOnly.clear();
		}
		for (final Boolean each : new Boolean[] { true, false }) {
			final Button option = new Button(composite, SWT.RADIO);
			this.pageletOnly.add(option);
			option.setText(Constants.getYesNoText(each));
			option.setData(PAGELET_ONLY_KEY, each);
			option.addListener(SWT.Selection, new Listener() {

				@Override
				public void handleEvent(Event event) {
					// The label maps to true for the Yes text and false for the No text. ANDing
					// with the selection also covers the deselect event: leaving Yes gives true &&
					// false, so false is stored, and choosing No stores false as well.
					boolean pageletOnly = BooleanUtils.toBoolean(
							option.getText(), Constants.getYesNoText(true),
							Constants.getYesNoText(false));

					pageletOnly = pageletOnly && option.getSelection();
					NewSiteCatalogEntryPage.this.siteCatalogEntry
							.setPageletOnly(pageletOnly);
					validatePage(page);
				}
			});
		}
	}

	private void populateCacheRules(final WizardPage page, Composite parentGroup) {
		if (this.cacheRules == null) {
			this.cacheRules = new ArrayList<Button>();
		} else {
			this.cacheRules.clear();
		}

		// One radio per CacheRule constant, in enum order; the group for the advanced fields is
		// created after them so it appears below the radios.
		for (final CacheRule each : CacheRule.values()) {
			createCacheRuleOption(page, parentGroup, each);
		}

		this.advancedGroup = createGroup(parentGroup, "Advanced Caching", 3, 2);
		new LinkedHashMap<>();

	}

	private void createCacheRuleOption(final WizardPage page,
			Composite parentGroup, final CacheRule rule) {
		final Button option = new Button(parentGroup, SWT.RADIO);
		this.cacheRules.add(option);
		option.setText(rule.label());
		// Preselects the radio matching the entry's current rule; setVisible refreshes this later
		// as well.
		option.setSelection(this.siteCatalogEntry.getCacheRule() == rule);
		option.setData(CACHE_RULE_KEY, rule);
		option.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Selecting the radio that is already active does nothing, so the advanced fields
				// are not rebuilt a second time.
				boolean changed = NewSiteCatalogEntryPage.this.siteCatalogEntry
						.getCacheRule() != rule;
				if (changed) {
					NewSiteCatalogEntryPage.this.siteCatalogEntry
							.setCacheRule(rule);
					showAdvancedCaching(rule);
				}
			}
		});
	}

	private void showAdvancedCaching(CacheRule rule) {
		// For ADVANCED, each caching system in the entry's map gets a label and a text field
		// holding its value, and edits are written back into that same map under the same key. Any
		// other rule disposes those fields.
		if (rule == CacheRule.ADVANCED) {
			this.advancedGroup.setVisible(true);
			final Map<CacheRule.CachingSystem, String> cacheRuleMap = this.siteCatalogEntry
					.getCacheRules();

			final Set<CacheRule.CachingSystem> systems = cacheRuleMap.keySet();
			for (final CacheRule.CachingSystem each : systems) {
				createLabel(this.advancedGroup, each.label(), 1);
				final Text field = createText(this.advancedGroup);
				final String cachingText = cacheRuleMap.get(each);
				field.setText(cachingText);
				field.addModifyListener(new ModifyListener() {

					@Override
					public void modifyText(ModifyEvent e) {
						NewSiteCatalogEntryPage.this.siteCatalogEntry
								.getCacheRules().put(each, field.getText());
					}
				});
				// Packs again after each row is added so the wizard grows to fit the new fields.
				composite.getParent().pack(true);
			}
		} else {
			hideAdvancedCaching();
		}
	}

	private void hideAdvancedCaching() {
		this.advancedGroup.setVisible(false);
		// The children are disposed rather than only hidden, so the next switch to ADVANCED
		// rebuilds fresh fields from the map instead of stacking them on old ones.
		Control[] children = this.advancedGroup.getChildren();
		for (Control each : children) {
			each.dispose();
		}
		this.composite.pack(true);

	}

	private boolean pageNameNotBlank() {
		return StringUtils.isNotBlank(this.siteCatalogEntry.getPageName());
	}

	private void setPageNameError() {
		setErrorMessage(pageNameNotBlank() ? null : "Please provide a page name");
	}

	private boolean rootElementNotBlank() {
		return StringUtils.isNotBlank(this.siteCatalogEntry.getRootElement());
	}

	private void setRootElementError() {
		setErrorMessage(rootElementNotBlank() ? null
				: "Please provide the root element");
	}

	/**
	 * The root element is checked first and returns early. Otherwise setPageNameError would set a
	 * null message and erase the root element error. With both fields blank, the root element
	 * message is the one shown.
	 */
	private void setPageError() {
		setRootElementError();
		if (!rootElementNotBlank()) {
			return;
		}
		setPageNameError();
		if (!pageNameNotBlank()) {
			return;
		}
	}

	/**
	 * Root element then page name; each checkpoint is handed the page it reports to.
	 */
	private void validatePage(WizardPage page) {
		this.rootElementCheckpoint.validate(page);
		this.pageNameCheckpoint.validate(page);
	}

	@Override
	public boolean isPageComplete() {
		return pageNameNotBlank() && rootElementNotBlank();
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// defaultString turns a null value into an empty field, and setText fires the field's
			// modify listener, which validates again.
			this.rootElement.setText(StringUtils.defaultString(this.siteCatalogEntry
					.getRootElement()));
			this.rootElement.setEnabled(!isInjected());

			CacheRule selectedCacheRule = this.siteCatalogEntry.getCacheRule();
			for (final Button each : this.cacheRules) {
				CacheRule cacheRule = CacheRule.class.cast(each
						.getData(CACHE_RULE_KEY));
				each.setEnabled(true);
				each.setSelection(cacheRule == selectedCacheRule);
			}

			// Shows or clears the advanced fields to match the entry's rule, so reopening the page
			// with ADVANCED already selected shows its fields.
			showAdvancedCaching(selectedCacheRule);

			this.cacheCriteria.setText(StringUtils.defaultString(this.siteCatalogEntry
					.getCacheCriteria()));
			this.cacheCriteria.setEnabled(true);

			this.pageName.setText(StringUtils.defaultString(this.siteCatalogEntry
					.getPageName()));
			this.pageName.setEnabled(true);

			for (final Button each : this.pageletOnly) {
				Boolean optionData = Boolean.class.cast(each
						.getData(PAGELET_ONLY_KEY));
				each.setSelection(this.siteCatalogEntry.isPageletOnly() == optionData
						.booleanValue());
			}

			List<String> injectedAcls = this.siteCatalogEntry.getAcls();

			// fall back to "Any" when nothing (still available) was chosen
			List<String> aclsToSelect = new ArrayList<String>(injectedAcls != null
					&& injectedAcls.size() != 0 ? injectedAcls
					: Arrays.asList(new String[] { "Any" }));
			// Keeps only ACLs the server offers. For example, entry ACLs [Any, Foo] with server
			// ACLs [Any, Bar] leave [Any]; if nothing is left, Any is used.
			aclsToSelect.retainAll(Arrays.asList(this.acls));
			if (aclsToSelect.size() == 0) {
				aclsToSelect.add("Any");
			}
			// The entry's ACL list is rebuilt from the list items that actually get selected, so
			// afterwards it matches the widget exactly.
			injectedAcls.clear();

			int count = acl.getItemCount();
			for (int index = 0; index < count; index++) {
				String each = acl.getItem(index);
				if (aclsToSelect.contains(each)) {
					acl.select(index);
					injectedAcls.add(each);
				} else {
					acl.deselect(index);
				}
			}
			this.acl.setEnabled(true);

			this.arguments.setText(StringUtils.defaultString(this.siteCatalogEntry
					.getArguments()));
			this.arguments.setEnabled(true);

			this.additionalArguments.setText(StringUtils
					.defaultString(this.siteCatalogEntry
							.getAdditionalArguments()));
			this.additionalArguments.setEnabled(true);

			// Clears any message left by the text updates above; errors show again only once the
			// user edits a field.
			setErrorMessage(null);
		}
	}

	@Override
	public void createControl(final Composite parent) {
		final WizardPage self = this;
		// A two-column grid: each label takes the left cell and its widget the right, so the order
		// of the create calls sets the row order.
		composite = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);

		createLabel(composite, "Root Element:", 1);
		this.rootElement = createText(composite);
		// Stays disabled until setVisible runs, which enables it only for a new entry.
		this.rootElement.setEnabled(false);

		this.rootElement.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				rootElementCheckpoint.validate(self);
			}
		});

		createLabel(composite, "Page Name:", 1);
		this.pageName = createText(composite);
		this.pageName.setEnabled(false);

		this.pageName.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				pageNameCheckpoint.validate(self);
			}
		});

		Group pageletOnlyGroup = createGroup(composite, "Pagelet only", 2, 3);
		populatePageletOnly(self, pageletOnlyGroup);

		Group cacheRules = createGroup(composite, "Cache Rules", 3, 2);
		populateCacheRules(self, cacheRules);

		createLabel(composite, "Cache Rules:", 1);
		this.cacheCriteria = createText(composite);
		this.cacheCriteria.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				siteCatalogEntry.setCacheCriteria(cacheCriteria.getText());
				validatePage(self);
			}
		});

		createLabel(composite, "Access Control List:", 1);
		this.acl = createList(composite);
		populateAcls();

		// Replaces the entry's ACLs with the current multi-selection; unlike the text fields, this
		// does not run page validation.
		this.acl.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				List<String> selection = Arrays.asList(acl.getSelection());
				NewSiteCatalogEntryPage.this.siteCatalogEntry.getAcls().clear();
				NewSiteCatalogEntryPage.this.siteCatalogEntry.getAcls().addAll(
						selection);
			}
		});

		createLabel(composite, "Arguments:", 1);
		this.arguments = createText(composite);
		this.arguments.setEnabled(true);
		this.arguments.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				siteCatalogEntry.setArguments(arguments.getText());
				validatePage(self);
			}
		});

		createLabel(composite, "Additional Arguments:", 1);
		this.additionalArguments = createText(composite);
		this.additionalArguments.setEnabled(true);

		this.additionalArguments.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				siteCatalogEntry.setAdditionalArguments(additionalArguments
						.getText());
				validatePage(self);
			}
		});

		// Sets the initial completion state from the entry before any user input; later changes
		// are seen through the isPageComplete override.
		setPageComplete(isPageComplete());
		setControl(composite);
	}
}
