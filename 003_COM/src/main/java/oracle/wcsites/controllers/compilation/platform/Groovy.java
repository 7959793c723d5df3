/*
 * Runs Groovy compilations one at a time. Callers start a request with platform(), which returns a
 * PlatformBuilder. That builder's compile() or tryCompile() calls back into the package-private
 * compileUsing or tryCompileUsing, which wrap Compile.using or Compile.tryUsing in a Supplier.
 * Every such Supplier passes through the single compile path. That path holds a static fair
 * semaphore while the compilation runs, so requests going through this class never compile at the
 * same time.
 */
package oracle.wcsites.controllers.compilation.platform;

import java.util.concurrent.Semaphore;
import java.util.function.Supplier;

import oracle.wcsites.controllers.compilation.state.CompilationResult;
import oracle.wcsites.controllers.exception.InstrumentationException;

/**
 * The entry point to deliver a compilation request for Groovy compilation.
 *
 *
 */
public class Groovy
{
	/**
	 * Return a {@link PlatformBuilder} instance to assemble and make arrangements for a new compilation request.
	 * <p>
	 * A compilation needs to know the following:
	 * <ul>
	 * <li>Compilation configuration: the compilation should be performed with a specific set of configuration data such
	 * as the destination location for the compilation artifacts, any imports (class imports, static imports, class star
	 * imports) to include during compilation, the version of Groovy that is used to perform and persist the
	 * compilation artifacts, etc. The {@link PlatformBuilder} allows you to specify set of configuration through a
	 * {@link CompilerConfiguration} instance. Additionally, a {@link GroovyClassLoader} instance can be provided.
	 * <li>Compilation source: the code that must be compiled. A source can defined in the following ways:
	 * <ol>
	 * <li><em>String</em>: a string that represents source code that must be compiled.
	 * <li><em>Reference</em>: a reference in the form of a string to a resolvable resource from which the source code
	 * can be obtained.
	 * </ol>
	 * The {@link PlatformBuilder} allows you to define a {@link Function} that knows how to resolve a reference and
	 * return its content as a stream of bytes. The compilation process will invoke the resolver whenever the need is to
	 * extract an actual source code from a reference.
	 * </ul>
	 *
	 * @return
	 */
	public static PlatformBuilder platform()
	{
		return PlatformBuilder.create();
	}

	/**
	 * Perform a Groovy compilation with the given {@link PlatformBuilder}
	 *
	 * @param platformBuilder
	 * @return
	 */
	static CompilationResult<Class<?>> compileUsing(PlatformBuilder platformBuilder)
	{
		// The Supplier defers the work, so Compile.using runs only after the semaphore has been
		// acquired.
		return compileUsing(() -> Compile.using(platformBuilder));
	}

	/**
	 * Attempt a Groovy compilation with the given {@link PlatformBuilder}
	 *
	 * @param platformBuilder
	 * @return
	 */
	static CompilationResult<Class<?>> tryCompileUsing(PlatformBuilder platformBuilder)
	{
		// Takes the same serialized path as compileUsing; only the Compile entry point differs.
		return compileUsing(() -> Compile.tryUsing(platformBuilder));
	}

	/**
	 * Perform a Groovy compilation using the provided compile request produced by the passed in handler.
	 *
	 * @param compile
	 * @return
	 */
	private static CompilationResult<Class<?>> compileUsing(Supplier<CompilationResult<Class<?>>> compile)
	{
		return new Groovy().compile(compile);
	}

	/**
	 * One permit makes this a process-wide mutex shared by every call, and fairness true hands the
	 * permit to waiting threads in arrival order, so queued compilations are served first come,
	 * first served.
	 */
	private static final Semaphore mutex = new Semaphore(1, true);

	private Groovy()
	{}

	private CompilationResult<Class<?>> compile(Supplier<CompilationResult<Class<?>>> compile)
	{
		try
		{
			// Blocks until no other compilation holds the permit; the Supplier is invoked only
			// after this returns.
			mutex.acquire();
			CompilationResult<Class<?>> result = compile.get();
			return result;
		}
		catch (InterruptedException cause)
		{
			// An interrupt while waiting is rethrown as an unchecked InstrumentationException, so
			// callers never see InterruptedException and the compilation is not attempted.
			throw new InstrumentationException(cause);
		}
		finally
		{
			// Runs whether the Supplier returned or threw, so a failing compilation does not leave
			// later ones waiting.
			mutex.release();
		}
	}
}
