/*
 * Defines every project setting as an enum constant that carries its UI label, its preference key
 * (the constant's name), whether it appears in the settings UI and whether it may be stored in
 * preferences, plus per-setting hooks that normalize values read from or written to storage. Each
 * constant also holds one shared ConfigAdapter that binds it to whichever SWT text control was
 * created last, through createWizardControl or createPreferencesControl. After that binding, get,
 * set and clear act on that widget, and checkState validates the required fields by reading them
 * back in a fixed order.
 */
package com.ralbevex.csdt.projects;

import com.ralbevex.csdt.preferences.Mode;
import com.ralbevex.csdt.preferences.editor.InstanceFieldEditor;
import com.ralbevex.csdt.preferences.editor.ModifiableFieldEditor;
import com.ralbevex.csdt.preferences.editor.PasswordFieldEditor;
import com.ralbevex.csdt.preferences.editor.ReadOnlyStringFieldEditor;
import com.ralbevex.csdt.util.Constants;
import com.ralbevex.csdt.valueobject.ProjectId;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * All configuration options, their labels, and other constraints.
 */
public enum Configuration {
	/**
	 * Either a base URL or a path to the WebCenter Sites instance; sanitized
	 * according to the current connection type before being written.
	 */
	INSTANCE("Instance") {
		@Override
		public StringFieldEditor preferencesEditor(Composite parent) {
			return new InstanceFieldEditor(property(), label(), parent);
		}

		// Sanitizes with the Mode named by the MODE control's current text, so MODE should be
		// bound to a control before a write; unbound, MODE.get() comes from NullAdapter and is
		// null. The sanitized value then goes through the base processForWrite, which returns it
		// unchanged.
		@Override
		public String processForWrite(ProjectId project, String value) {
			String _mode = MODE.get();
			String _value = Mode.get(_mode).sanitize(value);
			return super.processForWrite(project, _value);
		}
	},
	PROJECT_NAME("Project name") {
		@Override
		public StringFieldEditor preferencesEditor(Composite parent) {
			// The listener fires on every modification of the project name, not only on commit, so
			// discoverInstanceProperties on the Mode from Mode.get() runs once per edit.
			StringFieldEditor editor = new ModifiableFieldEditor(property(),
					label(), parent).addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					Mode mode = Mode.get();
					mode.discoverInstanceProperties();
				}
			});
			// With empty strings disallowed, the JFace field editor treats an empty project name
			// as invalid.
			editor.setEmptyStringAllowed(false);
			return editor;
		}
	},
	/**
	 * Username used for all authentication
	 */
	USERNAME("Username") {
		@Override
		public StringFieldEditor preferencesEditor(Composite parent) {
			StringFieldEditor editor = new ModifiableFieldEditor(property(),
					label(), parent);
			editor.setEmptyStringAllowed(false);
			return editor;
		}

		@Override
		public String processForRead(ProjectId project, String value) {
			// A missing stored username reads as an empty string rather than null; PASSWORD does
			// the same.
			return StringUtils.defaultString(value);
		}

		// Credentials opt out of preference storage, overriding the base method's true; PASSWORD
		// does the same.
		@Override
		public boolean isStorableInPreferences() {
			return false;
		}
	},
	/**
	 * Password used for all authentication
	 */
	PASSWORD("Password") {
		@Override
		public StringFieldEditor preferencesEditor(Composite parent) {
			StringFieldEditor editor = new PasswordFieldEditor(property(),
					label(), parent);
			editor.setEmptyStringAllowed(false);
			return editor;
		}

		@Override
		public String processForRead(ProjectId project, String value) {
			return StringUtils.defaultString(value);
		}

		@Override
		public boolean isStorableInPreferences() {
			return false;
		}
	},
	/**
	 * Connection type
	 */
	MODE("Connection type") {
		@Override
		public StringFieldEditor preferencesEditor(Composite parent) {
			// Shown read-only, so the connection type cannot be typed in; URL, WEB_INF and
			// DATASTORE use the same editor.
			return new ReadOnlyStringFieldEditor(property(), label(), parent);
		}
	},
	/**
	 * Base URL of the instance
	 */
	URL("Base URL") {
		@Override
		public StringFieldEditor preferencesEditor(Composite parent) {
			return new ReadOnlyStringFieldEditor(property(), label(), parent);
		}
	},
	/**
	 * Path to the WEB-INF directory
	 */
	WEB_INF("WEB-INF Location") {
		@Override
		public StringFieldEditor preferencesEditor(Composite parent) {
			return new ReadOnlyStringFieldEditor(property(), label(), parent);
		}
	},
	/**
	 * Path to the datastore
	 */
	DATASTORE("Datastore Location") {
		@Override
		public StringFieldEditor preferencesEditor(Composite parent) {
			return new ReadOnlyStringFieldEditor(property(), label(), parent);
		}
	},
	/**
	 * The preview URL of the project
	 */
	PREVIEW_URL {
		// Hidden from the settings UI but still storable in preferences, like ACTIVE_SITE;
		// ACTIVE_VIEWS, ONLINE and TICKET are neither configurable nor storable.
		@Override
		public boolean isConfigurable() {
			return false;
		}
	},
	/**
	 * Views associated with the current project
	 */
	ACTIVE_VIEWS {
		@Override
		public boolean isConfigurable() {
			return false;
		}

		@Override
		public boolean isStorableInPreferences() {
			return false;
		}
	},
	/**
	 * Whether the user is currently online or not
	 */
	ONLINE {
		@Override
		public boolean isConfigurable() {
			return false;
		}

		@Override
		public boolean isStorableInPreferences() {
			return false;
		}
	},
	/**
	 * Session ticket; only applicable when {@link #ONLINE} is {@code true}
	 */
	TICKET {
		@Override
		public boolean isConfigurable() {
			return false;
		}

		@Override
		public boolean isStorableInPreferences() {
			return false;
		}
	},
	/**
	 * The currently active site
	 */
	ACTIVE_SITE {
		@Override
		public boolean isConfigurable() {
			return false;
		}
	},
	/**
	 * The asset types to include in search results
	 */
	SEARCH_ASSET_TYPES {
		@Override
		public boolean isConfigurable() {
			return false;
		}

		@Override
		public String processForRead(ProjectId project, String value) {
			// A blank or missing stored value reads as Constants.DEFAULT_SEARCH_ASSET_TYPES, so a
			// cleared setting falls back to the default list.
			return StringUtils.defaultIfBlank(value,
					Constants.DEFAULT_SEARCH_ASSET_TYPES);
		}
	};

	private final String label;
	/**
	 * Each enum constant is a single JVM-wide instance, so this binding is global: the wizard or
	 * preference page that last called setAdapter owns the control behind get, set and clear. It
	 * starts as a NullAdapter so those calls do nothing instead of failing before any UI exists.
	 */
	private ConfigAdapter adapter = NullAdapter.create();

	/**
	 * Adapter with no control: get returns null and set ignores its argument. Clear, which calls
	 * set, therefore does nothing, and getTextControl (and so getEditor) returns null.
	 */
	static class NullAdapter extends ConfigAdapter {
		static NullAdapter create() {
			return new NullAdapter(null);
		}

		private NullAdapter(Text textControl) {
			super(textControl);
		}

		public String get() {
			return null;
		}

		public void set(String text) {
		}
	}

	/**
	 * Wrapper class to hide text control initialisation and null checking
	 * behind a common interface.
	 */
	public static class ConfigAdapter {
		private final Text textControl;

		public static ConfigAdapter create(Text textControl) {
			return new ConfigAdapter(textControl);
		}

		private ConfigAdapter(Text textControl) {
			this.textControl = textControl;
		}

		protected Text getTextControl() {
			return textControl;
		}

		public String get() {
			checkControl();
			return textControl.getText();
		}

		public void set(String text) {
			checkControl();
			textControl.setText(text);
		}

		public void clear() {
			set("");
		}

		/**
		 * Fails with an Eclipse assertion failure when no control is bound, and with
		 * IllegalArgumentException once the widget is disposed, e.g. after its page has closed.
		 */
		private void checkControl() {
			Assert.isNotNull(textControl);
			Assert.isLegal(!textControl.isDisposed());
		}
	}

	/**
	 * Error messages for {@link #checkState()}
	 */
	static final String
	    ERROR_INSTANCE_BLANK = "URL or path to WebCenter Sites instance is required",
	    ERROR_INSTANCE_INVALID = "Invalid WebCenter Sites instance",
	    ERROR_PROJECT_NAME_BLANK = "A project name is required",
	    ERROR_USERNAME_BLANK = "Username is required",
	    ERROR_PASSWORD_BLANK = "Password is required";
	
	/**
	 * Constants declared without a label get an empty one; here those are exactly the
	 * non-configurable ones.
	 */
	Configuration() {
		this("");
	}

	Configuration(String label) {
		this.label = label;
	}

	public String label() {
		return label;
	}

	/**
	 * The preference key is the bare constant name, e.g. "PROJECT_NAME".
	 */
	public String property() {
		return name();
	}

	/**
	 * Whether the option is configurable via the settings screen or on project
	 * creation.
	 */
	public boolean isConfigurable() {
		return true;
	}

	public boolean isStorableInPreferences() {
		return true;
	}

	/**
	 * Persists through the shared ProjectManager, keyed by this constant, for the given project.
	 */
	protected final void save(ProjectId project, String value) {
		GlobalState.INSTANCE.getProjectManager().setProperty(project, this,
				value);
	}

	protected final String read(ProjectId project) {
		return GlobalState.INSTANCE.getProjectManager().getProperty(project,
				this);
	}

	/**
	 * Identity hooks that constants override: USERNAME, PASSWORD and SEARCH_ASSET_TYPES normalize
	 * values on read, and INSTANCE sanitizes them on write.
	 */
	public String processForRead(ProjectId project, String value) {
		return value;
	}

	public String processForWrite(ProjectId project, String value) {
		return value;
	}

	/**
	 * Editor for use on the project preference pages
	 */
	public StringFieldEditor preferencesEditor(Composite parent) {
		// Only constants that override this can go through createPreferencesControl, which calls
		// getTextControl on the result.
		return null;
	}

	/**
	 * Editor for use in the project wizard
	 */
	public Text wizardEditor(Composite parent) {
		return null;
	}

	public Configuration setAdapter(ConfigAdapter adapter) {
		this.adapter = adapter;
		return this;
	}

	Text getEditor() {
		return adapter.getTextControl();
	}

	public String get() {
		return adapter.get();
	}

	public Configuration set(String text) {
		this.adapter.set(text);
		return this;
	}

	public Configuration clear() {
		this.adapter.clear();
		return this;
	}
	
	public static String checkState() {
		if (StringUtils.isBlank(Configuration.INSTANCE.get())) {
			return ERROR_INSTANCE_BLANK;
		}
		if (StringUtils.isBlank(Configuration.URL.get())) {
			return ERROR_INSTANCE_INVALID;
		}
		if (StringUtils.isBlank(Configuration.PROJECT_NAME.get())) {
			return ERROR_PROJECT_NAME_BLANK;
		}
		if (StringUtils.isBlank(Configuration.USERNAME.get())) {
			return ERROR_USERNAME_BLANK;
		}
		if (StringUtils.isBlank(Configuration.PASSWORD.get())) {
			return ERROR_PASSWORD_BLANK;
		}
		return null;
	}

	/**
	 * Adds a label and a bordered text field as two single-column cells of the parent, which is
	 * assumed to use a GridLayout. The text cell fills horizontally with a 300-pixel width hint.
	 * This constant's adapter is then rebound to the new field, so later get and set calls act on
	 * it.
	 */
	public void createWizardControl(Composite composite) {
		GridData gridData = null;
		Object layoutData = null;

		// label
		Label fieldLabel = new Label(composite, SWT.NONE);
		fieldLabel.setText(label());
		layoutData = fieldLabel.getLayoutData();
		gridData = layoutData == null ? new GridData()
		        : GridData.class.cast(layoutData);
		
		gridData = new GridData();
		gridData.horizontalSpan = 1;
		fieldLabel.setLayoutData(gridData);
		
		// text field
		Text fieldText = new Text(composite, SWT.BORDER);
		layoutData = fieldText.getLayoutData();
		gridData = layoutData == null ? new GridData()
		        : GridData.class.cast(layoutData);
		gridData = new GridData(SWT.FILL, SWT.NONE,
		        true, false);
		gridData.horizontalSpan = 1;
		gridData.widthHint = 300;
		fieldText.setLayoutData(gridData);
		
		setAdapter(ConfigAdapter.create(fieldText));
	}

	/**
	 * Creates the constant-specific field editor, rebinds the adapter to that editor's text widget
	 * and sets the preference key to the constant name.
	 */
	public StringFieldEditor createPreferencesControl(
			IWorkbenchPreferencePage prefPage, Composite parent) {
		StringFieldEditor editor = preferencesEditor(parent);
		setAdapter(ConfigAdapter.create(editor.getTextControl(parent)));
		editor.setPreferenceName(property());
		return editor;
	}
}
