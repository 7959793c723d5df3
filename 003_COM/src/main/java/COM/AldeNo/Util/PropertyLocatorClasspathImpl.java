/*
 * Resolves property values from JVM system properties and reports its location as classpath.
 */
package COM.AldeNo.Util;

import COM.AldeNo.Interfaces.PropertyLocator;

import org.apache.commons.lang3.StringUtils;

public class PropertyLocatorClasspathImpl implements PropertyLocator {

  public final String CLASSPATH_LOCATION = "classpath";

  /**
   * The property value is expected to be set as a system property (aka. as a -D java argument) e.g.
   * java -Dcs.dbusername=&lt;user&gt; -Dcs.dbpassword=&lt;password&gt;
   */
  @Override
  public String getLocation() {
    return CLASSPATH_LOCATION;
  }

  @Override
  public String getValue(final String classpathArgumentName) {
    // An unset property yields null, which trimToEmpty turns into an empty string; a set value
    // loses its surrounding whitespace.
    final String value = System.getProperty(classpathArgumentName);
    return StringUtils.trimToEmpty(value);
  }
}
