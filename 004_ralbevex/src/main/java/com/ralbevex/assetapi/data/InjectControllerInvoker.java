/*
 * Runtime field annotation with the same two settings as InjectController: a required
 * controllerName and a pagename defaulting to an empty string.
 */
package com.ralbevex.assetapi.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface InjectControllerInvoker {

    String controllerName();

    String pagename() default "";

}
