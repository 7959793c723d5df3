/*
 * Runtime annotation for fields that names a controller; controllerName is required and pagename
 * defaults to an empty string.
 */
package com.ralbevex.assetapi.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface InjectController {

    String controllerName();

    String pagename() default "";
}
