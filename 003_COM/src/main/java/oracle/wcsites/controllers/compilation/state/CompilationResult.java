/*
 * Holds the outcome of compiling a set of controllers: whether it fully succeeded, partly
 * succeeded or failed, the compiled binaries keyed by unit name, and any error. Results that did
 * not fail can also carry a source registry and a dependency graph. The static factories set the
 * state through the Builder, and success and partial return the builder so the registry and graph
 * can be attached before build. dependentSources uses the registry and graph together to find,
 * transitively, which sources depend on given source ids. It refuses to run for failed results or
 * when either is missing.
 */
package oracle.wcsites.controllers.compilation.state;

import static java.lang.System.lineSeparator;
import static java.util.Collections.emptySet;
import static java.util.Collections.singleton;
import static java.util.Collections.unmodifiableCollection;
import static java.util.Collections.unmodifiableMap;
import static java.util.stream.Collectors.joining;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;

/**
 * The result of an attempted compilation to build a set of controllers (controller-1, controller-2, ..., controller-n).
 *
 *
 */
public class CompilationResult<B>
{
	/**
	 * Each state method sets both flags, so exactly one of success, partial or failed holds, and
	 * success and partial are never both true.
	 */
	public static class Builder<C>
	{
		private boolean success;
		private boolean partial;
		private Map<String, C> binaries;
		private CompilationError error;
		private SourceRegistry sourceRegistry;
		private DependencyGraph dependencyGraph;

		/**
		 * An empty result counts as a success with no binaries and with an empty registry and
		 * graph already attached.
		 */
		private Builder<C> empty()
		{
			success = true;
			partial = false;

			binaries = Collections.emptyMap();
			error = null;
			sourceRegistry = SourceRegistry.empty();
			dependencyGraph = DependencyGraph.empty();

			return this;
		}

		/**
		 * Leaves the registry and graph as they are, null on a new builder, until registered and
		 * withDependencies are called; without them dependentSources throws.
		 */
		private Builder<C> success(final Map<String, C> binaries)
		{
			success = true;
			partial = false;

			this.binaries = binaries;
			error = null;

			return this;
		}

		private Builder<C> partial(final Map<String, C> binaries, final CompilationError error)
		{
			success = false;
			partial = true;

			this.binaries = binaries;
			this.error = error;

			return this;
		}

		/**
		 * Empties the binaries and clears the registry and graph, and the two setters below then
		 * reject any further change.
		 */
		private Builder<C> failed(CompilationError error)
		{
			success = false;
			partial = false;

			binaries = Collections.emptyMap();
			this.error = error;
			sourceRegistry = null;
			dependencyGraph = null;

			return this;
		}

		/**
		 * Allowed only after success or partial; a builder in the failed state has both flags
		 * false and throws.
		 */
		public Builder<C> registered(SourceRegistry sourceRegistry)
		{
			if (!success && !partial)
				throw new IllegalArgumentException("Source registry cannot be set for failed compilation");
			this.sourceRegistry = sourceRegistry;
			return this;
		}

		public Builder<C> withDependencies(DependencyGraph dependencyGraph)
		{
			if (!success && !partial)
				throw new IllegalArgumentException("Dependency graph cannot be set for failed compilation");
			this.dependencyGraph = dependencyGraph;
			return this;
		}

		public CompilationResult<C> build()
		{
			return new CompilationResult<>(this);
		}
	}

	/**
	 * Returns a finished result, whereas success and partial return a builder that still needs
	 * build.
	 */
	public static <E> CompilationResult<E> empty()
	{
		return CompilationResult.<E> builder().empty().build();
	}

	public static <E> Builder<E> success(final Map<String, E> binaries)
	{
		return CompilationResult.<E> builder().success(binaries);
	}

	public static <E> Builder<E> partial(final Map<String, E> binaries, final CompilationError cause)
	{
		return CompilationResult.<E> builder().partial(binaries, cause);
	}

	public static <E> CompilationResult<E> failed(CompilationError cause)
	{
		return CompilationResult.<E> builder().failed(cause).build();
	}

	private static <E> Builder<E> builder()
	{
		return new Builder<>();
	}

	public final boolean success;
	public final boolean partial;
	public final Map<String, B> binaries;
	public final CompilationError error;
	public final SourceRegistry sourceRegistry;
	public final DependencyGraph dependencyGraph;

	/**
	 * binaries must not be null here, because Collections.unmodifiableMap rejects null.
	 */
	private CompilationResult(final Builder<B> builder)
	{
		this.success = builder.success;
		this.partial = builder.partial;
		this.binaries = unmodifiableMap(builder.binaries);
		this.error = builder.error;
		// A failed result always drops the registry and graph, whatever the builder held.
		this.sourceRegistry = (!success && !partial) ? null : builder.sourceRegistry;
		this.dependencyGraph = (!success && !partial) ? null : builder.dependencyGraph;
	}

	public B binary(final String compileUnitName)
	{
		return Optional.ofNullable(binaries).orElse(Collections.emptyMap()).get(compileUnitName);
	}

	public Collection<String> dependentSources(final String... ids)
	{
		checkPrerequisites();
		return this.collectDependentSources(Arrays.asList(ids));
	}

	public Collection<String> dependentSources(final Collection<String> ids)
	{
		checkPrerequisites();
		return this.collectDependentSources(ids);
	}

	/**
	 * Searches each id separately and unions the answers, and ids given twice are searched once.
	 * Example: if A has dependents {C} and B has {C, D}, the result is {C, D}.
	 */
	private Collection<String> collectDependentSources(final Collection<String> ids)
	{
		final Collection<String> idsToSearchFor = new HashSet<>(ids);

		// The stream is parallel, so each step merges into a fresh set instead of mutating the shared identity
		return (Collection<String>) idsToSearchFor.parallelStream().map((id) -> dependentSources(id))
			.reduce(new HashSet<>(), (final Collection<String> current, final Collection<String> more) -> {
				final Collection<String> merged = new HashSet<>(current);
				merged.addAll(more);
				return merged;
			});
	}

	/**
	 * Starts the walk from the single id with nothing collected; the starting id appears in the
	 * answer only if some chain of dependents leads back to it.
	 */
	private Collection<String> dependentSources(final String id)
	{
		checkPrerequisites();
		return unmodifiableCollection(visitNode(emptySet(), singleton(id)));
	}

	/**
	 * One step of the walk: the given source ids are looked up in the registry, the graph gives
	 * the dependents of each name found, and the registry maps those back to source ids. Example:
	 * A yields a, whose dependent b belongs to source B. B is new, so the walk continues from B
	 * with {B} collected, and it stops when B's names have no dependents.
	 */
	private Collection<String> visitNode(final Collection<String> currentSources, final Collection<String> nodes)
	{
		final Collection<String> classes = sourceRegistry.lookupAll(nodes);
		final Collection<String> depClassesContainer = new LinkedHashSet<>();
		for (final String eachNode : classes)
		{
			final Collection<String> deps = dependencyGraph.dependents(eachNode);
			depClassesContainer.addAll(deps);
		}

		if (depClassesContainer.isEmpty())
			return currentSources;

		final Collection<String> depsContainer = sourceRegistry.sourceIds(depClassesContainer);

		// Stops once every source found in this step has already been collected, which ends the
		// recursion on cycles such as A depending on B and B on A.
		if (currentSources.containsAll(depsContainer))
			return currentSources;

		final Collection<String> newDepSources = new LinkedHashSet<>(currentSources);
		newDepSources.addAll(depsContainer);

		// Recurses from all sources found in this step, including ones seen earlier; the collected
		// set only grows, so every call that reaches here adds at least one new source.
		return visitNode(newDepSources, depsContainer);
	}

	/**
	 * The graph is checked before the registry, so a result missing both reports the missing
	 * graph, and a failed result reports the failure first.
	 */
	private void checkPrerequisites()
	{
		this.ensureDependencyGraphNotNull();
		this.ensureSourceRegistryNotNull();
	}

	private void ensureSourceRegistryNotNull()
	{
		ensureNotFailed();

		if (this.sourceRegistry == null)
			throw new IllegalStateException("Dependent sources cannot be evaluated because the source registry is not available for this compilation result."
				.concat(" Use CompilationResult.Builder.register to set the source registry or recompile to the generate the source registry"));
	}

	private void ensureDependencyGraphNotNull()
	{
		ensureNotFailed();

		if (this.dependencyGraph == null)
			throw new IllegalStateException("Dependent sources cannot be evaluated because the dependency graph is not available for this compilation result."
				.concat(" Use CompilationResult.Builder.withDependencies to set the dependency graph or recompile the generate the dependency graph"));
	}

	private void ensureNotFailed()
	{
		if (!this.success && !this.partial)
			throw new IllegalStateException("Dependent sources cannot be evaluated because the compilation failed.");
	}

	@Override
	public String toString()
	{
		final StringBuilder b = new StringBuilder("Compilation ");
		// Partial is checked only when success is false, which matches the builder's rule that the
		// two are never both true.
		b.append(success ? "successful" : partial ? "partial" : "failed");

		if (success || partial)
		{
			final String binariesAsString = binaries.entrySet().stream()
				.map((final Entry<String, B> entry) -> entry.getKey() + " -> " + entry.getValue())
				.collect(joining(lineSeparator()));

			b.append(lineSeparator()).append(lineSeparator()).append("Binaries:").append(lineSeparator())
				.append(binariesAsString).append(lineSeparator()).append(lineSeparator()).append("Source Registry:")
				.append(lineSeparator()).append(sourceRegistry).append(lineSeparator()).append(lineSeparator())
				.append("Dependency Graph:").append(lineSeparator()).append(dependencyGraph);
		}

		// The error is shown for partial and failed results; a successful result never prints it,
		// since the builder sets the error to null.
		if (!success && error != null)
			b.append(lineSeparator()).append(lineSeparator()).append(error);

		return b.toString();
	}
}
