/*
 * Exports resources selected from the content server into a file-system data store. In local mode
 * it writes to the store named by the caller. In remote mode it builds a temporary store, ingests
 * any package uploaded with the request, exports into it, streams the whole store to the response
 * as a zip and then empties it. Selection goes through CSDTServiceUtil.listCS, and each row
 * becomes a ResourceData. CSDTUtil.Export writes the resources and appends a report to a shared
 * StringBuilder, and messages collect in outputList, which execute returns.
 */
package com.ralbevex.csdt.service.impl;

import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.csdt.service.CSDTService;
import com.ralbevex.csdt.service.util.CSDTServiceUtil;
import com.ralbevex.csdt.service.util.CSListingBean;
import com.ralbevex.csdt.service.valueobject.ServiceQueryValueObject;
import com.ralbevex.realtime.ResourceDataImpl;
import com.ralbevex.realtime.packager.CSDTUtil;
import com.ralbevex.realtime.packager.FSDataStore;
import com.zalralix.xcelerate.asset.AssetIdImpl;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * CSDT export service
 * Supports CSDT export in regular and export format
 *
 */

public class ExportService extends CSDTService {
    /**
     * Accumulates messages during a call and is never cleared, so one instance serves one execute
     * call; the factory creates a new service for each command.
     */
    ArrayList<String> outputList = new ArrayList<String>();

    public ExportService() {
    }


    /**
     * Main export method
     */
    @Override
    public ArrayList<String> execute(ICS ics, ServiceQueryValueObject valObj) {


        _logger.debug("Export service is called with valObj " + valObj);

        boolean isRemote = valObj.isRemote();
        FSDataStore ds;
        //create datastore based on type of call (regular/export)
        if (isRemote) {
            //for remote calls, get a datastore from the system
            String base = Utilities.tempFolder();
            String storeId = ics.genID(false);
            _logger.debug("Getting data store with base: " + base);
            ds = com.ralbevex.realtime.packager.FSDataStore.getInstance(ics, base, storeId);

            //get the contents of the export file and write it to a temp location
            try {
                //use the value passed in
                FTVAL val = ics.GetCgi(CSDTService.CSDT_VARNAME);
                // When the parameter is missing or empty, nothing is ingested and the export still
                // proceeds.
                if (val != null) {
                    if (!val.isEmpty()) {
                        ds.ingest(val.getStream());
                    }

                }
            } catch (Exception e) {
                // Ingest failures leave execute as a RuntimeException before the main try, so
                // nothing is added to outputList.
                throw new RuntimeException(e);
            }

        } else {
            //for regular export, get hold of user specified datastore
            ds = FSDataStore.getInstance(ics, valObj.getDataStoreBaseDir(), valObj.getDataStoreName());
        }

        try {
            //select from CS based on search criteria
            ArrayList<ResourceData> resIdList = selectFromCS(ics, valObj.getIds(), valObj.getSourceSiteNames(), valObj.getModifiedSince());
            StringBuilder output = new StringBuilder();

            //write data to data store
            _export(ics, resIdList, ds, valObj.getIsDeps(), output);
            // Streaming comes after _export, so the response holds both the ingested package and
            // the newly exported resources.
            if (isRemote) {
                //for export mode, write the contents of datastore to response stream
                _stream(ics, ds);
            }
            // Any 'No such resource(s).' message from _export is already in the list ahead of this
            // report.
            outputList.add(output.toString());

        } catch (Exception e) {
            // Failures in selection or streaming become a single message, and the report built so
            // far is dropped.
            String errorMsg = "Export Error : " + e.getMessage();
            outputList.add(errorMsg);
            _logger.error("Error occurred while exporting assets : " + e.getMessage(), e);
        } finally {
            //after exporting, for export mode, delete all the contents of datastore
            if (isRemote) {
                try {
                    // Runs after failures too, so the temporary store is not left behind; an
                    // exception here replaces the normal return with a RuntimeException.
                    ds.removeAll();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return outputList;

    }


    /**
     * Outputstream used for writing contents of datastore to response stream
     *
     */
    private static class MyOutputStream extends OutputStream {

        private ICS ics;

        public MyOutputStream(ICS ics) {
            this.ics = ics;
        }

        @Override
        public void write(int b) throws IOException {

            // OutputStream's array write methods fall back to this single-byte write by default,
            // so every byte reaches StreamBinary as its own one-byte call.
            byte[] bytes = new byte[1];
            bytes[0] = (byte) b;
            ics.StreamBinary(bytes, 0, bytes.length);

        }

    }

    private void _stream(ICS ics, FSDataStore ds) throws Exception {

        // The header is set before any bytes are streamed.
        ics.StreamHeader("Content-Type", "application/zip");
        OutputStream out = new MyOutputStream(ics);

        // Streams every key in the store, not only the ones exported in this call.
        ds.stream(ds.keys(), false, out);


    }


    /**
     * Executes select query against CS repository to get the list of rows based on the search criteria
     *
     * @param ics
     * @param idsStr
     * @param siteNamesStr
     * @param modDate
     * @return list of resources matching the criteria
     * @throws NoSuchFieldException
     */
    private ArrayList<ResourceData> selectFromCS(ICS ics, String idsStr, String siteNamesStr, String modDate) throws NoSuchFieldException {

        ArrayList<ResourceData> resIdList = new ArrayList<ResourceData>();
        ArrayList<CSListingBean> beans = CSDTServiceUtil.listCS(ics, idsStr, siteNamesStr, modDate);
        for (CSListingBean bean : beans) {
            ResourceData res = null;

            String resType = bean.getType();
            String id = bean.getId();

            // A leading '@' marks a non-asset resource: '@ELEMENTCATALOG' with id 'foo' becomes
            // ResourceType.ELEMENTCATALOG with the string id 'foo'. An unknown type name makes
            // valueOf throw IllegalArgumentException.
            if (resType.startsWith("@")) {
                //get the non flex resource type and id
                String type = resType.substring(1);
                res = new ResourceDataImpl(id, ResourceType.valueOf(type), null);
            } else {
                //flex asset
                AssetId assetId = new AssetIdImpl(resType, Long.parseLong(id));
                res = new ResourceDataImpl(assetId, ResourceType.ASSETDATA, null);
            }
            resIdList.add(res);
        }
        return resIdList;
    }


    /**
     * Writes the resources to the data store
     *
     * @param ics
     * @param iresIdList - resource list
     * @param ds         - datastore to which the resource will be serialized
     * @param includeDeps
     * @param output
     */
    private void _export(ICS ics, ArrayList<ResourceData> iresIdList, FSDataStore ds, boolean includeDeps, StringBuilder output) {
        try {
            CSDTUtil.Export(ics, iresIdList, ds, includeDeps, output);

            // An empty list still goes through Export, and its message goes straight to outputList
            // rather than into the report.
            if (iresIdList.isEmpty()) {
                outputList.add("No such resource(s).");
            }
        } catch (Exception e) {
            // Export failures are reported inside the report text, not as a separate list entry.
            String errorMsg = "Export Error: " + e.getMessage();
            output.append(errorMsg);
            _logger.error("Error while exporting: " + errorMsg, e);

        }
        // Appended after both success and failure.
        output.append("\nOutput saved to " + ds.getBaseDir() + "\n");

    }


}
