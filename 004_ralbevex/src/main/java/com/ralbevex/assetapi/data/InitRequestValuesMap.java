/*
 * Runtime annotation for fields with a single type setting that picks a RequestValuesType,
 * defaulting to QUERY_PARAMS.
 */
package com.ralbevex.assetapi.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * RUNTIME retention keeps it visible to reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface InitRequestValuesMap {
    /**
     * Type of the request values to be read
     *
     * @return RequestValuesType
     */
    RequestValuesType type() default RequestValuesType.QUERY_PARAMS;
}
