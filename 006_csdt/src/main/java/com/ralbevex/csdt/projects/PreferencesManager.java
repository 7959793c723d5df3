/*
 * Stores project settings in Eclipse instance-scope preferences under the plugin id node. Each
 * project gets a child node under "projects" named after the project, holding one string per key.
 * A separate "current" node holds the name of the current project under the key "project". Every
 * write and node removal is flushed immediately, and BackingStoreException is turned into
 * UnexpectedException throughout.
 */
package com.ralbevex.csdt.projects;

import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.valueobject.ProjectId;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * A wrapper around the Eclipse storage options that handles all of the
 * exception handling and key placement.
 */
enum PreferencesManager {
	INSTANCE;

	private static final String
	    PREFS_PATH_CURRENT = "current",
	    PREFS_KEY_CURRENT_PROJECT = "project",
	    PREFS_PATH_PROJECTS = "projects";

	private IEclipsePreferences getPreferences() {
		return getInstanceScope().getNode(GlobalState.INSTANCE.id());
	}

	private InstanceScope getInstanceScope() {
		// A new InstanceScope is created on each call; nodes are looked up by path every time.
		return new InstanceScope();
	}

	private Preferences getPreferenceNode(String path) {
		return getPreferences().node(path);
	}

	void addPreferenceChangeListener(IEclipsePreferences.IPreferenceChangeListener listener) {
		getPreferences().addPreferenceChangeListener(listener);
	}

	private Preferences getProjectsPreferences() {
		return getPreferenceNode(PREFS_PATH_PROJECTS);
	}

	private Preferences getProjectPreferences(ProjectId project) {
		Assert.isNotNull(project);
		String projectName = project.name();
		Assert.isNotNull(projectName);
		return getProjectsPreferences().node(projectName);
	}
	
	/**
	 * Preferences.node creates the project node if it does not exist, so adding an existing
	 * project returns its current node.
	 */
	Preferences addPreferences(ProjectId project) {
		Preferences projects = getProjectsPreferences();
		return projects.node(project.name());
	}

	void removePreferences(ProjectId project) {
		removePreference(getProjectPreferences(project));
		resetProjectName(project);
	}

	String getPreference(ProjectId project, String key) {
		return getPreference(getProjectPreferences(project), key);
	}

	void setPreference(ProjectId project, String key, String value) {
		setPreference(getProjectPreferences(project), key, value);
	}

	void removePreference(ProjectId project, String key) {
		Preferences preferences = getProjectPreferences(project);
		preferences.remove(key);
		try {
			preferences.flush();
		} catch (BackingStoreException cause) {
			throw new UnexpectedException(cause);
		}
	}

	private String getPreference(Preferences preferences, String key) {
		// Returns null when the key has never been set.
		return preferences.get(key, null);
	}

	private void setPreference(Preferences preferences, String key, String value) {
		// A null value is stored as an empty string, since preference values cannot be null, and
		// each write is flushed on its own.
		preferences.put(key, StringUtils.defaultString(value));
		try {
			preferences.flush();
		} catch (BackingStoreException cause) {
			throw new UnexpectedException(cause);
		}
	}

	private void removePreference(Preferences node) {
		try {
			// The parent is taken first because a removed node can no longer be used; flushing the
			// parent persists the removal.
			Preferences parent = node.parent();
			node.removeNode();
			parent.flush();
		} catch (BackingStoreException cause) {
			throw new UnexpectedException(cause);
		}
	}

	private boolean preferenceExists(Preferences preferences, String key) {
		try {
			return ArrayUtils.contains(preferences.keys(), key);
		} catch (BackingStoreException cause) {
			throw new UnexpectedException(cause);
		}
	}

	boolean isSomeProjectConfigured() {
		Preferences current = getCurrentPreferences();
		boolean exists = preferenceExists(current, PREFS_KEY_CURRENT_PROJECT);
		// The key must exist and be non-blank. After resetProjectName stores "", the key exists
		// but this returns false.
		return exists && StringUtils.isNotBlank(getCurrentProject());
	}

	@Deprecated
	void setProjectName(String projectName) {
		setPreference(getCurrentPreferences(), PREFS_KEY_CURRENT_PROJECT,
				projectName);
	}

	@Deprecated
	void resetProjectName(ProjectId project) {
		// the current project may not be set at all
		if (StringUtils.equals(getCurrentProject(), project.name())) {
			setPreference(getCurrentPreferences(), PREFS_KEY_CURRENT_PROJECT,
					"");
		}
	}

	@Deprecated
	private Preferences getCurrentPreferences() {
		return getPreferences().node(PREFS_PATH_CURRENT);
	}

	@Deprecated
	String getCurrentProject() {
		return getPreference(getCurrentPreferences(), PREFS_KEY_CURRENT_PROJECT);
	}
	
	public Collection<ProjectId> getProjects() {
		try {
			// Project ids come from the child node names under "projects", in the order
			// childrenNames returns them.
			return Arrays.asList(getProjectsPreferences().childrenNames()).stream().<ProjectId> map(
					(projectName) -> ProjectId.from(projectName)).collect(
					Collectors.toList());
		} catch (BackingStoreException cause) {
			throw new UnexpectedException(cause);
		}
	}
}
