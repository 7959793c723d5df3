/*
 * The purchase totals of a buyer as reported by the engine.
 */
package com.zalralix.commerceengine;

public interface IPurchaseSummary extends IPropertyList
{

}
