/*
 * Builds the Sites perspective's initial layout. It carves three folders out of the editor area,
 * left, right and bottom, and fills them with views named by id. The left folder gets the project
 * explorer and the element tree. The bottom folder gets the error log and the Sites tool views.
 * The right folder gets the templates tree.
 */
package com.ralbevex.csdt.perspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * This sets up initial layout for Sites Perspective
 *
 */
public class SitesPerspective implements IPerspectiveFactory {

    public static final String ID = "com.ralbevex.csdt.perspective.SitesPerspective";
    private static final String ID_ERROR_LOG = "org.eclipse.pde.runtime.LogView";

    public SitesPerspective() {
    }

    @Override
    public void createInitialLayout(IPageLayout layout) {
	// Each split divides the space the editor area holds at that moment, so order matters. For a
	// width of 100, the left folder takes 20, the right split keeps 80% of the remaining 80 for
	// the editor (64), and the right folder gets 16.
	IFolderLayout leftFolderLayout = layout.createFolder("com.ralbevex.csdt.perspective.SitesPerspective.left",
		IPageLayout.LEFT, (float) 0.2, IPageLayout.ID_EDITOR_AREA);
	IFolderLayout rightFolderLayout = layout.createFolder("com.ralbevex.csdt.perspective.SitesPerspective.right",
		IPageLayout.RIGHT, (float) 0.8, IPageLayout.ID_EDITOR_AREA);
	// A ratio of 0.6 keeps the upper 60% of the editor's current height for the editor and gives
	// the bottom folder the rest.
	IFolderLayout bottomFolderLayout = layout
		.createFolder("com.ralbevex.csdt.perspective.SitesPerspective.bottom", IPageLayout.BOTTOM,
			(float) 0.6, IPageLayout.ID_EDITOR_AREA);
	leftFolderLayout.addView(IPageLayout.ID_PROJECT_EXPLORER);
	leftFolderLayout.addView("com.ralbevex.csdt.views.elementtree.ElementTreeView");
	
	bottomFolderLayout.addView(ID_ERROR_LOG);
	bottomFolderLayout.addView("com.ralbevex.csdt.views.sites.ControllersView");
	bottomFolderLayout.addView("com.ralbevex.csdt.views.sites.LogConfigView");
	bottomFolderLayout.addView("com.ralbevex.csdt.views.sites.LogView");
	bottomFolderLayout.addView("com.ralbevex.csdt.views.sites.Preview");
	bottomFolderLayout.addView("com.ralbevex.csdt.views.sites.SitesUIView");
	
	rightFolderLayout.addView("com.ralbevex.csdt.views.templatestree.TemplatesView");
    }

}
