/*
 * Jackson ObjectMapper that reports classes in the "com.ralbevex.rest.beans" package as not
 * serialisable and otherwise defers to the standard mapper. The check compares the full package
 * name exactly, so subpackages are not affected.
 */
package oracle.ralbevex.rest.v1.maps;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * ObjectMapper that refuses classes from the old beans package.
 */
public class CustomObjectMapper extends ObjectMapper {

  /**
   * Public and not final, so assigning it at runtime changes the check for every instance.
   */
  public static String OLD_BEANS_PACKAGE = "com.ralbevex.rest.beans";

  @Override
  public boolean canSerialize(Class<?> type) {
    return _isValid(type) ? super.canSerialize(type) : false;
  }

  @Override
  public boolean canDeserialize(JavaType type) {
    return _isValid(type.getClass()) ? super.canDeserialize(type) : false;
  }

  private boolean _isValid(Class<?> aClass) {
    String serializableObjectPkgName = aClass.getPackage().getName();
    return !OLD_BEANS_PACKAGE.equals(serializableObjectPkgName);
  }
}
