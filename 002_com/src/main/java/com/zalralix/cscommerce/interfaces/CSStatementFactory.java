/*
 * Returns a brand-new CSStatement as an ICSStatement on every call, with nothing shared.
 */
package com.zalralix.cscommerce.interfaces;

import com.zalralix.cscommerce.csstatement.CSStatement;

public class CSStatementFactory
{
        static public ICSStatement newStatement()
        {
                return new CSStatement();
        }
}
