/*
 * Opens data store files in Eclipse editors. Templates, elements and controllers are turned into a
 * file path under the folder of their ElementFileType. openFile then maps that path into the
 * workspace, refreshes it and opens it in the default editor registered for its name. When the
 * type is EXISTING the extension is not known, so guessFilenameFromRootelement probes the data
 * store folders for a matching file.
 */
package com.ralbevex.csdt.util;

import com.ralbevex.csdt.projects.Configuration;
import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.valueobject.enumeration.ElementFileType;
import com.ralbevex.csdt.valueobject.ui.Controller;
import com.ralbevex.csdt.valueobject.ui.Element;
import com.ralbevex.csdt.valueobject.ui.ElementCatalogEntry;
import com.ralbevex.csdt.valueobject.ui.Template;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.FileEditorInput;

public class EditorUtil {

    private EditorUtil() {

    }

    /**
     * Appends the extension of the first element file found in the data store folders for the given
     * element name; returns the name unchanged if none is found.
     *
     * @param rootelem
     * @return guessed filename
     */
    public static String guessFilenameFromRootelement(ProjectId project, String rootelem) {

        // Probes .xml, .groovy, .jsp and .html in that order, with .jsp under src/jsp/cs_deployed
        // and the others under src/_metadata/ELEMENTS; the first existing file wins. For example,
        // with both "Foo.groovy" and "Foo.html" present, "Foo" becomes "Foo.groovy".
        String file = rootelem;
        String workspaceLocation = GlobalState.INSTANCE.getProjectManager().getProperty(project, Configuration.DATASTORE);
        String jspstore = workspaceLocation + "/src/jsp/cs_deployed/";
        String mainstore = workspaceLocation + "/src/_metadata/ELEMENTS";

        if (new File(mainstore + File.separator + rootelem + ".xml").exists()) {
            file = file + "." + "xml";
        } else if (new File(mainstore + File.separator + rootelem + ".groovy").exists()) {
            file = file + "." + "groovy";
        } else if (new File(jspstore + File.separator + rootelem + ".jsp").exists()) {
            file = file + "." + "jsp";
        } else if (new File(mainstore + File.separator + rootelem + ".html").exists()) {
            file = file + "." + "html";
        }

        return file;
    }

    public static void openFile(Shell shell, IPath filePath) throws CoreException {

        IFile openFile = DataStoreUtil.toIFile(filePath);

        // Refreshing first lets the workspace pick up a file written straight to disk, so the
        // editor does not open out-of-sync contents.
        openFile.refreshLocal(IResource.DEPTH_INFINITE, null);

        IEditorRegistry editorRegistry = PluginUtil.getEditors();

        // The lookup is by file name, so the extension decides which editor is chosen.
        IEditorDescriptor defaultEditorDescriptor = editorRegistry
            .getDefaultEditor(openFile.toString());

        if (defaultEditorDescriptor == null) {
            Log.warn("Couldn't find an editor for " + openFile
                + ". Attempting to use default editor.");
            // The made-up ".txt" name borrows whatever editor is registered for text files.
            defaultEditorDescriptor = editorRegistry.getDefaultEditor("test.txt");
        }

        FileEditorInput fileEditorInput = new FileEditorInput(openFile);

        IWorkbenchPage page = PluginUtil.getActivePage(shell.getDisplay());

        page.openEditor(fileEditorInput, defaultEditorDescriptor.getId());
    }

    public static void openTemplate(Shell shell, ProjectId project, final Template template)
        throws CoreException {
        final String rootElement = template.getRootElement();
        final ElementFileType type = template.getElementType();
        // Non-EXISTING types supply their own extension; if extension() returns "jsp", root
        // element "a/Foo" gives "a/Foo.jsp".
        String file = rootElement + '.' + type.extension();
        if (type == ElementFileType.EXISTING) {
            // Guessing filename depending on content store..not element name
            file = guessFilenameFromRootelement(project, rootElement);
        }
        openFile(shell, type.path(project).append(file));
    }

    public static void openElement(Shell shell, ProjectId project, ElementCatalogEntry element)
        throws CoreException {
        // Catalog entries always go through the filename guess, whatever their element type.
        String file = guessFilenameFromRootelement(project, element.getElementName());

        openFile(shell, element.getElementType().path(project).append(file));

    }

    public static void openElement(Shell shell, ProjectId project, final Element element)
        throws CoreException {
        final String rootElement = element.getRootElement();
        final ElementFileType type = element.getElementType();
        String file = rootElement + '.' + type.extension();
        if (type == ElementFileType.EXISTING) {
            // Guesses the file name without a project id
            file = guessFilenameFromRootelement(null, rootElement);
        }
        EditorUtil.openFile(shell, type.path(project).append(file));
    }

    public static void openController(Shell shell, ProjectId project, final Controller controller)
        throws CoreException {

        // Controllers skip the guess: their file name is built from the package and the name, and
        // placed under the GROOVY_CT folder.
        String file = (WizardPageUtil.buildControllerStoragePath(controller.getPackageName(),
            controller.getName()));
        EditorUtil.openFile(shell, ElementFileType.GROOVY_CT.path(project).append(file));
    }

}
