/*
 * Builds the API objects one request needs (table, asset, recommendation and navigation readers,
 * link factories and link infos) around a single ICS instance. It also passes request variables,
 * session variables, cookies and cache dependencies through to that instance. Each reader call
 * wraps the same ics in a fresh facade, so readers share request state but not facade objects.
 * Searchers, filters, order chains and fragments come from static helpers that never see ics.
 * logAssetDeps formats asset ids into strings and hands them to logDeps, which records each one
 * with CacheManager for this ics. lookUp turns an optional site name into a site id and lists
 * assets of one type that have a given name.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Cache.CacheManager;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.assetapi.data.search.BinaryRelationalOperator;
import com.ralbevex.assetapi.data.search.Filter;
import com.ralbevex.assetapi.data.search.OrderBuilder;
import com.ralbevex.assetapi.data.search.SearchHelper;
import com.ralbevex.assetapi.data.search.Searcher;
import com.ralbevex.assetapi.data.search.SortDirection;
import com.ralbevex.assetapi.fragment.EditableTemplateFragment;
import com.ralbevex.assetapi.fragment.ElementFragment;
import com.ralbevex.assetapi.fragment.Fragment;
import com.ralbevex.assetapi.fragment.FragmentFactory;
import com.ralbevex.assetapi.fragment.SiteEntryFragment;
import com.ralbevex.assetapi.fragment.TemplateFragment;
import com.ralbevex.assetapi.site.NavigationFacadeImpl;
import com.ralbevex.assetapi.site.NavigationReader;
import com.ralbevex.assetapi.site.NavigationReaderImpl;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.site.Publication;

import java.util.ArrayList;
import java.util.List;

import oracle.ralbevex.api.SQLFacadeImpl;
import oracle.ralbevex.api.TableReader;
import oracle.ralbevex.api.TableReaderImpl;
import oracle.javatools.annotations.Exported;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Exported
public class DefaultBuildersFactory implements BuildersFactory {
	public static Log log = LogFactory.getLog("oracle.wcsites.controller");
	private final ICS ics;
	
	public DefaultBuildersFactory (ICS ics){
		this.ics = ics;	
	}
	
	/**
	 * Returns null unless both the c and cid variables are set and cid parses as a long; a parse
	 * failure is logged, not thrown. For example, c=Page and cid=123 give an id of type Page and
	 * id 123, while cid=abc gives null.
	 */
	public AssetId getAssetId (){
		AssetId ret = null;
		if (null != ics.GetVar("c") && null != ics.GetVar("cid")) {
			try {
				ret = new AssetIdImpl(ics.GetVar("c"), Long.parseLong(ics.GetVar("cid")));
			} catch (NumberFormatException e) {
				log.error("Unable to parse the asset id. Check the value of cid.");
			}
		}
		return ret;
	}	

	
	public TableReader newTableReader() {
		return new TableReaderImpl(new SQLFacadeImpl(ics));
	}

	public Searcher newSearcher() {
		return SearchHelper.newSearcher();
	}

	public Filter newFilter(String left, BinaryRelationalOperator operator,
			String right, String... more) {
		return SearchHelper.newFilter(left, operator, right, more);
	}

	public OrderBuilder.OrderChainBuilder<?> newOrderChain(String sortField,
			String... moreSort) {
		return SearchHelper.newOrderChain(sortField, moreSort);
	}

	public OrderBuilder.OrderChainBuilder<?> newOrderChain(SortDirection direction,
			String sortField, String... moreSort) {
		return SearchHelper.newOrderChain(direction, sortField, moreSort);
	}

	public TemplateFragment<?> newTemplateFragment() {
		return FragmentFactory.newTemplateFragment();
	}

	public EditableTemplateFragment<?> newEditableTemplateFragment() {
		return FragmentFactory.newEditableTemplateFragment();
	}

	public SiteEntryFragment<?> newSiteEntryFragment() {
		return FragmentFactory.newSiteEntryFragment();
	}

	public ElementFragment<?> newElementFragment() {
		return FragmentFactory.newElementFragment();
	}

	public <F extends Fragment> List<F> newFragmentList() {
		return FragmentFactory.newFragmentList();
	}

	public <F extends EditableTemplateFragment<F>> List<EditableTemplateFragment<?>> newFragmentList(
			int size, F prototype) {
		return FragmentFactory.newFragmentList(size, prototype);
	}

	public AssetReader newAssetReader() {
		return new AssetReaderImpl(new AssetFacadeImpl(ics));
	}

	public RecommendationReader newRecommendationReader() {
		return new RecommendationReaderImpl(new AssetFacadeImpl(ics));
	}

	public NavigationReader newNavigationReader() {
		return new NavigationReaderImpl(new AssetFacadeImpl(ics), new NavigationFacadeImpl(ics));
	}

	public LinkFactory newLinkFactory() {
		return new LinkFactoryImpl(ics);
	}

	public LinkInfo newAssetLinkInfo() {
		return new LinkInfoImpl();
	}

	public BlobLinkInfo newBlobLinkInfo() {
		return new BlobLinkInfoImpl();
	}

	/**
	 * The legacy variants return the same implementation classes as the non-legacy ones, so
	 * LinkInfoImpl and BlobLinkInfoImpl must implement both interfaces.
	 */
	public LegacyLinkInfo newLegacyAssetLinkInfo() {
		return new LinkInfoImpl();
	}

	public LegacyBlobLinkInfo newLegacyBlobLinkInfo() {
		return new BlobLinkInfoImpl();
	}
	
	/**
	 * A null array records nothing; otherwise every string is recorded separately, in the order
	 * given.
	 */
	public void logDeps(String... deps) {
		if (null != deps) {
			for (String dep : deps) {
				CacheManager.RecordItem(ics, dep);
			}
		}
	}
	
	public void logAssetDeps(AssetId... assetIds) {
		List<String> deps = new ArrayList<String>();
		for (AssetId assetId : assetIds) {
			// The id comes before the type, so id 42 of type Page becomes asset-42:Page.
			deps.add("asset-" + assetId.getId() + ":" + assetId.getType());
		}
		logDeps(deps.toArray(new String[deps.size()]));
	}

	public void addSessionVariable(String name, String value) {
		ics.SetSSVar(name, value);
	}

	public void removeSessionVariable(String name) {
		ics.RemoveSSVar(name);
	}

	public void addVariable(String name, String value) {
		ics.SetVar(name, value);
	}

	public void removeVariable(String name) {
		ics.RemoveVar(name);
	}

	public void setCookie(String name, String value, int timeout, String url,
			String domain, boolean bSecure) {
		ics.SetCookie(name, value, timeout, url, domain, bSecure);
	}

	public String getCookie(String name) {
		return ics.getCookie(name);
	}

	/**
	 * Returns an empty list, never null, when nothing matches; only the name column is set as a
	 * criterion.
	 */
	public List<AssetId> lookUp(String assetType, String assetName, String siteName) {
		List<AssetId> ret = new ArrayList<AssetId>();
		FTValList valList = new FTValList();
		valList.setValString("name", assetName);
		Long siteid = null;
		// siteid stays null when no site name is given or no publication has that name, and null
		// is then passed to Asset.List.
		if (null != siteName) {
			Publication publication = Publication.Load(ics, "name", siteName);
			if (null != publication) {
				siteid = publication.GetObjectId();
			}
		}
		IList lists = Asset.List(ics, valList, null, assetType, siteid, true);
		if (null != lists && lists.hasData()) {
			// IList rows are 1-based
			for (int i = 1; i <= lists.numRows(); i++) {
				lists.moveTo(i);
				try {
					ret.add(new AssetIdImpl(assetType, Long.parseLong(lists.getValue("id"))));
				} catch (NoSuchFieldException e) {}
			}
		}
		return ret;
	}
}
