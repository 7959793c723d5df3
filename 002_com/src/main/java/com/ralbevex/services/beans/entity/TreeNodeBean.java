/*
 * A node of a tree shown by the UI: its id, its node id within the tree, its label and whether it
 * is a leaf. Subclasses for particular trees supply the values through the getters.
 */
package com.ralbevex.services.beans.entity;

public class TreeNodeBean {

    private String id;
    private String nodeId;
    private String name;
    private boolean leaf;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }
}
