/*
 * Holds the property names that CSCommerceEngine reads and the helpers that encrypt and decrypt
 * passwords with a fixed built-in key through Utilities. The private constructor prevents
 * instances.
 */
package com.zalralix.cscommerce.cscommerceengine;

import COM.AldeNo.Interfaces.Utilities;

public class TXConstants {
  private static final String TXPWKeyStr = "CatalogCentre";
  /**
   * Key bytes come from String.getBytes, which uses the platform default charset.
   */
  private static final byte [] TXPWBytes = TXPWKeyStr.getBytes();
  public static final String CMCLASSPROP      = "cm.class";
  public static final String TXNUMSTORESPROP  = "tx.numStores";
  public static final String TXCEDIRPROP      = "tx.CEngineDirectory";
  /**
   * The value of this property is a whitespace-separated list of suffixes, each with its leading
   * dot.
   */
  public static final String TXPREFPROPPROP   = "tx.prefixProperties";

  public static final String ACCESSNAME         = "accessname";
  public static final String PASSWORD           = "password";
  public static final String BLANK           = "";
  
  private TXConstants() { }

  /**
   * Uses the same key bytes as encryptPW; CSCommerceEngine calls it only when hidden.encrypted is
   * true.
   */
  public static String decryptPW(String pwCrypt) {
    return(Utilities.decryptString(pwCrypt, TXPWBytes));
  }
  public static String encryptPW(String passwd) {
    return(Utilities.encryptString(passwd, TXPWBytes));
  }
}
