/*
 * Registers the plugin's listeners when it starts. Three resource-change listeners go on the
 * workspace, and one execution listener goes on the command service. Each call creates new
 * listener instances, so calling bootUp twice registers everything twice.
 */
package com.ralbevex.csdt.helpers;

import com.ralbevex.csdt.listeners.DataStoreChangeListener;
import com.ralbevex.csdt.listeners.DataStoreCommandService;
import com.ralbevex.csdt.listeners.ProjectDeleteListener;
import com.ralbevex.csdt.listeners.ProjectOpenListener;
import com.ralbevex.csdt.util.PluginUtil;
import com.ralbevex.csdt.util.ProjectUtil;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.ui.commands.ICommandService;
import org.osgi.framework.BundleContext;

public class Bootstrapper {

	public static Bootstrapper create() {
		return new Bootstrapper();
	}

	private Bootstrapper() {
		super();
	}

	/**
	 * The two POST_CHANGE listeners run after a workspace change is complete. The PRE_DELETE
	 * listener runs before a project is deleted. DataStoreCommandService hears every command that
	 * the command service executes.
	 */
	public void bootUp(BundleContext context) {
		ProjectUtil.getWorkspace().addResourceChangeListener(
				new DataStoreChangeListener(),
				IResourceChangeEvent.POST_CHANGE);

		ProjectUtil.getWorkspace().addResourceChangeListener(
				new ProjectOpenListener(),
				IResourceChangeEvent.POST_CHANGE);

		ProjectUtil.getWorkspace().addResourceChangeListener(
				new ProjectDeleteListener(),
				IResourceChangeEvent.PRE_DELETE);

		PluginUtil.getService(ICommandService.class)
			.addExecutionListener(new DataStoreCommandService());
	}
}
