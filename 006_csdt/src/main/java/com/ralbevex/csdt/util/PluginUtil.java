/*
 * Gives static access to the running plugin and the Eclipse workbench, reaching the plugin through
 * GlobalState.INSTANCE on every call. Methods that take a Display run their lookup on the UI
 * thread through syncExec and a RunnableSupplier, and block the caller until the value is ready.
 * The other methods call the workbench directly from the current thread. Bundle resources can be
 * opened as streams or read as a list of lines.
 */
package com.ralbevex.csdt.util;

import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.projects.GlobalState;
import com.google.common.collect.ImmutableList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IDecoratorManager;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.themes.ITheme;
import org.eclipse.ui.themes.IThemeManager;
import org.osgi.framework.Bundle;

public class PluginUtil {

    private PluginUtil() {
        // hide constructor
    }

    /**
     * Nothing is cached, and each call asks GlobalState, so the plugin must be started before any
     * method here is used.
     */
    private static AbstractUIPlugin getPlugin() {
        return GlobalState.INSTANCE.get();
    }

    public static IDialogSettings getDialogSettings() {
        return getPlugin().getDialogSettings();
    }

    public static Bundle getBundle() {
        return getPlugin().getBundle();
    }

    private static URL getResource(String name) {
        return getBundle().getResource(name);
    }

    /**
     * The caller owns the returned stream and must close it.
     */
    public static InputStream getResourceAsStream(String name) throws IOException {
        return getResource(name).openStream();
    }

    public static IViewPart getView(Display display, final String viewId) {
        // The page lookup inside also goes through syncExec. findView returns null when no view
        // with that id is open in the active page.
        RunnableSupplier<IViewPart> getView = RunnableSupplier.from(() -> { return getActivePage(display).findView(viewId); });
        display.syncExec(getView);
        // Read after syncExec has returned, by which time run has stored the value.
        return getView.get();
    }

    public static IWorkbench getWorkbench() {
        return getPlugin().getWorkbench();
    }

    public static IJobManager getJobManager() {
        return Job.getJobManager();
    }

    public static IWorkbenchBrowserSupport getBrowserSupport() {
        return getWorkbench().getBrowserSupport();
    }

    public static IWebBrowser getExternalBrowser() throws PartInitException {
        return getBrowserSupport().getExternalBrowser();
    }

    public static IWebBrowser newBrowser() throws PartInitException {
        // A null id makes the browser support create a browser under a new unique id.
        return getBrowserById(null);
    }

    public static IWebBrowser getBrowserById(final String browserId) throws PartInitException {
        return getBrowserSupport().createBrowser(browserId);
    }

    public static <T> T getService(final Class<T> serviceProvider) {
        // The cast only narrows the type, and a service the workbench does not provide stays null.
        return serviceProvider.cast(getWorkbench().getService(serviceProvider));
    }

    public static PreferenceManager getPreferenceManager() {
        return getWorkbench().getPreferenceManager();
    }

    public static IEditorRegistry getEditors() {
        return getWorkbench().getEditorRegistry();
    }

    public static IWorkbenchWindow getActiveWorkbenchWindow() {
        return getWorkbench().getActiveWorkbenchWindow();
    }

    public static IWorkbenchWindow getActiveWorkbenchWindow(Display display) {
        // The active window is read on the UI thread because the workbench reports no active
        // window to other threads.
        RunnableSupplier<IWorkbenchWindow> getWindow = RunnableSupplier.from(() -> { return getActiveWorkbenchWindow(); });
        display.syncExec(getWindow);
        return getWindow.get();
    }

    public static IWorkbenchPage getActivePage(Display display) {
        // getActivePart and getSite build on this, so each of them also makes one blocking trip to
        // the UI thread.
        return getActiveWorkbenchWindow(display).getActivePage();
    }

    public static FontRegistry getFontRegistry() {
        return getCurrentTheme().getFontRegistry();
    }

    private static ITheme getCurrentTheme() {
        return getThemeManager().getCurrentTheme();
    }

    private static IThemeManager getThemeManager() {
        return getWorkbench().getThemeManager();
    }

    public static IWorkbenchPart getActivePart(Display display) {
        return getActivePage(display).getActivePart();
    }

    public static IWorkbenchPartSite getSite(Display display) {
        return getActivePart(display).getSite();
    }

    public static IDecoratorManager getDecoratorManager() {
        return getWorkbench().getDecoratorManager();
    }

    public static ImageDescriptor getImageDescriptor(String path) {
        // The path is resolved inside this plugin's bundle, found by its id.
        return AbstractUIPlugin.imageDescriptorFromPlugin(GlobalState.INSTANCE.id(), path);
    }

    public static ILog log() {
        return getPlugin().getLog();
    }

    public static String pluginDescription() {
        return GlobalState.INSTANCE.description();
    }

    public static String pluginId() {
        return GlobalState.INSTANCE.id();
    }

    /**
     * Reads a bundle resource line by line into an immutable list, using the platform default
     * charset. Any read error is rethrown as UnexpectedException.
     */
    public static List<String> readLines(String resource) {
        BufferedReader br = null;
        try {
            InputStream is = getResourceAsStream(resource);
            br = new BufferedReader(new InputStreamReader(is));
            ImmutableList.Builder<String> lines = ImmutableList.builder();
            String line = null;
            while ((line = br.readLine()) != null) {
                lines.add(line);
            }
            return lines.build();
        } catch (IOException cause) {
            // TODO: fail better
            throw new UnexpectedException(cause);
        } finally {
            // Closing the reader also closes the underlying stream, and a failure to close is
            // wrapped in the same way.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException cause) {
                    throw new UnexpectedException(cause);
                }
            }
        }
    }

}
