/*
 * Lists the content server's resources that match the resource, site and date filters, in the
 * form the client parses: one row a resource with type, id, name, description, modification date
 * and sites joined by FIELDSEP, every row followed by ROWSEP, the whole wrapped in BEGINMSG and
 * ENDMSG on the value object. execute itself returns an empty list.
 */
package com.ralbevex.csdt.service.impl;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.csdt.service.CSDTService;
import com.ralbevex.csdt.service.util.CSDTServiceUtil;
import com.ralbevex.csdt.service.util.CSListingBean;
import com.ralbevex.csdt.service.valueobject.ServiceQueryValueObject;

import java.util.ArrayList;

public class ListCSService extends CSDTService {

    @Override
    public ArrayList<String> execute(ICS ics, ServiceQueryValueObject valObj) {
        _logger.debug("ListCS service is called with valObj " + valObj);
        StringBuilder sb = new StringBuilder(BEGINMSG);
        try {
            for (CSListingBean bean : CSDTServiceUtil.listCS(ics, valObj.getIds(), valObj.getSourceSiteNames(),
                    valObj.getModifiedSince())) {
                sb.append(bean.getType())
                        .append(FIELDSEP).append(bean.getId())
                        .append(FIELDSEP).append(bean.getName())
                        .append(FIELDSEP).append(bean.getDescription())
                        .append(FIELDSEP).append(bean.getModifiedDate())
                        .append(FIELDSEP).append(bean.getSites())
                        .append(ROWSEP);
            }
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        }
        valObj.setResponse(sb.append(ENDMSG).toString());
        return new ArrayList<String>();
    }
}
