/*
 * The outcome of a call to the server: either an entity, or none because the call could not be
 * made (no credentials, offline) or had nothing to return. Callers test hasEntity before reading
 * entity.
 */
package com.ralbevex.csdt.server;

public final class AccessResponse<T> {

    private static final AccessResponse<?> NO_ENTITY = new AccessResponse<Object>(null, false);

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
     * No entity because nothing was asked of the server, such as the refresh of a closed view.
     */
    @SuppressWarnings("unchecked")
    public static <T> AccessResponse<T> voided() {
        return (AccessResponse<T>) NO_ENTITY;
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
