/*
 * The one manager of the plug-in's projects. Settings that may be stored (see
 * Configuration.isStorableInPreferences) live in the Eclipse preferences through
 * PreferencesManager; the others (credentials, online state, ticket, active views) live only in
 * memory, in one DeveloperToolsProject per project, which also holds the project's scheduling
 * rule and job family. Values pass the setting's processForRead and processForWrite hooks. A
 * project is online once a login to its server succeeded; its ticket then serves every request.
 */
package com.ralbevex.csdt.projects;

import com.ralbevex.csdt.preferences.Mode;
import com.ralbevex.csdt.server.AccessResponse;
import com.ralbevex.csdt.valueobject.Credential;
import com.ralbevex.csdt.valueobject.DeveloperToolsProject;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.widgets.ConnectionFeedbackDialog;
import com.ralbevex.csdt.widgets.CredentialsDialog;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.swt.widgets.Shell;

public enum ProjectManager {
	INSTANCE;

	private final Map<ProjectId, DeveloperToolsProject> projects = new ConcurrentHashMap<>();

	private DeveloperToolsProject project(ProjectId project) {
		return projects.computeIfAbsent(project, DeveloperToolsProject::create);
	}

	public void add(ProjectId project) {
		PreferencesManager.INSTANCE.addPreferences(project);
		project(project);
	}

	public void remove(ProjectId project) {
		PreferencesManager.INSTANCE.removePreferences(project);
		projects.remove(project);
	}

	/**
	 * Makes the named project the current one.
	 */
	@SuppressWarnings("deprecation")
	public void open(String projectName) {
		PreferencesManager.INSTANCE.setProjectName(projectName);
	}

	public Collection<ProjectId> getProjects() {
		return PreferencesManager.INSTANCE.getProjects();
	}

	public boolean isSitesProject(ProjectId project) {
		return getProjects().contains(project);
	}

	public boolean isSomeProjectConfigured() {
		return PreferencesManager.INSTANCE.isSomeProjectConfigured();
	}

	@SuppressWarnings("deprecation")
	public String getCurrentProject() {
		return PreferencesManager.INSTANCE.getCurrentProject();
	}

	public String getProperty(ProjectId project, Configuration property) {
		String value = property.isStorableInPreferences()
				? PreferencesManager.INSTANCE.getPreference(project, property.property())
				: project(project).getProperty(property);
		return property.processForRead(project, value);
	}

	public void setProperty(ProjectId project, Configuration property, String value) {
		String stored = property.processForWrite(project, value);
		if (property.isStorableInPreferences()) {
			PreferencesManager.INSTANCE.setPreference(project, property.property(), stored);
		} else {
			project(project).setProperty(property, stored);
		}
	}

	public void removeProperty(ProjectId project, Configuration property) {
		if (property.isStorableInPreferences()) {
			PreferencesManager.INSTANCE.removePreference(project, property.property());
		} else {
			project(project).removeProperty(property);
		}
	}

	public boolean propertyExists(ProjectId project, Configuration property) {
		return property.isStorableInPreferences()
				? PreferencesManager.INSTANCE.getPreference(project, property.property()) != null
				: project(project).hasProperty(property);
	}

	public Mode getMode(ProjectId project) {
		return Mode.get(getProperty(project, Configuration.MODE));
	}

	public boolean hasActiveViews(ProjectId project) {
		return Boolean.parseBoolean(getProperty(project, Configuration.ACTIVE_VIEWS));
	}

	public void activateViews(ProjectId project) {
		setProperty(project, Configuration.ACTIVE_VIEWS, String.valueOf(Boolean.TRUE));
	}

	public void deactivateViews(ProjectId project) {
		removeProperty(project, Configuration.ACTIVE_VIEWS);
	}

	public ISchedulingRule getSchedulingRule(ProjectId project) {
		return project(project).getSchedulingRule();
	}

	public Object getJobFamily(ProjectId project) {
		return project(project).getJobFamily();
	}

	/**
	 * The project's ticket. An offline project first asks whether to go online and, if so, for the
	 * credentials; without a login no ticket is given.
	 */
	public AccessResponse<String> getTicket(Shell shell, Credential credential) {
		ProjectId project = credential.getProject();
		if (!isOnline(project) && !(ConnectionFeedbackDialog.goOnline(shell) && goOnline(credential, shell).hasEntity())) {
			return AccessResponse.noCreds();
		}
		return AccessResponse.create(getProperty(project, Configuration.TICKET));
	}

	private boolean isOnline(ProjectId project) {
		return Boolean.parseBoolean(getProperty(project, Configuration.ONLINE))
				&& StringUtils.isNotBlank(getProperty(project, Configuration.TICKET));
	}

	/**
	 * Asks for the credentials and logs in to the project's server; on success the project is
	 * online with the login's ticket and active views, and the credential is returned.
	 */
	public AccessResponse<Credential> goOnline(Credential credential, Shell shell) {
		CredentialsDialog dialog = CredentialsDialog.create(credential, shell);
		dialog.open();
		if (!dialog.online()) {
			return AccessResponse.noCreds();
		}
		ProjectId project = credential.getProject();
		setProperty(project, Configuration.USERNAME, dialog.credential().getUsername());
		setProperty(project, Configuration.PASSWORD, dialog.credential().getPassword());
		setProperty(project, Configuration.ONLINE, String.valueOf(Boolean.TRUE));
		setProperty(project, Configuration.TICKET, dialog.ticket());
		activateViews(project);
		return AccessResponse.create(dialog.credential());
	}
}
