/*
 * Ties the plugin's lifecycle to the rest of the tool. On start it publishes this plugin to
 * GlobalState and registers listeners before the base start runs. On stop it resets that state and
 * cancels running jobs before the base stop.
 */
package com.ralbevex.csdt;

import com.ralbevex.csdt.helpers.Bootstrapper;
import com.ralbevex.csdt.helpers.Finisher;
import com.ralbevex.csdt.projects.GlobalState;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class DeveloperTools extends AbstractUIPlugin {

    public DeveloperTools() {
        super();
    }

    public void start(BundleContext context) throws Exception {
        GlobalState.INSTANCE.set(this);
        Bootstrapper.create().bootUp(context);
        super.start(context);
    }

    public void stop(BundleContext context) throws Exception {
        GlobalState.INSTANCE.reset();
        Finisher.create().cleanUp(context);
        super.stop(context);
    }

}
