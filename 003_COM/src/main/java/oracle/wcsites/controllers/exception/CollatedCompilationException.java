/*
 * Runtime exception that gathers several failures so they can be reported together. Causes are
 * added with add and read back through a read-only view, and toString lists each cause's message
 * on its own line.
 */
package oracle.wcsites.controllers.exception;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.stream.Collectors;

/**
 * Custom exception to collate all the exception(s) for fast-feedback rather than short
 * circuit/fail-fast.
 */
public class CollatedCompilationException extends RuntimeException {
  private static final long serialVersionUID = 8387346882061154772L;
  private final Collection<Throwable> causes;


  /**
   * Adds rootCause to the collated exception.
   * 
   * @param rootCause - the underlying cause for the exception.
   * @see java.util.Collection#add(Object)
   * @return returns true if {@code rootCause} is successfully recorded.
   */
  public boolean add(Throwable rootCause) {
    return causes.add(rootCause);
  }

  /**
   * Get back the underlying causes.
   * 
   * @return
   */
  public Collection<Throwable> causes() {
    return Collections.unmodifiableCollection(causes);
  }

  public CollatedCompilationException() {
    causes = new LinkedList<>();
  }

  public CollatedCompilationException(Collection<Throwable> cause) {
    // Uses the caller's collection as is, so add writes into it and the caller sees every cause
    // recorded later.
    causes = cause;
  }


  @Override
  public String toString() {
    // Joins the messages with line separators, and the result also starts and ends with one. With
    // no causes the result is just two separators, and a cause without a message shows as "null".
    return causes.stream().map(Throwable::getMessage).collect(Collectors.joining(System.lineSeparator(), System.lineSeparator(), System.lineSeparator()));
  }
}
