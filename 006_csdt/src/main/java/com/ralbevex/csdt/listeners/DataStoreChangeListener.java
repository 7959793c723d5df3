/*
 * Reacts to saved file edits under the current project's datastore folder by sending those files
 * to the server's import. It ignores events while a Sync Up command runs, as reported by
 * DataStoreCommandService, and events other than post-change. It returns early when no project is
 * configured or nothing under the datastore changed. It walks that part of the delta to collect
 * changed files, and calls ImportUtil once with the whole batch.
 */
package com.ralbevex.csdt.listeners;

import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.projects.Configuration;
import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.projects.ProjectManager;
import com.ralbevex.csdt.util.ProjectUtil;
import com.ralbevex.csdt.util.services.ImportUtil;
import com.ralbevex.csdt.valueobject.ProjectId;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * This Listener listens to the changes in the local datastore folder for Sites
 * and if any file changes, (and it is not because of a <b>Sync Up</b> which the
 * import-all has already been performed), import from UI will be hit for the
 * asset
 *
 */
public class DataStoreChangeListener implements IResourceChangeListener {

	@Override
	public void resourceChanged(final IResourceChangeEvent event) {
		/** This boolean is true if the event is a Sync Up event **/
		if (DataStoreCommandService.isSync()) {
			return;

		}
		/** This is true only on IResourceChangeEvent.POST_CHANGE **/
		if (event.getType() != 1) {
			return;
		}
		/** Forward the import command only on Selected project in SitesUI **/
		final ProjectManager manager = GlobalState.INSTANCE.getProjectManager();
		// Returns before the current project is looked up, so a workspace without a configured
		// Sites project never reaches getCurrentProject.
		final boolean isSomeProjectConfigured = manager.isSomeProjectConfigured();
		if (!isSomeProjectConfigured) {
			return;
		}
		final IResourceDelta rootDelta = event.getDelta();
		final ProjectId project = ProjectId.from(manager.getCurrentProject());
		final String serverUrl = manager.getProperty(project, Configuration.URL);
		// The datastore folder is the project's child named "datastore"; only deltas under this
		// path are examined.
		final IPath datastoreLinkPath = ProjectUtil.getProject(project).getFullPath().append("datastore");
		// findMember gives null when the event touched nothing under the datastore, so unrelated
		// edits stop here.
		final IResourceDelta dsDelta = rootDelta.findMember(datastoreLinkPath);
		if (dsDelta == null) {
			return;
		}
		final Collection<IFile> changed = new ArrayList<>();
		final IResourceDeltaVisitor dsVisitor = new IResourceDeltaVisitor() {
			@Override
			public boolean visit(final IResourceDelta delta) {
				final IResource resource = delta.getResource();
				// Collects files whose delta is CHANGED with the CONTENT flag, meaning edited
				// contents rather than adds, removes or marker changes. Files whose name ends in
				// "main.xml" are skipped. Returning true keeps the walk going into every folder.
				if (resource.getType() == IResource.FILE) {
					if (delta.getKind() != IResourceDelta.CHANGED) {
						return true;
					}
					if ((delta.getFlags() & IResourceDelta.CONTENT) == 0) {
						return true;
					}
					if (resource.getFullPath().lastSegment().endsWith("main.xml")) {
						return true;
					}
					changed.add(IFile.class.cast(resource));
				}
				return true;
			}
		};
		try {
			dsDelta.accept(dsVisitor);
		} catch (final CoreException cause) {
			// CoreException from the walk is rethrown unchecked, so the import is skipped for the
			// whole event.
			throw new UnexpectedException(cause);
		}
		// An event with only skipped files, such as a marker change or main.xml, produces no
		// import call.
		if (changed.size() == 0) {
			return;
		}
		ImportUtil.importResources(serverUrl, project, changed);
	}

}
