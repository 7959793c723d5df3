/*
 * Hands out one ColumnValidator per table name and caches it on the ICS context, so repeated calls
 * in the same context reuse it.
 */
package com.zalralix.commercedata.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.commercedata.commercedatamanager.ColumnValidator;

public class ColumnValidatorFactory {

    private ColumnValidatorFactory() {
    }

    public static ColumnValidator getColumnValidator(ICS ics, String tableName) throws Exception {

        // The cache key wraps the table name in underscores, so the validator for table ORDERS is
        // stored under _ORDERS_.
        final String T_NAME = "_" + tableName + "_";
        Object x = ics.GetObj(T_NAME);
        if (null == x || !(x instanceof ColumnValidator)) {
            ColumnValidator tm = new ColumnValidator(ics, tableName);
            ics.SetObj(T_NAME, tm);
            x = tm;
        }
        return (ColumnValidator) x;
    }
}
