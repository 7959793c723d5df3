/*
 * Turns data-store entries into a tree for a viewer, in one of three layouts. BY_SITES nests site,
 * then folder path, then element. DEVICE_GROUP_LEAF_NODES nests site, then folders, then one
 * template with a leaf child per device group. BY_DEVICE_GROUP nests site, then device group, then
 * folders, then template. Each constant's populateNodes is called once per entry against a shared
 * root and saves the device groups in allDeviceGroups, which the comparator and transformLineage
 * later read. So populateNodes must run before either of those is used.
 */
package com.ralbevex.csdt.views.treeview;

import com.ralbevex.csdt.util.DataStoreUtil;
import com.ralbevex.csdt.util.MobilityUtil;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.valueobject.entry.DataStoreEntry;
import com.ralbevex.csdt.valueobject.enumeration.ElementFileType;
import com.ralbevex.csdt.valueobject.enumeration.ElementType;
import com.ralbevex.csdt.valueobject.enumeration.ResourceType;
import com.ralbevex.csdt.valueobject.service.DeviceGroup;
import com.ralbevex.csdt.valueobject.service.DeviceGroups;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Each constant is a singleton, so allDeviceGroups is shared by every caller of that strategy and
 * holds whatever the most recent populateNodes call stored.
 */
public enum ViewStrategy {
	BY_SITES {
		@Override
		public void populateNodes(final ProjectId project, final Node<DataStoreEntry> root, final DataStoreEntry entry, final DeviceGroups deviceGroups) {
			// Overwritten on every entry; the comparator reads this field lazily at sort time, so
			// it sees the last collection passed in.
			this.allDeviceGroups = deviceGroups.getDeviceGroups();
			
			final ResourceType type = ResourceType.from(entry.getType());
			final boolean isElementCatalog = type == ResourceType.ELEMENT_CATALOG;
			
			// Element-catalog entries hang under one catalog node named after the type; every
			// other entry is added once under each site it belongs to.
			final String[] parents = isElementCatalog ? new String[] { type.getName() } : entry.getSites();
			for (final String parent : parents) {
		    Node<DataStoreEntry> parentNode = null;
		    
		    // Site id "0" is shown under the "@All Sites" node rather than a node named "0".
		    final boolean isDefaultSite = "0".equals(parent);
		    if (isDefaultSite) {
		    	parentNode = root.addChild(Node.<DataStoreEntry> site("@All Sites"));
		    } else if (isElementCatalog) {
		    	parentNode = root.addChild(Node.<DataStoreEntry> elementCatalog());
				} else {
					parentNode = root.addChild(Node.<DataStoreEntry> site(parent.trim()));
				}
		    
	  		Node<DataStoreEntry> currentPathNode = parentNode;
	  		
	  		final IPath elementPath = DataStoreUtil.elementPath(entry.getMetaData());
		  	// The file type decides which project folder the element path is measured from;
		  	// UNKNOWN means no such folder was found.
		  	final ElementFileType fileType = ElementFileType.fileTypeFromPathAndType(project, type, elementPath);
		  	
		  	// For an UNKNOWN file type the parent node is still added, but nothing is placed below
		  	// it.
		  	if (fileType != ElementFileType.UNKNOWN) {
			  	// Example: with a type folder of /p/src and an element path of /p/src/a/b/x.jsp,
			  	// the relative path is a/b/x.jsp. That gives three segments: folders a and b, then
			  	// element x.jsp.
			  	final IPath relativePath = elementPath.makeRelativeTo(fileType.path(project));
			  	final String[] segments = relativePath.segments();
				  final int pathSize = segments.length;
				  // A single segment means the element sits directly under its site or catalog
				  // node with no folders.
				  if (pathSize > 1) {
						final IPath parentPath = relativePath.removeLastSegments(1);
			
						for (final String eachPathElement : parentPath.segments()) {
							// Blank segments are skipped so no empty-named folder nodes appear;
							// trimming keeps folder names consistent across entries.
							if (StringUtils.isNotBlank(eachPathElement)) {
								final Node<DataStoreEntry> nextPathNode = currentPathNode.addChild(Node.<DataStoreEntry> folder(eachPathElement.trim()));
								currentPathNode = nextPathNode;
							}
						}
				  }
				  
				  final String elementName = relativePath.lastSegment();
				  currentPathNode.addChild(Node.<DataStoreEntry> element(elementName, fileType.type(), entry));
		  	}
			}
		}
		
		@Override
		public ViewerComparator getViewerComparator() {
			// Sorts nodes with children (sites, folders) before leaves, then by base name,
			// extension and device-group suffix. Variants of the same element therefore end up
			// next to each other.
			return new ViewerComparator() {
  			@Override
  			public int compare(final Viewer viewer, final Object e1, final Object e2) {
  				final Node<DataStoreEntry> o1 = Node.class.cast(e1);
  				final Node<DataStoreEntry> o2 = Node.class.cast(e2);
  				
  				// Fragment slots used here are 0 base name, 1 device-group suffix, 2 extension;
  				// parsing relies on allDeviceGroups set by populateNodes.
  				final String[] elementNameFragments1 = MobilityUtil.elementNameFragments(o1.getName(), allDeviceGroups);
  				final String baseElementName1 = elementNameFragments1[0];
  				final String suffix1 = elementNameFragments1[1];
  				final String extension1 = elementNameFragments1[2];
  				
  				final String[] elementNameFragments2 = MobilityUtil.elementNameFragments(o2.getName(), allDeviceGroups);
  				final String baseElementName2 = elementNameFragments2[0];
  				final String suffix2 = elementNameFragments2[1];
  				final String extension2 = elementNameFragments2[2];
  				
  				return ComparisonChain.start()
  						.compareTrueFirst(o1.hasChildren(), o2.hasChildren())
  			      .compare(baseElementName1, baseElementName2)
  			      .compare(extension1, extension2)
  			      .compare(suffix1, suffix2)
  			      .result();
  			}
			};
		}
		
		@Override
		public List<Node<DataStoreEntry>> transformLineage(final List<Node<DataStoreEntry>> selectedLineage, final DeviceGroup eachDeviceGroup) {
			// Works on a copy, so the caller's list is never changed; the result is returned as an
			// immutable list.
			final List<Node<DataStoreEntry>> lineage = new ArrayList<Node<DataStoreEntry>>(selectedLineage);
  		// The last node is the selected element; an empty lineage makes get throw
  		// IndexOutOfBoundsException.
  		final Node<DataStoreEntry> lastEntry = lineage.get(lineage.size() - 1);
  		final String[] elementNameFragments = MobilityUtil.elementNameFragments(lastEntry.getName(), allDeviceGroups);
  		// Puts the target group's rule into the suffix slot; a null or empty rule becomes
  		// "Desktop".
  		elementNameFragments[1] = StringUtils.defaultIfEmpty(eachDeviceGroup.getRule(), "Desktop");
  		// The replacement node is built from the rejoined name and the original element type only,
  		// without the entry.
  		final Node<DataStoreEntry> modifiedLastEntry = Node.<DataStoreEntry> element(MobilityUtil.joinElementNameFragments(elementNameFragments), lastEntry.elementType());
  		lineage.set(lineage.size() - 1, modifiedLastEntry);
  		
  		return ImmutableList.copyOf(lineage);
		}
	},
	
	/**
	 * Shows one template node per base name, with the device group of each entry added as a
	 * variant child beneath it.
	 */
	DEVICE_GROUP_LEAF_NODES {
		@Override
		public void populateNodes(final ProjectId project, final Node<DataStoreEntry> root, final DataStoreEntry entry, final DeviceGroups deviceGroups) {
			this.allDeviceGroups = deviceGroups.getDeviceGroups();
			
			// Unlike BY_SITES, there is no element-catalog branch and no UNKNOWN check; the
			// relative path is computed for every entry.
			final String type = entry.getType();
			final String[] parents = entry.getSites();
			for (final String parent : parents) {
		    Node<DataStoreEntry> parentNode = null;
		    
		    final boolean isDefaultSite = "0".equals(parent);
		    if (isDefaultSite) {
		    	parentNode = root.addChild(Node.<DataStoreEntry> site("@All Sites"));
		    } else {
					parentNode = root.addChild(Node.<DataStoreEntry> site(parent.trim()));
				}
		    
	  		Node<DataStoreEntry> currentPathNode = parentNode;
	  		final IPath elementPath = DataStoreUtil.elementPath(entry.getMetaData());
		  	final ElementFileType fileType = ElementFileType.fileTypeFromPathAndType(project, ResourceType.from(type), elementPath);
		  	
		  	final IPath relativePath = elementPath.makeRelativeTo(fileType.path(project));
		  	final String[] segments = relativePath.segments();
			  final int pathSize = segments.length;
			  if (pathSize > 1) {
					final IPath parentPath = relativePath.removeLastSegments(1);
		
					for (final String eachPathElement : parentPath.segments()) {
						if (StringUtils.isNotBlank(eachPathElement)) {
							final Node<DataStoreEntry> nextPathNode = currentPathNode.addChild(Node.<DataStoreEntry> folder(eachPathElement.trim()));
							currentPathNode = nextPathNode;
						}
					}
			  }
			  
			  final String templateName = relativePath.lastSegment();
			  
			  // The name is split into fragments so the device-group part can be dropped from the
			  // displayed template name.
			  final String[] elementNameFragments = MobilityUtil.elementNameFragments(templateName, allDeviceGroups);
			  final String baseElementName = elementNameFragments[0];
			  final String deviceGroupFragment = elementNameFragments[1];
			  final String extensionFragment = elementNameFragments[3];
			  // Passing an empty device group rebuilds the name without a group, so entries that
			  // differ only by group map to the same base template name.
			  final String baseTemplateName = MobilityUtil.buildTemplateNameForDeviceGroup(baseElementName, extensionFragment, "");
			  
			  // Always typed TEMPLATE here, whatever file type was resolved for the entry.
			  final Node<DataStoreEntry> elementNode = currentPathNode.addChild(Node.<DataStoreEntry> element(baseTemplateName, ElementType.TEMPLATE, entry));
			  // The leaf names the entry's device group; a name with no group fragment is labelled
			  // "Desktop".
			  elementNode.addChild(Node.<DataStoreEntry> variant(StringUtils.defaultIfEmpty(deviceGroupFragment, "Desktop")));
			}
		}
		
		@Override
		public ViewerComparator getViewerComparator() {
			return new ViewerComparator() {
  			@Override
  			public int compare(final Viewer viewer, final Object e1, final Object e2) {
  				final Node<DataStoreEntry> o1 = Node.class.cast(e1);
  				final Node<DataStoreEntry> o2 = Node.class.cast(e2);
  				
  				final String[] elementNameFragments1 = MobilityUtil.elementNameFragments(o1.getName(), allDeviceGroups);
  				final String baseElementName1 = elementNameFragments1[0];
  				final String suffix1 = elementNameFragments1[1];
  				final String extension1 = elementNameFragments1[2];
  				
  				final String[] elementNameFragments2 = MobilityUtil.elementNameFragments(o2.getName(), allDeviceGroups);
  				final String baseElementName2 = elementNameFragments2[0];
  				final String suffix2 = elementNameFragments2[1];
  				final String extension2 = elementNameFragments2[2];
  				
  				return ComparisonChain.start()
  						.compareTrueFirst(o1.hasChildren(), o2.hasChildren())
  			      .compare(baseElementName1, baseElementName2)
  			      .compare(extension1, extension2)
  			      .compare(suffix1, suffix2)
  			      .result();
  			}
			};
		}
		
		@Override
		public List<Node<DataStoreEntry>> transformLineage(final List<Node<DataStoreEntry>> selectedLineage, final DeviceGroup eachDeviceGroup) {
			final List<Node<DataStoreEntry>> lineage = new ArrayList<Node<DataStoreEntry>>(selectedLineage);
			// In this layout the device group is a child of the template, so a variant node is
			// appended below the selected element instead of renaming it.
			lineage.add(Node.<DataStoreEntry> variant(StringUtils.defaultIfEmpty(eachDeviceGroup.getRule(), "Desktop")));
			
  		return ImmutableList.copyOf(lineage);
		}
	},
	
	/**
	 * Groups templates first by site, then by device group, and only then by folder path.
	 */
	BY_DEVICE_GROUP {
		@Override
		public void populateNodes(final ProjectId project, final Node<DataStoreEntry> root, final DataStoreEntry entry, final DeviceGroups deviceGroups) {
			this.allDeviceGroups = deviceGroups.getDeviceGroups();
			
			final String type = entry.getType();
			final String[] parents = entry.getSites();
			for (final String parent : parents) {
		    Node<DataStoreEntry> parentNode = null;
		    
		    final boolean isDefaultSite = "0".equals(parent);
		    if (isDefaultSite) {
		    	parentNode = root.addChild(Node.<DataStoreEntry> site("@All Sites"));
		    } else {
					parentNode = root.addChild(Node.<DataStoreEntry> site(parent.trim()));
				}
		    
	  		final IPath elementPath = DataStoreUtil.elementPath(entry.getMetaData());
		  	final ElementFileType fileType = ElementFileType.fileTypeFromPathAndType(project, ResourceType.from(type), elementPath);
		  	
		  	final IPath relativePath = elementPath.makeRelativeTo(fileType.path(project));
			  // Only the last segment is needed before the folders are built, because the
			  // device-group node must be inserted above them.
			  final String templateName = relativePath.lastSegment();
			  
			  final String[] elementNameFragments = MobilityUtil.elementNameFragments(templateName, allDeviceGroups);
			  final String baseElementName = elementNameFragments[0];
			  final String deviceGroupFragment = elementNameFragments[1];
			  // Slot 3 is read as the extension here, while the comparator reads slot 2.
			  final String extensionFragment = elementNameFragments[3];
			  final String baseTemplateName = MobilityUtil.buildTemplateNameForDeviceGroup(baseElementName, extensionFragment, "");
			  
			  // The device-group node is a direct child of the site; an empty group fragment is
			  // shown as "Desktop".
			  final Node<DataStoreEntry> deviceNode = parentNode.addChild(Node.<DataStoreEntry> variant(StringUtils.defaultIfEmpty(deviceGroupFragment, "Desktop")));
			  // Folders and the template are attached below the device-group node, not below the
			  // site.
			  Node<DataStoreEntry> currentPathNode = deviceNode;
			  
		  	final String[] segments = relativePath.segments();
			  final int pathSize = segments.length;
			  if (pathSize > 1) {
					final IPath parentPath = relativePath.removeLastSegments(1);
		
					for (final String eachPathElement : parentPath.segments()) {
						if (StringUtils.isNotBlank(eachPathElement)) {
							final Node<DataStoreEntry> nextPathNode = currentPathNode.addChild(Node.<DataStoreEntry> folder(eachPathElement.trim()));
							currentPathNode = nextPathNode;
						}
					}
			  }
			  
			  // The element node carries the group-free template name, so the same name can appear
			  // under several device-group nodes.
			  currentPathNode.addChild(Node.<DataStoreEntry> element(baseTemplateName, ElementType.TEMPLATE, entry));
			}
		}
		
		@Override
		public ViewerComparator getViewerComparator() {
			return new ViewerComparator() {
  			@Override
  			public int compare(final Viewer viewer, final Object e1, final Object e2) {
  				final Node<DataStoreEntry> o1 = Node.class.cast(e1);
  				final Node<DataStoreEntry> o2 = Node.class.cast(e2);
  				
  				final String[] elementNameFragments1 = MobilityUtil.elementNameFragments(o1.getName(), allDeviceGroups);
  				final String baseElementName1 = elementNameFragments1[0];
  				final String suffix1 = elementNameFragments1[1];
  				final String extension1 = elementNameFragments1[2];
  				
  				final String[] elementNameFragments2 = MobilityUtil.elementNameFragments(o2.getName(), allDeviceGroups);
  				final String baseElementName2 = elementNameFragments2[0];
  				final String suffix2 = elementNameFragments2[1];
  				final String extension2 = elementNameFragments2[2];
  				
  				return ComparisonChain.start()
  						.compareTrueFirst(o1.hasChildren(), o2.hasChildren())
  			      .compare(baseElementName1, baseElementName2)
  			      .compare(extension1, extension2)
  			      .compare(suffix1, suffix2)
  			      .result();
  			}
			};
		}
		
		@Override
		public List<Node<DataStoreEntry>> transformLineage(final List<Node<DataStoreEntry>> selectedLineage, final DeviceGroup eachDeviceGroup) {
			final List<Node<DataStoreEntry>> lineage = new ArrayList<Node<DataStoreEntry>>(selectedLineage);
			// Replaces position 1, the device-group level that populateNodes places directly under
			// the site. The lineage needs at least two items or set throws
			// IndexOutOfBoundsException.
			lineage.set(1, Node.<DataStoreEntry> variant(StringUtils.defaultIfEmpty(eachDeviceGroup.getRule(), "Desktop")));
			
  		return ImmutableList.copyOf(lineage);
		}
	};
	
	/**
	 * Adds the nodes for one entry under root; it is called repeatedly with the same root as
	 * entries are processed.
	 */
	public abstract void populateNodes(final ProjectId project, final Node<DataStoreEntry> root, final DataStoreEntry entry, final DeviceGroups deviceGroups);
	/**
	 * Every constant returns a new comparator on each call, and all of them read allDeviceGroups
	 * when comparing.
	 */
	public abstract ViewerComparator getViewerComparator();
	
	/**
	 * Default keeps the lineage unchanged; every constant overrides it to point the path at
	 * another device group's version of the selected element.
	 */
	public List<Node<DataStoreEntry>> transformLineage(final List<Node<DataStoreEntry>> lineage, final DeviceGroup eachDeviceGroup) {
		return lineage;
	}
	
	/**
	 * Filled in by populateNodes and read by the comparators and transformLineage overrides; it
	 * stays null until populateNodes has run once.
	 */
	protected Collection<DeviceGroup> allDeviceGroups;
}
