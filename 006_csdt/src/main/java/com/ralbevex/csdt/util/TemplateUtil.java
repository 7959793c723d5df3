/*
 * Finds a template node's site from the root of its lineage, and its subtype from the asset
 * metadata file the node's data points to.
 */
package com.ralbevex.csdt.util;

import com.ralbevex.csdt.valueobject.MyAssetBean;
import com.ralbevex.csdt.valueobject.entry.DataStoreEntry;
import com.ralbevex.csdt.views.treeview.Node;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;

public class TemplateUtil {

    private TemplateUtil() {
        //noop
    }

    /**
     * The lineage must hold more than one node and start with a SITE node, or Assert.isLegal
     * throws. The name of that first node is returned.
     */
    public static String getSiteFromNode(Node<DataStoreEntry> templateNode) {
        List<Node<DataStoreEntry>> lineage = templateNode.getLineage();
        Assert.isLegal(lineage.size() > 1 && lineage.get(0).type() == Node.Type.SITE);

        return lineage.get(0).getName();
    }

    public static String getTypeFromNode(Node<DataStoreEntry> templateNode) {
        IPath metadata = templateNode.getData().getMetaData();

        // A node without a metadata path fails here. After the file is deserialized, a null
        // subtype is returned as "".
        Assert.isNotNull(metadata);

        IFile metadataFile = DataStoreUtil.toIFile(metadata);
        MyAssetBean bean = Transformers.deserialize(metadataFile).as(MyAssetBean.class);

        return StringUtils.defaultString(bean.getInner().getSubtype());
    }
}
