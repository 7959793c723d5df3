/*
 * Base JFace tree viewer that holds a tree's project, view strategy and filtering strategy. It
 * exposes them through fluent setters that return the concrete viewer type obtained from self().
 * Subclasses build the node tree in build(). getFilter reads the filtering strategy, so setFilter
 * must be called before it.
 */
package com.ralbevex.csdt.views.treeview;

import com.ralbevex.csdt.valueobject.ProjectId;

import java.util.function.Predicate;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

/**
 * T is the concrete viewer type returned for chaining; U is the data type carried by the nodes
 * that build() produces.
 */
public abstract class VariableTreeViewer<T, U> extends TreeViewer implements VariableView<T> {
    private ProjectId project;
    private ViewStrategy viewStrategy;
    private FilteringStrategy filteringStrategy;

    public VariableTreeViewer(Composite parent) {
        super(parent);
    }

    public VariableTreeViewer(Composite parent, int flags) {
        super(parent, flags);
    }

    public VariableTreeViewer(Tree tree) {
        super(tree);
    }

    public T setProject(final ProjectId project) {
        this.project = project;
        return self();
    }

    public ProjectId getProject() {
        return this.project;
    }

    /**
     * Lets the inherited setters return the subclass type without casts.
     */
    protected abstract T self();

    public abstract Node<U> build();

    @Override
    public ViewStrategy getViewStrategy() {
        return this.viewStrategy;
    }

    @Override
    public <E> Predicate<E> getFilter() {
        // Requires setFilter to have run first; the strategy field starts null.
        return this.filteringStrategy.get();
    }

    @Override
    public T setViewStrategy(ViewStrategy viewStrategy) {
        this.viewStrategy = viewStrategy;
        return self();
    }

    @Override
    public T setFilter(FilteringStrategy filter) {
        this.filteringStrategy = filter;
        return self();
    }

    @Override
    public TreeSelection getSelection() {
        final ISelection selection = super.getSelection();
        // Any selection that isn't a TreeSelection is rejected with IllegalArgumentException
        // before the cast.
        Assert.isLegal(TreeSelection.class.isInstance(selection));
        return TreeSelection.class.cast(selection);
    }
}
