/*
 * A search engine the ICS hands out by name for a set of collections (see ICS.GetSearchEngine).
 */
package COM.AldeNo.Interfaces;

public interface ISearchEngine {
}
