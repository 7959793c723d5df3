/*
 * Provides static lookups of visitor properties by passing the fixed file list INIFILES to the
 * BasicProperties overloads, so callers give only a property name. The public constants are
 * property names to pass in, not values. getSubsProperty() adds one step: a value that starts with
 * a generic SQL type word has that word replaced by the value of the matching type property, so
 * column definitions can be written once and mapped to the database's own type names.
 */
package com.zalralix.visitor.util;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.util.BasicProperties;

/**
 * Properties provides static utility for obtaining visitor module properties from
 * visitor.ini and global properties from system's aldeno.ini files.
 */
public class Properties extends BasicProperties {

    /** visitor ini file name */
    public static final String iniFileName   = "visitor.ini";

    /** Property for app server path */
    public static final String installPath   = "vis.path";

    /** App server ruleset xml path (optional) */
    public static final String rulesetXMLPath = "vis.rulesetxmlpath";

    /** App server session data path */
    public static final String sessionDataDir = "vis.sessiondata";

    /** App server url directory for ruleset code generation */
    public static final String urlDir        = "vis.urlpath";

    /** App server generated classpath */
    public static final String genClassPath  = "vis.genclasspath";

    /** App server compiler class path */
    public static final String compileClassPath = "vis.compileclasspath";

    /** Role required for admin access */
    public static final String adminRole     = "vis.adminrole";

    /** Role required for edit access */
    public static final String editRole      = "vis.editrole";

    /** Property controlling configuration updates */
    public static final String update        = "vis.update";

    /** BigText SQL type */
    public static final String bigTextSQL    = "cc.bigtext";

    /** Money SQL type */
    public static final String moneySQL      = "vis.money";

    /** Integer SQL type */
    public static final String integerSQL    = "cc.integer";

    /** Small Integer SQL type */
    public static final String smallIntSQL   = "cc.smallint";

    /** Big Integer SQL type */
    public static final String bigIntSQL     = "cc.bigint";

    /** Double SQL type */
    public static final String doubleSQL     = "cc.double";

    /** DateTime SQL type */
    public static final String datetimeSQL   = "cc.datetime";

    /** Url SQL type */
    public static final String urlSQL        = "vis.url";

    /** Null value in database */
    public static final String nullValue     = "cc.null";

    /** Char column type in database */
    public static final String charValue     = "cc.char";

    /** Varchar column type in database */
    public static final String varcharValue  = "cc.varchar";

    /** String representation for numeric or number */
    public static final String numericValue  = "cc.numeric";

    /**
     * Joins both file names with a semicolon into the single file-list string that the inherited
     * overloads take.
     */
    private static final String INIFILES = "aldeno.ini;" + Properties.iniFileName;

    // Static data used to get SQL from ini file
    private static final String INT     = "INT";
    /**
     * These words are compared against the upper-cased start of a value, so matching ignores case
     * while the rest of the value keeps its own case.
     */
    private static final String NUMERIC = "NUMERIC";
    private static final String CHAR    = "CHAR";
    private static final String VARCHAR = "VARCHAR";

    /**
     * Protect default constructor
     */
    protected Properties() { }

    /**
     * Get a property from a resource without having to specify property file name.
     * The files searched are aldeno.ini and visitor.ini.
     *
     * @param ics ICS object
     * @param property Property to retrieve.
     *
     * @return The property value as specified in the property files.
     */
    public static String getProperty( ICS ics, String property )
    {
        // Passes INIFILES so that both files are consulted for this property.
        return getProperty( ics, property, INIFILES );
    }

    /**
     * Get a property from a resource replacing any keyword variables with
     * values specified in the resource.
     * The files searched are aldeno.ini and visitor.ini.
     *
     * @param ics ICS object
     * @param property Property to retrieve.
     *
     * @return Return property in the bundles equivalent to specified string.
     */
    public static String getSubsProperty( ICS ics, String property )
    {
        String rval = getProperty( ics, property );
        // A missing property is returned as null, with no substitution.
        if( rval == null )
            return rval;

        //
        // Now substitute types from the prop file
        //

        if( rval.toUpperCase().startsWith( INT ) )
            return getProperty( ics, Properties.integerSQL ) + rval.substring( INT.length() );

        // The checks run in a fixed order and the first matching prefix wins. Only the type word
        // is replaced, so "NUMERIC(10,2)" becomes the cc.numeric value followed by "(10,2)".
        if( rval.toUpperCase().startsWith( NUMERIC ) )
            return getProperty( ics, Properties.numericValue ) + rval.substring( NUMERIC.length() );

        // A value that starts with VARCHAR does not start with CHAR, so it falls through to the
        // next check.
        if( rval.toUpperCase().startsWith( CHAR ) )
            return getProperty( ics, Properties.charValue ) + rval.substring( CHAR.length() );

        // The replacement text is itself fetched with getProperty(), so it comes from the same two
        // files.
        if( rval.toUpperCase().startsWith( VARCHAR ) )
            return getProperty( ics, Properties.varcharValue ) + rval.substring( VARCHAR.length() );

        // else unknown type; just return what's in the property file
        return rval;
    }

    /**
     * Get a property from a resource and throw an exception if it does not exist.
     * The files searched are aldeno.ini and visitor.ini.
     *
     * @param ics ICS object
     * @param property Property to retrieve.
     *
     * @return Return property in the bundles equivalent to specified string.
     *
     * @exception AssetException a problem occurred reading the properties file.
     */
    public static String getRequiredProperty( ICS ics, String property )
        throws AssetException
    {
        // Uses the same file list; the failure for an absent property comes from the inherited
        // overload.
        return getRequiredProperty( ics, property, INIFILES );
    }

    /**
     * Convenience method to get a path property from a resource.
     * The files searched are aldeno.ini and visitor.ini.
     *
     * @param ics ICS object
     * @param property Property to retrieve.
     *
     * @return Unquoted path described by property.
     * AssetException is thrown if the property could not be obtained.
     */
    public static String getRequiredPath( ICS ics, String property )
        throws AssetException
    {
        // Leaves path handling, including the unquoting, to the inherited overload with the same
        // file list.
        return getRequiredPath( ics, property, INIFILES );
    }

    /**
     * Return a path described in a property found in resource else a null pointer.
     * The files searched are aldeno.ini and visitor.ini.
     *
     * @param ics ICS object
     * @param property Property to retrieve.
     *
     * @return Unquoted path described by property.
     */
    public static String getOptionalPath( ICS ics, String property )
    {
        // Like getRequiredPath(), but returns null instead of throwing when the property is
        // missing.
        return getOptionalPath( ics, property, INIFILES );
    }
}
