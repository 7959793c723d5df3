/*
 * UI service for assets: checks that an asset exists, reads some of its attributes and copies it
 * under a new name.
 */
package com.ralbevex.services;

import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.services.beans.asset.AssetBean;
import com.ralbevex.services.beans.response.MessageCollectors;
import com.ralbevex.services.exception.ServiceException;

import java.util.List;

public interface AssetService {

    /**
     * Binds the service to the manager that handed it out.
     */
    public void setManager(ServicesManager manager);

    /**
     * @return true if the asset exists
     */
    public boolean exists(AssetId id) throws ServiceException;

    /**
     * Reads the named attributes of the asset.
     */
    public AssetData read(AssetId id, List<String> fields) throws ServiceException;

    /**
     * Saves a copy of the asset under the given name and returns the new asset; the messages of the
     * save go to the collector.
     */
    public AssetBean copy(AssetId id, String name, MessageCollectors.SaveAssetsMessageCollector collector)
            throws ServiceException;
}
