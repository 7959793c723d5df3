/*
 * Each link in the chain of selection, node, data and metadata path is checked in turn. Any
 * missing link resets SelectedAsset and shows the same prompt. Element catalog entries show only
 * their type description. Otherwise the metadata file is deserialized once and that bean both
 * becomes the selected asset and supplies the summary text. Templates get extra fields in the
 * summary.
 */
package com.ralbevex.csdt.views.elementtree.listeners;

import com.ralbevex.csdt.util.DataStoreUtil;
import com.ralbevex.csdt.util.Transformers;
import com.ralbevex.csdt.valueobject.MyAssetBean;
import com.ralbevex.csdt.valueobject.ResourceBean;
import com.ralbevex.csdt.valueobject.entry.DataStoreEntry;
import com.ralbevex.csdt.valueobject.entry.Resource;
import com.ralbevex.csdt.valueobject.enumeration.CacheRule;
import com.ralbevex.csdt.valueobject.enumeration.ElementType;
import com.ralbevex.csdt.valueobject.enumeration.ResourceType;
import com.ralbevex.csdt.views.elementtree.SelectedAsset;
import com.ralbevex.csdt.views.treeview.Node;
import com.ralbevex.rest.beans.AssetBean;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.widgets.Text;

/**
 * This is in the element tree view (In the Development Perspective). When the
 * user selects an entry in the tree, this listener gets called, we then load
 * the asset metadata and then formats it, filling the summary widget in the
 * element tree view, also filling the 'selected element' view in the
 * development perspective.
 * 
 * 
 */

public class SelectionChange implements ISelectionChangedListener {
    /**
     * A Text widget owned by the view. This listener only overwrites its content.
     */
    private final Text summary;

    public SelectionChange(Text summary) {
        this.summary = summary;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        // Each of the four guards below ends in the same reset and prompt, so a stale asset never
        // stays selected once the selection stops pointing at an entry with metadata.
        ISelection selection = event.getSelection();
        if (selection == null) {
            SelectedAsset.INSTANCE.reset();
            summary.setText("Please select an element from the tree to view its properties.");
            return;
        }

        Node<DataStoreEntry> selectedNode = Node.class
                .cast(TreeSelection.class.cast(selection).getFirstElement());
        if (selectedNode == null) {
            SelectedAsset.INSTANCE.reset();
            summary.setText("Please select an element from the tree to view its properties.");
            return;
        }

        DataStoreEntry data = selectedNode.getData();
        if (data == null) {
            SelectedAsset.INSTANCE.reset();
            summary.setText("Please select an element from the tree to view its properties.");
            return;
        }

        IPath mainxml = data.getMetaData();
        if (mainxml == null) {
            SelectedAsset.INSTANCE.reset();
            summary.setText("Please select an element from the tree to view its properties.");
            return;
        }

        // On this path SelectedAsset is neither reset nor set, and no metadata file is read.
        final boolean isElementCatalogEntry = data.getElementType() == ElementType.ELEMENTCATALOG;
        if (isElementCatalogEntry) {
            summary.setText(ElementType.ELEMENTCATALOG.type().getDescription());
            return;
        }

        // The metadata path is resolved to a workspace file before it is deserialized.
        IFile metadataFile = DataStoreUtil.toIFile(mainxml);
        final ResourceBean<?> bean = Transformers.deserialize(metadataFile);
        SelectedAsset.INSTANCE.set(bean.as(MyAssetBean.class));
        // The supplier returns the StringBuilder itself. Whether and how it is called is up to
        // ResourceBean.summary.
        summary.setText(bean.summary(() -> {
            StringBuilder summaryText = new StringBuilder();
            MyAssetBean asset = bean.as(MyAssetBean.class);
            AssetBean inner = asset.getInner();
            Resource resource = bean.resource();
            String name = inner.getName();
            String type = resource.getType();
            String subtype = inner.getSubtype();
            // For example, type "Page", name "Home" and subtype "Article" yield "Page Home
            // (Article) ". A blank subtype adds nothing, not even the trailing space.
            summaryText.append(type).append(" ").append(name);
            if (StringUtils.isNotBlank(subtype)) {
                summaryText.append(" (").append(subtype).append(") ");
            }

            // No space follows the colon, so a description "Main" appears as "Description:Main".
            summaryText.append(System.lineSeparator()).append("Description:").append(inner.getDescription());

            // The template test compares the resource type with TEMPLATE's name as an exact,
            // case-sensitive string match.
            boolean isTemplate = ResourceType.TEMPLATE.getName().equals(type);

            // Template fields are read by path inside the asset: controller, pagecriteria as a
            // list, rootelement, and the element's two cache info entries, each labelled by its
            // caching system.
            if (isTemplate) {
                summaryText.append(System.lineSeparator()).append("Controller:")
                .append(asset.getByPath("controller").getData().getStringValue())
                .append(System.lineSeparator()).append("Cache Rules:")
                .append(asset.getByPath("pagecriteria").getData().getStringLists())
                .append(System.lineSeparator()).append("Root Element:")
                .append(asset.getByPath("rootelement").getData().getStringValue())
                .append(System.lineSeparator()).append(CacheRule.CachingSystem.SITES.label()).append(" ")
                .append("Cache Rules:").append(asset.getByPath("element/cscacheinfo").getData().getStringValue())
                .append(System.lineSeparator()).append(CacheRule.CachingSystem.SATELLITE.label())
                .append(" ").append("Cache Rules:").append(asset.getByPath("element/sscacheinfo").getData().getStringValue());
            }

            // Publists goes through append(Object), so its string form appears after "Sites:".
            summaryText.append(System.lineSeparator()).append("Sites:").append(inner.getPublists());
            return summaryText;
        }));
    }
}
