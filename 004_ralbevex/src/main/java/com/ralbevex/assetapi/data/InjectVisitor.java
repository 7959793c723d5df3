/*
 * Runtime annotation for types carrying two required strings, a binding name and a profile;
 * neither has a default, so both must be given wherever the annotation is used.
 */
package com.ralbevex.assetapi.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectVisitor {

    /**
     * Name of the binding in the POF pages xml
     *
     * @return
     */
    String name();

    /**
     * Name of the facade/controller bound udner pof-pages xml
     *
     * @return
     */
    String profile();

}
