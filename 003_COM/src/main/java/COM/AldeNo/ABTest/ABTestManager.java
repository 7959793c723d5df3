/*
 * Contract for serving A/B tests: choosing the page layout for a tested page and listing the tests
 * that are active for an asset. Its constants are the configuration property keys for the
 * analytics provider and for the GA connection and proxy settings. It also defines the two
 * provider ids those settings choose between, and the request path used to fetch tests.
 */
package COM.AldeNo.ABTest;

import COM.AldeNo.Interfaces.ICS;

import java.util.List;

public interface ABTestManager {
    String ANALYTICS_PROVIDER_PROP = "abtest.analytics.provider";
    String GA_APP_NAME_PROP = "abtest.ga.application.name";
    String GA_KEYFILE_PROP = "abtest.ga.keyfile.name";
    String GA_SERVICE_EMAIL = "abtest.ga.service.email";
    String GA_ACCOUNT_ID_PROP = "abtest.ga.account.id";
    String GA_WEBPROP_ID_PROP = "abtest.ga.webproperty.id";
    String GA_PROFILE_ID_PROP = "abtest.ga.profile.id";
    String GA_PROXY_PROTOCOL_PROP = "abtest.ga.proxy.protocol";
    String GA_PROXY_ADDRESS_PROP = "abtest.ga.proxy.address";
    String GA_PROXY_PORT_PROP = "abtest.ga.proxy.port";
    String GA_PROXY_USERNAME_PROP = "abtest.ga.proxy.username";
    String GA_PROXY_PASSWORD_PROP = "abtest.ga.proxy.password";

    String GA_PROVIDER_ID = "GA";
    String WCS_PROVIDER_ID = "EID";

    String ABTEST_REQUEST="ralbevex/abtest/delivery/getABTests";


    String getTestPageLayout(ICS ics, String pagename, String com_ralbevex_ABtest_Child_Pub_ID,
                                      String com_ralbevex_ABtest_Child_Object_Type, String page_pubid);

    List getActiveABTestsForAsset(ICS ics, String assetSubtype, String assetId, String pubIdKey);
}
