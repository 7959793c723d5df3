/*
 * Reports the purchase history of buyers.
 */
package com.zalralix.commerceengine;

public interface IPurchaseHistoryService
{
    IStatus getPurchaseSummary(IPurchaseSummaryQuery query, IPurchaseSummary summary) throws CommerceEngineException;
}
