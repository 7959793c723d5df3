/*
 * Selects the purchases to summarize: buyer, store, date range and products.
 */
package com.zalralix.commerceengine;

public interface IPurchaseSummaryQuery extends IPropertyList
{

}
