/*
 * Does the Groovy compilation that Groovy serializes. using compiles all sources of a PlatformBuilder
 * in one compilation unit and fails as a whole; tryUsing drops the sources that report errors and
 * compiles the rest again until they compile or none are left, giving a partial result. The
 * classes are defined in a fresh child of the builder's class loader, each one registered under
 * the source it came from, and the references between them form the dependency graph.
 */
package oracle.wcsites.controllers.compilation.platform;

import groovy.lang.GroovyClassLoader;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import oracle.wcsites.controllers.compilation.state.CompilationError;
import oracle.wcsites.controllers.compilation.state.CompilationResult;
import oracle.wcsites.controllers.compilation.state.DependencyGraph;
import oracle.wcsites.controllers.compilation.state.SourceRegistry;

import org.codehaus.groovy.ast.ClassNode;
import org.codehaus.groovy.ast.FieldNode;
import org.codehaus.groovy.ast.MethodNode;
import org.codehaus.groovy.ast.ModuleNode;
import org.codehaus.groovy.ast.Parameter;
import org.codehaus.groovy.control.CompilationUnit;
import org.codehaus.groovy.control.CompilerConfiguration;
import org.codehaus.groovy.control.MultipleCompilationErrorsException;
import org.codehaus.groovy.control.Phases;
import org.codehaus.groovy.tools.GroovyClass;

final class Compile
{
	private Compile()
	{}

	/**
	 * Compiles every source of the builder together; any error fails the whole compilation.
	 */
	static CompilationResult<Class<?>> using(PlatformBuilder builder)
	{
		if (builder.sources.isEmpty())
			return CompilationResult.empty();
		Map<String, String> texts = new LinkedHashMap<>();
		try
		{
			for (String source : builder.sources)
				texts.put(source, read(builder, source));
			return compile(builder, texts);
		}
		catch (Exception cause)
		{
			return CompilationResult.failed(CompilationError.builder().errors(builder.sources).rootCause(cause).build());
		}
	}

	/**
	 * Compiles the sources together, leaving out those that fail to read or to compile until the
	 * rest compiles; the result is partial when some sources were left out and failed when all were.
	 */
	static CompilationResult<Class<?>> tryUsing(PlatformBuilder builder)
	{
		if (builder.sources.isEmpty())
			return CompilationResult.empty();
		CompilationError error = null;
		Map<String, String> texts = new LinkedHashMap<>();
		for (String source : builder.sources)
		{
			try
			{
				texts.put(source, read(builder, source));
			}
			catch (Exception cause)
			{
				error = merge(error, CompilationError.builder().errors(source).rootCause(cause).build());
			}
		}
		while (!texts.isEmpty())
		{
			try
			{
				CompilationResult<Class<?>> result = compile(builder, texts);
				if (error == null)
					return result;
				return CompilationResult.partial(result.binaries, error).registered(result.sourceRegistry)
					.withDependencies(result.dependencyGraph).build();
			}
			catch (MultipleCompilationErrorsException cause)
			{
				Set<String> failing = new HashSet<>();
				CompilationError.mapException(cause,
					syntaxError -> failing.add(syntaxError.getCause().getSourceLocator()));
				failing.retainAll(texts.keySet());
				if (failing.isEmpty())
					failing.addAll(texts.keySet());
				error = merge(error, CompilationError.builder().errors(failing).rootCause(cause).build());
				texts.keySet().removeAll(failing);
			}
			catch (Exception cause)
			{
				error = merge(error, CompilationError.builder().errors(texts.keySet()).rootCause(cause).build());
				texts.clear();
			}
		}
		return CompilationResult.failed(error);
	}

	private static CompilationError merge(CompilationError first, CompilationError next)
	{
		return first == null ? next : first.merge(next);
	}

	private static String read(PlatformBuilder builder, String source) throws IOException
	{
		try (InputStream in = builder.sourceStreamProvider.apply(source))
		{
			if (in == null)
				throw new IOException("No content for source " + source);
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Compiles the given source texts, keyed by source id, in one unit and loads the classes.
	 */
	private static CompilationResult<Class<?>> compile(PlatformBuilder builder, Map<String, String> texts)
	{
		CompilerConfiguration configuration = builder.configuration != null ? builder.configuration
			: CompilerConfiguration.DEFAULT;
		GroovyClassLoader parent = builder.classLoader != null ? builder.classLoader
			: new GroovyClassLoader(Compile.class.getClassLoader(), configuration);
		CompilationUnit unit = new CompilationUnit(configuration, null, parent);
		texts.forEach(unit::addSource);
		unit.compile(Phases.CLASS_GENERATION);

		// class name -> source id, and class name -> names of the other compiled classes it uses
		Map<String, String> sourceOf = new HashMap<>();
		Map<String, ClassNode> nodes = new HashMap<>();
		for (ModuleNode module : unit.getAST().getModules())
		{
			for (ClassNode node : module.getClasses())
			{
				sourceOf.put(node.getName(), module.getContext().getName());
				nodes.put(node.getName(), node);
			}
		}
		Map<String, byte[]> pending = new LinkedHashMap<>();
		for (GroovyClass each : unit.getClasses())
			pending.put(each.getName(), each.getBytes());
		UnitLoader loader = new UnitLoader(parent, configuration, new HashMap<>(pending));

		Map<String, Class<?>> binaries = new LinkedHashMap<>();
		SourceRegistry registry = SourceRegistry.empty();
		Map<String, Set<String>> references = new HashMap<>();
		for (String name : pending.keySet())
		{
			try
			{
				binaries.put(name, Class.forName(name, false, loader));
			}
			catch (ClassNotFoundException e)
			{
				throw new IllegalStateException("Compiled class " + name + " could not be loaded", e);
			}
			String outer = name.indexOf('$') > 0 ? name.substring(0, name.indexOf('$')) : name;
			String source = sourceOf.getOrDefault(name, sourceOf.get(outer));
			if (source != null)
				registry = registry.register(name, source);
			ClassNode node = nodes.get(name);
			if (node != null)
				references.put(name, usedTypes(node, pending.keySet()));
		}
		return CompilationResult.success(binaries).registered(registry)
			.withDependencies(DependencyGraph.create(references)).build();
	}

	/**
	 * The compiled classes that a class names as super type, field type or method signature type.
	 */
	private static Set<String> usedTypes(ClassNode node, Collection<String> compiled)
	{
		Set<String> used = new LinkedHashSet<>();
		used.add(node.getSuperClass().getName());
		for (ClassNode each : node.getInterfaces())
			used.add(each.getName());
		for (FieldNode field : node.getFields())
			used.add(field.getType().getName());
		for (MethodNode method : node.getMethods())
		{
			used.add(method.getReturnType().getName());
			for (Parameter parameter : method.getParameters())
				used.add(parameter.getType().getName());
		}
		used.retainAll(compiled);
		used.remove(node.getName());
		return used;
	}

	/**
	 * Defines the classes of one compilation on demand, so that their order does not matter.
	 */
	private static final class UnitLoader extends GroovyClassLoader
	{
		private final Map<String, byte[]> pending;

		UnitLoader(ClassLoader parent, CompilerConfiguration configuration, Map<String, byte[]> pending)
		{
			super(parent, configuration);
			this.pending = pending;
		}

		@Override
		protected Class<?> findClass(String name) throws ClassNotFoundException
		{
			byte[] bytes = pending.remove(name);
			return bytes != null ? defineClass(name, bytes) : super.findClass(name);
		}
	}
}
