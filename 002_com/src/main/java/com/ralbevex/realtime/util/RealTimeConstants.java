/*
 * Holds string keys and markers shared across the realtime publishing code, plus an enum that
 * names its publishing task stages. Nothing here computes anything. The values matter only as
 * agreed names, so changing one breaks every place that stores or looks up data under the old
 * string.
 */
package com.ralbevex.realtime.util;

import oracle.javatools.annotations.Concealed;
import oracle.javatools.annotations.Exported;

@Exported
public final class RealTimeConstants
{
    @Concealed
    public static final String TABLENAME = "TABLENAME";
    @Concealed
    public static final String PREP_STATEMENT = "PREP_STATEMENT";
    @Concealed
    public static final String STATEMENT_PARAMS = "STATEMENT_PARAMS";
    @Concealed
    public static final String TABLEROWS_ID = "TABLEROWS_ID";
    @Concealed
    public static final String CLEAR_SQL_STATEMENT = "CLEAR_SQL_STATEMENT";

    /**
     * MANIFESTKEY and PARAMS share the prefix 0_, while the table-row, asset-type, premium and tag
     * keys below use the prefixes 1_ to 4_.
     */
    @Concealed
    public static final String MANIFESTKEY = "0_MANIFESTKEY";
    @Concealed
    public static final String PARAMS = "0_PARAMS";

    @Concealed
    public static final String _ASSETTYPES = "2_ASSETTYPES_";
    @Concealed
    public static final String _TABLEROWS = "1_TABLEROWS_";
    @Concealed
    public static final String _PREMIUM = "3_PREMIUM_";
    @Concealed
    public static final String _TAGS = "4_TAGS_";

    @Concealed
    public static final String _SITES = "sites";
    @Concealed
    public static final String _UPDATEDDATE = "_updateddate";

    @Concealed
    public static final String DEPS_STORABLE = "deps";
    @Concealed
    public static final String IDMAP_STORABLE = "idmap";

    /**
     * The name of the external params in which the IdMapping session value will
     * be stored.
     */
    @Concealed
    public static final String IDMAP = "__IDMAP__";

    /**
     * Property-name keys that begin with an underscore.
     */
    @Concealed
    public static final String STORABLE_TYPE = "_storable_type";

    @Concealed
    public static final String BLOB_PROPERTY = "_blob_prop";

    @Concealed
    public static final String VALUE_COUNT_PROPERTY = "_value_count";
    @Concealed
    public static final String VALUE_COUNT_MULTIPLE = "M";
    @Concealed
    public static final String VALUE_COUNT_SINGLE = "S";

    @Concealed
    public static final String BLOB_PROPERTY_INDEX = "_blob_prop_index";

    @Concealed
    public static final String ARCHIVETO = "ARCHIVETO";

    @Concealed
    public static final String USEHASHDIRS = "USEHASHDIRS";

    @Concealed
    public static final String HASHVAL = "@hashval";

    @Concealed
    public static final String lockedinfo = "lockinfoRT";
    /**
     * The end marker spells the start marker's lockinfo part backwards and keeps the RT suffix, so
     * the two strings differ but have the same length.
     */
    @Concealed
    public static final String endlockedinfo = "ofnikcolRT";
    
    /**
     * Declaration order fixes each constant's ordinal, so inserting or reordering entries changes
     * the results of ordinal() and compareTo for any code that relies on them.
     */
    @Exported
    public static enum PublishingTasks {
    	GATHERER,
    	PACKAGER,
    	TRANSPORTER,
    	UNPACKER, CACHEUPDATER, NOTEPUBLISH, 
    	SESSION
    };
}
