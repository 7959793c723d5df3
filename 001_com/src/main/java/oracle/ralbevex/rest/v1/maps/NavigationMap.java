/*
 * Adds a "children" list of nested NavigationMap objects to an asset map, forming a navigation
 * tree.
 */
package oracle.ralbevex.rest.v1.maps;

import java.util.List;

/**
 * This class represents a site navigation asset.
 */
public class NavigationMap extends AssetMap  {
  private static final String CHILDREN = "children";

  public Object addChildren(String key, List<NavigationMap> navigationMapList) {
    // Replaces any earlier children list instead of appending to it.
    return put(CHILDREN, navigationMapList); 
  }
}
