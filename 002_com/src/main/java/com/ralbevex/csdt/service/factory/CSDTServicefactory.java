/*
 * Maps a command string to a new service instance by comparing it case-insensitively against the
 * five command names, so 'EXPORT' and 'export' both yield an ExportService. Each call builds a
 * fresh instance, which matters because some services keep per-call messages in instance fields.
 * An unknown command raises an Exception that names it.
 */
package com.ralbevex.csdt.service.factory;

import com.ralbevex.csdt.service.CSDTService;
import com.ralbevex.csdt.service.impl.DeleteService;
import com.ralbevex.csdt.service.impl.ExportService;
import com.ralbevex.csdt.service.impl.ImportService;
import com.ralbevex.csdt.service.impl.ListCSService;
import com.ralbevex.csdt.service.impl.ListDSService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Factory class to create service object from the command
 *
 */
public class CSDTServicefactory {
    public static final String EXPORT_COMMAND = "export";
    public static final String IMPORT_COMMAND = "import";
    public static final String LISTCS_COMMAND = "listcs";
    public static final String LISTDS_COMMAND = "listds";
    public static final String DELETE_COMMAND = "delete";

    private static Log _logger = LogFactory.getLog("oracle.wcsites.csdt");
    
    public static CSDTService getService(String cmd) throws Exception {

        CSDTService service = null;

        // A null cmd throws NullPointerException here rather than the unsupported-service
        // Exception.
        if (cmd.equalsIgnoreCase(IMPORT_COMMAND)) {
            service = new ImportService();
            _logger.debug("Import service created");
        } else if (cmd.equalsIgnoreCase(EXPORT_COMMAND)) {
            service = new ExportService();
            _logger.debug("Export service created");
        } else if (cmd.equalsIgnoreCase(LISTCS_COMMAND)) {
            service = new ListCSService();
            _logger.debug("ListCS service created");
        } else if (cmd.equalsIgnoreCase(LISTDS_COMMAND)) {
            service = new ListDSService();
            _logger.debug("ListDS service created");
        } else if (cmd.equalsIgnoreCase(DELETE_COMMAND)) {
            service = new DeleteService();
            _logger.debug("Delete service created");
        } else {
            // The message carries the command text as given, e.g. 'Service not supported : copy'.
            throw new Exception("Service not supported : " + cmd);
        }
        return service;

    }

}
