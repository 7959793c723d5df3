/*
 * Unchecked wrapper that carries another throwable as its cause, so checked failures can pass
 * through without being declared.
 */
package oracle.wcsites.controllers.exception;

/**
 * Custom exception for handling any error arising in the process of code injection activity.
 */
public class InstrumentationException extends RuntimeException {
  private static final long serialVersionUID = -475080853258231436L;

  public InstrumentationException(Throwable e) {
    super(e);
  }
}
