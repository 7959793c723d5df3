/*
 * Returns a brand-new CSOrder as an ICSOrder on every call, with nothing cached.
 */
package com.zalralix.cscommerce.interfaces;

import com.zalralix.cscommerce.csorder.CSOrder;

public class CSOrderFactory
{
        static public ICSOrder newOrder()
        {
                return new CSOrder();
        }
}
