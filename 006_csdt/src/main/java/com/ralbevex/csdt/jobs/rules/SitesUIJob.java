/*
 * Wraps an Eclipse UI-thread job so it always runs under a Sites scheduling rule and reports
 * membership in Sites job families. The factories either keep the default function, which does
 * nothing and returns OK, or use an anonymous subclass whose function() override returns the
 * supplied IJobFunction. That function is fetched once, during construction, into a final field.
 * runInUIThread then delegates to it.
 */
package com.ralbevex.csdt.jobs.rules;

import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.projects.ProjectManager;
import com.ralbevex.csdt.valueobject.ProjectId;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobFunction;
import org.eclipse.ui.progress.UIJob;

public class SitesUIJob extends UIJob {

	public static SitesUIJob create(final ProjectId project, final String name, final IJobFunction function) {
		return new SitesUIJob(project, name) {
			@Override
			protected IJobFunction function() {
				return function;
			}
		};
	}

	public static SitesUIJob create(final ProjectId project, final String name) {
		return new SitesUIJob(project, name);
	}

	public static SitesUIJob create(final String name, final IJobFunction function) {
		return new SitesUIJob(name) {
			@Override
			protected IJobFunction function() {
				return function;
			}
		};
	}

	/**
	 * Job families this job answers to in belongsTo: always the global family, plus the project's
	 * family when a project is given.
	 */
	private final Collection<Object> families;

	/**
	 * Filled by calling the overridable function() while the object is being constructed, so
	 * overrides must not depend on state set in constructor bodies.
	 */
	private final IJobFunction function = function();

	private SitesUIJob(final String name) {
		super(name);
		this.families = new ArrayList<>();
		this.setRule(GlobalState.INSTANCE.getSchedulingRule());
		this.families.add(GlobalState.INSTANCE.getJobFamily());

	}

	protected SitesUIJob(final ProjectId project, final String name) {
		this(name);
		final ProjectManager manager = GlobalState.INSTANCE.getProjectManager();
		// Replaces the global rule set by this(name), so a project job is serialised on its
		// project's rule instead.
		this.setRule(manager.getSchedulingRule(project));
		this.families.add(manager.getJobFamily(project));
	}

	@Override
	public boolean belongsTo(final Object family) {
		return this.families.contains(family);
	}

	protected IJobFunction function() {
		return monitor -> Status.OK_STATUS;
	}

	@Override
	public IStatus runInUIThread(final IProgressMonitor monitor) {
		return this.function.run(monitor);
	}

}
