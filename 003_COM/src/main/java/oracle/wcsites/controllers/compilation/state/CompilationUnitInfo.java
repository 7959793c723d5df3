/*
 * Describes one compilation unit by name, together with the units it references and the units that
 * reference it. Values are assembled through the nested Builder, whose sets drop duplicates, and
 * are read-only once built. copyBuilder starts a new builder from an existing value so more links
 * can be added. none gives a shared value with no name and no links.
 */
package oracle.wcsites.controllers.compilation.state;

import static java.util.Collections.emptySet;
import static java.util.Collections.unmodifiableCollection;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public class CompilationUnitInfo
{
	public static class Builder
	{
		private final String name;
		private final Collection<String> references;
		private final Collection<String> dependents;

		/**
		 * Both link collections start as fresh empty sets owned by this builder.
		 */
		private Builder(final String name)
		{
			this.name = name;
			this.references = compilationUnitContainer();
			this.dependents = compilationUnitContainer();
		}

		public Builder reference(final String reference)
		{
			references.add(reference);
			return this;
		}

		public Builder dependent(final String dependent)
		{
			dependents.add(dependent);
			return this;
		}

		public Builder references(final Collection<String> references)
		{
			this.references.addAll(references);
			return this;
		}

		public Builder dependents(final Collection<String> dependents)
		{
			this.dependents.addAll(dependents);
			return this;
		}

		public CompilationUnitInfo build()
		{
			return create(this);
		}

		@Override
		public String toString()
		{
			final StringBuilder b = new StringBuilder();
			b.append(name).append(": ");
			b.append("{ referenced by: ").append(dependents).append("; references: ").append(references).append(" }");

			return b.toString();
		}
	}

	public static Builder builder(final String compilationUnitName)
	{
		return new Builder(compilationUnitName);
	}

	/**
	 * Unlike from, returns the builder so links can be added before build; the source value is
	 * left untouched.
	 */
	public static Builder copyBuilder(final CompilationUnitInfo source)
	{
		return builder(source.name).dependents(source.dependents).references(source.references);
	}

	/**
	 * Built once with a null name and empty links, and shared by every call to none.
	 */
	private static final CompilationUnitInfo $$NONE$$ = builder(null).dependents(noDeps()).references(noRefs()).build();

	public static CompilationUnitInfo none()
	{
		return $$NONE$$;
	}

	public static CompilationUnitInfo of(final String name)
	{
		return builder(name).build();
	}

	public static CompilationUnitInfo from(final CompilationUnitInfo source)
	{
		return builder(source.name).dependents(source.dependents).references(source.references).build();
	}

	private static CompilationUnitInfo create(final Builder builder)
	{
		return new CompilationUnitInfo(builder);
	}

	/**
	 * dependents are the units that reference this one, shown as "referenced by"; references are
	 * the units this one refers to.
	 */
	public final String name;
	final Collection<String> dependents;
	final Collection<String> references;

	/**
	 * The builder's sets are wrapped, not copied, so the value shares them with the builder that
	 * made it.
	 */
	private CompilationUnitInfo(final Builder builder)
	{
		this.name = builder.name;
		this.dependents = Collections.unmodifiableCollection(builder.dependents);
		this.references = Collections.unmodifiableCollection(builder.references);
	}

	private static Collection<String> compilationUnitContainer()
	{
		return new HashSet<>();
	}

	private static Collection<String> noDeps()
	{
		return emptySet();
	}

	private static Collection<String> noRefs()
	{
		return emptySet();
	}

	/**
	 * Wraps the already read-only collection again, so callers cannot change the links through
	 * either accessor.
	 */
	public Collection<String> referencedBy()
	{
		return unmodifiableCollection(dependents);
	}

	public Collection<String> references()
	{
		return unmodifiableCollection(references);
	}

	/**
	 * Example: unit X, referenced by Y and referring to Z, renders as X: { referenced by: [Y];
	 * references: [Z] }.
	 */
	@Override
	public String toString()
	{
		final StringBuilder b = new StringBuilder();
		b.append(name).append(": ");
		b.append("{ referenced by: ").append(dependents).append("; references: ").append(references).append(" }");

		return b.toString();
	}
}
