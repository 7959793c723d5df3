/*
 * Gives callers the export service of static publishing.
 */
package com.zalralix.xcelerate.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.xcelerate.publish.BaseExportService;

/**
 * Makes export services.
 */
public class ExportServiceFactory {

    private ExportServiceFactory() {
    }

    public static BaseExportService getExportService(ICS ics) {
        return new BaseExportService(ics);
    }
}
