/*
 * Drives a project settings page or wizard built from the Configuration constants. Callers inject
 * callbacks for control creation, the note composite, the shell, the error message and the
 * validity flag, then call createFieldEditors. That method builds one control per configurable
 * constant, prefills them from the current project, and adds the Go Online checkbox and the Test
 * Connection button. Edits revalidate through propertyChange and checkState. performOk reads the
 * bound fields and registers the project. Inside a non-cancelable progress dialog it then logs in
 * or marks the project offline, switches to the project and refreshes views.
 */
package com.ralbevex.csdt.projects;

import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.preferences.Test;
import com.ralbevex.csdt.util.ProjectUtil;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.views.Refreshable;
import com.ralbevex.csdt.views.Views;
import com.ralbevex.csdt.widgets.ConnectionFeedbackDialog;
import com.ralbevex.csdt.widgets.ConnectionProgressMonitor;

import java.lang.reflect.InvocationTargetException;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Helper class to work with Configuration and its UI.
 * Callers supply a provider that creates the UI for each configurable
 * {@link Configuration}, a provider of the composite holding the connection
 * controls, a shell provider, and setters for the error message and the
 * validity state. Until set, each of them throws an {@link UnexpectedException}.
 */
public class ConfigurationUI {
	/**
	 * Both buttons are created in createFieldEditors; setValid uses tester, so validation must not
	 * run before that.
	 */
	private Button
			tester,
			goOnline;

	// message setting:
	private Consumer<String>  errorMessageSetter = DEFAULT_ERROR_MESSAGE_SETTER;
	/**
	 * Every callback starts as a default that throws UnexpectedException, so each one that will be
	 * reached must be installed before use.
	 */
	private Consumer<Boolean> validSetter        = DEFAULT_VALID_SETTER;
	private Consumer<Configuration> uiProvider = DEFAULT_UI_PROVIDER;
	private Supplier<Composite> noteProvider = DEFAULT_NOTE_PROVIDER;
	private Supplier<Shell> shellProvider = DEFAULT_SHELL_PROVIDER;

	/**
	 * Error messages for {@link #checkState()}
	 */
	static final String
			ERROR_INSTANCE_BLANK = "URL or path to WebCenter Sites is required",
			ERROR_INSTANCE_INVALID = "Invalid WebCenter Sites instance",
			ERROR_PROJECT_NAME_BLANK = "A project name is required",
			ERROR_USERNAME_BLANK = "Username is required",
			ERROR_PASSWORD_BLANK = "Password is required";

	private static final Consumer<String> DEFAULT_ERROR_MESSAGE_SETTER = (error) -> {throw new UnexpectedException("Error Message setter must be implemented");};
	private static final Consumer<Boolean> DEFAULT_VALID_SETTER = (valid) -> {throw new UnexpectedException("Valid setter must be implemented");};
	private static final Consumer<Configuration> DEFAULT_UI_PROVIDER = (item) -> {throw new UnexpectedException("UI Provider must be implemented");};
	private static final Supplier<Composite> DEFAULT_NOTE_PROVIDER = () -> {throw new UnexpectedException("Note Provider must be implemented");};
	private static final Supplier<Shell> DEFAULT_SHELL_PROVIDER = () -> {throw new UnexpectedException("Shell Provider must be implemented");};

	private ConfigurationUI() {}

	public static ConfigurationUI create() {
		return new ConfigurationUI();
	}

	public ConfigurationUI setErrorMessage(Consumer<String> errorMessageSetter) {
		this.errorMessageSetter = errorMessageSetter;
		return this;
	}

	public ConfigurationUI setValidator(Consumer<Boolean> validSetter) {
		this.validSetter = validSetter;
		return this;
	}

	public ConfigurationUI createUI(Consumer<Configuration> uiProvider) {
		this.uiProvider = uiProvider;
		return this;
	}

	public ConfigurationUI createNoteComposite(Supplier<Composite> noteProvider) {
		this.noteProvider = noteProvider;
		return this;
	}

	public ConfigurationUI getDisplay(Supplier<Display> displayProvider) {
		return this;
	}

	public ConfigurationUI getShell(Supplier<Shell> shellProvider) {
		this.shellProvider = shellProvider;
		return this;
	}

	/**
	 * Checks that all of the following are configured:
	 * <p/>
	 * <ol>
	 * <li>Instance properties</li>
	 * <li>Base URL</li>
	 * <li>Project name</li>
	 * <li>Username</li>
	 * <li>Password</li>
	 * </ol>
	 *
	 * @see {@link #ERROR_INSTANCE_BLANK}, {@link #ERROR_INSTANCE_INVALID},
	 * {@link #ERROR_PROJECT_NAME_BLANK}, {@link #ERROR_USERNAME_BLANK},
	 *      {@link #ERROR_PASSWORD_BLANK}
	 */
	public void checkState() {
		// Sends the first failing message, or null when everything is filled, to the error setter,
		// then reports the page valid exactly when there is no message.
		String error = Configuration.checkState();
		errorMessageSetter.accept(error);
		setValid(error == null);
	}

	public void setValid(boolean valid) {
		validSetter.accept(valid);
		// Test Connection is enabled only while the form is valid.
		tester.setEnabled(valid);
	}

	public void propertyChange(PropertyChangeEvent event) {
		// Only value changes trigger revalidation; other field editor events are ignored.
		if (event.getProperty().equals(FieldEditor.VALUE)) {
			checkState();
		}
	}

	public void createFieldEditors() {
		// For all configurable options, creates settings field editors:
		for (Configuration config : Configuration.values()) {
			if (config.isConfigurable()) {
				uiProvider.accept(config);
			}
		}
		ProjectManager projectManager = GlobalState.INSTANCE.getProjectManager();
		String projectName = projectManager.getCurrentProject();
		boolean isSomeProject = StringUtils.isNotBlank(projectName);
		// The prefill runs only when a current project name is set. Otherwise the new fields keep
		// whatever the created controls start with.
		if (isSomeProject) {
			for (Configuration config : Configuration.values()) {
				if (config.isConfigurable()) {
					String valueFromPreferences = projectManager.getProperty(ProjectId.from(projectName), config);
					config.set(StringUtils.defaultString(valueFromPreferences));
				}
			}
		}
		Composite onlineParent = noteProvider.get();
		Label goOnlineLabel = new Label(onlineParent, SWT.NONE);
		goOnlineLabel.setText("Go Online");
		goOnline = new Button(onlineParent, SWT.CHECK);
		// Going online is the default choice.
		goOnline.setSelection(true);
		tester = new Button(onlineParent, SWT.PUSH);
		tester.setText("Test Connection");
		tester.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Credentials are read at click time, so the test uses whatever the fields hold
				// then.
				String baseUrl = Configuration.URL.get();
				String username = Configuration.USERNAME.get();
				String password = Configuration.PASSWORD.get();
				Shell shell = onlineParent.getShell();
				ConnectionProgressMonitor.show(shell, Test.create(),
						baseUrl, username, password).report(shell);
			}
		});
	}

	/**
	 * @see PreferencePage#performOk()
	 */
	public boolean performOk() {
		ProjectManager projectManager = GlobalState.INSTANCE.getProjectManager();
		// Widget values are read here, on the UI thread, before the dialog forks its worker
		// thread, which cannot touch SWT widgets directly.
		Shell shell = shellProvider.get();
		String baseUrl = Configuration.URL.get();
		String username = Configuration.USERNAME.get();
		String password = Configuration.PASSWORD.get();
		ProjectId project = ProjectId.from(Configuration.PROJECT_NAME.get());
		projectManager.add(project);
		// The page's settings become the project's, which createFieldEditors reads back.
		for (Configuration config : Configuration.values()) {
			if (config.isConfigurable()) {
				projectManager.setProperty(project, config, config.get());
			}
		}
		boolean goOnline = this.goOnline.getSelection();
		Test tester = Test.create();
		try {
			// Runs forked and non-cancelable; the dialogs shown from inside are posted back to the
			// UI thread with syncExec.
			new ProgressMonitorDialog(shell).run(true, false, (monitor) -> {
				int refreshWork = Refreshable.RefreshableView.values().length + 2;
				// Total work equals what both branches report. Each branch reports 5, then 1 more,
				// plus 15 for the project switch and refreshWork for views: 6 + 15 + refreshWork =
				// 21 + refreshWork. With 3 refreshable views, refreshWork is 5 and the total is
				// 26.
				monitor.beginTask("Configuring project " + project.name() + "...", 21 + refreshWork);
				if (goOnline) {
					monitor.subTask("Logging in...");
					tester.test(baseUrl, username, password);
					monitor.worked(1);
					boolean success = tester.success();
					if (!success) {
						// A failed login is reported in a dialog on the UI thread.
						shell.getDisplay().syncExec(() -> tester.report(shell));
						monitor.done();
					}
					monitor.worked(1);
					projectManager.setProperty(project, Configuration.ONLINE, String.valueOf(Boolean.TRUE));
					monitor.worked(1);
					projectManager.setProperty(project, Configuration.TICKET, tester.ticket());
					monitor.worked(1);
					projectManager.activateViews(project);
					monitor.worked(1);
				} else {
					monitor.subTask("Logging off...");
					// Going offline removes the ONLINE and TICKET properties and deactivates
					// views, reporting 5 units as the online branch does.
					projectManager.removeProperty(project, Configuration.ONLINE);
					monitor.worked(2);
					projectManager.removeProperty(project, Configuration.TICKET);
					monitor.worked(2);
					projectManager.deactivateViews(project);
					monitor.worked(1);
					shell.getDisplay().syncExec(() -> ConnectionFeedbackDialog.noConnection(shell));
				}
				monitor.worked(1);
				monitor.subTask("Deploying project: " + project.name() + "...");
				// Project deployment gets 15 of the parent's units and view refreshing gets
				// refreshWork, via sub-monitors.
				ProjectUtil.switchToProject(project, new SubProgressMonitor(monitor, 15));
				Views.refresh(shell, project, new SubProgressMonitor(monitor, refreshWork));
				monitor.done();
			});
		} catch (InterruptedException | InvocationTargetException cause) {
			// Checked dialog exceptions, including failures thrown from inside the runnable,
			// surface as UnexpectedException.
			throw new UnexpectedException(cause);
		}
		// Offline always succeeds; online returns whether the login test succeeded.
		return goOnline ? tester.success() : true;
	}

	public boolean performFinish() {
		return performOk();
	}

}
