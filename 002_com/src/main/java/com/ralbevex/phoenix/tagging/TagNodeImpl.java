/*
 * Tree node for a tag whose label shows the tag name with its asset count, while both id and node
 * id are the bare tag name. Example: tag news on 4 assets is labelled "news (4)", with id and node
 * id "news".
 */
package com.ralbevex.phoenix.tagging;

import com.ralbevex.assetapi.data.TagNode;
import com.ralbevex.services.beans.entity.TreeNodeBean;

public class TagNodeImpl extends TreeNodeBean implements TagNode{
	private String id;
	private int assetCount;
	private String nodeId;
	private String name;
	private String tagName;
	private boolean isLeaf;
	
	public TagNodeImpl(String tagName, int assetCount) {
		super();
		this.tagName = tagName;
		this.assetCount = assetCount;
		this.name = tagName + " (" + assetCount + ")";
		this.nodeId = tagName;
		this.id = tagName;
		this.isLeaf = false;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getTagName() {
		return tagName;
	}

	public int getAssetCount() {
		return assetCount;
	}

	public String getId() {
		return this.id;
	}

	public String getNodeId() {
		return this.nodeId;
	}
}
