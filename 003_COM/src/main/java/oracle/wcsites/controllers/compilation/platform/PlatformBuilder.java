/*
 * Collects the settings for one Groovy compilation and starts it. Callers chain setClassLoader,
 * configure, streamSources and addSources in any order, then call compile or tryCompile. Those
 * pass the builder itself to Groovy, so compile code in this package reads the fields directly.
 * Nothing is checked or copied here, so any value left unset reaches that code as null.
 */
package oracle.wcsites.controllers.compilation.platform;

import groovy.lang.GroovyClassLoader;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.function.Function;

import oracle.wcsites.controllers.compilation.state.CompilationResult;

import org.codehaus.groovy.control.CompilerConfiguration;

/**
 * The entry point to make assembly arrangements such as (but not limited to) the following:
 * <ol>
 * <li>Specify a compilation configuration
 * <li>Supply sources to compile
 * <li>Trigger compilation
 * </ol>
 *
 *
 */
public class PlatformBuilder
{
	/**
	 * A set, so a source added twice is kept once and the order in which sources were added is not
	 * kept.
	 */
	final Collection<String> sources = new HashSet<>();
	/**
	 * Package-private so the compile code in this package can read these without getters; each
	 * setter simply replaces the previous value.
	 */
	GroovyClassLoader classLoader;
	CompilerConfiguration configuration;
	Function<String, InputStream> sourceStreamProvider;

	/**
	 * Create a new {@link PlatformBuilder} factory method.
	 *
	 * @return
	 */
	public static PlatformBuilder create()
	{
		return new PlatformBuilder();
	}

	private PlatformBuilder()
	{}

	public PlatformBuilder setClassLoader(GroovyClassLoader classLoader)
	{
		this.classLoader = classLoader;
		return this;
	}

	/**
	 * Configure the compiler using an instance {@link CompilerConfiguration}
	 *
	 * @param configuration The {@link CompilerConfiguration} instance that defines the how compilation must occur
	 * @return {@link PlatformBuilder}
	 */
	public PlatformBuilder configure(CompilerConfiguration configuration)
	{
		this.configuration = configuration;
		return this;
	}

	/**
	 * Define a {@link Function} that knows how to resolve a reference to a source and return its content as an
	 * {@link InputStream}.
	 *
	 * @param sourceStreamProvider The {@link Function} that knows how to initiate build a stream from a reference
	 *            pointing to a source
	 * @return {@link PlatformBuilder} a reference to the builder instance
	 */
	public PlatformBuilder streamSources(Function<String, InputStream> sourceStreamProvider)
	{
		this.sourceStreamProvider = sourceStreamProvider;
		return this;
	}

	/**
	 * Add one or more representation of sources to compile (they could be code units, reference to code units, etc).
	 *
	 * @param source The first source to be added
	 * @param more Other sources to be added
	 * @return {@link PlatformBuilder}
	 */
	public PlatformBuilder addSources(String source, String... more)
	{
		// The first source is added on its own and the rest are then added in bulk, so a call with
		// a single argument also works.
		sources.add(source);
		return addSources(Arrays.asList(more));
	}

	/**
	 * Add multiple sources to compile
	 *
	 * @param sources The sources to compile.
	 * @return {@link PlatformBuilder}
	 */
	public PlatformBuilder addSources(Collection<String> sources)
	{
		this.sources.addAll(sources);
		return this;
	}

	/**
	 * Blocks while any other compilation through Groovy is in progress, because Groovy runs every
	 * request under its shared semaphore.
	 */
	public CompilationResult<Class<?>> compile()
	{
		return Groovy.compileUsing(this);
	}

	/**
	 * Attempt to trigger the compilation. This is similar to {@link PlatformBuilder#compile()} except that this method
	 * attempts to recover from erroneous condition that may have led to failure.
	 *
	 * @return {@link CompilationResult} a result containing the result compilation which may include one or more
	 * compiled code unit or errors resulting from the compilation
	 */
	public CompilationResult<Class<?>> tryCompile()
	{
		return Groovy.tryCompileUsing(this);
	}
}
