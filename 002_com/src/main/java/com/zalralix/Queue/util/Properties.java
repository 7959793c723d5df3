/*
 * Reads writequeue settings through ICS. The constants name the ini keys, getProperty loads three
 * ini files into ICS and reads one value, and getRequiredProperty turns a missing value into an
 * exception.
 */
package com.zalralix.Queue.util;

import COM.AldeNo.Interfaces.ICS;

public class Properties {

    public static final String iniFileName = "writequeue.ini";
    public static final String installPath = "writequeue.path";
    public static final String numBuckets = "q.numrotatingfiles";
    public static final String numElements = "q.numrowsinfile";
    public static final String numMinutesTillStale = "q.numminutestillstale";
    public static final String qDebug = "q.debug";
    public static final String storageFilePath = "q.storagefilepath";

    /**
     * private constructor
     */
    private Properties() {
    }

    public static String getProperty(ICS ics, String property) {
		String value = null;
		// A null ics or a failed load yields null. RestoreProperty runs only after a successful
		// LoadProperty, so the two calls stay paired.
		if (ics != null && 
			ics.LoadProperty("aldeno.ini;aldeno_xcel.ini;"+iniFileName)) {
			value = ics.GetProperty(property);
			ics.RestoreProperty(true);
		}
		return value;
	}
    
	public static String getRequiredProperty(ICS ics, String property) throws Exception {
		String value = getProperty(ics, property);
		if (value == null)
			throw new Exception("Missing required property: "+property);
		return value;
	}

}
