/*
 * Keeps an immutable mapping from compilation unit names to the source id each was built from,
 * plus reverse lookups from source ids back to the units. Every change goes through register,
 * which copies the whole map into a new HashMap, adds one entry and returns a new registry.
 * Existing instances therefore never change and can be shared. Reverse lookups scan every entry
 * and group unit names by source id; there is no stored reverse index, so their cost grows with
 * the size of the registry.
 */
package oracle.wcsites.controllers.compilation.state;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.stream.Collectors;

public final class SourceRegistry {

  /**
   * Shared instance returned by empty(). Because it is read-only, it can serve as the starting
   * point for any chain of register calls.
   */
  private static final SourceRegistry EMPTY_REGISTRY = from(Collections.emptyMap());

  /**
   * Factory to build a registry instance.
   * 
   * @return returns an empty registry.
   */
  public static SourceRegistry empty() {
    return EMPTY_REGISTRY;
  }


  /**
   * Creates a copy of this immutable registry information.
   * 
   * @param source
   * @return returns snapshot of the registry state.
   */
  public static SourceRegistry copy(SourceRegistry source) {
    // No need to make an empty registry, it is practically immutable
    return from(source.registry);
  }


  /**
   * Internal API.
   * 
   * @param registry
   * @return
   */
  public static SourceRegistry from(Map<String, String> registry) {
    // Instantiate a new registry instance
    return new SourceRegistry(registry);
  }

  /**
   * Read-only view keyed by compilation unit name. Many names can map to the same source id, but
   * each name has at most one source id, and registering a name again replaces its id.
   */
  public final Map<String, String> registry;

  private SourceRegistry(Map<String, String> registry) {
    // Wraps the map without copying it, so whatever map from receives stays reachable and visible
    // through this view.
    this.registry = Collections.unmodifiableMap(registry);
  }

  /**
   * Returns a new registry which can be populated.
   * 
   * @return returns registry - map.
   */
  private static Map<String, String> newRegistryContainer() {
    // WCS class name to source id mapping.
    // key = WCS class name
    // value = java source id field denoted by full-qualified class name
    return new HashMap<>();
  }


  /**
   * Returns a registry that will help in reverse-lookup of source id to WCS class name(s).
   * 
   * @return returns registry - map.
   */
  private static Map<String, Collection<String>> newReverseLookupContainer() {
    // Source id to WCS class names mapping.
    // key = java source id field denoted by full-qualified class name
    // value = WCS class name
    return new HashMap<>();
  }

  /**
   * Container to capture source ids.
   * 
   * @return returns a set.
   */
  private static Collection<String> newSourceRefContainer() {
    // A HashSet, so repeated source ids produced by sourceIds collapse into one.
    return new HashSet<>();
  }

  /**
   * Container to capture compilation unit names.
   * 
   * @return returns a set.
   */
  private static Collection<String> newCompileRefContainer() {
    // A HashSet, so a unit name found under several source ids is counted once.
    return new HashSet<>();
  }


  /*
   * Override the #toString method to display the registry as expected
   */
  @Override
  public String toString() {
    // Produces one "name -> sourceId" line per entry, in HashMap iteration order.
    return registry.entrySet().stream().map(entry -> {
      String compUnit = entry.getKey();
      String sourceRef = entry.getValue();
      return compUnit + " -> " + sourceRef.toString();
    }).collect(Collectors.joining(System.lineSeparator()));
  }

  /**
   * Registers the source id that is associated to the WCS compilation unit name.
   * 
   * @param compilationUnitName denoted by the WCS name to be associated to the Java source class
   * @param sourceId usually denoted by the present view of the system.
   * @return returns a new immutable registry instance.
   */
  public SourceRegistry register(String compilationUnitName, String sourceId) {
    // change internal data structure
    Map<String, String> newRegistry = newRegistryContainer();
    // copy current data
    newRegistry.putAll(registry);
    // update with new one, ensures fast put
    newRegistry.put(compilationUnitName, sourceId);
    // an immutable new registry.
    return from(newRegistry);
  }

  /**
   * Reports the corresponding source id mapped/associated to the WCS name.
   * 
   * @param compilationUnitName
   * @return returns the source id (full-qualified java class name).
   */
  public String sourceId(String compilationUnitName) {
    // Returns null for a name that was never registered.
    return registry.get(compilationUnitName);
  }

  /**
   * Returns the corresponding source ids for the WCS names of the java classes.
   * 
   * @param compilationUnitNames - WCS name of the java classes.
   * @return returns a collection of source ids - full-qualified java class names.
   */
  public Collection<String> sourceIds(Collection<String> compilationUnitNames) {
    // A container to hold the source ids
    Collection<String> sourceIds = newSourceRefContainer();
    // Resolves names one by one through sourceId. An unregistered name puts null into the set, and
    // two names sharing a source id give a single entry. Example: with registry {X=s1, Y=s1},
    // names [X, Y, Z] yield {s1, null}.
    compilationUnitNames.stream().forEach(className -> {
      // Retrieve the Java source name (full-qualified class name)
      sourceIds.add(sourceId(className));
    });
    return Collections.unmodifiableCollection(sourceIds);
  }

  /**
   * Reverse-lookup operation on the registry.
   * 
   * @param sourceId - usually denoted by the java source that is associated to a WCS name.
   * @return returns a collection of WCS compilation unit name(s).
   */
  public Collection<String> lookup(String sourceId) {
    // Delegates to the map form with a one-element set, so an unknown id gives an empty collection
    // rather than null.
    Map<String, Collection<String>> classes = lookup(Collections.singleton(sourceId));
    // The returned value is unique
    return Collections.unmodifiableCollection(classes.getOrDefault(sourceId, Collections.emptySet()));
  }

  /**
   * Reverse-lookup operation on the registry.
   * 
   * @param sourceIds - usually denoted by the java source that is associated to a WCS name.
   * @return returns a collection of WCS compilation unit name(s) that are impacted by the source
   *         ids.
   */
  public Collection<String> lookupAll(Collection<String> sourceIds) {
    // Example: with registry {X=s1, Y=s1, Z=s2}, lookupAll([s1, s2]) first yields {s1=[X, Y],
    // s2=[Z]} and then flattens that to {X, Y, Z}.
    Map<String, Collection<String>> classes = lookup(sourceIds);
    // We need to make them into unique
    Collection<String> accumulated = newCompileRefContainer();
    classes.entrySet().forEach(entry -> {
      accumulated.addAll(entry.getValue());
    });
    // Unmodifiable set
    return Collections.unmodifiableCollection(accumulated);
  }

  /**
   * A reverse lookup indicating how many compilation units are impacted by the associated source
   * ids.
   * 
   * @param sourceIds - usually denoted by the java source that is associated to a WCS name.
   * @return returns a map containing the source id z->[compilation units affected]
   */
  public Map<String, Collection<String>> lookup(Collection<String> sourceIds) {
    Map<String, Collection<String>> classes = newReverseLookupContainer();
    // Scans the full registry, and each entry whose source id is in sourceIds adds its unit name
    // to that id's set. Ids with no units get no key at all, and the speed of contains depends on
    // the collection the caller passes.
    for (Map.Entry<String, String> each : registry.entrySet()) {
      String source = each.getValue();
      String compiled = each.getKey();
      if (sourceIds.contains(source)) {
        classes.computeIfAbsent(source, key -> newCompileRefContainer()).add(compiled);
      }
    }
    // Return immutable-reverse lookup
    return Collections.unmodifiableMap(classes);
  }
}
