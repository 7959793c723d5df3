/*
 * A paged collection response kept as a plain HashMap, so it serializes as an object keyed by the
 * constants below. The typed getters and setters only read and write those keys. Every entry other
 * than links stays absent until its setter is called, so a new map holds just an empty links list.
 */
package oracle.ralbevex.rest.standard.beans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CollectionResourceMap extends HashMap {

    public final static String TOTAL_RESULST = "totalResults";
    public final static String LIMIT= "limit";
    public final static String COUNT = "count";
    public final static String HAS_MORE = "hasMore";
    public final static String OFFSET = "offset";
    public final static String ITEMS = "items";
    public final static String LINKS = "links";

    public final static String LINK_PREV = "prev";
    public final static String LINK_NEXT = "next";
    public final static String LINK_FIRST = "first";
    public final static String LINK_LAST = "last";

    /**
     * Starting links as an empty list means getLinks on a new map returns a list that callers can
     * add to directly.
     */
    public CollectionResourceMap(){
        put(LINKS, new ArrayList<LinkDescriptionObject>());
    }

    public Integer getTotalResults() {
        return (Integer)get(TOTAL_RESULST);
    }

    public void setTotalResults(Integer totalResults) {
        put(TOTAL_RESULST, totalResults);
    }

    public Integer getLimit() {
        return (Integer) get(LIMIT);
    }

    public void setLimit(Integer limit) {
        put(LIMIT, limit);
    }

    public Integer getCount() {
        return (Integer)get(COUNT);
    }

    public void setCount(Integer count) {
        put(COUNT,count);
    }

    public boolean isHasMore() {
        return  (Boolean) get(HAS_MORE);
    }

    public void setHasMore(boolean hasMore) {
        put(HAS_MORE, hasMore);
    }

    public Integer getOffset() {
        return (Integer) get(OFFSET);
    }

    public void setOffset(Integer offset) {
        put(OFFSET, offset);
    }

    /**
     * Getters cast without checking, so a value stored under a key with a different type fails
     * with ClassCastException when read back.
     */
    public List getItems() {
        return (List) get(ITEMS);
    }

    public void setItems(List items) {
        put(ITEMS, items);
    }

    public List getLinks() {
        return (List) get(LINKS);
    }

    public void setLinks(List links) {
        put(LINKS,links);
    }
}
