/*
 * Classifies elements by the resource type they stand for, and builds the right-click menus for
 * each kind in the element tree and the templates tree. Constants that offer actions override the
 * two hook methods and add them in a fixed order. NONE keeps the empty defaults, so an unmatched
 * type contributes no menu entries. from maps a resource type name back to a constant.
 */
package com.ralbevex.csdt.valueobject.enumeration;

import com.ralbevex.csdt.util.Constants;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.views.elementtree.ElementTreeViewer;
import com.ralbevex.csdt.views.elementtree.actions.Delete;
import com.ralbevex.csdt.views.elementtree.actions.Edit;
import com.ralbevex.csdt.views.elementtree.actions.NewSiteCatalogEntry;
import com.ralbevex.csdt.views.elementtree.actions.NewSiteEntry;
import com.ralbevex.csdt.views.elementtree.actions.Share;
import com.ralbevex.csdt.views.elementtree.actions.ShowMetadata;
import com.ralbevex.csdt.views.elementtree.actions.VariantMenu;
import com.ralbevex.csdt.views.templatestree.TemplatesViewer;
import com.ralbevex.csdt.views.templatestree.actions.GenerateVariant;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;

public enum ElementType {
	/** Default when no other type matches. */
	NONE(ResourceType.NONE),

	/** ElementTree context menu support. */
	TEMPLATE(ResourceType.TEMPLATE) {
		// Every action receives the tree's project and the tree itself. The order is: variant
		// submenu, separator, then metadata, edit, delete and share.
		@Override public void elementTreeContextMenu(final IMenuManager manager, final ElementTreeViewer tree) {
			final ProjectId project = tree.getProject();

			manager.add(new VariantMenu().setText(Constants.TITLE_CREATE_DEVICE_GROUP_TEMPLATE).setTree(tree));
			manager.add(new Separator());
			manager.add(new ShowMetadata(project, "Open Metadata", tree));
			manager.add(new Edit("Edit", tree));
			manager.add(new Delete(project, "Delete", tree));
			manager.add(new Share(project, "Share", tree));
		}

		// support of template tree manipulations
		@Override public void templatesTreeContextMenu(final IMenuManager manager, final TemplatesViewer tree) {
			final ProjectId project = tree.getProject();

			manager.add(new com.ralbevex.csdt.views.templatestree.actions.VariantMenu().setText(Constants.TITLE_CREATE_DEVICE_GROUP_TEMPLATE).setTree(tree));
			manager.add(new GenerateVariant().setProject(project).setText(Constants.TITLE_BULK_GENERATE_DEVICE_GROUP_TEMPLATE).setTree(tree));
		}
	},

	/** ElementTree context menu support. */
	CONTROLLER(ResourceType.CONTROLLER) {
		// Controllers get neither Edit nor a separator, and only the three project actions.
		@Override public void elementTreeContextMenu(final IMenuManager manager, final ElementTreeViewer tree) {
			final ProjectId project = tree.getProject();

			manager.add(new ShowMetadata(project, "Open Metadata", tree));
			manager.add(new Delete(project, "Delete", tree));
			manager.add(new Share(project, "Share", tree));
		}
	},

	/** ElementTree context menu support. */
	ELEMENT(ResourceType.ELEMENT) {
		// Elements start with a new site entry action, then a separator, then the same four
		// actions as templates.
		@Override public void elementTreeContextMenu(final IMenuManager manager, final ElementTreeViewer tree) {
			final ProjectId project = tree.getProject();

			manager.add(new NewSiteEntry(project, Constants.TITLE_NEW_SITE_ENTRY, tree));
			manager.add(new Separator());
			manager.add(new ShowMetadata(project, "Open Metadata", tree));
			manager.add(new Edit("Edit", tree));
			manager.add(new Delete(project, "Delete", tree));
			manager.add(new Share(project, "Share", tree));
		}
	},

	/** ElementTree context menu support. */
	ELEMENTCATALOG(ResourceType.ELEMENT_CATALOG) {
		// Catalog entries get a new site catalog entry action but no Edit or Share.
		@Override public void elementTreeContextMenu(final IMenuManager manager, final ElementTreeViewer tree) {
			final ProjectId project = tree.getProject();

			manager.add(new NewSiteCatalogEntry(project, Constants.TITLE_NEW_SITE_CATALOG_ENTRY, tree));
			manager.add(new Separator());
			manager.add(new ShowMetadata(project, "Open Metadata", tree));
			manager.add(new Delete(project, "Delete", tree));
		}
	};

	/**
	 * ElementFileType.fileTypeFromPathAndType compares this resource type, not the element type,
	 * against its argument.
	 */
	private ResourceType type;

	private ElementType(final ResourceType type) {
		this.type = type;
	}

	public ResourceType type() { return type; }

	public static ElementType from(final String type) {
		if (type == null) {
			return NONE;
		}

		for (final ElementType each : values()) {
			if (type.equals(each.type().getName())) {
				return each;
			}
		}

		return NONE;
	}

	/* ************************************************************************
	 * ElementTree stuff
	 * ************************************************************************
	 */

	/** ElementTree context menu support. */
	public void elementTreeContextMenu(final IMenuManager manager, final ElementTreeViewer tree) {}

	/** TemplateTree context menu support. */
	public void templatesTreeContextMenu(final IMenuManager manager, final TemplatesViewer tree) {}
}
