/*
 * Holds a project's username and password, either read from the project manager's stored
 * configuration or given directly, and reports whether a usable login is present. All factories go
 * through the private constructor and then the fluent setters. The project is fixed at
 * construction, while the two secrets can still be replaced later. The base URL is not stored
 * here; it is read from the same project configuration on every call.
 */
package com.ralbevex.csdt.valueobject;

import com.ralbevex.csdt.projects.Configuration;
import com.ralbevex.csdt.projects.GlobalState;

import org.apache.commons.lang3.StringUtils;

public class Credential {

    private ProjectId project;

    private String username;

    private String password;

    /**
     * Both username and password are null, so isEmpty returns true for the result.
     */
    public static Credential empty(final ProjectId project) {
        return of(project, null, null);
    }

    public static Credential of(final ProjectId project) {
        final String username = GlobalState.INSTANCE.getProjectManager().getProperty(project, Configuration.USERNAME);
        final String password = GlobalState.INSTANCE.getProjectManager().getProperty(project, Configuration.PASSWORD);

        return of(project, username, password);
    }

    public static Credential of(final ProjectId project, final String username, final String password) {
        return new Credential(project).setUsername(username).setPassword(password);
    }

    private Credential(ProjectId project) {
        this.project = project;
    }

    public Credential setUsername(final String username) {
        this.username = username;

        return this;
    }

    public Credential setPassword(final String password) {
        this.password = password;

        return this;
    }

    public ProjectId getProject() {
        return this.project;
    }

    public String getUsername() {
        return this.username;
    }

    public String getPassword() {
        return this.password;
    }

    /**
     * True when either part is null, empty or only whitespace, so a username with no password
     * still counts as empty.
     */
    public boolean isEmpty() {
        return StringUtils.isBlank(getUsername()) || StringUtils.isBlank(getPassword());
    }

    public String getBaseUrl() {
        return GlobalState.INSTANCE.getProjectManager().getProperty(getProject(), Configuration.URL);
    }
}
