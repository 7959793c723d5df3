/*
 * Builds the wizard page where the user sets a template's cache rule, cache criteria, pagelet
 * parameters and access control list, and writes each change straight into the shared Template
 * object. createControl builds the widgets once. After that, setVisible copies the template's
 * current values into them each time the page is shown, and disposes the advanced caching fields
 * when the page is hidden. Pagelet parameters are held in a KeyValuePairTable. The add and edit
 * dialogs and the Delete button change that table and then call updatePageParams, so the
 * template's list for its site matches the table. The page counts as complete only while the
 * template has a non-blank page name for its site.
 */
package com.ralbevex.csdt.wizards.template;

import com.ralbevex.csdt.util.Constants;
import com.ralbevex.csdt.util.Images;
import com.ralbevex.csdt.util.WizardPageUtil;
import com.ralbevex.csdt.valueobject.enumeration.CacheRule;
import com.ralbevex.csdt.valueobject.service.PageletParameter;
import com.ralbevex.csdt.valueobject.ui.SiteEntry;
import com.ralbevex.csdt.valueobject.ui.Template;
import com.ralbevex.csdt.widgets.KeyValuePairTable;
import com.ralbevex.csdt.wizards.TemplateWizard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public class SiteEntryPage extends WizardPage {

	/**
	 * Key under which each cache-rule radio button stores its CacheRule, so setVisible can match
	 * buttons to the template's rule without relying on button order.
	 */
	private static final String CACHE_RULE_KEY = "__CACHE__RULE__"; //$NON-NLS-1$
	private Text pageName;
	private Text rootElement;
	private List<Button> cacheRules;
	private Group advancedGroup;
	private Text cacheCriteria;
	private org.eclipse.swt.widgets.List acl;
	KeyValuePairTable<PageletParameter> pageletParams;

	private Button addParams;
	private Button removeParams;
	private Button editParams;
	private Composite composite;
	private final WizardPage self;
	private final Template template;
	private boolean injected;

	private TemplateWizard.TemplateData serverData;
	private String[] acls;

	/**
	 * The page name field is disabled on this page, so completeness depends entirely on a name
	 * already set on the template for its site.
	 */
	private boolean pageNameNotBlank() {
		return StringUtils.isNotBlank(template.getPageName(template.getSite()));
	}

	/**
	 * Only a template that was not injected gets the default cache criteria, the CACHED rule and
	 * the "Any" ACL. An injected template keeps the values it arrived with.
	 */
	SiteEntryPage(TemplateWizard.TemplateData serverData, Template template, boolean injected) {
		super(Constants.TITLE_NEW_TEMPLATE, Constants.TITLE_NEW_TEMPLATE, Images.IMAGE_TEMPLATE_WIZ_BAN);
		setMessage(Constants.TITLE_NEW_TEMPLATE);
		self = this;
		this.serverData = serverData;
		this.acls = serverData.getAcls();
		this.template = template;
		this.injected = injected;
		if (!injected) {
			setDefaultProperties();
		}
	}

	private void setDefaultProperties() {
		template.setCacheCriteria("c,cid,context,p,d,rendermode,site,sitepfx,ft_ss,deviceid");
		template.setCacheRule(CacheRule.CACHED);
		template.getAcls().add("Any");
	}

	/**
	 * Builds the seed parameters rendermode=live and site=<template site>. It clears the fresh
	 * entry's list first so that only these two pairs are returned.
	 */
	private SiteEntry defaultSiteEntry(Template template) {
		SiteEntry defaultSiteEntry = new SiteEntry();
		List<PageletParameter> pParams = defaultSiteEntry.getPageletParameters();
		pParams.clear();
		pParams.add(PageletParameter.create("rendermode", "live"));
		pParams.add(PageletParameter.create("site", template.getSite()));
		return defaultSiteEntry;
	}

	public Template getBackingTemplate() {
		return template;
	}

	private boolean isInjected() {
		return injected;
	}

	private void populateAcls() {
		acl.setItems(acls);
	}

	/**
	 * Adds one radio button per CacheRule value, in enum order. It then adds an empty advanced
	 * group inside the same group, which showAdvancedCaching fills and hideAdvancedCaching
	 * empties.
	 */
	private void populateCacheRules(final WizardPage page, Group parentGroup) {
		if (cacheRules == null) {
			cacheRules = new ArrayList<>();
		} else {
			cacheRules.clear();
		}
		for (CacheRule each : CacheRule.values()) {
			createCacheRuleOption(page, parentGroup, each);
		}

		advancedGroup = WizardPageUtil.createGroup(parentGroup, "Advanced Caching", 3, 2);
		new LinkedHashMap<>();
	}

	private void createCacheRuleOption(final WizardPage page, Group parentGroup, final CacheRule rule) {
		final Button option = new Button(parentGroup, SWT.RADIO);
		cacheRules.add(option);
		option.setText(rule.label());
		option.setSelection(template.getCacheRule() == rule);
		option.setData(CACHE_RULE_KEY, rule);
		option.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// The guard makes a selection event for the rule that is already current do
				// nothing, so the advanced fields are not built a second time.
				boolean changed = template.getCacheRule() != rule;
				if (changed) {
					template.setCacheRule(rule);
					showAdvancedCaching(rule);
				}
			}
		});
	}

	/**
	 * For ADVANCED, adds one label and text row per caching system in the template's cache-rule
	 * map. Each text field writes its edits back into that same map. Rows are added on every call,
	 * so they must be disposed through hideAdvancedCaching before the next call.
	 */
	private void showAdvancedCaching(CacheRule rule) {
		if (rule == CacheRule.ADVANCED) {
			advancedGroup.setVisible(true);
			Map<CacheRule.CachingSystem, String> m = template.getCacheRules();
			Set<CacheRule.CachingSystem> keys = m.keySet();
			for (final CacheRule.CachingSystem each : keys) {
				WizardPageUtil.createLabel(advancedGroup, each.label(), 1);
				final Text field = WizardPageUtil.createText(advancedGroup);
				final String cachingText = m.get(each);
				field.setText(cachingText);
				field.addModifyListener(new ModifyListener() {

					@Override
					public void modifyText(ModifyEvent e) {
						template.getCacheRules().put(each, field.getText());
					}
				});

				// Repacks the page's parent so the newly added rows get room in the layout.
				composite.getParent().pack(true);
			}
		} else {
			hideAdvancedCaching();
		}
	}

	/**
	 * Disposes every child of the advanced group so that the next showAdvancedCaching call starts
	 * from an empty group.
	 */
	private void hideAdvancedCaching() {
		advancedGroup.setVisible(false);
		Control[] c = advancedGroup.getChildren();
		for (Control each : c) {
			each.dispose();
		}
		composite.pack(true);
	}

	/**
	 * Returns true when the key is listed in ignoreKeys or is not yet in the table. Otherwise it
	 * shows a message and returns false. Example: if the table holds "site" and the caller passes
	 * key "site" with no ignore list, the result is false.
	 */
	final boolean validateUniquePageParam(Shell parent, String key, List<String> ignoreKeys) {
		if (ignoreKeys != null && ignoreKeys.contains(key)) {
			return true;
		}
		if (!pageletParams.contains(key)) {
			return true;
		}
		MessageDialog.openInformation(parent, "Duplicate Combination", "Key: " + key + " already exists");
		return false;
	}

	/**
	 * Replaces the template's parameter list for its site with the table's current values, so the
	 * table is the only source of truth after an add, edit or delete.
	 */
	final void updatePageParams() {
		List<PageletParameter> pParams = template.getPageletParameters(template.getSite());
		pParams.clear();
		pParams.addAll(pageletParams.getData().values());
	}

	/**
	 * Delete and Edit act on the selected row, so they are enabled only while at least one row is
	 * selected.
	 */
	final void updateButtons() {
		Table table = pageletParams.getTable();
		boolean hasSelection = table.getSelectionCount() > 0;
		removeParams.setEnabled(hasSelection);
		editParams.setEnabled(hasSelection);
	}

	@Override
	public boolean isPageComplete() {
		return pageNameNotBlank();
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// Other pages may change the template, so every showing reloads the fields from it.
			// defaultString turns null values into empty text.
			pageName.setText(StringUtils.defaultString(template.getPageName(template.getSite())));
			rootElement.setText(StringUtils.defaultString(template.getRootElement()));
			cacheCriteria.setText(StringUtils.defaultString(template.getCacheCriteria()));
			cacheCriteria.setEnabled(true);

			CacheRule selectedCacheRule = template.getCacheRule();
			for (Button each : cacheRules) {
				CacheRule cacheRule = CacheRule.class.cast(each.getData(CACHE_RULE_KEY));
				each.setEnabled(true);
				each.setSelection(cacheRule == selectedCacheRule);
			}
			showAdvancedCaching(selectedCacheRule);

			List<String> injectedAcls = template.getAcls();
			// Keeps only the template ACLs that the server offers, falling back to "Any". Example:
			// template ACLs [Any, Foo] with server ACLs [Any, Bar] leave [Any]. The list items are
			// then selected to match, and the template's list is rebuilt from the items actually
			// selected, in list order.
			List<String> aclsToSelect = new ArrayList<String>(injectedAcls == null || injectedAcls.size() == 0 ? Arrays.asList("Any") : injectedAcls);
			aclsToSelect.retainAll(Arrays.asList(acls));
			if (aclsToSelect.size() == 0) {
				aclsToSelect.add("Any");
			}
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
			acl.setEnabled(true);

			List<PageletParameter> pParams = template.getPageletParameters(template.getSite());

			// A non-injected template with no parameters for its site is seeded with the defaults
			// before the table is filled.
			if (!isInjected() && (pParams == null || pParams.isEmpty())) {
				pParams.clear();
				pParams.addAll(defaultSiteEntry(template).getPageletParameters());
			}

			if (pParams != null) {
				for (PageletParameter each : pParams) {
					pageletParams.put(each);
				}
			}
		} else {
			// Disposing the advanced rows on hide keeps the next setVisible(true) from adding a
			// second set.
			hideAdvancedCaching();
		}
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	@Override
	public void createControl(Composite parent) {

		composite = new Composite(parent, SWT.NULL);
		composite.setLayout(new GridLayout(2, false));

		WizardPageUtil.createLabel(composite, "Root Element:", 1);
		rootElement = WizardPageUtil.createText(composite);
		rootElement.setEnabled(false);

		// This local Group shadows the cacheRules field; the field, a list of radio buttons, is
		// filled by populateCacheRules.
		Group cacheRules = WizardPageUtil.createGroup(composite, "Cache Rules", 3, 2);
		populateCacheRules(self, cacheRules);

		WizardPageUtil.createLabel(composite, "Cache Rules:", 1);
		cacheCriteria = WizardPageUtil.createText(composite);
		cacheCriteria.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				template.setCacheCriteria(cacheCriteria.getText());

			}
		});

		// PageName
		WizardPageUtil.createLabel(composite, "Page Name:", 1);
		pageName = WizardPageUtil.createText(composite);
		pageName.setEnabled(false);

		Group groupPageletParams = WizardPageUtil.createGroup(composite, "Pagelet Parameters", 3, 3);
		// Rows are keyed by parameter name, with column 0 holding the name and column 1 the value.
		// The edit dialog reads the columns by those indexes.
		this.pageletParams = KeyValuePairTable.<PageletParameter> create(groupPageletParams, "Name", "Value").buildKey(param -> param.getName())
				.buildRow(item -> new String[] { item.getName(), item.getValue() });
		pageletParams.getTable().addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				updateButtons();

			}
		});
		Group pageletButtons = WizardPageUtil.createCenteredGroup(groupPageletParams, "", 3, 3);

		addParams = new Button(pageletButtons, SWT.PUSH);
		addParams.setText("Add");
		addParams.addListener(SWT.Selection, new AddParamListener(this));

		removeParams = new Button(pageletButtons, SWT.PUSH);
		removeParams.setText("Delete");
		removeParams.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				pageletParams.removeSelection();
				updatePageParams();
				updateButtons();
			}
		});
		// Disabled until a row is selected; updateButtons turns it on.
		removeParams.setEnabled(false);

		editParams = new Button(pageletButtons, SWT.PUSH);
		editParams.setText("Edit");
		editParams.addListener(SWT.Selection, new EditParamListener(this));
		editParams.setEnabled(false);

		WizardPageUtil.createLabel(composite, "Access Control List:", 1);
		acl = WizardPageUtil.createList(composite);
		populateAcls();
		acl.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// The template's ACL list is replaced with the full current selection, not merged
				// with it.
				List<String> selection = Arrays.asList(acl.getSelection());
				template.getAcls().clear();
				template.getAcls().addAll(selection);
			}

		});

		setPageComplete(isPageComplete());
		parent.pack();
		setControl(composite);
	}

	/**
	 * The next page receives the same Template instance and injected flag, so values edited here
	 * carry over.
	 */
	public MapParamsPage mapParamsPage() {
		return new MapParamsPage(serverData, getBackingTemplate(), isInjected());
	}
}
