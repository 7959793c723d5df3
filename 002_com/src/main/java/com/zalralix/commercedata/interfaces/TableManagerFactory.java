/*
 * Returns the TableManager cached on the ICS context, creating and storing one on first use.
 */
package com.zalralix.commercedata.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.commercedata.tablemanager.TableManager;

public class TableManagerFactory {

    private static final String TM_NAME = "_TABLEMANAGER_";

    private TableManagerFactory() {
    }

    public static ITableManager getTM(ICS ics) throws AssetException {

        Object x = ics.GetObj(TM_NAME);
        // The check is against the concrete TableManager class, so any other ITableManager stored
        // under this key is replaced.
        if (null == x || !(x instanceof TableManager)) {
            ITableManager tm = new TableManager(ics);
            ics.SetObj(TM_NAME, tm);
            x = tm;
        }
        return (ITableManager) x;
    }
}
