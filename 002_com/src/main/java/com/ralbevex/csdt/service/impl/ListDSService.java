/*
 * Lists the keys of a file-system data store that match id and site filters, in a form a client
 * can parse. Each key becomes one row of eight fields joined by FIELDSEP, and every row is
 * followed by ROWSEP. The whole list is wrapped in BEGINMSG and ENDMSG on the value object, and
 * execute itself returns an empty list.
 */
package com.ralbevex.csdt.service.impl;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.cs.core.db.Util;
import com.ralbevex.cs.core.realtime.DSKeyInfo;
import com.ralbevex.csdt.service.CSDTService;
import com.ralbevex.csdt.service.util.CSDTServiceUtil;
import com.ralbevex.csdt.service.valueobject.ServiceQueryValueObject;
import com.ralbevex.realtime.packager.FSDataStore;

import java.util.ArrayList;
import java.util.List;

/**
 * List CS datastore Service
 * given a set of search criteria, opens a datastore and lists all that match that criteria
 *
 */
public class ListDSService extends CSDTService {

    @Override
    public ArrayList<String> execute(ICS ics, ServiceQueryValueObject valObj) {

        _logger.debug("ListDS service is called with valObj " + valObj);
        FSDataStore ds = com.ralbevex.realtime.packager.FSDataStore.getInstance(ics, valObj.getDataStoreBaseDir(), valObj.getDataStoreName());
        //wrap the response
        valObj.setResponse(BEGINMSG + listKeys(ds, valObj.getIds(), valObj.getSourceSiteNames()) + ENDMSG);

        // The listing travels only on the value object.
        return new ArrayList<String>();
    }


    public String listKeys(FSDataStore ds, String idsStr, String siteNamesStr) {
        StringBuilder sb = new StringBuilder();

        try {
            List<DSKeyInfo> keys = CSDTServiceUtil.listDS(ds, idsStr, siteNamesStr);
            //format the response

            for (DSKeyInfo key : keys) {
                String storableKey = key.getName();

                // Blank key names are skipped.
                if (storableKey != null && storableKey.trim().length() > 0) {

                    String restype = null;
                    String sites = null;
                    String resid = null;
                    String name = null;
                    // Splits at the first hyphen: 'CSElement-Foo-Bar' gives type 'CSElement' and
                    // id 'Foo-Bar'.
                    int indxSep = storableKey.indexOf("-");
                    restype = storableKey.substring(0, indxSep);//{rtype}-{name or id}
                    resid = storableKey.substring(indxSep + 1);//{rtype}-{name or id}
                    name = key.getNaturalName();
                    sites = key.getSites();
                    // Fields run type, id, natural name, element file, description, modified date,
                    // sites, main file; a ROWSEP follows the last row too.
                    sb.append(_serializeRow(restype, resid, name, key.getElementFile(), key.getDescription(), Util.formatJdbcDate(key.getModifedDate()), sites, key.getMainFile())).append(ROWSEP);
                }
            }
        } catch (Exception e) {
            // Any listing failure propagates unchecked, and no partial listing is returned.
            throw new RuntimeException(e);
        }

        return sb.toString();
    }

    private String _serializeRow(String type, String id, String name, String element, String descr, String modDate, String sites, String main) {
        // Null fields are concatenated as the text 'null'.
        return type
                + CSDTService.FIELDSEP + id
                + CSDTService.FIELDSEP + name
                + CSDTService.FIELDSEP + element
                + CSDTService.FIELDSEP + descr
                + CSDTService.FIELDSEP + modDate
                + CSDTService.FIELDSEP + sites
                + CSDTService.FIELDSEP + main;
    }

}
