/*
 * Holds one shopping cart line, made of a row ID, item ID, store ID, quantity, type and an IOffer
 * of name/value attributes. Every constructor and mutator changes fields or offer entries and then
 * calls Sync. Sync keeps the offer's Quantity and StoreID entries matching the fields and turns
 * lines whose offer Type is "coupon" into coupons. The merge methods fold a line for the same item
 * into this one, while the Reset methods act only when the row ID matches. clone rebuilds the line
 * through the offer constructor and copies the order item separately.
 */
package com.zalralix.cscommerce.csorder;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.commerceengine.IOffer;
import com.zalralix.commerceengine.IOrderItem;
import com.zalralix.cscommerce.common.Util;

import java.io.Serializable;

class CartItem
    implements Cloneable, Serializable {
  private static final long serialVersionUID = -4705372044971138810L;
  /**
   * The type codes are distinct bit values, with TYPE_ANY as 0; within this class only TYPE_ITEM
   * and TYPE_COUPON are ever assigned.
   */
  public static final int TYPE_ANY = 0;
  public static final int TYPE_ITEM = 1;
  public static final int TYPE_COUPON = 2;
  public static final int TYPE_DO = 4;
  public static final int TYPE_DC = 8;
  /**
   * The constructors never leave storeID null; "" means no store and removes StoreID from the
   * offer.
   */
  String rowID, itemID, storeID;
  long quantity;
  int type;
  IOffer offer;
  IOrderItem ordItem;

  /**
   * Leaves offer null, and Sync reads offer, so an offer must be supplied before any mutator runs.
   */
  public CartItem() {
    rowID = null;
    itemID = null;
    storeID = "";
    quantity = 0;
    type = TYPE_ITEM;
    offer = null;
    ordItem = null;
  }

  /**
   * Constructs an item line to be added to the shopping cart
   * @param rowID the newly-created row ID for the line item - must be distinct
   * of any existing rowIDs
   * @param itemID the string representing the item
   * @param quantity the quantity, in integers, of the itemID
   * @param offer the IOffer object representing the offer category
   */
  CartItem(String rowID, String itemID, String storeID, long quantity,
           IOffer offer, ICS ics)
      throws AssetException {
    this.rowID = rowID;
    this.itemID = itemID;
    this.storeID = storeID != null ? storeID : "";
    this.quantity = quantity;
    type = TYPE_ITEM;
    // A null offer is replaced by a fresh factory offer for ics; clone always passes a non-null
    // offer, so its null ics is never used here.
    this.offer = offer != null ? offer : CSOrder.makeFactory(ics).newOffer();
    Sync();
    ordItem = null;
  }

  /**
   * Constructs an item line to be added to the shopping cart
   * @param rowID the newly-created row ID for the line item - must be distinct
   * of any existing rowIDs
   * @param itemID the string representing the item
   * @param quantity the quantity, in integers, of the itemID
   * @param parameters an IList object with rows of name, value pairs
   */
  CartItem(String rowID, String itemID, String storeID, long quantity,
           IList parameters, ICS ics) throws NoSuchFieldException, AssetException {
    this.rowID = rowID;
    this.itemID = itemID;
    this.storeID = storeID != null ? storeID : "";
    this.quantity = quantity;
    ordItem = null;
    type = TYPE_ITEM;
    // offer is still null at this point, so SetOfferFromList first creates one from the factory
    // and then applies the list.
    SetOfferFromList(parameters, ics);
    Sync();
  }

  /**
   * merges if possible and returns a true; if the merge isn't possible, return false
   * and leave the object unchanged.
   */
  boolean MergeItem(String itemID, String storeID, long quantity,
                    IList parameters, ICS ics) throws NoSuchFieldException, AssetException {
    // A null or different storeID returns false before anything changes.
    if (! (this.storeID.equals(storeID)))
      return false;
    if (! (this.itemID.equals(itemID)))
      return false;
    if (type != TYPE_ITEM)
      return false;
    // type is already TYPE_ITEM here, so the quantity is always added: 3 plus 2 gives 5, and Sync
    // then writes "5" into the offer.
    if ( (type == TYPE_ITEM) || (type == TYPE_DO))
      this.quantity += quantity;
    SetOfferFromList(parameters, ics);
    Sync();
    return true;
  }

  /**
   * merges if possible and returns a true; if the merge isn't possible, return false
   * and leave the object unchanged.
   */
  boolean MergeItem(CartItem that) {
    if (that == null)
      return false;
    // Store IDs are not compared here, the offer is replaced by a clone of that line's offer
    // rather than merged, and that.offer must be non-null.
    if (! (this.itemID.equals(that.itemID)))
      return false;
    if (this.type != that.type)
      return false;
    if ( (this.type == TYPE_ITEM) || (this.type == TYPE_DO))
      this.quantity += that.quantity;
    this.offer = (IOffer) that.offer.clone();
    Sync();
    return true;
  }

  /**
   * Resets the quantity for a particular item in the shopping cart, given a
   * matching row ID.  Intended for use with line items only - returns false
   * on mismatch.
   */
  boolean Reset(String rowID, long quantity) {
    // Coupon lines refuse a quantity reset, and so does a row ID mismatch.
    if (type != TYPE_ITEM)
      return false;
    if (!this.rowID.equals(rowID))
      return false;
    this.quantity = quantity;
    Sync();
    return true;
  }

  protected boolean ResetParams(String rowID, IList parameters, ICS ics)
      throws NoSuchFieldException, AssetException {
    if (!this.rowID.equals(rowID))
      return false;

    SetOfferFromList(parameters, ics);
    Sync();
    return true;
  }

  protected boolean ResetParam(String rowID, String name, String value) {
    if (! (this.rowID.equals(rowID)))
      return false;
    // A null or empty value removes the attribute, matching the list rule in SetOfferFromList.
    if (value == null || value.equals(""))
      offer.delete(name);
    else
      offer.set(name, value);
    Sync();
    return true;
  }

  private void SetOfferFromList(IList parameters, ICS ics)
      throws NoSuchFieldException, AssetException {
    if (offer == null)
      offer = CSOrder.makeFactory(ics).newOffer();
    if (parameters == null)
      return;
    else if (!Util.isIListNV(parameters)) {
      ics.SetErrno(-13000);
      throw new AssetException(
          "Input list needs two columns: name, value");
    }
    // IList rows are 1-based and the loop stops when moveTo fails; a missing column throws
    // NoSuchFieldException to the caller.
    for (int i = 1; parameters.moveTo(i); i++) {
      String name = null;
      String value = null;
        name = parameters.getValue("name");
        value = parameters.getValue("value");
      if ( (value == null) || value.equals(""))
        offer.delete(name);
      else
        offer.set(name, value);
    }
  }

  private void Sync() {
    // Once Type is "coupon" the line stays a coupon, with quantity zeroed and Quantity removed;
    // item lines store the quantity as a decimal string.
    String otype = offer.get("Type");
    if ("coupon".equals(otype)) {
      type = TYPE_COUPON;
      offer.delete("Quantity");
      quantity = 0;
    }
    else if (type == TYPE_ITEM)
      offer.set("Quantity", String.valueOf(quantity));
    if ("".equals(storeID))
      offer.delete("StoreID");
    else
      offer.set("StoreID", storeID);
  }

  public Object clone() {
    try {
      // ordItem is copied after construction because the constructor sets it null; an
      // AssetException makes clone return null.
      CartItem dup = new CartItem(rowID, itemID, storeID, quantity,
                                  (IOffer)offer.clone(), null);
      if (ordItem != null)
        dup.ordItem = (IOrderItem)ordItem.clone();
      return dup;
    } catch (AssetException x) {
      return null;
    }
  }
}
