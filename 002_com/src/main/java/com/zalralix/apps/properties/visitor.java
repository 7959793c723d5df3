/*
 * Registers the editor entries for the visitor rules and data settings, all on one tab named after
 * the product. The path defaults are built from one install directory and each ends with a slash,
 * because the help tells users to keep that trailing slash. The class-path default joins jar paths
 * with semicolons. Each entry goes through addit with a property name, help text, default and
 * group, and the class holds no state of its own.
 */
package com.zalralix.apps.properties;

import COM.AldeNo.Apps.Properties.Descriptions;

/**
 * PropEditor Descriptions tab for VisitorData configuration properties.
 *
 * There are 12 properties.
 *
 * 1. vis.compileclasspath=c:/AldeNo/basic.jar;c:/AldeNo/assetframewor
 * k.jar;c:/AldeNo/gator.jar;c:/AldeNo/visitor.jar;c:/AldeNo/rule
 * s.jar
 * 2. vis.genclasspath=c:/aldeno/classes/
 * 3. vis.editrole=Visitor
 * 4. vis.adminrole=VisitorAdmin
 * 5. vis.path=c:/aldeno/
 * 6. vis.rulesetxmlpath=c:/aldeno/ruleset/xml/
 * 7. vis.sessiondata=c:/aldeno/session/
 * 8. vis.money=NUMERIC(20,3)
 * 9. vis.url=VARCHAR(128)
 * 10. vis.urlpath=c:/aldeno/visurl/
 * 11. vis.update=true
 * 12. visitors.admin.internal.token=
 *
 *
 */

public class visitor extends Descriptions {
    protected static final String PRODUCT_NAME="VisitorData";
    protected static final String GROUP_NAME=PRODUCT_NAME;
    protected static final String VIS_PROP = "vis";
    protected static final String INSTALLPATH_VALUE = "c:/aldeno/";
    /**
     * Derived paths are plain concatenations onto INSTALLPATH_VALUE, which is why that value must
     * keep its trailing slash; for example "c:/aldeno/" plus "ruleset/xml/" gives
     * "c:/aldeno/ruleset/xml/".
     */
    protected static final String RULESETXMLPATH_VALUE = INSTALLPATH_VALUE + "ruleset/xml/";
    protected static final String SESSIONDATA_VALUE = INSTALLPATH_VALUE + "session/";
    protected static final String MONEY_VALUE = "NUMERIC(20,3)";
    protected static final String URLPATH_VALUE = INSTALLPATH_VALUE + "visurl/";
    protected static final String URLSQL_VALUE = "VARCHAR(128)";
    protected static final String GENCLASSPATH_VALUE = INSTALLPATH_VALUE + "classes/";
    /**
     * Jar paths are joined with ';', the separator the help text gives for NT; on Solaris the help
     * asks for ':' instead.
     */
    protected static final String COMPILECLASSPATH_VALUE = "c:/AldeNo/basic.jar" +";"+
    "c:/AldeNo/assetframework.jar" + ";" +
    "c:/AldeNo/gator.jar" + ";" +
    "c:/AldeNo/visitor.jar" + ";" +
    "c:/AldeNo/rules.jar";
    protected static final String EDITROLE_VALUE = "Visitor";
    protected static final String ADMINROLE_VALUE = "VisitorAdmin";
    protected static final String UPDATE_VALUE = "true";


    public void initTheVector() {

        // All names except the last are formed as VIS_PROP plus a suffix, giving
        // vis.compileclasspath through vis.update.
        addit(VIS_PROP + ".compileclasspath",
        "The classpath against which to compile the rules.  You should include a path like '" +
        COMPILECLASSPATH_VALUE + "'.  Use ';' as a separator on NT, ':' on Solaris.\n",
        COMPILECLASSPATH_VALUE,
        GROUP_NAME
        );
        addit(VIS_PROP + ".genclasspath",
        "The directory where rules-engine-generated class files for " + PRODUCT_NAME +
        " will be saved.  Be sure to end the directory with a /.\n" +
        "\nThe default is " + GENCLASSPATH_VALUE + ".\n",
        GENCLASSPATH_VALUE,
        GROUP_NAME
        );
        addit(VIS_PROP + ".editrole",
        "The role attached to all tables that a standard visitor editor can access and edit.\n" +
        "The default is " + EDITROLE_VALUE + ".\n",
        EDITROLE_VALUE,
        GROUP_NAME
        );
        addit(VIS_PROP + ".adminrole",
        "The role attached to all tables that a standard visitor editor can access and edit.\n" +
        "The default is " + ADMINROLE_VALUE + ".\n",
        ADMINROLE_VALUE,
        GROUP_NAME
        );
        addit(VIS_PROP + ".path",
        "The directory where " + PRODUCT_NAME + " is installed.  Be sure to end the directory with a /.\n" +
        "\nThe default is " + INSTALLPATH_VALUE + ".\n",
        INSTALLPATH_VALUE,
        GROUP_NAME
        );
        addit(VIS_PROP + ".rulesetxmlpath",
        "The directory where " + PRODUCT_NAME + " stores the XML for rule sets.\n" +
        "\nThe default is " + RULESETXMLPATH_VALUE + ".\n",
        RULESETXMLPATH_VALUE,
        GROUP_NAME
        );
        addit(VIS_PROP + ".sessiondata",
        "The default session data directory for " + PRODUCT_NAME + " to use.\n" +
        "\nThe default is " + SESSIONDATA_VALUE + ".\n",
        SESSIONDATA_VALUE,
        GROUP_NAME
        );
        // The money and url values are column type strings, such as NUMERIC(20,3), not paths.
        addit(VIS_PROP + ".money",
        "The money data type for " + PRODUCT_NAME + " to use.\n" +
        "\nThe default is " + MONEY_VALUE + ".\n",
        MONEY_VALUE,
        GROUP_NAME
        );
        addit(VIS_PROP + ".url",
        "The url data type for " + PRODUCT_NAME + " to use.\n" +
        "\nThe default is " + URLSQL_VALUE + ".\n",
        URLSQL_VALUE,
        GROUP_NAME
        );
        addit(VIS_PROP + ".urlpath",
        "The path where all visitor binary fields for " + PRODUCT_NAME + " will be put.\n" +
        "\nThe default is " + URLPATH_VALUE + ".\n",
        URLPATH_VALUE,
        GROUP_NAME
        );
        // Stored as the text "true" like every other default here, since addit takes string
        // values.
        addit(VIS_PROP + ".update",
        "Set to 'true' if you want every page access to update the visitor timestamp, 'false' otherwise.\n" +
        "\nThe default is '" + UPDATE_VALUE + "'.\n",
        UPDATE_VALUE,
        GROUP_NAME
        );
        // This name does not use VIS_PROP, so it sits outside the vis.* namespace while still
        // appearing on the same tab.
        addit("visitors.admin.internal.token",
              "The token to send as X-Visitors-Admin-Token when notifying Visitor Services administration endpoints.\n",
              "",
              GROUP_NAME
        );
    }
}
