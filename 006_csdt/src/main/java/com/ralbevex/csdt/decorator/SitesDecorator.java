/*
 * Adds decorations to workspace resources in viewers. Any file whose project path ends in main.xml
 * gets a metadata suffix. An open project that ProjectUtil accepts gets three things: its
 * configured instance as a suffix, a replacing project image and, if it is the current project, a
 * bold font. The bold font comes from a background job started by the constructor. The
 * decorateText method waits for that job before it reads the font.
 */
package com.ralbevex.csdt.decorator;

import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.jobs.rules.SitesUIJob;
import com.ralbevex.csdt.projects.Configuration;
import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.util.Images;
import com.ralbevex.csdt.util.PluginUtil;
import com.ralbevex.csdt.util.ProjectUtil;
import com.ralbevex.csdt.valueobject.ProjectId;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.DecorationContext;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.IDecorationContext;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Font;

public class SitesDecorator extends LabelProvider implements ILightweightLabelDecorator {

	final static String RESOURCE_DEPENDENCY = ".deps";

	final static String RESOURCE_REGISTRY = ".registry";

	final static String DECORATOR_METADATA = " [Metadata]";

	public final static String ID = "com.ralbevex.csdt.decorator.SitesDecorator";

	/**
	 * Written only by the fontLoader job. Read only after fontLoader.join(), so decorateText never
	 * sees it before the job has run.
	 */
	private Font fBold;

	@SuppressWarnings("unused")
	private SitesUIJob fontLoader = SitesUIJob.create("Loading Decorator", monitor -> {
	    fBold = PluginUtil.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
        return Status.OK_STATUS;
    });

	public SitesDecorator() {
		fontLoader.schedule();
	}

	@SuppressWarnings("unused")
    @Override
	public void dispose() {
		super.dispose();
	}

	@Override
	public void decorate(Object element, IDecoration decoration) {
		// The three passes are independent; each one repeats the IResource, open and project
		// checks for its own case. A CoreException from isSitesProject therefore surfaces from the
		// label pass first.
		this.decorateLabel(element, decoration);
		this.decorateImage(element, decoration);
		this.decorateText(element, decoration);
	}

	private void decorateLabel(Object element, IDecoration decoration) {
		if (!IResource.class.isInstance(element)) return;

		IResource objectResource = IResource.class.cast(element);

		switch (objectResource.getType()) {

		case IResource.FILE:

			IFile theFile = IFile.class.cast(objectResource);

			String projectRelativePath = theFile.getProjectRelativePath().toString();

			// This is a plain suffix match on the whole relative path, so both "main.xml" and
			// "x/domain.xml" get the suffix.
			if (projectRelativePath.endsWith("main.xml")) {
				decoration.addSuffix(DECORATOR_METADATA);
			}

			break;

		case IResource.PROJECT:

			IProject project = IProject.class.cast(element);

			boolean isOpen = project.isOpen();

			// Closed projects get no suffix and are never passed to isSitesProject.
			if (!isOpen) return;

			try {
				if (! ProjectUtil.isSitesProject(project)) return;
			} catch (CoreException cause) {
				// CoreException is checked, but decorate cannot declare it, so it is rethrown
				// unchecked.
				throw new UnexpectedException(cause);
			}

			// The property is looked up by project name. If it is null, string concatenation shows
			// it as " [null]".
			String instance = GlobalState.INSTANCE.getProjectManager().getProperty(ProjectId.from(project.getName()), Configuration.INSTANCE);

			decoration.addSuffix(" [" + instance + "]");
		}
	}

	private void decorateImage(Object element, IDecoration decoration) {
		if (element == null) return;
		if (! IResource.class.isInstance(element)) return;

		IResource objectResource = IResource.class.cast(element);

		switch (objectResource.getType()) {

		case IResource.PROJECT:

			IProject project = IProject.class.cast(element);

			boolean isOpen = project.isOpen();

			if (!isOpen) return;

			try {
				if (! ProjectUtil.isSitesProject(project)) return;
			} catch (CoreException cause) {
				throw new UnexpectedException(cause);
			}

			IDecorationContext decorationCtx = decoration.getDecorationContext();

			// The image is replaced only when the context is a DecorationContext, because
			// putProperty exists only on that class. With any other context the project keeps its
			// normal image.
			if (DecorationContext.class.isInstance(decorationCtx)) {
				DecorationContext decCtx = DecorationContext.class.cast(decorationCtx);
				// This property is set on the context before the REPLACE overlay is added in the
				// next step.
				decCtx.putProperty("org.eclipse.jface.viewers.IDecoration.disableReplace", Boolean.TRUE);

				decoration.addOverlay(Images.IMAGE_SITES_PROJECT, IDecoration.REPLACE);
			}

			break;
		}
	}

	private void decorateText(Object element, IDecoration decoration) {
		if (!IResource.class.isInstance(element)) return;

		IResource objectResource = IResource.class.cast(element);

		switch (objectResource.getType()) {
		case IResource.PROJECT:
			IProject project = IProject.class.cast(element);

			boolean isOpen = project.isOpen();

			if (!isOpen) return;

			try {
				if (! ProjectUtil.isSitesProject(project)) return;
			} catch (CoreException cause) {
				throw new UnexpectedException(cause);
			}
			
			// The name is compared with equals against getCurrentProject(). A null current project
			// never matches, so no project is shown in bold.
			boolean currentProject = project.getName().equals(GlobalState.INSTANCE.getProjectManager().getCurrentProject());

			if (currentProject) {
				try {
				    // join waits until the font job has finished, so fBold has been assigned
				    // before setFont uses it. If the job has already run, join returns at once.
				    fontLoader.join();
					decoration.setFont(fBold);
				} catch (InterruptedException cause) {
					throw new UnexpectedException(cause);
				}
			}

			break;
		}
	}

}
