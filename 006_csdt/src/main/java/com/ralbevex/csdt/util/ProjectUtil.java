/*
 * Creates or opens the Eclipse workspace project for a Sites project and wires it to the
 * configured WEB-INF and datastore folders. switchToProject is the entry point: it gets the
 * workspace handle by project name, then deployAndOpenProject either opens an existing project or
 * runs createProject. createProject builds a Java project with the Sites nature, links WEB-INF and
 * the datastore, creates the src, _metadata, ELEMENTS and controller folders, and sets the
 * classpath. Paths come from the ProjectManager held by GlobalState, and CoreExceptions surface as
 * UnexpectedException.
 */
package com.ralbevex.csdt.util;

import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.projects.Configuration;
import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.projects.ProjectManager;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.valueobject.enumeration.ResourceType;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.IFileSystem;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Shell;

public class ProjectUtil {

    private ProjectUtil() {
        // Hide constructor
    }

    /**
     * Opens the workbench preferences already on the Sites page and returns the dialog's return
     * code, so callers can tell OK from cancel.
     */
    public static int configureAProject(Shell shell) {
        PreferenceDialog dialog = new PreferenceDialog(shell, PluginUtil.getPreferenceManager());
        dialog.setSelectedNode("com.ralbevex.csdt.preferences.SitesPreferences");
        dialog.create();
        return dialog.open();
    }

    public static boolean isSitesProject(IProject project) throws CoreException {
        // A closed project's description cannot be read, so for a closed project the answer comes
        // from ProjectManager instead of the nature list.
        return project.isOpen() ? project.getDescription().hasNature("com.ralbevex.csdt.natures.SitesNature") : GlobalState.INSTANCE.getProjectManager().isSitesProject(ProjectId.of(project));
    }

    private static IProject deployAndOpenProject(IProject project, IProgressMonitor progressMonitor) {
        try {
            // Either open an existing or create a new project
            if (project.exists()) {
                // An existing project is only opened and never reconfigured, so the links and
                // classpath below are applied at creation only.
                openProject(project, progressMonitor);
            } else {
                createProject(project, progressMonitor);
            }

            return project;
        } catch (CoreException cause) {
            // The checked CoreException is wrapped as unchecked, so switchToProject declares
            // nothing.
            throw new UnexpectedException(cause);
        }
    }

    private static void openProject(IProject project, IProgressMonitor progressMonitor) throws CoreException {
        // The single unit of work is handed entirely to project.open.
        progressMonitor.beginTask("Opening project: " + project.getName() + "...", 1);

        // Open the project
        project.open(new SubProgressMonitor(progressMonitor, 1));
        progressMonitor.done();

    }

    private static void createProject(IProject project, IProgressMonitor progressMonitor) throws CoreException {
        // The 15 units match the steps below: three description steps, create, open, two links,
        // the datastore directory, four folders, two classpath steps and setRawClasspath. Each
        // step reports one unit whether it runs or is skipped.
        progressMonitor.beginTask("Creating Project: " + project.getName() + "...", 15);
        progressMonitor.subTask("Creating Project: " + project.getName() + "...");

        // Create the java project object
        IJavaProject javaProject = JavaCore.create(project);

        // Get the project description
        IProjectDescription projectDescription = getWorkspace().newProjectDescription(project.getName());
        progressMonitor.worked(1);

        progressMonitor.subTask("Enabling Java builder...");

        // Create the Java builder command
        ICommand javaBuildCommand = projectDescription.newCommand();
        // Only the Java builder is put in the build spec.
        javaBuildCommand.setBuilderName(JavaCore.BUILDER_ID);

        // Set the builder list
        projectDescription.setBuildSpec(new ICommand[] {javaBuildCommand});
        progressMonitor.worked(1);

        // The Sites nature set here is what isSitesProject checks on open projects.
        progressMonitor.subTask("Enabling project nature...");

        // Set the nature list
        projectDescription.setNatureIds(new String[] {JavaCore.NATURE_ID, "com.ralbevex.csdt.natures.SitesNature",});
        progressMonitor.worked(1);

        // Create the project
        project.create(projectDescription, new SubProgressMonitor(progressMonitor, 1));
        // Open the project
        project.open(new SubProgressMonitor(progressMonitor, 1));

        String projectName = project.getName();
        ProjectId projectId = ProjectId.from(projectName);
        ProjectManager projectManager = GlobalState.INSTANCE.getProjectManager();

        // Link WEB-INF
        progressMonitor.subTask("Linking WEB-INF...");
        String webInfStringPath = projectManager.getProperty(projectId, Configuration.WEB_INF);
        IFolder webInfFolder = project.getFolder(Paths.FSPATH_WEB_INF);
        // A blank WEB-INF property falls back to a WEB-INF folder inside the project's own
        // location.
        boolean webInfExists = StringUtils.isNotBlank(webInfStringPath);
        IPath webInfPath = webInfExists ? Path.fromPortableString(webInfStringPath) : project.getLocation().append(Paths.FSPATH_WEB_INF);
        // ALLOW_MISSING_LOCAL lets the link be made while its target does not exist, and REPLACE
        // overwrites an earlier link of the same name.
        webInfFolder.createLink(webInfPath, IResource.ALLOW_MISSING_LOCAL | IResource.REPLACE, new SubProgressMonitor(progressMonitor, 1));

        IFileSystem fileSystem = EFS.getLocalFileSystem();
        // Create the datastore
        progressMonitor.subTask("Creating Datastore...");
        String dataStoreStringPath = projectManager.getProperty(projectId, Configuration.DATASTORE);
        // The datastore property is used as it stands, with no fallback like the one for WEB-INF.
        IPath dataStorePath = Path.fromPortableString(dataStoreStringPath);
        IFileStore store = fileSystem.getStore(dataStorePath);
        // The directory is made on disk before linking, so the folders created under the link
        // below have a real parent.
        boolean exists = store.fetchInfo().exists();
        if (!exists) {
            store.mkdir(IResource.NONE, new SubProgressMonitor(progressMonitor, 1));
        } else {
            progressMonitor.worked(1);
        }

        // Link the datastore
        progressMonitor.subTask("Linking Datastore...");
        IFolder storeFolder = project.getFolder(Paths.FSPATH_DATASTORE);
        // An existing datastore folder is kept rather than relinked, and the monitor still
        // advances one unit.
        if (!storeFolder.exists()) {
            storeFolder.createLink(dataStorePath, IResource.ALLOW_MISSING_LOCAL | IResource.REPLACE, new SubProgressMonitor(progressMonitor, 1));
        } else {
            progressMonitor.worked(1);
        }

        // Create the source folder.
        progressMonitor.subTask("Creating source folders...");
        IFolder sourceFolder = storeFolder.getFolder(Paths.FSPATH_SRC);
        IPath sourceFolderPath = sourceFolder.getLocation();
        // Existence is checked on the file system rather than in the workspace, because
        // IFolder.create with force false fails when the folder is already on disk. A folder that
        // exists is left as it is.
        store = fileSystem.getStore(sourceFolderPath);
        exists = store.fetchInfo().exists();
        if (!exists) {
            sourceFolder.create(false, true, new SubProgressMonitor(progressMonitor, 1));
        } else {
            progressMonitor.worked(1);
        }

        // Create the metadata folder.
        progressMonitor.subTask("Creating metadata folders...");
        IFolder metadataFolder = sourceFolder.getFolder(Paths.FSPATH_METADATA);
        IPath metadataFolderPath = metadataFolder.getLocation();
        store = fileSystem.getStore(metadataFolderPath);
        exists = store.fetchInfo().exists();
        if (!exists) {
            metadataFolder.create(false, true, new SubProgressMonitor(progressMonitor, 1));
        } else {
            progressMonitor.worked(1);
        }

        // Create the elements folder.
        progressMonitor.subTask("Creating elements folders...");
        IFolder elementsFolder = metadataFolder.getFolder(Paths.FSPATH_ELEMENTS);
        IPath elementsFolderPath = elementsFolder.getLocation();
        store = fileSystem.getStore(elementsFolderPath);
        exists = store.fetchInfo().exists();
        if (!exists) {
            elementsFolder.create(false, true, new SubProgressMonitor(progressMonitor, 1));
        } else {
            progressMonitor.worked(1);
        }

        // Create the controllers folder.
        progressMonitor.subTask("Creating controllers folders...");
        // The controller folder is named by ResourceType.CONTROLLER and sits under ELEMENTS.
        IFolder controllersFolder = elementsFolder.getFolder(ResourceType.CONTROLLER.getName());
        IPath controllersFolderPath = controllersFolder.getLocation();
        store = fileSystem.getStore(controllersFolderPath);
        exists = store.fetchInfo().exists();
        if (!exists) {
            controllersFolder.create(false, true, new SubProgressMonitor(progressMonitor, 1));
        } else {
            progressMonitor.worked(1);
        }

        // Create a classpath entry for the controller source and include Groovy files only.
        progressMonitor.subTask("Setting classpath...");
        IClasspathEntry controllersSourceClasspath = JavaCore.newSourceEntry(controllersFolder.getFullPath(), new IPath[] {Path.fromPortableString("**/*.groovy")}, new IPath[0], null);
        IClasspathEntry jreContainer = JavaRuntime.getDefaultJREContainerEntry();
        IClasspathEntry groovySupportContainer = JavaCore.newContainerEntry(Path.fromPortableString("GROOVY_SUPPORT"));
        IClasspathEntry groovyDSLSupportContainer = JavaCore.newContainerEntry(Path.fromPortableString("GROOVY_DSL_SUPPORT"));
        progressMonitor.worked(1);

        // Create the classpath list
        IClasspathEntry[] classpath = new IClasspathEntry[0];

        // ArrayUtils.add returns a new array one element longer each time. The reassignments fix
        // the order: controller source, JRE, the two Groovy containers, then the libraries.
        classpath = (IClasspathEntry[]) ArrayUtils.add(classpath, controllersSourceClasspath);
        classpath = (IClasspathEntry[]) ArrayUtils.add(classpath, jreContainer);
        classpath = (IClasspathEntry[]) ArrayUtils.add(classpath, groovySupportContainer);
        classpath = (IClasspathEntry[]) ArrayUtils.add(classpath, groovyDSLSupportContainer);
        progressMonitor.worked(1);

        // Read the list of default libraries and add them from WEB-INF/lib to the classpath
        List<String> classpathDependencies = PluginUtil.readLines("default.classpath");
        for (String each : classpathDependencies) {
            // Each line of default.classpath names a file under the linked WEB-INF/lib, addressed
            // by its workspace path so that it follows the link. These entries get no source
            // attachment.
            IPath classpathEntryPath = webInfFolder.getFullPath().append(Paths.FSPATH_LIB).append(each);
            classpath = (IClasspathEntry[]) ArrayUtils.add(classpath, JavaCore.newLibraryEntry(classpathEntryPath, null, null));
        }

        // Set the classpath to the Java project
        javaProject.setRawClasspath(classpath, new SubProgressMonitor(progressMonitor, 1));

        progressMonitor.done();
    }

    public static void switchToProject(ProjectId project, IProgressMonitor progressMonitor) {
        // Open or create the project
        deployAndOpenProject(getProject(project), progressMonitor);
    }

    public static IWorkspace getWorkspace() {
        return ResourcesPlugin.getWorkspace();
    }

    public static IWorkspaceRoot getWorkspaceRoot() {
        return getWorkspace().getRoot();
    }

    public static IPath getWorkspaceRootLocation(String projectName) {
        return getWorkspaceRoot().getLocation();
    }

    public static IProject getProject(ProjectId project) {
        // Returns a handle by name whether or not the project exists yet, which
        // deployAndOpenProject relies on to decide between opening and creating.
        return getWorkspaceRoot().getProject(project.name());
    }
}
