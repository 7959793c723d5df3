/*
 * Describes a resource as a JSON object with its name and a list of LinkDescriptionObject links.
 * addLink creates the list on first use.
 */
package oracle.ralbevex.rest.v1.maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.ralbevex.rest.standard.beans.LinkDescriptionObject;

/**
 * Map describing a resource by its name and links.
 */
public class ResourceDescriptionMap extends HashMap {

  public static final String NAME = "name";
  public static final String LINKS = "links";

  public String setName(String name) {
    // String.valueOf turns a missing previous value into the text "null", so the first call
    // returns "null" rather than null.
    return String.valueOf(put(NAME, name));
  }

  public String getName() {
    // Likewise returns the text "null" when no name has been set.
    return String.valueOf(get(NAME));
  }

  public List<LinkDescriptionObject> setLinks(List<LinkDescriptionObject> links) {
    return (List<LinkDescriptionObject>) put(LINKS, links);
  }

  public List getLinks() {
    return (List) get(LINKS);
  }

  public boolean addLink(LinkDescriptionObject link) {
    if (null == getLinks()) {
      put(LINKS, new ArrayList<LinkDescriptionObject>());
    }
    // Appends to the list created above, or to one passed to setLinks.
    return getLinks().add(link);
  }
}
