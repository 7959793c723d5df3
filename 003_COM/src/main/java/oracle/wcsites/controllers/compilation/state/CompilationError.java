/*
 * Carries the outcome of a failed compilation: the names of the failing sources, one root cause
 * and any further causes. Instances are built through the nested Builder and are read-only
 * afterwards. merge combines two errors into a new one. toExceptionMap turns the causes into a
 * lookup from source name to exception, gathering all syntax errors of one source into a single
 * CollatedCompilationException, and toString renders the same data for logs.
 */
package oracle.wcsites.controllers.compilation.state;

import static java.lang.System.lineSeparator;
import static java.util.Collections.emptyMap;
import static java.util.Collections.singleton;
import static java.util.Collections.unmodifiableCollection;
import static java.util.Collections.unmodifiableMap;
import static java.util.stream.Collectors.joining;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import oracle.wcsites.controllers.exception.CollatedCompilationException;
import oracle.wcsites.controllers.exception.InvalidControllerSourceException;

import org.codehaus.groovy.control.MultipleCompilationErrorsException;
import org.codehaus.groovy.control.messages.SyntaxErrorMessage;
import org.codehaus.groovy.syntax.SyntaxException;

/**
 * The error resulting from a compilation.
 * <p>
 * The compilation may be spread over various sources, so the error collects the failing sources and their causes.
 *
 *
 */
public class CompilationError
{
	/**
	 * Builds a CompilationError step by step; error sources form a set, so duplicates collapse,
	 * while chained causes keep the order in which they were added.
	 */
	public static class Builder
	{
		private final Collection<String> errorSources;
		private Throwable rootCause;
		private final Collection<Throwable> chainedCauses;

		Builder()
		{
			this.errorSources = new HashSet<>();
			this.chainedCauses = new LinkedList<>();
		}

		public Builder rootCause(final Throwable rootCause)
		{
			this.rootCause = rootCause;
			return this;
		}

		public Builder chainCause(final Throwable cause)
		{
			this.chainedCauses.add(cause);
			return this;
		}

		/**
		 * Replaces every source added so far; a null collection leaves the builder unchanged
		 * instead of clearing it.
		 */
		public Builder errors(final Collection<String> errorSources)
		{
			if (errorSources == null)
				return this;

			this.errorSources.clear();
			this.errorSources.addAll(errorSources);
			return this;
		}

		/**
		 * Adds to the sources already present rather than replacing them, unlike the collection
		 * overload.
		 */
		public Builder errors(final String errorSource, final String... more)
		{
			this.errorSources.add(errorSource);
			if (more == null)
				return this;

			this.errorSources.addAll(Arrays.asList(more));
			return this;
		}

		public CompilationError build()
		{
			return new CompilationError(this);
		}
	}

	public static Builder builder()
	{
		return new Builder();
	}

	public static CompilationError of(final Throwable cause)
	{
		return builder().rootCause(cause).build();
	}

	public final Collection<String> errorSources;
	public final Throwable rootCause;
	public final Collection<Throwable> chainedCauses;

	/**
	 * The builder's collections are wrapped, not copied, so any later change made through the same
	 * builder would show up here.
	 */
	private CompilationError(final Builder builder)
	{
		this.errorSources = unmodifiableCollection(builder.errorSources);
		this.rootCause = builder.rootCause;
		this.chainedCauses = unmodifiableCollection(builder.chainedCauses);
	}

	@Override
	public String toString()
	{
		// Example: a single source A and a root cause with message boom renders as "Compilation
		// error due to:", a line with [A], a blank line, "Root cause:", and boom.
		final StringBuilder b = new StringBuilder("Compilation error");
		if (!errorSources.isEmpty())
			b.append(" due to: ").append(lineSeparator()).append(errorSources);
		if (rootCause != null)
			b.append(lineSeparator()).append(lineSeparator()).append("Root cause: ").append(lineSeparator())
				.append(rootCause.getMessage());
		if (!chainedCauses.isEmpty())
		{
			b.append(lineSeparator()).append(lineSeparator()).append("Chained causes: ");
			final String chainedCausesPart = chainedCauses.stream().map(Throwable::getMessage)
				.collect(joining(lineSeparator()));
			b.append(lineSeparator()).append(chainedCausesPart);
		}

		return b.toString();
	}

	/**
	 * This error's root cause stays the root, the other error's root cause is appended as a
	 * chained cause, its chained causes follow, and the sources are unioned. Example: merging {A,
	 * root r1} with {B, root r2, chained c} gives sources {A, B}, root r1 and chained causes [r2,
	 * c].
	 */
	public CompilationError merge(final CompilationError other)
	{
		final Builder merger = builder().errors(this.errorSources).rootCause(this.rootCause)
			.chainCause(other.rootCause);
		// Each call uses the varargs errors overload, which adds to the set rather than replacing
		// it.
		other.errorSources.forEach(each -> merger.errors(each));
		other.chainedCauses.forEach(each -> merger.chainCause(each));

		return merger.build();
	}

	/**
	 * Entries from chained causes are put after those from the root cause, so for a source named
	 * in both, the chained cause's exception wins.
	 */
	public Map<String, Throwable> toExceptionMap()
	{
		// This is always a fresh HashMap, because a singleton is never empty, so putAll below can
		// write into it even when the root cause is null.
		final Map<String, Throwable> rootCauseMap = toExceptionMap(this.rootCause);
		final Map<String, Throwable> chainedCausesMap = toExceptionMap(this.chainedCauses);
		rootCauseMap.putAll(chainedCausesMap);

		return unmodifiableMap(rootCauseMap);
	}

	/**
	 * Map each failing source to its exception; syntax errors of the same source are collated together.
	 */
	private static Map<String, Throwable> toExceptionMap(final Collection<Throwable> causes)
	{
		// Causes other than the two recognised exception types are skipped, so a cause that names
		// no source adds no entry.
		if (causes == null || causes.isEmpty())
			return emptyMap();

		final Map<String, Throwable> mapped = new HashMap<String, Throwable>();

		for (final Throwable cause : causes)
		{
			if (MultipleCompilationErrorsException.class.isInstance(cause))
			{
				// Each syntax error is filed under the source locator it reports; the first one
				// for a source creates the collated exception and later ones are added to it.
				mapException(MultipleCompilationErrorsException.class.cast(cause), (syntaxError) -> {

					final SyntaxException error = syntaxError.getCause();
					final String source = error.getSourceLocator();
					final Throwable value = mapped.get(source);
					CollatedCompilationException collated = null;
					if (value == null)
					{
						collated = new CollatedCompilationException();
						mapped.put(source, collated);
					}
					else if (CollatedCompilationException.class.isInstance(value))
						collated = CollatedCompilationException.class.cast(value);

					collated.add(error);
				});
			}
			else if (InvalidControllerSourceException.class.isInstance(cause))
			{
				final InvalidControllerSourceException invalidSource = InvalidControllerSourceException.class
					.cast(cause);

				// An invalid source replaces any entry already stored under the same source name.
				mapped.put(invalidSource.getSource(), invalidSource);
			}
		}

		return mapped;
	}

	/**
	 * Passes only the SyntaxErrorMessage entries of the collector to the acceptor, in collector
	 * order; other message kinds are ignored, and a null error list does nothing.
	 */
	public static void mapException(final MultipleCompilationErrorsException cause,
			final Consumer<SyntaxErrorMessage> acceptor)
	{
		final List<?> errors = cause.getErrorCollector().getErrors();
		if (errors != null)
		{
			for (final Object each : errors)
			{
				if (SyntaxErrorMessage.class.isInstance(each))
				{
					final SyntaxErrorMessage syntaxError = SyntaxErrorMessage.class.cast(each);
					acceptor.accept(syntaxError);
				}
			}
		}
	}

	private static Map<String, Throwable> toExceptionMap(final Throwable rootCause)
	{
		return toExceptionMap(singleton(rootCause));
	}
}
