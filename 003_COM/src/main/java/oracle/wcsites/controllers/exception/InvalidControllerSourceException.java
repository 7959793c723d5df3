/*
 * Checked exception for a controller source element that declares either more than one controller
 * or none. Instances come only from the two factory methods, each pairing a fixed English message
 * with a translation key, and they keep the source name for the caller.
 */
package oracle.wcsites.controllers.exception;

/**
 * Exception associated with implementation declaration in the controller source file.
 */
public class InvalidControllerSourceException extends Exception {

  private static final long serialVersionUID = 64411146284659123L;

  private static final String TOO_MANY_IMPLEMENTATIONS = "Too many controllers implemented in source element";
  private static final String XLAT_KEY_TOO_MANY_IMPLEMENTATIONS = "dvin/AT/Common/TooManyImplementations";

  private static final String NO_IMPLEMENTATION = "No controllers implemented in source element";
  private static final String XLAT_KEY_NO_IMPLEMENTATION = "dvin/AT/Common/NoImplementation";

  private final String source;
  private final String xlatKey;

  /**
   * @param source
   * @param message
   * @param xlatKey
   */
  private InvalidControllerSourceException(String source, String message,
      String xlatKey) {
    super(message);
    this.source = source;
    this.xlatKey = xlatKey;
  }

  /**
   * Get back the source
   * 
   * @return String
   */
  public String getSource() {
    return this.source;
  }


  /**
   * Get back the reference to the xlate key of interest for the locale specific error message.
   * 
   * @return String
   */
  @Override
  public String getLocalizedMessage() {
    // Returns the translation key rather than translated text, so callers must resolve it
    // themselves. getMessage still returns the English text.
    return this.xlatKey;
  }

  /**
   * Used when too many controllers are implemented.
   * 
   * @param sourceName - the source
   * @return the corresponding instance
   */
  public static InvalidControllerSourceException tooManyImplementations(
      String sourceName) {
    // Sets the English message and its matching key together, so the two always agree for this
    // case.
    return new InvalidControllerSourceException(sourceName, TOO_MANY_IMPLEMENTATIONS,
        XLAT_KEY_TOO_MANY_IMPLEMENTATIONS);
  }

  /**
   * Used when no controllers implemented
   * 
   * @param sourceName
   * @return the corresponding instance
   */
  public static InvalidControllerSourceException noImplementation(
      String sourceName) {
    return new InvalidControllerSourceException(sourceName, NO_IMPLEMENTATION,
        XLAT_KEY_NO_IMPLEMENTATION);
  }
}
