package com.ralbevex.rest;

import java.util.Date;

import javax.ws.rs.core.EntityTag;

/**
 * Represents an HTTP response with partial HTTP Metadata set, e.g., HTTP Cache
 * control
 * 
 *
 * @param <T>
 *            the expected generic type, e.g., a resource representation.
 */
public interface RESTResponse<T> {

    /**
     * Gets the underlying bean
     * @return the bean behind this response
     */
    public T getBean();

    /**
     * Gets the time when the page expires. Null if there is to be no
     * expiration.
     * @return a null a non-null instance of Date
     */
    public Date getExpires();

    /**
     * Gets the time when the resource was lastModified
     * @return the last modified date, may be null
     */
    public Date getLastModified();

    /**
     * Gets the Cache Control header, e.g., max-age=100, or max-age=0,no-cache, or max-age=0,no-cache,no-store. null means
     * no Cache Control to be set explicitly
     * @return the Cache Control header as it would appear in the HTTP header. null means no Cache Control should be set explicitly
     */
    public String getCacheControl();

    /**
     * Gets the entity tag of the resource
     * @return the entity tag, may be null
     */
    public EntityTag getETag();
    
}
