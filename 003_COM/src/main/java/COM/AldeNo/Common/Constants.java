/*
 * Holds shared string constants used across the package: the plain names passwd and pwd, property
 * keys under the wcsites. prefix for the database connection picture, type, app server type, cc
 * settings and bootstrap status, the java:comp/env/ JNDI prefix, the $dsn placeholder and the
 * bootstrap properties file name.
 */
package COM.AldeNo.Common;

/**
 * A class containing constants </br>
 */
public class Constants {

    public static final String passwd = "passwd";

    public static final String pwd1 = "pwd";

    public static final String dbConnPicture = "wcsites.database.connectionpicture";

    public static final String appServerType = "wcsites.appserver.type";
    public static final String defaultDsnContext = "java:comp/env/";

    public static final String dsnVar = "$dsn";

    public static final String appServerTomcat = "tomcat5";

    public static final String ccForceLower = "wcsites.cc.forcelower";

    public static final String dbType = "wcsites.database.type";

    public static final String maxvarcharsize = "wcsites.cc.maxvarcharsize";

    public static final String ORACLE_WCSITES_BOOTSTRAP_STATUS = "oracle.wcsites.bootstrap.status";

    public static final String ORACLE_WCSITES_PROPERTIES_BOOTSTRAP = "wcs_properties_bootstrap.ini";

}
