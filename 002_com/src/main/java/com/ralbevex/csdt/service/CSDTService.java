/*
 * Abstract base for the CSDT services: each subclass implements execute, which takes the ICS
 * context and a query value object and returns a list of messages. It also holds the shared logger
 * and the markers that frame responses and separate rows and fields.
 */
package com.ralbevex.csdt.service;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.csdt.service.valueobject.ServiceQueryValueObject;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base service class
 * All the services derive from this class
 *
 */
public abstract class CSDTService {

    public static final String CSDT_DATE_FORMAT = "yyyy/MM/dd";
    public static final String CSDT_DB_DATE_FORMAT = "yyyy-MM-dd hh:mm:ss";
    public static Log _logger = LogFactory.getLog("oracle.wcsites.csdt");

    public static final String REMOTE = "remote";
    /**
     * Name of the request parameter that carries an uploaded package in remote mode.
     */
    public static final String CSDT_VARNAME = "__CSDTDSItem";

    public static final String MERGE_NEEDED = "Merge Needed";
    public static final String ROWSEP = ":_:_:";
    public static final String BEGINMSG = "__BEGIN__";
    public static final String ENDMSG = "__END__";
    public static final String FIELDSEP = ":::___:::";

    public CSDTService() {

    }


    public abstract ArrayList<String> execute(ICS ics, ServiceQueryValueObject valObj);
}
