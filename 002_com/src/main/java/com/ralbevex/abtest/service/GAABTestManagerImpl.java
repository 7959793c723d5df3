/*
 * Drives GA-backed A/B testing for delivered pages. Outside insite and preview rendering,
 * getTestPageLayout calls generateAbTestCookies. That method merges three sources into one
 * GenericABTestCookie: the active tests for the asset and page, the visitor's exclusion list from
 * abx, and the entries in the ab cookie. It then runs the eligibility element for newly added
 * tests and writes the results to the ics variables abcookie, exab, abxcookie and newabtest. When
 * that pass reports a change, the ABTestLayout page name is returned; otherwise the inherited
 * template-override lookup decides the page.
 */
package com.ralbevex.abtest.service;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Util.ftUtil;

import com.ralbevex.abtest.analytics.GenericABTestCookie;
import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.ABTestAssetManager;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.system.Session;
import com.ralbevex.system.SessionFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GAABTestManagerImpl extends ABTestManagerImpl {

    /**
     * Page name returned when the cookies need to be reissued through the test layout.
     */
    public static final String FATWIREABTEST_AB_TEST_LAYOUT = "ralbevex/abtest/ABTestLayout";
    private final Log log = LogFactory.getLog("oracle.wcsites.abtest.delivery");
	
    /**
     * "|" separates tests in a cookie string and "-" separates a test id from its variant, as in
     * "12-ga1|34-B".
     */
    static final String TEST_SEPARATOR = "|";
    static final String VARIANT_SEPARATOR = "-";

    /**
     * Outside insite and preview mode, generates the AB test cookies and
     * returns the ABTestLayout page if it has to be fired; otherwise falls
     * back to the variant page lookup of the parent class.
     * 
     * 
     * @param ics
     * @param ab
     *            The current AB test cookie value
     * @param assetType
     * @param assetId
     * @param pagename
     */
    @Override
    public String getTestPageLayout(ICS ics, String ab, String assetType, String assetId, String pagename) {
        if (!"insite".equals(ics.GetVar("rendermode")) && !"preview".equals(ics.GetVar("rendermode"))) {
            try {
                boolean fireTestLayout = generateAbTestCookies(ics, ab, assetType, assetId, pagename);
                if (fireTestLayout) {
                    log.debug("Firing " + FATWIREABTEST_AB_TEST_LAYOUT + " for " + assetId + ":" + assetType + ":" + pagename);
                    return FATWIREABTEST_AB_TEST_LAYOUT;
                }
            } catch (AssetAccessException ex) {
                log.error(ex.getMessage(), ex);
            }
            // If the layout need not fire, or cookie building failed with an access error, the
            // variant's template override may still replace the page.
            return super.getTestPageLayout(ics, ab, assetType, assetId, pagename);
        } else {
            return super.getTestPageLayout(ics, ab, assetType, assetId, pagename);
        }
    }

    /**
     * Builds the sites, backend and exclusion cookie values and stores them
     * in the ics variables abcookie, exab and abxcookie.
     *
     * @param ics
     * @return true if the test layout has to be fired
     */
    public boolean generateAbTestCookies(
                ICS ics, 
                String ab,
                String assetType, 
                String assetId, 
                String pagename) throws AssetAccessException {
        GenericABTestCookie gaCookie = null;
        boolean fireTestLayout = false;
        try {
            // Starts from an empty cookie; its contents come only from the active tests and the
            // incoming ab value processed below.
            gaCookie = new GenericABTestCookie(null);
            Session ses = SessionFactory.getSession();
            ABTestAssetManager mgr = (ABTestAssetManager) ses.getManager(ABTestAssetManager.class.getName());

            // The render-mode check is repeated so that direct callers in insite or preview mode
            // also produce no cookie variables and get false.
            if (!"insite".equals(ics.GetVar("rendermode")) && !"preview".equals(ics.GetVar("rendermode"))) {

                gaCookie.setBackendIdentifier(GenericABTestCookie.GA_IDENTIFIER);

                // Get the active tests
                List<AssetData> testList = getActiveABTestsForAsset(ics, assetType, assetId, pagename);

                log.debug("Active Test Lists for [" + pagename + "] :" + testList);
                
                // Get the current cookie data if any for comparison
                String abxCookie = ics.GetVar("abx");
                List<String> exclusionList = new ArrayList<String>();
                if (abxCookie != null &&
                    Utilities.goodString(abxCookie.trim())) {
                    String cookieString = abxCookie.trim();

                    try {
                        // If decoding fails, the trimmed raw value is parsed instead.
                        cookieString = URLDecoder.decode(abxCookie.trim(), "UTF-8");
                    } catch (UnsupportedEncodingException ex) {
                        Logger.getLogger(GenericABTestCookie.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    // The separator is placed in a character class because "|" is regex
                    // alternation; "12|34" becomes ["12","34"]. The result is copied into an
                    // ArrayList because ineligible tests are added to it later.
                    exclusionList = new ArrayList<String>(Arrays.asList(cookieString.split("[" + TEST_SEPARATOR + "]")));
                    log.debug("Parsing cookie string :" + cookieString + " => " + exclusionList);
                }

                //add active test to cookie (if not in the exclusionlist)
                for (AssetData cTest : testList) {
                    Long tId = (Long) cTest.getAttributeData("id").getData();

                    if (ftUtil.goodString(String.valueOf(tId))) {
                        // An active test is added only if it is not excluded and has an
                        // externaltestid. It gets no sites or backend variant, so the eligibility
                        // loop below treats it as a new assignment.
                        if(!exclusionList.contains(String.valueOf(tId))) {
                            AttributeData expAttr = cTest.getAttributeData("externaltestid");
                            if (expAttr != null) {
                                String expId = (String) expAttr.getData();
                                gaCookie.addTestToCookie(String.valueOf(tId), null, expId, null);
                            }
                        }
                    }
                }

                //Parsing the ab cookie
                if (ab != null && Utilities.goodString(ab.trim())) {
                    // Unlike abx, this value is not trimmed before decoding; on a decoding failure
                    // it is parsed raw.
                    String cookieString = ab;
                    try {
                        cookieString = URLDecoder.decode(ab, "UTF-8");
                    } catch (UnsupportedEncodingException ex) {
                        Logger.getLogger(GenericABTestCookie.class.getName()).log(Level.SEVERE, null, ex);
                    }

                    log.debug("Parsing cookie string :" + cookieString);

                    for (String test : cookieString.split("[" + TEST_SEPARATOR + "]")) {
                        String[] tempTest = test.split(VARIANT_SEPARATOR);
                        String siteVariant = null;
                        String testId = tempTest[0];
                        try {
                            // A non-numeric test id throws NumberFormatException, which is caught
                            // below, so that entry is skipped and the other entries are still
                            // processed.
                            AssetData abTest = mgr.getABTest(Long.parseLong(testId));
                            
                            //If the ab test no longer exists, remove it from the cookie and force firing of the test layout
                            if(abTest==null) {
                                // A test that no longer exists is dropped, and the layout is fired
                                // so the visitor's cookie is rewritten without it.
                                gaCookie.removeTestFromCookie(testId);
                                fireTestLayout = true;
                            }
                            else {
                                //fetch the local variant id and add or update the test in the cookie
                                List<String> testVariants = mgr.getABTestVariants(Long.parseLong(testId));
                        
                                if (tempTest.length > 1) {
                                    siteVariant = tempTest[1];  //this will match the ga[x] variant
                                    // A variant beginning with "ga" is a backend-style name, such
                                    // as "12-ga1". It is mapped to the Sites variant name, and the
                                    // layout is fired so the cookie is reissued with the mapped
                                    // name.
                                    if (siteVariant != null && siteVariant.startsWith("ga")) { 
                                        fireTestLayout = true;
                                        siteVariant = mgr.getSitesVariant(siteVariant,Long.parseLong(testId));
                                    }
                                }

                                // The test is already present because it is active on this page,
                                // so only its variants are updated. The backend variant is set
                                // only when the Sites variant is found among the test's variants.
                                if(gaCookie.getABTest(testId)!=null) {
                                    //get external variant id
                                    int extVar = getExternalVariant(siteVariant, testVariants);
                                    gaCookie.getABTest(testId).setSitesVariant(siteVariant);                            
                                    if(extVar>=0) gaCookie.getABTest(testId).setBackendVariant(String.valueOf(extVar));
                                }                    
                                else {
                                    // A test from the cookie that is not active on this page is
                                    // kept only while its state is "active" (case-insensitive).
                                    // Otherwise it is left out and the layout fires to rewrite the
                                    // cookie.
                                    String currentState = mgr.getTestState(abTest.getAssetId().getId()).getState();
                                    if ("active".equalsIgnoreCase(currentState)) {                                
                                        AttributeData expAttr = abTest.getAttributeData("externaltestid");
                                        String expId = null;
                                        int extVarInt = -1;
                                        if (expAttr != null) {
                                            expId = (String) expAttr.getData();
                                            //get external variant id
                                            extVarInt = getExternalVariant(siteVariant, testVariants);
                                        }
                                        // extVarInt stays -1 when the test has no externaltestid
                                        // or the variant is unknown, so no backend variant is
                                        // stored.
                                        if(extVarInt>=0) {
                                            gaCookie.addTestToCookie(testId, siteVariant, expId, String.valueOf(extVarInt));
                                        }
                                        else { 
                                            gaCookie.addTestToCookie(testId, siteVariant, expId, null);
                                        }
                                    }
                                    else {
                                        fireTestLayout = true;
                                    }
                                }
                            }
                        } catch (NumberFormatException nfe) {
                                //EMPTY BLOCK BY DESIGN
                        }
                    }
                }

                // Holds only the last eligible test found, because each eligible test overwrites
                // it.
                String exab = null;
                //Eligibility check
                for (String testId : gaCookie.getTestList().keySet()) {
                    GenericABTestCookie.SingleABTestCookie currTest = gaCookie.getABTest(testId);

                    //test has a backend id but no sites variant yet: check whether the visitor is eligible
                    if (!ftUtil.goodString(currTest.getSitesVariant()) && ftUtil.goodString(currTest.getBackendTestId())) {
                        Boolean bEligible = true;
                        // ABTestId and absite are inputs to the eligibility element, which reports
                        // its result in ABTestVisitorIsEligible. If the call returns false, the
                        // visitor counts as eligible. parseBoolean yields false for null or any
                        // value other than "true".
                        ics.SetVar("ABTestId", testId);
                        String siteName = mgr.getABTestSiteName(mgr.getABTest(Long.valueOf(testId)));
                        ics.SetVar("absite", siteName);
                        if (ics.CallElement("ralbevex/abtest/delivery/checkABTestVisitorEligibility", null)) {
                            bEligible = Boolean.parseBoolean(ics.GetVar("ABTestVisitorIsEligible"));
                        }
                        log.debug("Processing Eligibility.  User is " + (bEligible ? "" : "not ") + "eligible for test " + testId);

                        //if the user is eligible but not present the variant, force page to call ABTestLayout
                        if (bEligible){
									fireTestLayout = true;
									// For example, backend test id "EXP1" and Sites test id "12"
									// give "EXP1|12".
									exab = currTest.getBackendTestId() + TEST_SEPARATOR
											+ currTest.getSitesTestId();
        					} else {
        				   
    			            //if exclusion list does not contain the test, add it. note that currTest sites Id has been set by addTestToCookie
        					if(!exclusionList.contains(currTest.getSitesTestId())) {
        					           // An ineligible visitor is added to the exclusion list, and
        					           // the layout fires so the abx cookie carries the new entry.
        					           exclusionList.add(currTest.getSitesTestId());
                                                  
        					           //If the abX cookie was updated, then we will need to fire the test layout.  
        					           fireTestLayout = true; 
        					}
        				 
        				} 
 
        			} 
                }

                // On this page the layout never fires, whatever the steps above decided, but the
                // cookie variables are still set.
                if ("ralbevex/abtest/delivery/getABTests".equalsIgnoreCase(pagename)) {
                    fireTestLayout = false;
                }
                if(exab!=null && ftUtil.goodString(exab)) ics.SetVar("newabtest", exab);
    

                String newabxcookie = "";
                // Excluded tests that are present in the cookie get the variant "*" and are joined
                // into the new abx value; other entries are dropped. For example, exclusions
                // ["12","99"] with only test 12 present give "12".
                for(String test:exclusionList) {
                    if(gaCookie.getABTest(test)!=null) {
    
                        gaCookie.getABTest(test).setSitesVariant("*");
                        if (!newabxcookie.trim().isEmpty()) {
                            newabxcookie += TEST_SEPARATOR;
                        }
                        newabxcookie += test;
                    }
                }
                // abcookie holds the Sites form of the cookie and exab holds the backend form,
                // both taken from the same merged test list.
                ics.SetVar("abcookie", gaCookie.getSitesCookieString());
                log.debug("Generated Sites Cookies:" + gaCookie.getSitesCookieString());
                ics.SetVar("exab", gaCookie.getCookieString());
                log.debug("Generated GA Cookies:" + gaCookie.getCookieString());
                ics.SetVar("abxcookie",newabxcookie);
                log.debug("Generated (Redundant) ABX Cookies:" +newabxcookie);
            }
        }    
        catch    
        (GenericABTestCookie.InvalidABCookieException ex)    
        {    
            // An invalid cookie is only logged, and the flag as set so far is returned.
            // AssetAccessException is not caught here and reaches the caller.
            log.error(ex.getMessage(), ex);    
        }

        return fireTestLayout;
    }

    /** Returns the zero-based index of the sites variant in testVariants, or -1 if it is not found.
     */
    private int getExternalVariant (String siteVariant, List<String> testVariants) {
        int extVariant = -1;

        // A null variant, such as an ab entry without a variant part, never matches.
        if (siteVariant==null) return extVariant;

        int variantIndex = 0;
        // Matching ignores case, so "B" in ["a","b","c"] gives index 1.
        for (String v: testVariants) {
            if (siteVariant.equalsIgnoreCase(v)) {
                extVariant = variantIndex;
                continue;
            }
            variantIndex++;
        }

        return extVariant;
    }



} // class
