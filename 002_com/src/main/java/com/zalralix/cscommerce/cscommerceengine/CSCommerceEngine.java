/*
 * Builds one commerce-engine configuration from ICS properties when constructed, then hands out
 * connected engine handles from a pool. The constructor first checks that the engine class loads,
 * that a factory exists and that the store count is valid. It then fills an IEngineProperties from
 * ICS values, falling back to the built-in defaults map. Properties that name files get the
 * configuration directory as a prefix. Every missing required name is gathered into one
 * AssetException. Handles come from, and go back to, a CommerceHash shared by all instances and
 * keyed by engine class and properties, so getHandle and releaseHandle should be called in pairs.
 */
package com.zalralix.cscommerce.cscommerceengine;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;

import com.zalralix.basic.common.SingleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.commerceengine.CommerceEngineException;
import com.zalralix.commerceengine.FactoryManager;
import com.zalralix.commerceengine.ICommerceEngine;
import com.zalralix.commerceengine.IEngineFactory;
import com.zalralix.commerceengine.IEngineProperties;
import com.zalralix.commerceengine.IStore;
import com.zalralix.cscommerce.interfaces.ICSCommerceEngine;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* This implements ICSCommerceEngine. This uses the info
* from ics.GetProperty; tx.CEngineDirectory is the prefix
* for properties that name files, and the default store
* credentials come from tx.defaultStore.accessname and
* tx.defaultStore.password.
*
*/
public class CSCommerceEngine implements ICSCommerceEngine {
  private IEngineProperties commerceProperties = null;
  private IEngineFactory engineFactory = null;
  private String engineClass;
  /**
   * Keys are suffixes with their leading dot, such as ".offerKeyFile", and values are the
   * configuration directory. Because the table is static and never cleared, each construction adds
   * to it, and a suffix keeps the directory from the last constructor that listed it.
   */
  private static Hashtable propsToPrefix = new Hashtable(); // property suffixes that we prefix with the config directory
  /**
   * Fallbacks for tx.* names, used only when ICS returns null; an empty ICS value is not replaced
   * by these.
   */
  private static Map<String, String> properties = new HashMap<String, String>();
  /**
   * One pool shared by every instance; its public methods are synchronized.
   */
  static private  CommerceHash poolHash;
  
  static {
    properties.put("tx.defaultStore.catalogScheme", "http");
    properties.put("tx.defaultStore.storeID", "1");
    properties.put("tx.defaultStore.offerKeyFile", "secrets/flat_O.kf");
    properties.put("tx.defaultStore.catalogServer", "test");
    properties.put("tx.defaultStore.receiptKeyFile", "secrets/flat_R.kf");
    properties.put("tx.defaultStore.catalogPort", "80");
    properties.put("tx.transactSSLPort", "443");
    properties.put("tx.transactHttpPort", "80");
    properties.put("tx.transactScheme", "https");
    properties.put("tx.orderEntryDTD", "conf/order-entry.dtd");
    properties.put("tx.transactServer", "test");
    properties.put("tx.oslOfrFile", "conf/osl.ofr");
    properties.put("tx.authServiceDTD", "conf/auth-service.dtd");
    properties.put("tx.store_0.storeID", "0");
    poolHash = new CommerceHash();
  }
  /**
   * Every failure sets errno -13510 and throws AssetException, so commerceProperties is never left
   * half built on a returned object.
   */
  public CSCommerceEngine(ICS ics) throws AssetException {
    String temp;
    int numStores;

    engineClass = ics.GetProperty(TXConstants.CMCLASSPROP);
    if (engineClass == null) {
      engineClass = "com.zalralix.transactengine.TransactEngine"; // default
    }

    // find out if there's an engineFactory somewhere for this commerce engine
    try {
      // Only checks that the class can be loaded; the factory itself comes from FactoryManager,
      // not from this class.
      Class.forName(engineClass);
    }
    catch (java.lang.ClassNotFoundException ex) {
      ics.SetErrno(-13510);
      throw new AssetException("Can't locate commerce engine class: "+engineClass);
    }

    engineFactory = FactoryManager.getFactory();
    if (engineFactory == null) {
      ics.SetErrno(-13510);
      throw new AssetException("Can't locate factory for commerce engine class: "+engineClass);
    }

    // get number of stores
    try {
      temp = ics.GetProperty(TXConstants.TXNUMSTORESPROP);
      if (temp == null) temp = "1"; // default is 1
      // A non-numeric value such as "two" throws, is caught, becomes -1, and is then reported the
      // same way as zero or a negative count.
      numStores = Integer.parseInt(temp);
    }
    catch (Exception ex) {
      numStores = -1;
    }

    if (numStores < 1) {
      ics.SetErrno(-13510);
      throw new AssetException("Required property '"+
        TXConstants.TXNUMSTORESPROP+
        "' must be an integer > 0.");
    }

    // init code which deals with automatically prefixing on properties which
    // name files.
    initPrefixing(ics);

    IEngineProperties p = engineFactory.newEngineProperties(numStores);
    // defCreds becomes "defaultStore.credentials", the leaf that is skipped in the loop and set
    // from accessname and password below.
    String creds      = '.'+"credentials";
    String defCreds = "defaultStore"+creds;
    StringBuffer missing = new StringBuffer();
    String prop, value;
    Enumeration e = p.validLeafNames();
    while (e.hasMoreElements()) {
      prop = (String)e.nextElement();
      // Don't do storeList, includes storefiles, do those below.
      // Don't do defaultStore.credentials (must be handled expressly, see below).
      if (prop.equals("storeList") || prop.equals(defCreds)) {
        continue;
      }
 
      // Check ics then check the hash for values
      value = getAndPrefixProperty(ics, "tx."+prop);
      if(value == null)
        value = properties.get("tx."+prop);
      // An empty value is neither set nor replaced by a default, so a required property given as
      // empty is reported as missing.
      if (value != null && !"".equals(value)) {
        p.set(prop, value);
      }
      else if (p.isRequiredProperty(prop)) {
        missing.append(" ").append("tx.").append(prop);
      }
    }

    // Default Store Credentials...
    String txDefStore = "tx.defaultStore.";

    // Without an ICS access name, the literal value of ACCESSNAME itself is used as the access
    // name.
    String defAN = (ics.GetProperty(txDefStore+TXConstants.ACCESSNAME) == null ?
                    TXConstants.ACCESSNAME :
                    ics.GetProperty(txDefStore+TXConstants.ACCESSNAME));


    // Without an ICS password, a built-in encoded value is used, so defPW always has a value here.
    String defPW = (ics.GetProperty(txDefStore+TXConstants.PASSWORD) == null ?
                    "{AES}57FB2563B615AB6630483ED0132A5BEA" :
                    ics.GetProperty(txDefStore+TXConstants.PASSWORD));
    
    KeyValueStore kvStore = KeyValueStoreProvider.getStore();
    // When hidden.encrypted is true, both an ICS password and the built-in default are passed
    // through decryptPW; the flag defaults to "false".
    boolean decryptPasswords =  kvStore.getValue("hidden.encrypted","false").toBoolean();
    if (defPW != null && decryptPasswords) { 
      defPW = TXConstants.decryptPW(defPW);
    }

    if (defAN != null && defPW != null) {
      p.set(defCreds, defAN+":"+defPW);
    }
    else {
      missing.append(" ").append(txDefStore).append(TXConstants.ACCESSNAME);
      missing.append("/").append(txDefStore).append(TXConstants.PASSWORD);
    }

    // If there were any missing required properties raise an error.
    if (missing.length() > 0) {
      // The message lists every missing name, each preceded by a space, for example ": tx.storeID
      // tx.transactServer".
      ics.SetErrno(-13510);
      throw new AssetException("Missing 1 or more required transact.ini properties:"+missing.toString());
    }
    missing = null;

    // Stores
    Vector storeList = p.getVector("storeList");
    // Store i reads ICS names under "tx.store_i."; for example, i=0 reads "tx.store_0.storeID" and
    // falls back to the default "0".
    int num = storeList.size();
    String iAN, iPW;
    for(int i = 0; i < num; i++) {
      IStore store = (IStore)storeList.elementAt(i);
      String icsStoreBaseName = "tx." +
                                "store_"+i+".";
                                
      // Check ics then check the hash for values
      e = store.validLeafNames();
      while (e.hasMoreElements()) {
        prop = (String)e.nextElement();
        // Store properties have no required check; a missing or empty value just leaves that leaf
        // unset.
        value = getAndPrefixProperty(ics, icsStoreBaseName+prop);
        if(value == null)
          value = properties.get(icsStoreBaseName+prop);
        if (value != null && !"".equals(value)) {
          store.set(prop, value);
        }
      }

      // Credentials
      iAN = ics.GetProperty(icsStoreBaseName+TXConstants.ACCESSNAME);
      iPW = ics.GetProperty(icsStoreBaseName+TXConstants.PASSWORD);
      // Decryption happens before the emptiness test, so a password that decrypts to "" leaves the
      // store without credentials.
      if (iPW != null && decryptPasswords) {
        iPW = TXConstants.decryptPW(iPW);
      }
      if (iAN != null && iPW != null &&
          iAN.length() != 0 && iPW.length() != 0) {
        store.set("credentials", iAN+":"+iPW);
      }
    }
    

    // At this point we expect the properties to be set up. Connects will be
    // deferred until getHandle is called
    commerceProperties = p;
  }
  /****************************** Private ***********************************/

  private void initPrefixing(ICS ics) {
    // With no directory configured, the prefix is "", so a value such as "conf/osl.ofr" becomes
    // "/conf/osl.ofr".
    String confDir = ics.GetProperty(TXConstants.TXCEDIRPROP);
    if (confDir == null) {
      confDir = "";
    }
    // Default properties to prefix if tx.prefixProperties is
    // not in the ini file
    String prefix = ics.GetProperty(TXConstants.TXPREFPROPPROP);
    // The tokens keep their leading dot so they match the suffix that getAndPrefixProperty takes
    // with lastIndexOf(".").
    if(prefix == null)
      prefix = ".configFile .oslOfrFile .orderEntryDTD .authServiceDTD .payAccountDTD .purchaseSummaryDTD .certificates .offerKeyFile .receiptKeyFile";

    String token = null;
    StringTokenizer tokenizer = new StringTokenizer(prefix);              
    while(tokenizer.hasMoreTokens()){
      token = tokenizer.nextToken();
      propsToPrefix.put(token, confDir);
    }
  }

  /**
   * Returns the raw ICS value unless it is relative and the property's last dotted suffix is
   * registered. Example: "tx.oslOfrFile" = "conf/osl.ofr" with directory "cfg" gives
   * "cfg/conf/osl.ofr". Null and "" are passed back unchanged.
   */
  private String getAndPrefixProperty(ICS ics, String prop)  {
    if (prop == null) {
      return null;
    }

    String val = ics.GetProperty(prop);
    if (val == null || "".equals(val)) {
      return val;
    }

    // if val is absolute, leave it alone.
    if (val.startsWith("/") || val.startsWith("\\")) {
      return val;
    }

    String tmp = null;
    // The length check keeps substring(1,3) in range; "C:/x" or "C:\x" counts as absolute and is
    // left alone.
    if (val.length() >= 3) {
      tmp = val.substring(1, 3);

      if (Character.isLetter(val.charAt(0)) &&
          (tmp.equals(":/") || tmp.equals(":\\"))) {
        return val;
      }
    }

    int idx = prop.lastIndexOf(".");
    if (idx == -1) {
      return val;
    }

    // The suffix includes the dot, so "tx.store_0.offerKeyFile" and "tx.defaultStore.offerKeyFile"
    // both match ".offerKeyFile", whatever the nesting.
    tmp = prop.substring(idx);
    String prefix = (String)propsToPrefix.get(tmp);
    if (prefix == null) {
      return val;
    }

    return prefix+"/"+val;
  }
  /****************************** Public ***********************************/

  public IEngineFactory getFactory() {
    return engineFactory;
  }
  public ICommerceEngine getHandle() throws AssetException {
    // Returns an idle pooled engine for this class and configuration, or connects a new one; it
    // should go back through releaseHandle.
    return poolHash.get(engineClass, engineFactory, commerceProperties);
  }

  public void releaseHandle(ICommerceEngine e) {
    // Files the engine under engineClass and commerceProperties; the pool grows with every
    // release, including engines never taken from getHandle.
    poolHash.save(engineClass, commerceProperties, e);
  }

  /**
   * Linear scan that returns the currencyCode of the first store whose storeID matches; null when
   * the id is null, there is no store list, or nothing matches.
   */
  public String getCurrencyCode(String storeID) throws AssetException {
    if (storeID == null) return null;
    Vector storeVec = commerceProperties.getVector("storeList");
    if (storeVec == null) return null;

    Enumeration e = storeVec.elements();
    while(e.hasMoreElements()) {
      IStore store = (IStore)e.nextElement();
      if (storeID.equals(store.get("storeID"))) {
        return store.get("currencyCode");
      }
    }
    return null;
  }

  public IList getStoreList() throws AssetException {
    Vector storeVec = commerceProperties.getVector("storeList");
    if (storeVec == null) return null;

    int vecSize = storeVec.size();
    // One row per store, with a null storeID written as "", so the row count always equals the
    // number of stores.
    SingleStringList outList = new SingleStringList(vecSize, "value");
    IStore store;
    String storeID;

    for (int i=0; i<vecSize; i++) {
      store=(IStore)storeVec.elementAt(i);
      storeID = store.get("storeID");
      outList.setRow(i, (storeID == null) ? "" : storeID);
    }

    return outList;
  }


  public IStore getStore(String storeID) throws AssetException {
    // A brand new IStore is created through a pooled engine handle
    // rather than returning a reference to an IStore from the list
    // held in the cached IEngineProperties.
    ICommerceEngine x = null;
    IStore store = null;
    try {
      x=this.getHandle();
      store=x.newStore(storeID);
    } catch(CommerceEngineException e) {
      throw new AssetException(e.getMessage());
    } finally {
      if(x!=null) this.releaseHandle(x);
    }
    return store;
  }

}
