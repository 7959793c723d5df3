/*
 * Collects the property key names used by the asset framework and routes lookups of them through
 * the inherited BasicProperties overloads, always passing the same semicolon-separated list of
 * three .ini files, so callers only supply the ICS context and a key.
 */
package com.zalralix.assetframework.util;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.util.BasicProperties;

/**
 * Hold property keys used by the asset framework, and lookups of property
 * values from the default property files.
 */
public class Properties extends BasicProperties {

  // name of the asset framework .ini file
  public static final String iniFileName = "assetframework.ini";

  // 'cc.blob'
  // Default blob characteristics
  public static final String blobType = "cc.blob";

  // 'afk.publishdata'
  // The directory key for publish data.
  public static final String publishDataDir = "afk.publishdata";

  // 'afk.historydata'
  // The directory key for history data.
  public static final String historyDataDir = "afk.historydata";

  // 'cc.datepicture'
  // The date picture used to accept and display date information
  public static final String datePicture = "cc.datepicture";

  // 'cc.null'
  // The token used to signify a null value for an attribute
  public static final String nullValue = "cc.null";

  // 'cc.char'
  public static final String charValue = "cc.char";

  // 'cc.varchar'
  public static final String varcharValue = "cc.varchar";

  // constants for default property files to look for properties
  private static final String INIFILES = "aldeno.ini;aldeno_xcel.ini;assetframework.ini";
  public static final String ASSET_FRAMEWORK_LOGGER = "oracle.wcsites.assetframework";

  
  /**
   * The constructor is private and every member is static, so the class is only used through its
   * constants and static lookups.
   */
  private Properties() {
  }

  /**
   * Get the property from either the aldeno.ini, aldeno_xcel.ini or
   * assetframework.ini file
   */
  public static String getProperty(ICS ics, String prop) {
    // Delegates to the inherited three-argument overload with INIFILES, so every lookup from this
    // class searches the same three files named in that constant.
    return getProperty(ics, prop, INIFILES);
  }

  /**
   * Get the required property from either the aldeno.ini,
   * aldeno_xcel.ini or assetframework.ini file
   * 
   * @throws AssetException
   */
  public static String getRequiredProperty(ICS ics, String prop) throws AssetException {
    // Same delegation as getProperty, but through the inherited required-property overload, which
    // declares AssetException.
    return getRequiredProperty(ics, prop, INIFILES);
  }

  /**
   * Get the required path from either the aldeno.ini, aldeno
   * _xcel.ini or assetframework.ini file.
   * 
   * @throws AssetException
   */
  public static String getRequiredPath(ICS ics, String prop) throws AssetException {
    // Uses the inherited path overload with the same INIFILES list, so a path key is read from the
    // same files as an ordinary property.
    return getRequiredPath(ics, prop, INIFILES);
  }
}
