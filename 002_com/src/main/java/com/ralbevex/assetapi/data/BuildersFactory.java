/*
 * Declares one entry point for the API's building blocks: asset ids, table and asset readers,
 * searchers with their filters and order chains, fragments of several kinds, link factories, and
 * blank link-info objects for assets and blobs in plain and legacy forms. It also declares calls
 * that act on the current request instead of returning a new object. These record dependencies,
 * set and remove variables and session variables, read and write cookies, and look up matching
 * asset ids in a table. The interface fixes only signatures, and what each object starts with is
 * left to the implementation.
 */
package com.ralbevex.assetapi.data;

import com.ralbevex.assetapi.data.search.BinaryRelationalOperator;
import com.ralbevex.assetapi.data.search.Filter;
import com.ralbevex.assetapi.data.search.OrderBuilder;
import com.ralbevex.assetapi.data.search.Searcher;
import com.ralbevex.assetapi.data.search.SortDirection;
import com.ralbevex.assetapi.fragment.EditableTemplateFragment;
import com.ralbevex.assetapi.fragment.ElementFragment;
import com.ralbevex.assetapi.fragment.Fragment;
import com.ralbevex.assetapi.fragment.SiteEntryFragment;
import com.ralbevex.assetapi.fragment.TemplateFragment;
import com.ralbevex.assetapi.site.NavigationReader;

import java.util.List;

import oracle.ralbevex.api.TableReader;
import oracle.javatools.annotations.Exported;

/**
 * Type parameters shape what callers get back. newFilter and the newOrderChain overloads need at
 * least one value or column and take more as varargs, and one newOrderChain form also fixes the
 * initial SortDirection. The sized newFragmentList needs an exemplar whose type F is an
 * EditableTemplateFragment parameterised on itself, yet its list is typed with a wildcard, so
 * elements read back are EditableTemplateFragment<?> rather than F. The unsized form lets the
 * caller's target type choose F.
 */
@Exported
public interface BuildersFactory {

    /**
     * Retrieve an AssetId instance
     */
    AssetId getAssetId();

    /**
     * TableReader
     */
    public TableReader newTableReader();

    /**
     * Build a searcher to execute complex, pageable searches
     */

    public Searcher newSearcher();

    /**
     * Build a filter to use with a searcher
     */
    public Filter newFilter(String columnName, BinaryRelationalOperator oper,
	    String value, String... moreValues);

    /**
     * Build one level of an order chain
     */
    public OrderBuilder.OrderChainBuilder<?> newOrderChain(String columnName,
	    String... sortPriority);

    /**
     * Build one level of an order chain with the given initial sort direction
     */
    public OrderBuilder.OrderChainBuilder<?> newOrderChain(SortDirection direction,
	    String columnName, String... sortPriority);

    /**
     * Create a template fragment (simple rendering)
     */
    public TemplateFragment<?> newTemplateFragment();
    
    /**
     * Create an editable template fragment (rendering with edit context)
     */
    public EditableTemplateFragment<?> newEditableTemplateFragment();
    
    /**
     * Create a site entry fragment
     */
    public SiteEntryFragment<?> newSiteEntryFragment();

    /**
     * Create an element fragment
     */
    public ElementFragment<?> newElementFragment();

    /**
     * Create a new list of Fragments
     */
    public <F extends Fragment> List<F> newFragmentList();
    
    /**
     * Create a list of EditableTemplateFragment
     */
    public <F extends EditableTemplateFragment<F>> List<EditableTemplateFragment<?>>
        newFragmentList(int size, F exemplar);

    /**
     * Retrieve an AssetReader instance
     */
    public AssetReader newAssetReader();

    /**
     * Retrieve a RecommendationReader instance
     */
    public RecommendationReader newRecommendationReader();

    /**
     * Retrieve a NavigationReader instance
     */
    public NavigationReader newNavigationReader();

    /**
     * Retrieve a link factory utility
     */
    public LinkFactory newLinkFactory();

    /**
     * Create a new LinkInfo instance, initialized to
     * environment specifics
     */
    public LinkInfo newAssetLinkInfo();

    /**
     * Create a new BlobLinkInfo instance, initialized to environment specifics
     */
    public BlobLinkInfo newBlobLinkInfo();

    /**
     * Build a legacy LinkInfo instance, initialized to environment specifics.
     */
    public LegacyLinkInfo newLegacyAssetLinkInfo();

    /**
     * Build a legacy BlobLinkInfo instance, initialized to environment specifics.
     */
    public LegacyBlobLinkInfo newLegacyBlobLinkInfo();

    /**
     * Create Log dependencies
     */
    public void logDeps(String... dependencies);

    /**
     * Create Log dependencies
     */
    public void logAssetDeps(AssetId... assetid);

    /**
     * Add a session variable
     */
    public void addSessionVariable(String name, String value);

    /**
     * Remove a session variable
     */
    public void removeSessionVariable(String name);


    /**
     * Add a variable
     */
    public void addVariable(String name, String value);

    /**
     * Remove a variable
     */
    public void removeVariable(String name);

    /**
     * Set a cookie in the user's browser
     */
    public void setCookie(String name, String value, int maxAge, String path, String domain, boolean secure);

    /**
     * Get a cookie from the user's browser
     */
    public String getCookie(String name);
    
    /**
     * Look up assets where field equals value in table.
     */
    public List<AssetId> lookUp(final String table, final String field, String value);

}
