/*
 * Tells the project manager when a Sites project has just been opened. It walks the resource delta
 * and keeps only project deltas of kind CHANGED whose OPEN flag is set, which marks both opens and
 * closes. For Sites projects that are now open it calls open with the project name.
 */
package com.ralbevex.csdt.listeners;

import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.util.ProjectUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;

public class ProjectOpenListener implements IResourceChangeListener {

	@Override
	public void resourceChanged(final IResourceChangeEvent event) {
		// Some events, such as pre-delete or pre-close, carry no delta, so there is nothing to
		// walk.
		if (event == null || event.getDelta() == null)
			return;
		try {
			event.getDelta().accept(new IResourceDeltaVisitor() {
				@Override
				public boolean visit(final IResourceDelta delta) throws CoreException {
					final IResource resource = delta.getResource();
					final boolean isProject = resource.getType() == IResource.PROJECT;
					if (!isProject) {
						return true;
					}
					final boolean isChanged = delta.getKind() == IResourceDelta.CHANGED;
					if (!isChanged) {
						return true;
					}
					final boolean isOpenClose = (delta.getFlags() & IResourceDelta.OPEN) != 0;
					if (!isOpenClose) {
						return true;
					}
					final IProject project = IProject.class.cast(resource);
					final boolean isSitesProject = ProjectUtil.isSitesProject(project);
					if (!isSitesProject) {
						return true;
					}
					final boolean isOpen = project.isOpen();
					if (!isOpen) {
						// A Sites project that was just closed is ignored, and false stops the
						// walk from descending into its children.
						return false;
					}
					GlobalState.INSTANCE.getProjectManager().open(project.getName());
					// Continuing is harmless, since every non-project child is passed over by the
					// first check.
					return true;
				}
			});
		} catch (final CoreException cause) {
			throw new UnexpectedException(cause);
		}
	}
}
