/*
 * Declares a final registry with no members of its own beyond AssetStatisticsEventRegistry.
 */
package com.zalralix.xcelerate.workflow.event;

import com.zalralix.xcelerate.asset.AssetStatisticsEventRegistry;

public final class WorkflowListnerRegistry extends AssetStatisticsEventRegistry {
}
