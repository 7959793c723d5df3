/*
 * Registers the property editor entries for the commerce engine and its transaction server. Each
 * entry goes in through addit, which takes a property name, help text, a default value and the
 * heading of the tab that shows it. initTheVector first reads the store count from the
 * tx.numStores system property. It then adds the engine, data-file, server, default-store and
 * discount entries, and finally one override tab per store. The per-store entries default to
 * blank, so the tx.defaultStore.* value is used for them, and passwords() lists the password
 * property names using the same store count.
 */
package com.zalralix.apps.properties;

import COM.AldeNo.Apps.Properties.Descriptions;

import com.zalralix.cscommerce.cscommerceengine.TXConstants;

import java.net.InetAddress;

/**
 * PropEditor table for the CommerceEngine / Transact properties:
 *
 *    cm.class:                        Class supplying CommerceEngine services
 *    tx.debugMode, tx.httpDebugMode:  Debug logging switches
 *    tx.transportTimeout:             Seconds to wait before deciding Transact is down
 *
 *    tx.CEngineDirectory:             Directory prefix for the filename properties
 *    tx.prefixProperties:             Space-separated names of the properties prefixed with tx.CEngineDirectory
 *
 *    tx.transactServer:              Transact Server's DNS name
 *    tx.transactScheme:              URL scheme to use to reach Transact Server - http or https
 *    tx.transactUrl:                 Base path portion of Transact's URL
 *    tx.transactSSLPort:             SSL Port of Transact Server
 *    tx.transactHttpPort:            HTTP Port of Transact Server
 *    tx.authServer:                  URL of app serving Authorization requests
 *
 *    tx.defaultStore.*:              Settings used by every store unless overridden
 *    tx.numStores:                   Number of stores to be configured
 *    tx.store_N.*:                   Per-store overrides, where N is 0 thru (tx.numStores - 1);
 *                                    a blank value falls back to the tx.defaultStore.* value
 *
 *    discitem.*, disc.*:             Discount field names and coupon template settings
 *
 * @see COM.AldeNo.Apps.Properties.Descriptions
 *
 */

public class transact extends Descriptions {
    /**
     * Headings double as tab names. The tx, txDefStore and txStore prefixes are joined with
     * suffixes further down to form the full property names, and BLANK is the default given to
     * every per-store override.
     */
    static final String
        m_sCommerce = "Commerce Engine",		// heading text
        m_sTxData = "Tx Data Files",				// heading text
	tx = "tx",                                              // group-wide property prefix
        m_sTxServer = "Tx Transaction Server",			// heading text
        m_sDefStore = "Tx Store Defaults",			// heading text
        txDefStore = tx + ".defaultStore",	// property prefix for default store settings
        m_sStore = "Overrides for Tx Store ",	// beginning of heading text of a per-store tab
        txNumStores = tx + ".numStores",	// property holding the number of stores
	txStore = tx + ".store_",               // property prefix for store settings
	BLANK = "";


    /**
     * Discount properties all share this heading, so they appear on one tab separate from the tx.*
     * groups.
     */
    protected static final String DISC_GROUP="Discount Field Names";
    protected static final String DISCITEM_PROP = "discitem";  //discount items
    protected static final String DISC_PROP = "disc";  //discount

    protected static final String ADDDISCOUNTCF_VALUE = "yes";
    protected static final String CFFULLPRICE_VALUE = "CF__FullPrice";
    protected static final String CFDISCDESC_VALUE = "CF__DiscDesc";

    /**
     * Space-separated list whose five names match, one for one, the disc.<name> properties
     * registered in initTheVector. Adding a name here without registering its disc.<name> entry
     * breaks the rule stated in the disc.couponFields help text.
     */
    protected static final String COUPONFIELDS_VALUE = "Type OfferURL DiscountTypeA NotAppliedMessage ItemDescriptionModifier";
    protected static final String COUPONTYPE_VALUE = "coupon";
    protected static final String COUPONOFFERURL_VALUE = "pagename=index";
    protected static final String COUPONDISCOUNTTYPEA_VALUE = "totalcurrency";
    protected static final String COUPONSADMSG_VALUE = "-";
    protected static final String COUPONITEMOD_VALUE = "-";


    /**
     * common bracketing statements used in the description-building
     */
    static final String howToSetBool = 	"Value is:\n" +
					" '0', 'off', 'false', 'no' or\n" +
					" '1', 'on', 'true', 'yes'.\n",
	canBeOverridden = 		"Can be overridden on a per-store basis.\n",
	overridesDefault =	"A blank or missing value causes the corresponding " + m_sDefStore + " property to be used. A non-blank value overrides it.\n" +
				"\nDefault is blank.\n\n",
	prefixable = 		"\nA relative pathname is prefixed by " + tx + ".CEngineDirectory value.\n";

    /**
     * names of the password properties of the default store and of the stores
     */
    public String[] passwords() {
	// Reads storeCount as it stands, so the result depends on whether initTheVector has already
	// run and read tx.numStores. Before that, storeCount is 2 and the floor below applies.
	int howMany = storeCount;
	// Counts of ten or fewer are raised to ten. With storeCount 2 the array has 11 slots,
	// tx.store_0 through tx.store_9 plus the default store. With storeCount 15 it has 16 slots,
	// ending at tx.store_14.
	if (howMany <= 10) {	// at least 10 store entries are returned
		howMany = 10;
	}
	String pwords[] = new String[howMany + 1];
	// Slot 0 always holds the default store's password name, so store N lands at index N + 1.
	pwords[0] = txDefStore + ".password";
	for (int i = 0; i < howMany; i++) {
		pwords[i + 1] = txStore + String.valueOf(i) + ".password";
	}
	return pwords;
    }

    public String decrypt(String sInput) {
	   // Delegates to TXConstants.decryptPW. encrypt below is the counterpart and uses
	   // TXConstants.encryptPW.
	   return TXConstants.decryptPW(sInput);
    }
    public String encrypt(String sInput) {
	   return TXConstants.encryptPW(sInput);
    }

    /**
     * how many stores do we want to provide explict fields for ?
     * taken from the tx.numStores system property when it is given
     */
    int storeCount = 2, nStores = 1;
    /**
     * Holds the placeholder text until the static block replaces it with the local host name. If
     * the lookup throws, the exception is swallowed and the placeholder stays as the default for
     * the server-name properties.
     */
    static String DEFHOST = "HOSTNAME";
    static {
	try {
	    DEFHOST = InetAddress.getLocalHost().getHostName();
	} catch(Exception ee){}
    }

    public void initTheVector() {
	try {
		// If the property is absent, System.getProperty returns null and parseInt throws, as it
		// also does for non-numeric text. The catch then leaves storeCount at 2 and nStores at 1.
		// Zero and negative values are ignored, so storeCount never drops below 1. For example,
		// -Dtx.numStores=3 sets both fields to 3.
		int sysCount = Integer.parseInt(System.getProperty(txNumStores));
		if (sysCount > 0) {
			storeCount = sysCount;
			nStores = sysCount;
		}
	} catch(Exception ee){}

	// The default is the engine class for installations that use the transaction server. The help
	// text names the stub class to switch to when there is none.
	addit( // cscommerceengine TransactEngine class
		"cm.class",
		"The name of the class supplying CommerceEngine services.\n" +
			"\nUse:\n" +
			"com.zalralix.commerceengine.stubengine.StubEngine\n" +
			"  for an installation without Transact.\n" +
			"com.zalralix.transactengine.TransactEngine\n" +
			"  for an installation with Transact.\n" +
			"\nDefault: com.zalralix.transactengine.TransactEngine\n",
		"com.zalralix.transactengine.TransactEngine",
		m_sCommerce
	);
	// Boolean settings are stored as text, and the howToSetBool text spells out the spellings
	// accepted.
	addit( // cscommerceengine debug
		tx + ".debugMode",
		"Whether to turn on TransactEngine debug level logging.\n" +
		"Messages are written to the app server console.\n\n" +
		"Should be off in normal operation.\n\n" +
		howToSetBool,
		"off",
		m_sCommerce
	);
	addit( // cscommerceengine debug http
		tx + ".httpDebugMode",
		"Whether to turn on TransactEngine debug level logging.\n" +
		"Messages are written to the app server console.\n\n" +
		"Included are the actual XML documents written and received by the CommerceEngine in communication with Transact.\n\n" +
		"Should be off in normal operation.\n\n" +
		howToSetBool,
		"off",
		m_sCommerce
	);
	addit( // cscommerceengine connect timeout
		tx + ".transportTimeout",
		"Seconds to wait before deciding Transact is down.\n\n" +
		"Default is 300 (5 minutes).\n\n",
		"300",
		m_sCommerce
	);

	// This directory is the prefix applied to every relative filename property named in
	// tx.prefixProperties.
	addit( // cscommerceengine file dir
		tx + ".CEngineDirectory",
		"Filesystem Directory prefix for other Filename properties.\n\n" +
		"A relative pathname is prefixed by " + tx + ".CEngineDirectory value.\n",
		"/CommerceEngine",
		m_sTxData
	);
	// Each entry starts with a dot and matches the end of a filename property registered here,
	// such as tx.configFile or tx.defaultStore.offerKeyFile.
	addit( // cscommerceengine props to prefix with CEngineDirectory
		tx + ".prefixProperties",
		"Which properties to prefix with CEngineDirectory.\n\nDO NOT CHANGE.\n",
		".configFile .oslOfrFile .orderEntryDTD .authServiceDTD .payAccountDTD .purchaseSummaryDTD .certificates .offerKeyFile .receiptKeyFile",
		m_sTxData
	);
	addit( // cscommerceengine files
		tx + ".configFile",
		"File containing mappings between TransactEngine service IDs and the class names that implement them\n" + prefixable,
		"conf/TransactEngine.cfg",
		m_sTxData
	);
	addit(
		tx + ".oslOfrFile",
		"File containing PDO<->DO data mapping.\n" + prefixable,
		"conf/osl.ofr",
		m_sTxData
	);
	addit(
		tx + ".orderEntryDTD",
		"File containing XML DTD for a Transact Order.\n" + prefixable,
		"conf/order-entry.dtd",
		m_sTxData
	);
	addit(
		tx + ".authServiceDTD",
		"File containing XML DTD for an Authentication message.\n" + prefixable,
		"conf/auth-service.dtd",
		m_sTxData
	);
	addit(
		tx + ".payAccountDTD",
		"File containing XML DTD for an Authentication message.\n" + prefixable,
		"conf/pay-account.dtd",
		m_sTxData
	);
	addit(
		tx + ".purchaseSummaryDTD",
		"File containing XML DTD for an Authentication message.\n" + prefixable,
		"conf/purchase-summary.dtd",
		m_sTxData
	);
	addit( // cscommerceengine directories
		tx + ".certificates",
		"Location of certificates for multithreaded Java SSL Stack.\n" + prefixable,
		"certs",
		m_sTxData
	);
	// Local alias so the server heading can be inserted into each description of the
	// transaction-server group.
	String tmp = m_sTxServer;
	addit(
		tx + ".transactServer",
		"Web-accessible hostname of " + tmp + ".\n\n",
		DEFHOST,
		m_sTxServer
	);
	addit(
		tx + ".transactSSLPort",
		"Port number for connecting via SSL to " + tmp + ".\n\n" + "Must be an integer. Default is 443.\n\n",
		"443",
		m_sTxServer
	);
	addit(
		tx + ".transactHttpPort",
		"Port number for connecting via HTTP to " + tmp + ".\n\n" + "Must be an integer. Default is 80.\n\n",
		"80",
		m_sTxServer
	);
	addit(
		tx + ".transactScheme",
		"Use 'http' or 'https' for connection to " + tmp + ".\n\n",
		"https",
		m_sTxServer
	);
	addit(
		tx + ".transactUrl",
		"Pathname portion of the " + tmp + " URL which receives DOs and DCs.\n\n" +
			"Usually of the form '/tms-ts/bin/order-form.cgi'\n\n",
		"/tms-ts/bin/order-form.cgi",
		m_sTxServer
	);
	// Unlike tx.transactServer, the default is built from the literal HOSTNAME text rather than
	// DEFHOST, so the looked-up host name never appears in it.
	addit(
		tx + ".authServer",
		"URL of application providing Authentication/Authorization services.\n\n" +
			"Usually of the form\n" +
			"https://" + "HOSTNAME" + "/tms-subs-s/bin/authorize.cgi\n",
		"https://" + "HOSTNAME" + "/tms-subs-s/bin/authorize.cgi",
		m_sTxServer
	);


	// The default store's ID defaults to "1". Each per-store tab instead defaults its storeID to
	// its own index, so tx.store_0.storeID defaults to "0".
	addit(
		txDefStore + ".storeID",
		"Transact's identifier for the store to use for purchases.\n\n" +
			"Can be overridden on a per-store basis.\n\n" +
			"Value is typically an integer > 400000.\n",
		"1",
		m_sDefStore
	);
	addit(
		txDefStore + ".accessname",
		"This store's Transact seller account accessname." + "\n\n" + canBeOverridden,
		"accessname",
		m_sDefStore
	);
	addit(
		txDefStore + ".password",
		"This Store's Transact seller account password." + "\n\n" +
			"Default value is 'password'. Change it.\n\n" +
			canBeOverridden,
		"password",
		m_sDefStore
	);
	addit(
		txDefStore + ".currencyCode",
		"Three-letter ISO 4017 designation for currency accepted at this store." + "\n\n" + canBeOverridden +
			"USD = Dollars\n" +
			"CAD = Canadian Dollars\n" +
			"GBP = British Pound Sterling\n" +
			"etc...\n",
		"USD",
		m_sDefStore
	);
	addit(
		txDefStore + ".offerKeyFile",
		"File containing Digital Offer Shared Secret Keys.\n" + prefixable,
		"secrets/flat_O.kf",
		m_sDefStore
	);
	addit(
		txDefStore + ".receiptKeyFile",
		"File containing Digital Receipt Shared Secret Keys.\n" + prefixable,
		"secrets/flat_R.kf",
		m_sDefStore
	);
	// Passing false keeps real defaults (DEFHOST, port 80, http, the gx.cgi path) for the default
	// store's catalog settings. The per-store tabs pass true and get blanks instead.
	doSubsidiaryServer(
		txDefStore + ".catalog",
		"Catalog Server",
		m_sDefStore,
		false
	);
	doSubsidiaryServer(
		txDefStore + ".fulfillment",
		"Fulfillment Server",
		m_sDefStore,
		false
	);

	// The shown default comes from nStores, which is 1 unless tx.numStores was set. Meanwhile
	// storeCount, which defaults to 2, decides how many store tabs are built, so without the
	// property two tabs appear while the default shown here is 1.
	addit( // cscommerceengine store count
		txNumStores,
		"The number of stores to be configured." + "\n" +
			"Note: This integer determines the number and names of properties necessary in the '" + m_sStore + "X' categories." + "\n" +
			"There may be a set of properties of the form '" + txStore + "X.propName'" + "\n" +
			" where X is an integer between 0 and (" + txNumStores + " - 1).\n" +
			"\n" +
			"There must be at least 1 store defined.\n" +
			"\n" +
			"Default is the N in '-Dtx.numStores=N' command-line option given to the jre to start the PropEditor.\n",
		String.valueOf(nStores),
		m_sDefStore
	);

    // This flag controls whether the two discitem field names registered next are used at all.
    addit( // discount fields for transact
    DISCITEM_PROP+".addDiscountCF",
    "If true, when discounted items in the Cart are sent "
    + "to the CommerceEngine, a field containing the "
    + "Full Price and a field containing the Discount "
    + "Description will be added to each item.\n"
    + "\n" + howToSetBool + "\n"
    + "The default is 'yes'.\n",
    ADDDISCOUNTCF_VALUE,
    DISC_GROUP
    );

    // The property name is built from the same constant as its default, so the entry is
    // discitem.CF__FullPrice with the value CF__FullPrice.
    addit(
        DISCITEM_PROP+"."+CFFULLPRICE_VALUE,
        "The field name in which to insert the Full Price "
        + "of a line item when sending a Cart to the CommerceEngine."
        + "\nThis value is relevant only if '" + DISCITEM_PROP
        + ".addDiscountCF' is true.\n"
        + "\nThe default is '" + CFFULLPRICE_VALUE + "'.\n",
        CFFULLPRICE_VALUE,
        DISC_GROUP
    );

    addit(
        DISCITEM_PROP+"."+CFDISCDESC_VALUE,
        "The field name in which to insert the Discount Description "
        + "of a line item when sending a Cart to the CommerceEngine."
        + "\nThis value is relevant only if '" + DISCITEM_PROP
        + ".addDiscountCF' is true.\n"
        + "\nThe default is '" + CFDISCDESC_VALUE + "'.\n",
        CFDISCDESC_VALUE,
        DISC_GROUP
    );

    // Each name in the default list must have a disc.<name> property. The five addit calls that
    // follow register exactly Type, OfferURL, DiscountTypeA, NotAppliedMessage and
    // ItemDescriptionModifier.
    addit( // transact Coupon fields required for disc props
    DISC_PROP+".couponFields",
    "The list of field names to set in the coupon "
    + "template used to communicate Cart discounts to the "
    + "CommerceEngine. "
    + "For each name in this list, there MUST be a property "
    + "called 'disc.<name>' with a value defined.\n"
    + "\nDO NOT CHANGE THIS FROM THE DEFAULT (without guidance).\n"
    + "\nThe default is '" + COUPONFIELDS_VALUE + "'.\n",
    COUPONFIELDS_VALUE,
    DISC_GROUP
    );
    addit( // transact Coupon disc Type
    DISC_PROP+".Type",
    "Cart-level discount Coupon Template setting."
    + "\n\nDO NOT CHANGE THIS FROM THE DEFAULT (without guidance)."
    + "\n\nThe default is '" + COUPONTYPE_VALUE + "'.\n",
    COUPONTYPE_VALUE,
    DISC_GROUP);

    addit( // transact Coupon disc OfferURL
    DISC_PROP+".OfferURL",
    "Cart-level discount Coupon Template setting."
    + "\n\nDO NOT CHANGE THIS FROM THE DEFAULT (without guidance)."
    + "\n\nThe default is '" + COUPONOFFERURL_VALUE + "'.\n",
    COUPONOFFERURL_VALUE,
    DISC_GROUP);

    addit( // transact Coupon disc DiscountTypeA
    DISC_PROP+".DiscountTypeA",
    "Cart-level discount Coupon Template setting."
    + "\n\nDO NOT CHANGE THIS FROM THE DEFAULT (without guidance)."
    + "\n\nThe default is '" + COUPONDISCOUNTTYPEA_VALUE + "'.\n",
    COUPONDISCOUNTTYPEA_VALUE,
    DISC_GROUP);

    addit( // transact Coupon disc NotAppliedMessage
    DISC_PROP+".NotAppliedMessage",
    "Cart-level discount Coupon Template setting."
    + "\n\nDO NOT CHANGE THIS FROM THE DEFAULT (without guidance)."
    + "\n\nThe default is '" + COUPONSADMSG_VALUE + "'.\n",
    COUPONSADMSG_VALUE,
    DISC_GROUP);

    addit( // transact Coupon disc ItemDescriptionModifier
    DISC_PROP+".ItemDescriptionModifier",
    "Cart-level discount Coupon Template setting."
    + "\n\nDO NOT CHANGE THIS FROM THE DEFAULT (without guidance)."
    + "\n\nThe default is '" + COUPONITEMOD_VALUE + "'.\n",
    COUPONITEMOD_VALUE,
    DISC_GROUP);



	// Store 0 is added before the loop, and since storeCount is at least 1, the result is tabs 0
	// through storeCount - 1. With storeCount 3 that gives tabs 0, 1 and 2.
	addStore("0");
	for (int i = 1; i < storeCount; i++) {
		addStore(String.valueOf(i));
	}
    }

    /**
     * For idxStr "3", properties are named tx.store_3.* and placed on the tab "Overrides for Tx
     * Store 3". Every entry except storeID defaults to BLANK, so the tx.defaultStore.* value
     * applies until one is entered.
     */
    void addStore(String idxStr) {
	String prefix = txStore + idxStr + ".";
	String tab = m_sStore +	idxStr;
	addit(
		prefix + "storeID",
		"Transact's identifier for the Store to use for purchases.\n\n" +
			"Value is typically an integer > 400000.\n\n",
		idxStr,
		tab
	);
	addit(
		prefix + "accessname",
		"This Store's Transact seller account access_name.\n\n" + overridesDefault,
		BLANK,
		tab
	);
	addit(
		prefix + "password",
		"This Store's Transact seller account password.\n\n" + overridesDefault,
		BLANK,
		tab
	);
	addit(
		prefix + "currencyCode",
		"Three-letter ISO 4017 designation for currency accepted at this store.\n\n" +
		"USD = Dollars\n" +
		"CAD = Canadian Dollars\n" +
		"GBP = British Pound Sterling\n" +
		"etc...\n\n" +
			overridesDefault,
		BLANK,
		tab
	);
	addit(
		prefix + "offerKeyFile",
		"File containing Digital Offer Shared Secret Keys.\n" + prefixable + overridesDefault,
		BLANK,
		tab
	);
	addit(
		prefix + "receiptKeyFile",
		"File containing Digital Receipt Shared Secret Keys.\n" + prefixable + overridesDefault,
		BLANK,
		tab
	);

	// Passing true blanks the four server defaults and appends the fall-back note, in keeping with
	// the other per-store overrides.
	doSubsidiaryServer(
		prefix + "catalog",
		"Catalog Server",
		tab,
		true
	);
	doSubsidiaryServer(
		prefix + "fulfillment",
		"Fulfillment Server",
		tab,
		true
	);
    }

    /**
     * put in the four settings (server, port, scheme, url) of a subsidiary server
     */
    void doSubsidiaryServer(
		String		prefix,
		String 		type,
		String 		tabName,
		boolean		override
    ) {

	// The suffix is joined with no dot, so prefix tx.defaultStore.catalog gives
	// tx.defaultStore.catalogServer, and tx.store_1.fulfillment gives tx.store_1.fulfillmentPort
	// and so on.
	addItOverride(
		prefix + "Server",
		"Web-accessible server name of the Store's " + type + ".\n\n",
		DEFHOST,
		tabName,
		override
	);
	addItOverride(
		prefix + "Port",
		"Web-accessible port of the Store's " + type + ".\n\n" + "Must be an integer.\n\n",
		"80",
		tabName,
		override
	);
	addItOverride(
		prefix + "Scheme",
		"Protocol scheme (http or https) of the Store's " + type + ".\n\n",
		"http",
		tabName,
		override
	);
	addItOverride(
		prefix + "Url",
		"Pathname portion of the Store's " + type + ".\n\n",
		"/cgi-bin/gx.cgi/AppLogic+FTContentServer?",
		tabName,
		override
	);
    }

    /**
     * if the override flag is active:
     * reset default and append stuff onto description
     */
    void addItOverride(
	String prop,
	String msg,
	String def,
	String tab,
	boolean override
    ) {
	// When override is true, the caller's default is discarded in favour of BLANK and the
	// fall-back text is added to the help. When it is false, both pass through unchanged.
	if (override) {
		def 	= BLANK;
		msg 	+= overridesDefault;
	}
	addit(prop, msg, def, tab);
    }
}
