/*
 * Deletes the data store entry of the selected tree node, first deleting any linked entry that
 * points at it. An element catalog entry is linked to a site catalog entry whose root element
 * equals its name. An element is linked to a non-voided site entry whose cselement_id equals the
 * id of the asset in SelectedAsset. Both deletions go through DeleteHandler, and the action stops
 * as soon as a response shows no connection.
 */
package com.ralbevex.csdt.views.elementtree.actions;

import com.ralbevex.csdt.server.AccessResponse;
import com.ralbevex.csdt.util.DataStoreUtil;
import com.ralbevex.csdt.util.DeleteHandler;
import com.ralbevex.csdt.util.Transformers;
import com.ralbevex.csdt.util.services.ListDSUtil;
import com.ralbevex.csdt.valueobject.MyAssetBean;
import com.ralbevex.csdt.valueobject.MySCBean;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.valueobject.entry.DataStoreEntry;
import com.ralbevex.csdt.valueobject.enumeration.ElementType;
import com.ralbevex.csdt.valueobject.enumeration.ResourceStatus;
import com.ralbevex.csdt.valueobject.enumeration.ResourceType;
import com.ralbevex.csdt.views.elementtree.ElementTreeViewer;
import com.ralbevex.csdt.views.elementtree.SelectedAsset;
import com.ralbevex.csdt.views.treeview.Node;
import com.ralbevex.csdt.widgets.ConnectionFeedbackDialog;

import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;

public class Delete extends Action {

	private ElementTreeViewer tree;

	private ProjectId project;

	public Delete(ProjectId project, String text, ElementTreeViewer tree) {
		super(text);
		this.project = project;
		this.tree = tree;
	}

	@Override
	public void run() {

		Shell shell = tree.getControl().getShell();

		Node<DataStoreEntry> selectedNode = Node.class.cast(tree
				.getSelection().getFirstElement());

		DataStoreEntry data = selectedNode.getData();

		IPath file = data.getMetaData();

		// A selection whose metadata file is already gone is ignored without any message.
		if (!DataStoreUtil.exists(project, file)) {
			return;
		}

		String compareValue = null;
		DataStoreEntry relatedAssetEntry = null;
		// The compare value is the entry name for catalog entries and the id of the asset in
		// SelectedAsset for elements, so deleting an element needs an asset to be selected
		// beforehand.
		if (data.getElementType() == ElementType.ELEMENTCATALOG) {
			compareValue = data.getName();
		} else if (data.getElementType() == ElementType.ELEMENT) {
			compareValue = SelectedAsset.INSTANCE.get().resource().getId();
		}

		boolean success = true;

		// The linked entry is deleted first; if the server reports false for it, success turns
		// false and the selected file is left in place.
		if ((relatedAssetEntry = Delete.findRelatedAssetEntry(
				project, data.getType(), compareValue)) != null) {
			AccessResponse<Boolean> deleteResponse = DeleteHandler.delete(shell,
					project, relatedAssetEntry.getMetaData());
			
			// When noConnection returns true, run stops before any further deletion.
			if ( ConnectionFeedbackDialog.noConnection(shell, deleteResponse) ) {
				return;
			}

			success = deleteResponse.entity();
		}
		
		if (!success) {
			return;
		}

		AccessResponse<Boolean> deleteResponse = DeleteHandler.delete(shell, project,
				file);

		if ( ConnectionFeedbackDialog.noConnection(shell, deleteResponse) ) {
			return;
		}
	}

	/**
	 * We have to examine the data store entry to see if an according Site
	 * Entry/Element Catalog Entry exists. If it does, we have to delete that
	 * data store entry first before we delete the selected data store entry.
	 */
	public static DataStoreEntry findRelatedAssetEntry(ProjectId project,
			final String nodeType, String valueToCompare) {

		// The node's type string selects which kind of row to search for; any other type falls to
		// default and returns null without reading the listing.
		ResourceType type = ResourceType.from(nodeType);

		switch (type) {
		case ELEMENT_CATALOG:
			List<DataStoreEntry> listing = ListDSUtil
					.getDataStoreListing(project);
			for (DataStoreEntry row : listing) {
				ResourceType rowType = ResourceType.from(row.getType());
				// Example: deleting catalog entry named foo returns the first site catalog row
				// whose rootelement is foo.
				if (rowType == ResourceType.SITE_CATALOG) {
					IPath mainxml = row.getMetaData();
					MySCBean tempBean = Transformers.deserializeSC(DataStoreUtil
							.toIFile(mainxml));
					if (valueToCompare.equals(tempBean.getInner()
							.getRootelement())) {
						return row;
					}
				}
			}

			break;
		case ELEMENT:
			listing = ListDSUtil.getDataStoreListing(project);
			for (DataStoreEntry row : listing) {
				ResourceType rowType = ResourceType.from(row.getType());
				// Every site entry row is deserialized from its metadata file, so the cost grows
				// with the listing size; the first match is returned.
				if (rowType == ResourceType.SITE_ENTRY) {
					IPath mainxml = row.getMetaData();
					MyAssetBean tempBean = Transformers
							.deserialize(DataStoreUtil.toIFile(mainxml)).as(
									MyAssetBean.class);
					if (valueToCompare.equals(tempBean.getByPath(
							"cselement_id").getData().getStringValue())) {
							// Voided site entries are skipped even when their cselement_id
							// matches.
							if (ResourceStatus.fromCode(tempBean.getInner().getStatus()) != ResourceStatus.VOIDED) {
								return row;
						}
					}
				}
			}
			break;
		default:
			break;
		}
		return null;
	}
}
