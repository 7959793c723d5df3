/*
 * Returns a brand-new CSMAC as an ICSMAC on every call, with nothing cached.
 */
package com.zalralix.cscommerce.interfaces;

import com.zalralix.cscommerce.csmac.CSMAC;

public class CSMACFactory
{
        static public ICSMAC newMAC()
        {
                return new CSMAC();
        }
}
