package com.ralbevex.assetapi.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for tag {@code <pagemap:Asset ..../>}
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface InitAssetReader {

    /**
     * specify the asset type
     * If this is not specified then Asset subtype will be used for the given assetid.
     * This could be specfied as a controller method.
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
     * specifies if the asset needs to be filtered for the given date assetId
     * If this is true then filter by date is ON, and if this is false then filter by date is OFF.
     * See tag pagemap:Asset
     */
    boolean filterByDate() default false;

     /**
     * specifies the locale for the assets
     * If specified, then only the elements matching the given locale will be returned.
     * See tag pagemap:Asset
     */
      String forLocale() default "";

    /**
     * specify an xml string for the dimension set
     * To find out the details of the xml format, see the asset.reader xml.
     *
     * If the caller wishes to minutely control the site, locale and date settings for the assets, then they can  specify it in the form of an xml.
     *  This needs to take the following form.
     *  Usage:-
     *  &lt;assetinfo&gt;
     *  &lt;info assettype='' site='' filterbydate='true/false' includelinks= '' locale=''select='' selectall='true/false' immediateonlyparents='true/false'/&gt;
     *  &lt;/assetinfo&gt;
     *
     *
     *  Attributes for the assetinfos.
     *  info - Info Node. For each assset a info tag needs to be specified
     *  assettype - Assettype of the asset that needs to be rendered.
     *  site - site for which the asset needs to be read.
     *  locale - locale for which the asset needs to be read
     *  filterbydate - boolean if the asset needs to be filtered by date. Assets of a variant site set with an expiry date will respect the filter by date.
     *  includelinks - Include blob links for the asset type.
     *  To specify more than one type use a comma seperated value with asset types.
     *  select - comma seperated asset attributes that needs to be rendered
     *  selectall - selects all the attributes of the asset without loading them i.e without calling their on the fetcher load method.
     *  selectparents - Include the parent links in the asset data.
     *
     * Examples:-
     * &lt;?xml version="1.0" encoding="UTF-8"?&gt;
     * &lt;assetinfo&gt;
     *      &lt;info assettype="Footer" site = "FirstSiteII" includelinks="false" locale="en-us" selectall="false" filterbydate="true|false "/&gt;
     *      &lt;info locale="en-us" select="ID,STATUS,HIGHRES,LARGE,MEDIUM,GUID,TITLE,THUMBNAIL" /&gt;
     * &lt;/assetinfo&gt
     * The above xml will only render non-datebound attributes of the asset.
     */
    String dimensionSet() default "";

    /**
     * specify the attributes of the asset to be selected
     */
    String select() default "";

    /**
     * Select all the attributes of the asset without loading them
     */
    boolean selectAll() default false;

    /**
     * Include/Select the Link to its dependent assets
     * This is derived by running the linkchild instruction and recording the links
     * Note , you will need to use {@link com.ralbevex.assetapi.data.AssetData#getAssociatedAssets(String)}
     * with the asset type set to {@code link} to render the assets
     * See tag pagemap:Asset
     */
    boolean includeLinks() default false;

     /**
     * Include/Select the Blob Link to its dependent assets
     * This is derived by running the linkchild instruction and recording the link to the asset variant.
     */
    boolean includeLinksForBlobs() default false;


    /**
     * Select/Deselect Only the immediate parents for the asset
     */
    boolean selectImmediateOnlyParents() default false;
    /**
     * Select/Deselect the parents of the asset for given AssetType.
     */
    String selectParents() default "";


    /**
     * Include the ASSETREADER attributes
     */
    boolean includeFeatures() default false;

    /**
     * Evaluate jsp:asset and tags in the asset attributes
     *
     * @return
     */
    boolean evaluateEmbeddedLinks() default false;

    /**
     * Fetch attribute data only for the outermost object. Setting this to true,
     * will prevent any child asset attributes in the selected attr list be hydrated at any level.
     */
    boolean immediateOnlyAttributes() default false;
}
