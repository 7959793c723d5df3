/*
 * An asset as the UI services return it: the asset's data, and the status codes assets carry in
 * their status column.
 */
package com.ralbevex.services.beans.asset;

import com.ralbevex.assetapi.data.AssetData;

public class AssetBean {

    /**
     * Asset statuses with the code stored in the status column.
     */
    public enum Status {
        NEW("PL"), EDITED("ED"), VOID("VO");

        private final String code;

        Status(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    private AssetData assetData;

    public AssetBean(AssetData assetData) {
        this.assetData = assetData;
    }

    public AssetData getAssetData() {
        return assetData;
    }
}
