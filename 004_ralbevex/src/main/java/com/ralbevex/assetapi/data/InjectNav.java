/*
 * Runtime annotation for types rather than fields that names a binding; levelOfChildren is a
 * String here, unlike the int in InitNavigationReader, and defaults to an empty string.
 */
package com.ralbevex.assetapi.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectNav {

    /**
     * refer binding name in POF pages xml
     *
     * @return
     */
    String name();

    /**
     * The level of children to fetch
     *
     * @return
     */
    String levelOfChildren() default "";

}
