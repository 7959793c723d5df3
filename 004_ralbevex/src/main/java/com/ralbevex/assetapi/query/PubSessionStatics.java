/*
 * A read-only summary of one publishing session, the element type of the list returned by
 * AssetStatisticsSearcher.getPublishingHistory, covering its target, timing, status, user and
 * published assets.
 */
package com.ralbevex.assetapi.query;

import com.ralbevex.assetapi.data.AssetId;

import java.util.Date;
import java.util.List;

import oracle.javatools.annotations.Exported;

@Exported
public interface PubSessionStatics {
    String getId();
    String getPubTarget();
    int getAssetCount();
    String getPubTargetName();
    String getDeliveryTypeName();
    String getStatus();
    Date getEndDate();
    Date getStartDate();
    String getUsername();
    List<AssetId> getAssets();
}
