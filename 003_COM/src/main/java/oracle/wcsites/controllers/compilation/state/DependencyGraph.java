/*
 * Builds an immutable two-way reference graph between compilation units from a map of each unit to
 * the unit names it references. populate walks that map once and creates one
 * CompilationUnitInfo.Builder for every name it meets, whether as a key or as a reference. It
 * records each forward reference on the referencing builder and the reverse edge on the referenced
 * one, then builds every builder into a fresh map that is wrapped read-only. The references and
 * dependents queries only read that finished map, and null or empty input always yields the single
 * shared EMPTY instance.
 */
package oracle.wcsites.controllers.compilation.state;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Dependency graph encapsulates the relationships between different class files. It helps to
 * answer questions like what are all the class files that are referenced and being referenced by a
 * source file.
 */
public final class DependencyGraph {

  /**
   * Built once at class initialisation. empty(), populate on null or empty input, and copy of an
   * empty graph all hand back this same instance, which is why copy can compare by identity.
   */
  private static final DependencyGraph EMPTY = from(Collections.emptyMap());

  /**
   * Builds an empty dependency graph.
   * 
   * @return returns an empty dependency graph.
   */
  public static DependencyGraph empty() {
    return EMPTY;
  }

  /**
   * Factory method to build up dependency graph.
   * 
   * @param references :type:String => class and their references represented as a map in the form
   *        [class] -> [\{references\}]
   * @return returns dependency graph populated with the {@code references} provided.
   */
  public static DependencyGraph create(Map<String, Set<String>> references) {
    return populate(references);
  }

  /**
   * Creates a copy of this immutable graph information.
   * 
   * @param source
   * @return returns snapshot of the graph state.
   */
  public static DependencyGraph copy(DependencyGraph source) {
    // Identity check against the shared empty instance. Any other graph is rewrapped around the
    // same underlying map, so no entries are duplicated.
    if (source == empty())
      return source;

    return from(source.graph);
  }

  /**
   * For internal use.
   * 
   * @param graph :type:String
   * @return
   */
  public static DependencyGraph from(Map<String, CompilationUnitInfo> graph) {
    return new DependencyGraph(graph);
  }

  /* Unmodifiable view of the compilation unit name to its info */
  public final Map<String, CompilationUnitInfo> graph;

  /**
   * Initialise a new graph for internal use
   * 
   * @param graph
   */
  private DependencyGraph(Map<String, CompilationUnitInfo> graph) {
    // Wraps the map without copying it. Callers cannot change the graph through this field, but
    // changes made through the map passed to from still show through.
    this.graph = Collections.unmodifiableMap(graph);
  }

  /**
   * Create a new Map that will capture the relationship between {@code String} and
   * {@code CompilationUnitInfo}.
   * 
   * @return {@link Map}
   */
  private static Map<String, CompilationUnitInfo> newTable() {
    return new HashMap<>();
  }

  /**
   * Retrieves a new mapping structure which will help to build up the
   * {@link CompilationUnitInfo.Builder}.
   * 
   * @return {@code Map<String, CompilationUnitInfo.Builder>}
   */
  private static Map<String, CompilationUnitInfo.Builder> newMapping() {
    // TABLE : <compilation-unit> : <builder>
    return new HashMap<>();
  }

  /**
   * Returns the current state as string.
   */
  @Override
  public String toString() {
    // Produces one line per unit from CompilationUnitInfo.toString, in HashMap iteration order, so
    // the output order is not stable between graphs.
    return graph.entrySet().stream().map(entry -> {
      CompilationUnitInfo info = entry.getValue();
      return info.toString();
    }).collect(Collectors.joining(System.lineSeparator()));
  }


  /**
   * Populates the dependency graph.
   * 
   * @param references :type:String => [class] -> [refs\{\}]
   */
  private static DependencyGraph populate(Map<String, Set<String>> references) {
    if (references == null || references.isEmpty()) {
      // exit early
      return empty();
    }

    // Holds one builder per unit name, keyed by name, so a unit that appears both as a key and
    // inside other units' reference sets gets all its edges on a single builder. Example: {A=[B,
    // A], C=[B]} ends with builders for A, B and C; A references B, C references B, and B lists A
    // and C as dependents.
    Map<String, CompilationUnitInfo.Builder> transformers = newMapping();
    for (Map.Entry<String, ? extends Collection<String>> each : references.entrySet()) {
      String classRef = each.getKey();
      // Lookup the top level row
      Collection<String> referencedClassNames = each.getValue();
      // Get back the builder status
      CompilationUnitInfo.Builder infoBuilder =
          transformers.computeIfAbsent(classRef, key -> CompilationUnitInfo.copyBuilder(CompilationUnitInfo.of(classRef)));
      // Instill the information back into the map
      transformers.put(classRef, infoBuilder);
      // Populate the references to refer to the parent
      for (String referencedClassRef : referencedClassNames) {
        // Self-references are dropped, so for A=[A] the unit A is still added to the graph but
        // gets no edge to itself.
        if (!Objects.equals(classRef, referencedClassRef)) {
          infoBuilder.reference(referencedClassRef);
          // The referenced class must also know about its dependent.
          CompilationUnitInfo.Builder depInfoBuilder =
              transformers.computeIfAbsent(referencedClassRef, key -> CompilationUnitInfo.copyBuilder(CompilationUnitInfo.of(referencedClassRef)));
          // Records the reverse edge on the referenced unit's builder. The computeIfAbsent above
          // creates that builder when the name has not yet been seen as a key, so units that are
          // only referenced still appear in the graph.
          depInfoBuilder.dependent(classRef);
          transformers.put(referencedClassRef, depInfoBuilder);
        }
      }
      // Go over the next record
    }
    // Build a new graph
    Map<String, CompilationUnitInfo> transformed = newTable();
    // Every builder, including those created only for referenced names, is built exactly once
    // here. The resulting map holds one entry per distinct name met during the walk.
    transformers.forEach((ref, builder) -> {
      CompilationUnitInfo info = transformed.put(ref, builder.build());
    });
    return from(transformed);
  }

  public Collection<String> references(String compilationUnit) {
    return references(graph, compilationUnit);
  }

  public Collection<String> dependents(String compilationUnit) {
    return dependents(graph, compilationUnit);
  }

  /**
   * For a given compilationUnit the collection returns all the references from that class.
   * 
   * @param graph
   * @param compilationUnit
   * @return returns the collection of class names referenced by {@code compilationUnit}
   */
  private Collection<String> references(Map<String, CompilationUnitInfo> graph, String compilationUnit) {
    // A name not in the graph falls back to CompilationUnitInfo.none() instead of null, so callers
    // get whatever that placeholder reports rather than a lookup failure.
    CompilationUnitInfo info = graph.get(compilationUnit);
    // In case there are no info
    info = Optional.ofNullable(info).orElse(CompilationUnitInfo.none());
    return info.references();
  }

  /**
   * For a given compilationUnit the collection returns all the referenced-by classes.
   * 
   * @param graph
   * @param compilationUnit
   * @return returns the collection of class names that reference {@code compilationUnit}
   */
  private Collection<String> dependents(Map<String, CompilationUnitInfo> graph, String compilationUnit) {
    // Uses the same fallback as references but reads the reverse edges, which populate filled in
    // through dependent for every unit that names this one.
    CompilationUnitInfo info = graph.get(compilationUnit);
    // In case there are no info
    info = Optional.ofNullable(info).orElse(CompilationUnitInfo.none());
    return info.referencedBy();
  }
}
