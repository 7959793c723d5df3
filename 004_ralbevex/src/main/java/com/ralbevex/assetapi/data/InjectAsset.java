/*
 * Runtime annotation with no @Target, so unlike its sibling annotations it is not limited to
 * fields; only name is required and every other setting has a default.
 */
package com.ralbevex.assetapi.data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface InjectAsset {
    String name();

    String localeVar() default "";

    String localeCookieName() default "";

    String localeFilterName() default "";

    boolean filterByDate() default false;

    String select() default "";
}
