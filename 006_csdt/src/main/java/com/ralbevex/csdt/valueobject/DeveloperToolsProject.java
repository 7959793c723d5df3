/*
 * Keeps one project's identity, its configuration values and the objects used to coordinate its
 * background work. Each instance gets its own scheduling rule. It also gets a job family string
 * built from the global state id and the project name, so one project's jobs can be told apart
 * from another's. Configuration lives in a concurrent map, so reads and writes from different
 * threads need no outside locking.
 */
package com.ralbevex.csdt.valueobject;

import com.ralbevex.csdt.jobs.rules.SimpleSemaphore;
import com.ralbevex.csdt.projects.Configuration;
import com.ralbevex.csdt.projects.GlobalState;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

public class DeveloperToolsProject {

    private final ProjectId id;

    private final Map<Configuration, String> properties;

    private final ISchedulingRule schedulingRule;

    private final String jobFamily;

    public static DeveloperToolsProject create(final ProjectId projectId) {
        return new DeveloperToolsProject(projectId);
    }

    private DeveloperToolsProject(ProjectId id) {
        this.id = id;
        this.schedulingRule = SimpleSemaphore.create();
        this.jobFamily = GlobalState.INSTANCE.id() + "." + id.name();
        this.properties = new ConcurrentHashMap<>();
    }

    public ProjectId getId() {
        return this.id;
    }

    public ISchedulingRule getSchedulingRule() {
        return this.schedulingRule;
    }

    public Object getJobFamily() {
        return this.jobFamily;
    }

    public String setProperty(final Configuration property, final String value) {
        // A null value removes the key instead, because a ConcurrentHashMap rejects null values;
        // either way the previous value, or null, is returned.
        return value == null ? this.properties.remove(property) : this.properties.put(property, value);
    }

    public String getProperty(final Configuration property) {
        return this.properties.get(property);
    }

    public String removeProperty(final Configuration property) {
        return this.properties.remove(property);
    }

    public boolean hasProperties() {
        return !this.properties.isEmpty();
    }

    public boolean hasProperty(final Configuration property) {
        return hasProperties() && this.properties.containsKey(property);
    }
}
