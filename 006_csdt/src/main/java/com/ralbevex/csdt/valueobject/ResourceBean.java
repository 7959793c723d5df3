/*
 * Base for wrappers around REST beans. It checks that the given object is exactly the expected
 * bean class, stores it, and at once converts it to a Resource with the subclass's transformer.
 * The resource is computed once at construction and never refreshed, so later changes to the inner
 * bean do not show in resource().
 */
package com.ralbevex.csdt.valueobject;

import com.ralbevex.csdt.valueobject.entry.Resource;

import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.core.runtime.Assert;

public abstract class ResourceBean<T> {

    private final T inner;
    private final Resource resource;
    private String extraMetadata;

    protected ResourceBean(final Class<T> thisType, final Object inner) {
        Assert.isNotNull(thisType);
        Assert.isNotNull(inner);

        checkLegal(thisType, inner);
        // The inner bean must be assigned before asResource runs, because transformers such as the
        // asset one read it back through getInner.
        this.inner = thisType.cast(inner);

        this.resource = asResource(this.inner);
    }

    protected Resource asResource(final T inner) {
        return this.getTransformer().apply(inner);
    }

    protected abstract Function<T, Resource> getTransformer();

    private void checkLegal(final Class<?> type, final Object instance) {
        Assert.isLegal(checkType(type, instance), "Incompatible type: " + instance.getClass().getName());
    }

    public void setExtraMetadata(final String e) {
        this.extraMetadata = e;
    }

    public String getExtraMetadata() {
        return this.extraMetadata;
    }

    public T getInner() {
        return this.inner;
    }

    /**
     * Succeeds only when subtype is exactly this object's runtime class; otherwise Assert.isLegal
     * throws.
     */
    public <E> E as(final Class<? extends E> subtype) {
        checkLegal(subtype, this);
        return subtype.cast(this);
    }

    // Requires an exact class match, subclasses are rejected.
    private <E> boolean checkType(final Class<?> thatType, final Object instance) {
        return thatType.equals(instance.getClass());
    }

    public String summary(final Supplier<StringBuilder> summarize) {
        return summarize.get().toString();
    }

    public Resource resource() {
        return this.resource;
    }
}
