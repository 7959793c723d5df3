/*
 * Tree node used by the viewers. It extends JFace TreeNode with a display kind (Type), an element
 * type, a name and mutable data. Children are unique by name: addChild reuses a child with the
 * same name, and overwriteChild replaces it in place. Depth, root, lineage and sibling queries
 * walk parent links. findRelated replays a lineage of names taken from another tree against this
 * node's tree. Type and element type decide the image and label that NodeDecorator shows.
 */
package com.ralbevex.csdt.views.treeview;

import com.ralbevex.csdt.util.Images;
import com.ralbevex.csdt.valueobject.enumeration.ElementType;
import com.ralbevex.csdt.valueobject.enumeration.ResourceType;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterators;
import com.google.common.collect.UnmodifiableIterator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.swt.graphics.Image;

public class Node<T> extends TreeNode {
	/**
	 * Each constant picks its icon by overriding image(). ROOT, TEXT and ELEMENT keep the default
	 * of none, and ELEMENT images come from the element type instead.
	 */
	public enum Type {
		ROOT, TEXT, PROJECT {
			@Override
			public Image image() {
				return ResourceType.ELEMENT_CATALOG.image();
			}
		},
		ELEMENTCATALOG {
			@Override
			public Image image() {
				return ResourceType.ELEMENT_CATALOG.image();
			}
		},
		SITE {
			@Override
			public Image image() {
				return ResourceType.SITE.image();
			}
		},
		TYPE {
			@Override
			public Image image() {
				return ResourceType.ASSET_TYPE.image();
			}
		},
		DEVICE_GROUP {
			@Override
			public Image image() {
				return ResourceType.DEVICE_GROUP.image();
			}
		},
		FOLDER {
			@Override
			public Image image() {
				return Images.IMG_FOLDER;
			}
		},
		/**
		 * VARIANT shows the device-group image, but the variant() factories create DEVICE_GROUP
		 * nodes.
		 */
		ELEMENT, VARIANT {
			@Override
			public Image image() {
				return ResourceType.DEVICE_GROUP.image();
			}
		};

		public Image image() {
			return null;
		}

		public boolean hasImage() {
			return (image() != null);
		}

		/**
		 * No constant overrides this, so every label is the node's name.
		 */
		public <T> String getLabel(Node<T> node) {
			return node.getName();
		}

	}

	/**
	 * Children are identified by exact, case-sensitive name only; type and data are ignored. Two
	 * children of different kinds with the same name therefore count as one.
	 */
	enum Predicates {
		CHILD_BY_NAME;

		<T> Predicate<Node<T>> getPredicate(final Node<T> node) {
			return new Predicate<Node<T>>() {
				@Override
				public boolean apply(Node<T> item) {
					return item.getName().equals(node.getName());
				}
			};
		}
	}

	/**
	 * The root has no name and no data; being root comes only from having no parent.
	 */
	public static <E> Node<E> root() {
		return create(Type.ROOT, null, null);
	}

	public static <E> Node<E> text(String name) {
		return create(Type.TEXT, name, null);
	}

	public static <E> Node<E> site(String name) {
		return create(Type.SITE, name, null);
	}

	public static <E> Node<E> type(String name) {
		return create(Type.TYPE, name, null);
	}

	public static <E> Node<E> elementCatalog() {
		return create(Type.ELEMENTCATALOG, ElementType.ELEMENTCATALOG.type().getName(), null);
	}

	public static <E> Node<E> variant(String name, E value) {
		return create(Type.DEVICE_GROUP, name, value);
	}

	public static <E> Node<E> variant(String name) {
		return create(Type.DEVICE_GROUP, name, null);
	}

	public static <E> Node<E> folder(String name) {
		return create(Type.FOLDER, name, null);
	}

	public static <E> Node<E> element(String name, ElementType type, E data) {
		return create(Type.ELEMENT, type, name, data);
	}

	public static <E> Node<E> element(String name, ElementType type) {
		return create(Type.ELEMENT, type, name, null);
	}

	/**
	 * Nodes made by this overload get ElementType.NONE; only the element() factories set a real
	 * element type.
	 */
	private static <E> Node<E> create(Type type, String name, E data) {
		return new Node<>(type, ElementType.NONE, name, data);
	}

	private static <E> Node<E> create(Type type, ElementType elementType,
			String name, E data) {
		return new Node<>(type, elementType, name, data);
	}

	private final Node.Type type;
	private final ElementType elementType;
	private final String name;
	/**
	 * The only mutable field, changed through setData.
	 */
	private T data;

	public Node(Node.Type type, ElementType elementType, String name, T data) {
		// Passing the name to TreeNode makes it the node's value as well.
		super(name);
		this.type = type;
		this.elementType = elementType;
		this.name = name;
		this.data = data;
	}

	public String getName() {
		return this.name;
	}

	public T getData() {
		return this.data;
	}

	public Node<T> setData(T data) {
		this.data = data;
		return this;
	}

	public boolean isRoot() {
		return isRoot(this);
	}

	/**
	 * Any node without a parent counts as root, including a child detached by overwriteChild.
	 */
	private boolean isRoot(TreeNode node) {
		return node.getParent() == null;
	}

	public Node.Type type() {
		return this.type;
	}

	public ElementType elementType() {
		return this.elementType;
	}

	/**
	 * Returns -1 when no child has the same name, which includes a node with no children yet.
	 */
	private int indexOf(Node<T> child) {
		return Iterators.indexOf(getChildrenNodesIterator(),
				Predicates.CHILD_BY_NAME.getPredicate(child));
	}

	private Optional<Node<T>> get(Node<T> child) {
		return Iterators.tryFind(getChildrenNodesIterator(),
				Predicates.CHILD_BY_NAME.getPredicate(child));
	}

	/**
	 * If a child with the same name exists, it is returned and the incoming node is dropped.
	 * Adding folder "a" twice leaves one child, and the second call returns the first node, so
	 * callers must keep using the returned node.
	 */
	public Node<T> addChild(Node<T> incoming) {
		Optional<Node<T>> existing = get(incoming);
		return (existing.isPresent()) ? existing.get() : addNewChild(incoming);
	}

	/**
	 * Returns the incoming node when it is newly added, but the replaced old node when a child
	 * with the same name existed.
	 */
	public Node<T> overwriteChild(Node<T> incoming) {
		int index = indexOf(incoming);
		return (index == -1) ? addNewChild(incoming) : overwriteChild(incoming,
				index);
	}

	private Node<T> addNewChild(Node<T> incoming) {
		// ArrayUtils.add returns a new array one longer, starting one if there are no children
		// yet.
		setChildren(ArrayUtils.add(getChildren(), incoming));
		incoming.setParent(this);
		return incoming;
	}

	private Node<T> overwriteChild(Node<T> incoming, int index) {
		Node<T> existing = asNode(getChildren()[index]);

		// Replaces the entry at the same index, so the new child keeps the old one's position.
		getChildren()[index] = incoming;
		incoming.setParent(this);
		// The replaced node no longer has a parent, so it now reports itself as root.
		existing.setParent(null);

		return existing;
		
	}

	@SuppressWarnings("unchecked")
	private Node<T> asNode(TreeNode treeNode) {
		return Node.class.cast(treeNode);
	}

	private Collection<Node<T>> asNodeCollection(
			Collection<TreeNode> treeNodeCollection) {
		return Collections2.transform(treeNodeCollection, new Function<TreeNode, Node<T>>() {
			@Override
			public Node<T> apply(TreeNode item) {
				return asNode(item);
			}
		});
	}

	/**
	 * Yields an empty iterator while the children array is null; otherwise it is a lazy cast over
	 * the array.
	 */
	private Iterator<Node<T>> getChildrenNodesIterator() {
		TreeNode[] children = getChildren();
		ImmutableList<Node<T>> of = ImmutableList.of();
		UnmodifiableIterator<Node<T>> iterator = of.iterator();

		return (children == null) ? iterator : Iterators.transform(Iterators.forArray(children),
				new Function<TreeNode, Node<T>>() {
					@Override
					public Node<T> apply(TreeNode item) {
						return asNode(item);
					}
				});
	}

	public int depth() {
		return findDepth(this, 0);
	}

	private int findDepth(TreeNode node, int depth) {
		// Counts parent hops: in root → site → folder, the folder has depth 2 and the root has 0.
		return isRoot(node) ? depth : findDepth(node.getParent(), ++depth);
	}

	public Node<T> getRoot() {
		return getRoot(this);
	}

	private Node<T> getRoot(Node<T> node) {
		return node.isRoot() ? node : getRoot(asNode(node.getParent()));
	}

	/**
	 * Get all nodes which still require to reach this in a tree
	 * 
	 * @return list of nodes below the root down to {@code this} inclusive
	 */
	public List<Node<T>> getLineage() {
		List<Node<T>> lineage = new ArrayList<Node<T>>();
		return buildLineage(this, lineage);
	}

	/**
	 * Walks upward, inserting each node at the front until the root, which is left out. For root →
	 * site "A" → folder "f", the folder's lineage is [A, f]; the root's lineage is empty. The
	 * result is an immutable copy.
	 */
	private List<Node<T>> buildLineage(Node<T> node, List<Node<T>> lineage) {
		if (node.isRoot()) {
			return ImmutableList.copyOf(lineage);
		}

		lineage.add(0, node);
		return buildLineage(asNode(node.getParent()), lineage);
	}

	public Image getImage() {
		// ELEMENT nodes take their image from the element type; other nodes use their Type's
		// image, which may be null.
		return (type == Type.ELEMENT) ? elementType.type().image() : type.image();
	}

	/**
	 * Consults only the Type, so ELEMENT nodes report no image here even though getImage takes one
	 * from their element type.
	 */
	public boolean hasImage() {
		return type.hasImage();
	}

	public String getLabel() {
		return type.getLabel(this);
	}

	/**
	 * Returns a lazily filtered view over the parent's children array as it was at the call. This
	 * node is excluded by identity, and a root has no siblings.
	 */
	public Collection<Node<T>> getSiblings() {
		if (isRoot()) {
			return ImmutableList.of();
		}

		final Node<T> self = this;
		
		return Collections2.filter(asNodeCollection(Arrays.asList(asNode(getParent())
				.getChildren())), new Predicate<Node<T>>() {
			@Override
			public boolean apply(Node<T> item) {
				return item != self;
			}
		});
	}

	/**
	 * Starts at this tree's root and at each step moves to the child named like the next lineage
	 * node. It returns the node reached at the end, or null if the lineage is empty or a name is
	 * missing. Lineage [A, f] from another tree finds the root's child "A", then its child "f".
	 */
	public Node<T> findRelated(List<Node<T>> targetLineage) {
		final int targetLineageDepth = targetLineage.size();

		int count = 0;
		final Iterator<Node<T>> targetLineageIterator = targetLineage
				.iterator();
		if (!targetLineageIterator.hasNext()) {
			return null;
		}

		Node<T> actualNode = this.getRoot();

		do {
			// Before the last lineage step, a leaf ends the search early. At the last step, a
			// missing child also gives null through tryFind.
			if (++count < targetLineageDepth && !actualNode.hasChildren()) {
				return null;
			}

			final Node<T> targetLineageNode = targetLineageIterator.next();
			final Optional<Node<T>> foundChild = Iterators.tryFind(
					actualNode.getChildrenNodesIterator(),
					Predicates.CHILD_BY_NAME.getPredicate(targetLineageNode));
			if (!foundChild.isPresent()) {
				return null;
			} else {
				actualNode = foundChild.get();
			}

			final String actualNodeName = actualNode.getName();
			final String nameOnTargetLineage = targetLineageNode.getName();
			if (!nameOnTargetLineage.equals(actualNodeName)) {
				return null;
			}

			if (!targetLineageIterator.hasNext()) {
				return actualNode;
			}
		} while (true);
	}

	@Override
	public String toString() {
		// The root's name is null, so it prints as null.
		return getName();
	}
}
