/*
 * Base for fragments that wrap a JSP tag object: subclasses set the delegate, collect settings,
 * and then write those settings onto the delegate in populateDelegate. The hook methods for
 * context, editability and read-only views do nothing here; subclasses override them where a
 * fragment needs them.
 */
package com.ralbevex.assetapi.fragment;

import COM.AldeNo.Interfaces.ContextProvider;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.jsp.PageContext;

/**
 * Base class for all fragments. Provides scaffolding for instantiating the
 * correct delegate and adding arguments to that delegate. The "Impl" classes
 * delegate to concrete implementations of {@link BaseElement} that are wrapped
 * by the {@link Base} tag templates.
 *
 *
 *
 * @param <T>
 *            the delegate type
 */
abstract class AbstractFragment<T extends Base> implements Fragment {

    /**
     * The specific object that executes the tag logic
     */
    private T delegate;
    /**
     * The map of query arguments that will be passed as name-value pairs
     */
    private Map<String, String> argumentMap = new LinkedHashMap<String, String>();

    /**
     * The query arguments
     *
     * @return the map
     */
    Map<String, String> getArgumentMap() {
        // Backed by a LinkedHashMap, so arguments keep the order in which they were added and a
        // repeated name replaces the earlier value.
        return argumentMap;
    }

    /**
     * Sets the context information on the delegate
     *
     * @param pageContext
     *            the context
     */
    void setPageContext(PageContext pageContext) {
        // setDelegate must have been called first; with no delegate this throws
        // NullPointerException.
        getDelegate().setPageContext(pageContext);
    }

    /**
     * @return the delegate object that implements the tag logic
     */
    T getDelegate() {
        return delegate;
    }

    /**
     * Instantiates the underlying tag (the delegate object that implements the
     * business logic that is usually exported as a tag)
     *
     * @param delegate
     *            the delegate to instantiate
     */
    void setDelegate(T delegate) {
        this.delegate = delegate;
    }

    abstract void populateDelegate();

    void setAttributesFromContext() {
    }

    void setInContext(ContextProvider<ICS> provider) {
    }

    boolean isEditable(EditableAttributes editableAttributes) {
        // Plain fragments are never editable, whatever the attributes say.
        return false;
    }

    void setEditableAttributes(EditableAttributes editableAttributes) {
    }

    AbstractFragment<?> asReadOnly() {
        // A fragment with no editing state is already its own read-only view.
        return this;
    }

}
