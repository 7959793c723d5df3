/*
 * The asset statistics of one action on one asset (who, when, on which site, with the optional
 * assignee, comments and extra properties) as an event that asset statistics listeners store.
 */
package com.zalralix.basic.event;

import com.ralbevex.assetapi.query.AssetStatistics;
import com.ralbevex.cs.core.event.Event;

public interface AssetStatisticsItem extends AssetStatistics, Event
{
}
