/*
 * The outcome of a call to the server: an entity (null for a call done with nothing to return), or
 * none because the call could not be made (no credentials, offline). Callers test hasEntity before
 * reading entity.
 */
package com.ralbevex.csdt.server;

public final class AccessResponse<T> {

    private static final AccessResponse<?> NO_ENTITY = new AccessResponse<Object>(null, false);

    private static final AccessResponse<?> VOIDED = new AccessResponse<Object>(null, true);

    private final T entity;
    private final boolean hasEntity;

    private AccessResponse(T entity, boolean hasEntity) {
        this.entity = entity;
        this.hasEntity = hasEntity;
    }

    public static <T> AccessResponse<T> create(T entity) {
        return new AccessResponse<T>(entity, true);
    }

    /**
     * No entity because the server could not be reached with the project's credentials.
     */
    @SuppressWarnings("unchecked")
    public static <T> AccessResponse<T> noCreds() {
        return (AccessResponse<T>) NO_ENTITY;
    }

    /**
     * Done, with nothing to return (a view's refresh, or that of a closed view): it counts as
     * answered, its entity is null.
     */
    @SuppressWarnings("unchecked")
    public static <T> AccessResponse<T> voided() {
        return (AccessResponse<T>) VOIDED;
    }

    public static AccessResponse<Boolean> TRUE() {
        return create(Boolean.TRUE);
    }

    public boolean hasEntity() {
        return hasEntity;
    }

    public T entity() {
        return entity;
    }
}
