/*
 * Holds a constant product banner text for display.
 */
package com.zalralix.Queue;

public class Strings {

	public static final String product = ""+
		"OpenMarket Reporting Engine 1.0 Beta\n"+
		"Copyright 2000 OpenMarket,Inc. All Rights Reserved.\n";
}
