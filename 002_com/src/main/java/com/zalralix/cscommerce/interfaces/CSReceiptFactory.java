/*
 * Returns a brand-new CSReceipt as an ICSReceipt on every call, with nothing shared.
 */
package com.zalralix.cscommerce.interfaces;

import com.zalralix.cscommerce.csreceipt.CSReceipt;

public class CSReceiptFactory
{
        static public ICSReceipt newReceipt()
        {
                return new CSReceipt();
        }
}
