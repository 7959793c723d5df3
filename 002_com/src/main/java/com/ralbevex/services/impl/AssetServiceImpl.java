/*
 * Asset service working through the asset API's AssetDataManager of the session over the
 * manager's ICS. Registered in UIServices.xml as assetService.
 */
package com.ralbevex.services.impl;

import com.ralbevex.assetapi.common.AssetNotExistException;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.services.AssetService;
import com.ralbevex.services.ServicesManager;
import com.ralbevex.services.beans.asset.AssetBean;
import com.ralbevex.services.beans.response.MessageCollectors;
import com.ralbevex.services.exception.ServiceException;
import com.ralbevex.system.SessionFactory;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AssetServiceImpl implements AssetService {

    /**
     * Must be set before any other call, because every asset lookup goes through this manager's
     * ICS.
     */
    private ServicesManager manager;

    public void setManager(ServicesManager manager) {
        this.manager = manager;
    }

    public boolean exists(AssetId id) throws ServiceException {
        try {
            // An asset exists when the read yields at least one item. AssetNotExistException
            // counts as "does not exist", and any other failure is wrapped.
            return getAssetDataManager().read(Collections.singletonList(id)).iterator().hasNext();
        } catch (AssetNotExistException e) {
            return false;
        } catch (Exception e) {
            throw new ServiceException(e);
        }
    }

    public AssetData read(AssetId id, List<String> fields) throws ServiceException {
        try {
            // Any failure from the asset API, checked or not, reaches the caller as a
            // ServiceException.
            return getAssetDataManager().readAttributes(id, fields);
        } catch (Exception e) {
            throw new ServiceException(e);
        }
    }

    /**
     * The copy gets every attribute of the original with the name replaced, and is saved as a new
     * asset of the same type.
     */
    public AssetBean copy(AssetId id, String name, MessageCollectors.SaveAssetsMessageCollector collector)
            throws ServiceException {
        // One AssetDataManager serves the read, the new data and the insert, so all three use the
        // same session.
        AssetDataManager dataManager = getAssetDataManager();
        try {
            Iterator<AssetData> original = dataManager.read(Collections.singletonList(id)).iterator();
            if (!original.hasNext()) {
                // Thrown inside the try block, and passed on unwrapped by the first catch below.
                throw new ServiceException("Asset " + id + " does not exist");
            }
            // The new asset data is built for the original's type from the data just read.
            AssetData copy = dataManager.newAssetData(id.getType(), original.next());
            // Only the name attribute is overwritten. Every other attribute keeps the original's
            // value.
            copy.getAttributeData("name", true).setData(name);
            dataManager.insert(Collections.singletonList(copy));
            // The message is added only after insert returns, so a failed save leaves the
            // collector unchanged.
            collector.addMessage("Saved " + copy.getAssetId() + " as a copy of " + id);
            return new AssetBean(copy);
        } catch (ServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new ServiceException(e);
        }
    }

    private AssetDataManager getAssetDataManager() {
        // Looked up again on each call, from the session for the manager's current ICS.
        return (AssetDataManager) SessionFactory.getSession(manager.getICS())
                .getManager(AssetDataManager.class.getName());
    }
}
