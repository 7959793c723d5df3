/*
 * Decides how an asset renders under an A/B test variant. getTestPageLayout maps a variant's
 * template override onto the calling page name, but only when that page is the asset's stored
 * template; otherwise it returns null. getActiveABTestsForAsset returns the active tests whose
 * "context" attribute equals a key built from the asset and the page. Both methods fetch their
 * managers from the current session on every call and keep no state beyond the logger.
 */
package com.ralbevex.abtest.service;

import COM.AldeNo.ABTest.ABTestManager;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.ABTestAssetManager;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.services.AssetService;
import com.ralbevex.services.ServicesManager;
import com.ralbevex.system.Session;
import com.ralbevex.system.SessionFactory;
import com.zalralix.xcelerate.asset.AssetIdImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ABTestManagerImpl implements ABTestManager {
	private final Log log = LogFactory.getLog(ABTestManagerImpl.class.getName());
	
	/**
	 * Checks whether the given AB Test Variant overrides the asset's template
	 * and, if the calling page matches the asset's current template, returns
	 * the page name of the variant's template.
	 * 
	 * 
	 * @param ics
	 * @param abTestVariant
	 *            The current AB Test Variant
	 * @param assetType
	 * @param assetId
	 * @param pagename
	 * @return the variant page name, or null if there is none
	 */
	public String getTestPageLayout(ICS ics, String abTestVariant,
			String assetType, String assetId, String pagename) {

		// Replace the test page with actual page. Let the magic happen in
		// the ABTestLayout
		String newPageName = null;

		log.debug("ABTestManagerImpl getTestPageLayout called");
		// If any argument is null or empty, the lookup is skipped and the method returns null.
		if (Utilities.goodString(abTestVariant)
				&& Utilities.goodString(assetType)
				&& Utilities.goodString(assetId)
				&& Utilities.goodString(pagename)) {

			Session ses = SessionFactory.getSession();
			ABTestAssetManager mgr = (ABTestAssetManager) ses
					.getManager(ABTestAssetManager.class.getName());
			if (mgr != null) {
				// Gets the variant's value for the asset's "template" field; an empty result means
				// the variant does not override the template.
				String newValue = mgr.getValueForField(abTestVariant,
						assetType, assetId, "template", 1);

				if (Utilities.goodString(newValue)) {
					// the value is either a full page path or just the
					// page name. The calling page SHOULD line up with the
					// asset's template asseData field.
					int pos = pagename.indexOf('/');
					if (pos != -1) // robustness check. pageName should be
									// fully formed path
					{
						// Example: pagename "MySite/Page/Detail" with assetType "Page" gives pos
						// 6, site "MySite" and oldValue "/Page/Detail".
						String site = pagename.substring(0, pos); // trim
																	// off
																	// the
																	// beginning
																	// site
																	// prefix
						String oldValue = pagename.substring(pos);
						String typedPrefix = "/" + assetType + "/";
						// When the type prefix is present, only the part after it is kept
						// ("Detail" in the example); otherwise oldValue keeps its leading slash
						// and is compared as it is.
						if (oldValue.startsWith(typedPrefix)) // if
																// existing
																// page
																// starts
																// with
																// /Template/,
																// trim it.
						{
							oldValue = pagename
									.substring(pos + typedPrefix.length());
						}
						String tVal = null;
						// Reads only the asset's "template" attribute; any failure, including a
						// non-numeric assetId, leaves tVal null so nothing matches.
						try {
							ServicesManager servicesManager = (ServicesManager) ses
									.getManager(ServicesManager.class.getName());
							AssetService assetService = servicesManager
									.getAssetService();
							AssetId asset = new AssetIdImpl(assetType,
									Long.parseLong(assetId));
							String[] fields = { "template" };
							AssetData assetData = assetService.read(asset,
									Arrays.asList(fields));
							tVal = assetData.getAttributeData("template")
									.getData().toString();
						} catch (Exception e) {
							// the template cannot be read; no match below
						}

						// Continuing the example with the stored template "Detail": a newValue of
						// "Alt" gives "MySite/Page/Alt", and "/Other/X" gives "MySite/Other/X".
						if (oldValue.equals(tVal)) {
							if (newValue.startsWith("/"))
								newPageName = site + newValue;
							else
								newPageName = site + typedPrefix + newValue;
						}
					}
				}
			}
		}

		return newPageName;
	}

	@SuppressWarnings("unchecked")
	public List<AssetData> getActiveABTestsForAsset(ICS ics, String assetType,
			String assetId, String pagename) {
		Session ses = SessionFactory.getSession();
		ABTestAssetManager mgr = (ABTestAssetManager) ses
				.getManager(ABTestAssetManager.class.getName());
		List<AssetData> testIds = new ArrayList<AssetData>();
		String abContext = null;
		// With an asset id the key is type:id:pagename, such as "Page:123:MySite/Page/Detail";
		// otherwise the abcontext variable is used as it is.
		if (Utilities.goodString(assetId)) {
			abContext = assetType + ":" + assetId + ":" + pagename;
		} else {
			abContext = ics.GetVar("abcontext");
		}

		try {
			if (abContext != null) {
				Iterable<AssetData> activeTests = mgr.getActiveTests();

				for (AssetData cTest : activeTests) {
					// The comparison is exact and case-sensitive; if there is no key, the returned
					// list stays empty.
					String testContext = cTest.getAttributeData(
							"context").getData().toString();

					if (abContext.equals(testContext)) {
						testIds.add(cTest);
					}
				}
			}
		} catch (AssetAccessException ex) {
			// Access failures are logged, and the tests matched so far are still returned.
			log.error(ex.getMessage(), ex);
		}
		log.debug("Active Tests for " + abContext + " =" + testIds);

		return testIds;
	}
}
