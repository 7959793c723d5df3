/*
 * Numeric error codes for commerce data, counted down from cdErrorBase of -20000, so
 * generalCDError is -20001 and badClass is -20003.
 */
package com.zalralix.commercedata.util;

import com.zalralix.gator.util.gtrErrors;

public class cdErrors extends gtrErrors
{
	public final static int cdErrorBase     = -20000;
	public final static int generalCDError     = cdErrorBase - 1;
	public final static int notACTableError = cdErrorBase - 2;
	public final static int badClass = cdErrorBase - 3;
	

}
