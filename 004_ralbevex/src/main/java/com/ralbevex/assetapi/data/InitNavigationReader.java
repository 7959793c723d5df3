package com.ralbevex.assetapi.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for tag {@code <pagemap:navigation ..../>}
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface InitNavigationReader {
    /**
     * specify the asset type
     * If this is not specified then Asset subtype will be used for the given assetid.
     * This could be specfied as a controller method.  If the asset has been initialized before
     * in the init for assetReader, then that is used.
     * See tag pagemap:Asset
     */
    String assetType() default "";

    /**
     * specify the object id
     * If this Variable is not specified then int id of the Asset will be used.
     * See tag pagemap:Asset
     */
    long assetId() default 0L;


    /**
     * specify the level to traverse the tree
     * Default will be 0 and the level will be the depth of the tree that needs to be traversed for the children.
     */
    int levelOfChildren() default 0;

    /**
     * specify the site name
     * If specified, then only the elements matching the given site will be returned.
     */
    String site() default "";

    /**
     * specify whether all parents or only the immediate parent need to be included.
     */
    boolean allParents() default false;

    /**
     * Specifies whether the parent of the site plan node is to be included
     */
    boolean getSitePlanNode() default false;

    /**
     * Specifies whether the publication is to be included
     */
    boolean getPublication() default false;

    /**
     * Specifies whether the siblings of an asset are to be included
     */
    boolean getSiblings() default false;


    /**
     * specify the Content Query Handler
     * @see ContentQueryReader
     */
    String assetReader() default "";

    /**
     * Register the asset type along with the asset reader
     */
    String[] assetReaderWithType() default {};

}
