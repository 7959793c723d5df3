/*
 * Signals a controller failure, carrying either a CompilationError or an ordinary message or
 * cause. Only the CompilationError constructor sets compilationError; every other constructor
 * leaves it null, so a non-null getCompilationError result marks a compilation failure.
 */
package COM.AldeNo.Common;

import oracle.wcsites.controllers.compilation.state.CompilationError;

/**
 * An exception class for all exceptions originating in the Controllers Package
 */
public class ControllerException extends Exception {

    final CompilationError compilationError;

    public CompilationError getCompilationError() {
        return compilationError;
    }

    /**
     * No message or cause is set here; the details live only in the CompilationError.
     */
    public ControllerException(CompilationError compilationError) {
        this.compilationError = compilationError;
    }

    public ControllerException(String msg) {
        super(msg);
        this.compilationError = null;
    }

    public ControllerException(Throwable e) {
        super(e);
        this.compilationError = null;
    }

    public ControllerException(Throwable e, String msg) {
        super(msg, e);
        this.compilationError = null;
    }
}
