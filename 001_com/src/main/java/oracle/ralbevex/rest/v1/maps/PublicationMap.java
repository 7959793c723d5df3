/*
 * Represents a site with its id, name and description, plus a navigation tree split into placed
 * and unplaced children, each a list of NavigationMap. The placed list exists from construction.
 * The unplaced list is created only when the first unplaced child is added, so it is absent from
 * the JSON until then.
 */
package oracle.ralbevex.rest.v1.maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class represents a site.
 */
public class PublicationMap extends HashMap<String, Object> {
  private static final String ID = "id";
  private static final String NAME = "name";
  private static final String DESCRIPTION = "description";
  private static final String CHILDREN = "children";
  private static final String UNPLACED_CHILDREN = "unplacedchildren";
  
  public PublicationMap() {
	  put(CHILDREN, new ArrayList());
  } 

  public Object setId(Long id) {
    return put(ID, id);
  }

  public Object setName(String name) {
    return put(NAME, name);
  }

  public Object setDescription(String description) {
    return put(DESCRIPTION, description);
  }

  @SuppressWarnings("unchecked")
public boolean addChild(String key, NavigationMap navigationMap) {
	  // Appends to the list made in the constructor, or to the one given to setChildren if that
	  // was called.
	  List<NavigationMap> children = (List<NavigationMap>) get(CHILDREN);
	  return children.add(navigationMap); 
  }
  
  public Object setChildren(List<NavigationMap> navigationMapList) {
    // Replaces the current list, so children added before are dropped unless the new list contains
    // them.
    return put(CHILDREN, navigationMapList);
  }  

  @SuppressWarnings("unchecked")
public boolean addUnPlacedChild(String key, NavigationMap navigationMap) {
      List<NavigationMap> children = (List<NavigationMap>) get(UNPLACED_CHILDREN);
      // Created on first use, so a site with no unplaced children has no "unplacedchildren" key.
      if (children == null) {
        children = new ArrayList<NavigationMap>();
        put(UNPLACED_CHILDREN, children);
      }
      return children.add(navigationMap);
  }

  public Object setUnPlacedChildren(List<NavigationMap> navigationMapList) {
    return put(UNPLACED_CHILDREN, navigationMapList);
  }
}
