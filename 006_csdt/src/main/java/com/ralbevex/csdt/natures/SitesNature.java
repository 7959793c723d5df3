/*
 * The nature that marks a workspace project as a Sites project (ProjectUtil gives it to the projects
 * it creates and tests for it). Controllers of a Sites project are compiled by the Java builder, so
 * configuring the nature puts that builder in the project's build spec when it is missing; removing
 * it drops the project from the project manager.
 */
package com.ralbevex.csdt.natures;

import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.valueobject.ProjectId;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.JavaCore;

public class SitesNature implements IProjectNature {

	public static final String ID = "com.ralbevex.csdt.natures.SitesNature";

	private IProject project;

	@Override
	public void configure() throws CoreException {
		IProjectDescription description = project.getDescription();
		for (ICommand each : description.getBuildSpec()) {
			if (JavaCore.BUILDER_ID.equals(each.getBuilderName())) {
				return;
			}
		}
		ICommand javaBuildCommand = description.newCommand();
		javaBuildCommand.setBuilderName(JavaCore.BUILDER_ID);
		description.setBuildSpec((ICommand[]) ArrayUtils.add(description.getBuildSpec(), javaBuildCommand));
		project.setDescription(description, null);
	}

	/**
	 * A project that loses the nature is no longer a Sites project: the project manager forgets it,
	 * as when it is deleted. The Java builder stays with the Java nature.
	 */
	@Override
	public void deconfigure() throws CoreException {
		GlobalState.INSTANCE.getProjectManager().remove(ProjectId.of(project));
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public void setProject(IProject project) {
		this.project = project;
	}
}
