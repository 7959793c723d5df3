/*
 * Holds one cart line: row id, asset type, asset id, store id, quantity, total price and a table
 * of discounts. MergeItem adds another line's quantity and price into this one when their
 * identifying fields match, Reset overwrites quantity and price for a matching row id, and clone
 * gives a copy with its own discount table.
 */
package com.zalralix.cscommerce.txcart;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Hashtable;

/** 
* This class defines the cart item structure.
* It contains four Strings, a quantity, a BigDecimal total price
* and a table of discounts.
*
*/
class CartItem implements Cloneable, Serializable 
{
    
    private static final long serialVersionUID = 1745185332881370200L;
    String  rowID, assetType, assetID, storeID;
    long    quantity;
    BigDecimal totalPrice;
    Hashtable discounts;
  
/**
* Empty constructor.
*/
    public CartItem() 
    {
      rowID = null;
      assetType = null;
      assetID = null;
      // Only storeID gets a non-null value here, and discounts stays null; clone checks for that
      // null.
      storeID = "";
      quantity = 0;
      totalPrice = null;
      discounts = null;
    }

CartItem(String RI, String AT, String AI, String sID, long qty, BigDecimal tPrice)
    {
    rowID = RI;
    assetType = AT;
    assetID = AI;
    // A null store id is stored as "", so the storeID.equals test in MergeItem(CartItem) never
    // sees a null store id from this constructor.
    storeID = (sID != null) ? sID : "";
    quantity = qty;
    totalPrice = tPrice;
    discounts = new Hashtable();
    }

 boolean MergeItem(String RI, String AT, String AI, String sID, long qty, BigDecimal tPrice) throws NoSuchFieldException
    {
    // Only row, type and asset ids are compared here; the store id is not, and the incoming one
    // replaces it. Example: quantity 2 and price 10.00 merged with 3 and 15.00 gives 5 and 25.00.
    if (rowID.equals(RI) && assetType.equals(AT) && assetID.equals(AI))
        {
        storeID = (sID != null) ? sID : "";
        quantity += qty;
        totalPrice = totalPrice.add(tPrice);
        return true;
        }
    return false;
    }

boolean MergeItem(CartItem citm) throws NoSuchFieldException
    {
	// A null item is never merged.
	if (citm == null) return false;
    // Unlike the other overload, this one also requires equal store ids and keeps the existing
    // store id.
    if (rowID.equals(citm.rowID) && assetType.equals(citm.assetType) && assetID.equals(citm.assetID) && storeID.equals(citm.storeID))
        {
        quantity += citm.quantity;
        totalPrice = totalPrice.add(citm.totalPrice);
        return true;
        }
    return false;
    }

boolean Reset(String RI, long qty, BigDecimal tPrice)
    {
    // Matches by row id only, and replaces quantity and price rather than adding to them.
    if (!rowID.equals(RI)) return false;
    quantity = qty;
    totalPrice = tPrice;
    return true;
    }

public synchronized Object clone()
    {
    // The constructor gives the copy a fresh empty table, which Hashtable.clone then replaces with
    // a shallow copy, so both items share the same Discount entries; if this item has no table,
    // the copy keeps the empty one.
    CartItem citm = new CartItem(rowID, assetType, assetID, storeID, quantity, totalPrice);
    if (discounts != null) citm.discounts = (Hashtable)discounts.clone();
    return citm;
    }
}
