/*
 * A commerce engine that checks and commits carts against the stores they belong to, and rounds
 * amounts to a store's currency.
 */
package com.zalralix.gator.interfaces;

import java.math.BigDecimal;

public interface ICommerceEngine
{
    BigDecimal roundForCurrency(String storeID, BigDecimal value) throws com.zalralix.basic.interfaces.AssetException;

    boolean checkCart(String storeID, com.zalralix.gator.interfaces.ICart cart) throws com.zalralix.basic.interfaces.AssetException;

    boolean commitCart(String storeID, com.zalralix.gator.interfaces.ICart cart) throws com.zalralix.basic.interfaces.AssetException;
}
