/*
 * Holds a bean plus optional caching metadata (expiry, last-modified date, entity tag,
 * Cache-Control text) as a mutable RESTResponse that resources fill in and hand to
 * BaseResource.generateResponse. Every field starts null except those given to a constructor. Each
 * null means the matching header or precondition check is skipped, and Cache-Control falls back to
 * the no-cache default applied there.
 */
package com.ralbevex.rest;

import java.util.Date;

import javax.ws.rs.core.EntityTag;

/**
 * Generic RESTResponse indicating the Cache Control headers. The default Cache
 * Control header value is "max-age=0,no-cache,no-store", that is not maintained
 * in this class. If the Cache Control is set to be null, the default will be
 * set.
 * 
 * 
 * @param <T>
 *            must be a JAXB annotated class
 */
public final class GenericRESTResponse<T> implements RESTResponse<T> {

    /**
     * Returned by reference; BaseResource uses it both for the precondition check and as the ETag
     * header.
     */
    @Override
    public EntityTag getETag() {
        return eTag;
    }

    public void setETag(EntityTag eTag) {
        this.eTag = eTag;
    }

    /**
     * Marshalled as the response entity only when the preconditions let the request proceed.
     */
    private T bean;
    private Date expires;
    private Date lastModified;
    private String cacheControl;
    private EntityTag eTag;

    /**
     * Create a Response with a bean using no-cache control
     * 
     * @param bean
     */
    public GenericRESTResponse(T bean) {
        // Expiry, last-modified date, ETag and Cache-Control stay null, so the response gets no
        // validators and the default no-cache header.
        this.bean = bean;
    }

    /**
     * Create a Response with a bean, its expiration and last modified dates.
     * 
     * @param bean
     * @param expires
     * @param lastModified
     */
    public GenericRESTResponse(T bean, Date expires, Date lastModified) {
        // The dates are stored by reference, not copied, so later changes to the passed Date
        // objects show through.
        this.bean = bean;
        this.expires = expires;
        this.lastModified = lastModified;
    }

    /**
     * Gets the underlying bean
     * 
     * @return the bean behind this response
     */
    @Override
    public T getBean() {
        return bean;
    }

    /**
     * Gets the time when the page expires. Null if there is to be no
     * expiration.
     * 
     * @return a null a non-null instance of Date
     */
    @Override
    public Date getExpires() {
        return expires;
    }

    /**
     * Gets the time when the resource was last modified
     * 
     * @return the last modified date, may be null
     */
    @Override
    public Date getLastModified() {
        return lastModified;
    }

    /**
     * Gets the Cache Control header if set, overriding the default Cache-Control
     * that is set to be no-cache. If null is specified in the set, then null is
     * treated as the default.
     * 
     * @return the Cache Control header as it would appear in the HTTP header.
     *         null if the default Cache-Control should be used.
     */
    @Override
    public String getCacheControl() {
        return cacheControl;
    }

    /**
     * Sets the bean behind this response.
     * 
     * @param bean
     *            a non-null instance of the bean
     */
    public void setBean(T bean) {
        this.bean = bean;
    }

    /**
     * Sets the date used for the Expires header.
     * 
     * @param expires
     *            Expires header.
     */
    public void setExpires(Date expires) {
        this.expires = expires;
    }

    /**
     * Sets the date used for the LastModified header.
     * 
     * @param lastModified
     *            the last modified header
     */
    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * Sets the Cache Control header. If null is specified here, then it will be
     * treated as the default no-cache.
     * 
     * @param cacheControl
     *            the cache control header.
     */
    public void setCacheControl(String cacheControl) {
        // An empty string is kept as given and sent as an empty Cache-Control value, since only
        // null selects the default.
        this.cacheControl = cacheControl;
    }
}
