/*
 * Deletes on the content server the assets behind the given data-store keys. The response is
 * "Success" with the deleted assets as <assetid>type:id,type:id</assetid>, or the error of the
 * failed delete (also for a key that names no resource on the server). Keys of non-asset resources
 * are skipped. execute itself returns an empty list.
 */
package com.ralbevex.csdt.service.impl;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.csdt.service.CSDTService;
import com.ralbevex.csdt.service.util.CSDTServiceUtil;
import com.ralbevex.csdt.service.valueobject.ServiceQueryValueObject;
import com.ralbevex.realtime.packager.FSDataStore;
import com.ralbevex.system.SessionFactory;

import java.util.ArrayList;
import java.util.List;

public class DeleteService extends CSDTService {

    @Override
    public ArrayList<String> execute(ICS ics, ServiceQueryValueObject valObj) {
        _logger.debug("Delete service is called with valObj " + valObj);
        List<AssetId> assetIds = new ArrayList<AssetId>();
        try {
            for (String key : CSDTServiceUtil.tokenize(valObj.getDsKeys(), null)) {
                ResourceData res = FSDataStore.getResourceId(ics, key);
                if (res != null && res.getResourceId() instanceof AssetId) {
                    assetIds.add((AssetId) res.getResourceId());
                } else if (res != null && res.getResourceId() == null) {
                    throw new Exception("No resource on the server for " + key);
                }
            }
            AssetDataManager manager = (AssetDataManager) SessionFactory.getSession(ics).getManager(
                    AssetDataManager.class.getName());
            manager.delete(assetIds);
            StringBuilder deleted = new StringBuilder();
            for (AssetId id : assetIds) {
                deleted.append(deleted.length() == 0 ? "" : ",").append(id.getType()).append(':').append(id.getId());
            }
            valObj.setResponse("Success <assetid>" + deleted + "</assetid>");
        } catch (Exception e) {
            _logger.error("Error while deleting " + valObj.getDsKeys(), e);
            valObj.setResponse("Delete Error: " + e.getMessage());
        }
        return new ArrayList<String>();
    }
}
