/*
 * Holds a shopping cart's state: item rows keyed by generated row IDs, plus cart-wide and
 * per-store parameters, legal values, errors, discounts, transaction IDs, shipping and tax.
 * Everything keyed by store uses a null store ID for the cart-wide entry; the find helpers create
 * per-store entries on demand, while the getExisting helpers only look them up. Totals are not
 * stored but derived on request from item amounts, item discounts, cart discounts, shipping and
 * tax. Any change that can affect a store's pricing resets that store's checked flag, so
 * needsChecking reports it again. The whole state can be written to an object stream or a text
 * form and rebuilt from it, each field in a fixed order that reader and writer must share.
 */
package com.zalralix.catalog.cart;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.assetframework.common.AssetList;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.common.DoubleStringList;
import com.zalralix.basic.common.FiveColumnStringList;
import com.zalralix.basic.common.FourColumnStringList;
import com.zalralix.basic.common.SixColumnStringList;
import com.zalralix.basic.common.TripleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.common.StringStream;
import com.zalralix.gator.common.UniqueAssetHash;
import com.zalralix.gator.interfaces.CommerceEngineFactory;
import com.zalralix.gator.interfaces.ICart;
import com.zalralix.gator.interfaces.ICommerceEngine;
import com.zalralix.gator.interfaces.IGroupableAssetManager;
import com.zalralix.gator.interfaces.RepresentationException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Implements ICart through non-static inner classes, so every nested structure belongs to a Cart
 * instance and shares its BIGZERO constant.
 */
public class Cart implements ICart
{
  protected String userID = null;
  /**
   * Per-store checked flags. They are never written by writeObject or toString, so a restored or
   * rebuilt cart starts with every store needing checking.
   */
  protected StoreBoolean hasBeenCheckedFlag = new StoreBoolean();
  /**
   * Parameters per store ID; the cart-wide set lives apart in globalParameters, which
   * findParameters returns for a null store ID.
   */
  protected StoreParameters globalStoreParameters = new StoreParameters();
  protected Parameters globalParameters = new Parameters();
  /**
   * Legal values per store, with the cart-wide ones held in globalLegalValues for a null store ID.
   */
  protected StoreLegalValues globalStoreLegalValues = new StoreLegalValues();
  protected LegalValues globalLegalValues = new LegalValues();
  /**
   * Errors per store, with the cart-wide errors held in globalErrors for a null store ID.
   */
  protected StoreErrors globalStoreErrors = new StoreErrors();
  protected Errors globalErrors = new Errors();
  /**
   * Cart-level discounts per store, each a Discounts of buckets; item-level discounts live on each
   * ItemData instead.
   */
  protected StoreDiscounts globalStoreDiscounts = new StoreDiscounts();
  /**
   * Transaction IDs per store; globalTransactionID holds the one set with a null store ID.
   */
  protected StringHash globalStoreTransactionIDs = new StringHash();
  protected String globalTransactionID = null;
  /**
   * Item rows in display order; addItem can insert a new row before an existing one.
   */
  protected Items items = new Items();
  /**
   * Shipping and tax amounts per store, as set by setShipping and setTax; stores without an entry
   * count as zero in the totals.
   */
  protected BigDecimalHash globalStoreShipping = new BigDecimalHash();
  protected BigDecimalHash globalStoreTax = new BigDecimalHash();

  /**
   * Source of row IDs: each new row takes the current value as a decimal string and increments it,
   * so IDs are not reused after deletes until clearEntireCart resets it. It is persisted so that a
   * restored cart keeps issuing fresh IDs.
   */
  protected int nextRowID = 0;

  /**
   * Zero with scale 0, used as the starting value of every sum.
   */
  protected static final BigDecimal BIGZERO = new BigDecimal(0.0);
  /**
   * Stream format version, written first by writeObject and checked by the stream constructor;
   * each nested class checks a version of its own.
   */
  protected static final int VERSION = 1;
  /**
   * Selectors for applyItemDiscount: a fixed amount per matching row, or a fraction of the row
   * amount.
   */
  protected static final int DISC_FIXED = 0;
  protected static final int DISC_PERCENTAGE = 1;

  public Cart()
  {
  }

  /**
   * Rebuilds a cart from the layout writeObject produces. Fields must be read in exactly the order
   * they were written, and a mismatched version fails with IOException before anything else is
   * read. The checked flags are not in the stream, so every store starts out needing checking.
   */
  public Cart(ObjectInputStream is)
    throws IOException, ClassNotFoundException
  {
    int version = is.readInt();
    if (version != VERSION)
      throw new IOException("Bad version " + getClass().getName());

    userID = (String)is.readObject();
    globalStoreParameters = new StoreParameters(is);
    globalParameters = new Parameters(is);
    globalStoreLegalValues = new StoreLegalValues(is);
    globalLegalValues = new LegalValues(is);
    globalStoreErrors = new StoreErrors(is);
    globalErrors = new Errors(is);
    globalStoreDiscounts = new StoreDiscounts(is);
    globalStoreTransactionIDs = new StringHash(is);
    globalTransactionID = (String)is.readObject();
    items = new Items(is);
    globalStoreShipping = new BigDecimalHash(is);
    globalStoreTax = new BigDecimalHash(is);
    nextRowID = is.readInt();
  }

  /**
   * Writes the version and then each field in the order the stream constructor reads them. Adding
   * a field means changing both methods together.
   */
  public void writeObject(ObjectOutputStream os)
    throws IOException
  {
    os.writeInt(VERSION);
    os.writeObject(userID);
    globalStoreParameters.writeObject(os);
    globalParameters.writeObject(os);
    globalStoreLegalValues.writeObject(os);
    globalLegalValues.writeObject(os);
    globalStoreErrors.writeObject(os);
    globalErrors.writeObject(os);
    globalStoreDiscounts.writeObject(os);
    globalStoreTransactionIDs.writeObject(os);
    os.writeObject(globalTransactionID);
    items.writeObject(os);
    globalStoreShipping.writeObject(os);
    globalStoreTax.writeObject(os);
    os.writeInt(nextRowID);
  }

  /**
   * Marks a store as checked until the next change that resets its flag. A null store ID sets the
   * cart-wide flag, which is held apart from the per-store ones.
   */
  public void hasBeenChecked(String storeID)
  {
    hasBeenCheckedFlag.set(storeID, true);
  }

  /**
   * Stores that were never flagged default to false here, so they report as needing checking.
   */
  public boolean needsChecking(String storeID)
  {
    return !hasBeenCheckedFlag.get(storeID, false);
  }

  /**
   * Builds an independent copy: every nested structure is copied through its own duplicate, and
   * strings are shared because they are immutable. The row counter is copied too, so the copy
   * issues the same next row ID as this cart.
   */
  public ICart duplicate()
  {
    Cart rval = new Cart();

    rval.userID = userID;
    rval.hasBeenCheckedFlag = hasBeenCheckedFlag.duplicate();
    rval.globalStoreParameters = globalStoreParameters.duplicate();
    rval.globalParameters = globalParameters.duplicate();
    rval.globalStoreLegalValues = globalStoreLegalValues.duplicate();
    rval.globalLegalValues = globalLegalValues.duplicate();
    rval.globalStoreErrors = globalStoreErrors.duplicate();
    rval.globalErrors = globalErrors.duplicate();
    rval.globalStoreDiscounts = globalStoreDiscounts.duplicate();
    rval.globalStoreTransactionIDs = globalStoreTransactionIDs.duplicate();
    rval.globalTransactionID = globalTransactionID;
    rval.items = items.duplicate();
    rval.globalStoreShipping = globalStoreShipping.duplicate();
    rval.globalStoreTax = globalStoreTax.duplicate();
    rval.nextRowID = nextRowID;

    return rval;
  }

  /**
   * Text form of the cart, in the field order fromString reads. Unlike writeObject it carries no
   * version number and leaves out the checked flags.
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();

    StringStream.writeString(sb, userID);
    globalStoreParameters.writeString(sb);
    globalParameters.writeString(sb);
    globalStoreLegalValues.writeString(sb);
    globalLegalValues.writeString(sb);
    globalStoreErrors.writeString(sb);
    globalErrors.writeString(sb);
    globalStoreDiscounts.writeString(sb);
    globalStoreTransactionIDs.writeString(sb);
    StringStream.writeString(sb, globalTransactionID);
    items.writeString(sb);
    globalStoreShipping.writeString(sb);
    globalStoreTax.writeString(sb);
    StringStream.writeInt(sb, nextRowID);

    return sb.toString();
  }

  /**
   * Replaces this cart's state in place from text that toString produced; each nested readString
   * clears its own contents before reading. The checked flags are cleared, so every store needs
   * checking again. A malformed string raises RepresentationException, and fields read before the
   * failure keep their new values.
   */
  public void fromString(String cartString)
    throws RepresentationException
  {
    StringStream x = new StringStream(cartString);

    hasBeenCheckedFlag.clear();
    userID = x.readString();
    globalStoreParameters.readString(x);
    globalParameters.readString(x);
    globalStoreLegalValues.readString(x);
    globalLegalValues.readString(x);
    globalStoreErrors.readString(x);
    globalErrors.readString(x);
    globalStoreDiscounts.readString(x);
    globalStoreTransactionIDs.readString(x);
    globalTransactionID = x.readString();
    items.readString(x);
    globalStoreShipping.readString(x);
    globalStoreTax.readString(x);
    nextRowID = x.readInt();
  }

  public void setUserID(String userID)
  {
    this.userID = userID;
  }

  public String getUserID()
  {
    return userID;
  }

  /**
   * With a null store ID, clears the cart-wide legal values and errors; the calls below then
   * receive null as well and clear every store and every item. With a store ID, only that store's
   * entries and its items' errors and legal values are cleared.
   */
  public void clearErrorsLegalValues(String storeID)
  {
    if (storeID == null)
    {
      globalLegalValues.clear();
      globalErrors.clearErrors();
    }
    globalStoreLegalValues.clear(storeID);
    globalStoreErrors.clear(storeID);
    items.clearErrors(storeID);
    items.clearLegalValues(storeID);
  }

  /**
   * Returns the names of the fields that have legal values for the store, in the order LegalValues
   * enumerates them. findLegalValues creates an empty entry for the store if none exists, so
   * calling this method registers the store.
   */
  public String[] getLegalValueFields(String storeID)
  {
    LegalValues v = findLegalValues(storeID);
    String[] rval = new String[v.getSize()];

    Enumeration enumeration = v.getFields();
    for (int i = 0; enumeration.hasMoreElements(); ++i)
      rval[i] = (String)enumeration.nextElement();

    return rval;
  }

  /**
   * Folds another cart into this one. It first copies the parameters this cart lacks, then every
   * item row, and finally resets all derived state, because totals and checks made before the
   * merge no longer hold. This cart's userID and its own parameter values are kept.
   */
  public void merge(ICart otherCart)
  {
    String store;
    String[] stores = otherCart.getStores();

    // merge parameter hashes
    for (int i = 0; i < stores.length + 1; i++)
    {
      // The extra pass at index stores.length uses a null store, so the cart-wide parameters are
      // copied after the per-store ones; with two stores, i runs 0, 1, 2.
      if (i < stores.length)
        store = stores[i];
      else
        store = null;
      Map params = otherCart.getParameters(store);
      Iterator enumeration = params.keySet().iterator();
      while (enumeration.hasNext())
      {
        String name = (String)enumeration.next();
        String value = (String)params.get(name);
        // Values already in this cart win: a name is copied only when this cart has no value for
        // it.
        if (getParameterValue(store, name) == null)
          setParameterValue(store, name, value);
      }
    }

    // merge item entries
    IList allItems = otherCart.getAllItems(null,  new String[0]);
    try
    {
      // Rows are visited by one-based index until moveToRow reports that there is no further row.
      for (int i = 0; allItems.moveToRow(3, i + 1); i++)
      {
        String rowID = allItems.getValue("rowid");
        String assetType = allItems.getValue("assettype");
        String assetID = allItems.getValue("assetid");
        String storeID = allItems.getValue("storeid");
        // getAllItems reports quantity and price as text, so they are parsed back into numbers
        // here.
        double quantity = new Double(allItems.getValue("quantity")).doubleValue();
        BigDecimal price = new BigDecimal(allItems.getValue("price"));

        Map parameters = otherCart.getItemParameters(rowID);

        // Merging is requested, so a row with the same asset ID and store as an existing row adds
        // to that row's quantity and price and replaces its parameters instead of becoming a new
        // row.
        addItem(assetType, assetID, storeID, quantity, price, parameters, true, null);
      }
    } catch (Exception e)
    {
      // An exception on any row stops the copying of the remaining rows; the clearing below still
      // runs.
      e.printStackTrace();
    }

    // clear everything else
    hasBeenCheckedFlag.clear();
    // Clears cart discounts and every item's discounts, including those on rows that were already
    // here before the merge.
    clearDiscounts();
    globalStoreTransactionIDs.clear();
    globalTransactionID = null;
    globalStoreShipping.clear();
    globalStoreTax.clear();
    globalStoreErrors.clear();
    globalErrors.clearErrors();
    globalStoreLegalValues.clear();
    globalLegalValues.clear();
  }

  /**
   * Item amounts minus both item and cart discounts. For example, items of 100.00 with item
   * discounts of 10.00 and cart discounts of 5.00 give 85.00. A null store ID totals across all
   * stores.
   */
  public BigDecimal getPreliminaryTotal(String storeID)
  {
    BigDecimal rval = getItemTotal(storeID);
    rval = rval.add(getItemDiscountTotal(storeID).add(getCartDiscountTotal(storeID)).negate());
    return rval;
  }

  /**
   * Adds shipping and tax to the preliminary total; continuing the example, shipping of 7.00 and
   * tax of 6.00 give 98.00.
   */
  public BigDecimal getFinalTotal(String storeID)
  {
    BigDecimal rval = getPreliminaryTotal(storeID);
    rval = rval.add(getShippingTotal(storeID));
    rval = rval.add(getTaxTotal(storeID));
    return rval;
  }

  public BigDecimal getItemTotal(String storeID)
  {
    return items.getItemTotal(storeID);
  }

  public BigDecimal getItemDiscountTotal(String storeID)
  {
    return items.getItemDiscountTotal(storeID);
  }

  /**
   * A null store ID sums each store's discounts across all of its buckets. A store without
   * discounts counts as zero.
   */
  public BigDecimal getCartDiscountTotal(String storeID)
  {
    if (storeID == null)
    {
      BigDecimal rval = BIGZERO;
      Enumeration enumeration = globalStoreDiscounts.getStores();
      while (enumeration.hasMoreElements())
      {
        String store = (String)enumeration.nextElement();
        Discounts d = globalStoreDiscounts.get(store);
        rval = rval.add(d.getSum(null));
      }
      return rval;
    }

    Discounts d = globalStoreDiscounts.get(storeID);
    if (d == null)
      return BIGZERO;
    return d.getSum(null);
  }

  /**
   * Passing a null amount removes the store's entry, which the totals then read as zero.
   */
  public void setTax(String storeID, BigDecimal taxAmount)
  {
    globalStoreTax.set(storeID, taxAmount);
  }

  public void setShipping(String storeID, BigDecimal shippingAmount)
  {
    globalStoreShipping.set(storeID, shippingAmount);
  }

  /**
   * A null store ID sums every stored amount; a store that was never set yields zero rather than
   * null.
   */
  public BigDecimal getTaxTotal(String storeID)
  {
    if (storeID == null)
    {
      BigDecimal rval = BIGZERO;
      Enumeration enumeration = globalStoreTax.getStores();
      while (enumeration.hasMoreElements())
      {
        String store = (String)enumeration.nextElement();
        rval = rval.add(globalStoreTax.get(store));
      }
      return rval;
    }

    BigDecimal storedValue = globalStoreTax.get(storeID);
    if (storedValue == null)
      return BIGZERO;
    return storedValue;
  }

  /**
   * Follows the same lookup and summing rules as getTaxTotal, applied to the shipping amounts.
   */
  public BigDecimal getShippingTotal(String storeID)
  {
    if (storeID == null)
    {
      BigDecimal rval = BIGZERO;
      Enumeration enumeration = globalStoreShipping.getStores();
      while (enumeration.hasMoreElements())
      {
        String store = (String)enumeration.nextElement();
        rval = rval.add(globalStoreShipping.get(store));
      }
      return rval;
    }

    BigDecimal storedValue = globalStoreShipping.get(storeID);
    if (storedValue == null)
      return BIGZERO;
    return storedValue;
  }

  /**
   * Replaces the store's parameter map, creating the store's entry if needed, and marks the store
   * unchecked. With a null store ID the cart-wide map changes and every flag is cleared, so all
   * stores need checking.
   */
  public void setParameters(String storeID, Map parameters)
  {
    // Throws away old parameters and sets the new ones
    Parameters x = findParameters(storeID);
    x.setMap(parameters);

    if (storeID == null)
      hasBeenCheckedFlag.clear();
    else
      hasBeenCheckedFlag.set(storeID, false);
  }

  /**
   * Sets a single field, using the same store lookup and flag reset rules as setParameters.
   */
  public void setParameterValue(String storeID, String fieldName, String value)
  {
    Parameters p = findParameters(storeID);
    p.set(fieldName, value);

    if (storeID == null)
      hasBeenCheckedFlag.clear();
    else
      hasBeenCheckedFlag.set(storeID, false);
  }

  /**
   * Stores are taken from the item rows, so a store that has only parameters, discounts or amounts
   * is not listed.
   */
  public String[] getStores()
  {
    return items.getStores();
  }

  /**
   * Returns null for a store that has no legal values yet; the cart-wide legal values for a null
   * store are always present.
   */
  public IList getLegalValues(String storeID, String fieldName)
  {
    LegalValues v = getExistingLegalValues(storeID);
    if (v == null)
      return null;

    return v.getList(fieldName);
  }

  /**
   * Creates the store's legal-value entry if it is absent, then stores the list.
   */
  public void setLegalValues(String storeID, String fieldName, IList valueList)
    throws NoSuchFieldException
  {
    LegalValues v = findLegalValues(storeID);
    v.setList(fieldName, valueList);
  }

  /**
   * A store without parameters yields a new empty Hashtable rather than null.
   */
  public Map getParameters(String storeID)
  {
    Parameters p = getExistingParameters(storeID);
    if (p == null)
      return new Hashtable();

    return p.getMap();
  }

  /**
   * Returns null when the store has no parameters at all; otherwise returns whatever
   * Parameters.get gives for the field.
   */
  public String getParameterValue(String storeID, String fieldName)
  {
    Parameters p = getExistingParameters(storeID);
    if (p == null)
      return null;

    return p.get(fieldName);
  }

  /**
   * A store without errors gets a new empty list with the columns field, description and
   * errorcode, so callers can iterate over it without a null check.
   */
  public IList getErrors(String storeID)
  {
    Errors e = getExistingErrors(storeID);
    if (e == null)
      return new TripleStringList(0, "field", "description", "errorcode");

    return e.getErrors();
  }

  /**
   * Does nothing for a store that has no error entry; an existing entry is kept and only emptied.
   */
  public void clearErrors(String storeID)
  {
    Errors e = getExistingErrors(storeID);
    if (e != null)
      e.clearErrors();
  }

  /**
   * Copies each row's field, description and errorcode into the store's errors, creating the
   * store's entry if needed. A list missing one of those columns makes getValue throw
   * NoSuchFieldException partway, and the rows before it stay added.
   */
  public void addErrors(String storeID, IList errors)
    throws NoSuchFieldException
  {
    Errors e = findErrors(storeID);

    for (int i = 0; errors.moveToRow(3, i + 1); i++)
    {
      String fieldName = errors.getValue("field");
      String description = errors.getValue("description");
      String errcode = errors.getValue("errorcode");

      e.addError(fieldName, description, errcode);
    }
  }

  /**
   * Removes every store's cart discounts and every item's discounts, then clears all checked flags
   * because every total may have changed.
   */
  public void clearDiscounts()
  {
    globalStoreDiscounts.clear();
    items.clearDiscounts(null);
    hasBeenCheckedFlag.clear();
  }

  /**
   * A named bucket holds one discount, because its list is emptied before the new entry is added:
   * adding 5.00 and then 3.00 to bucket A leaves 3.00. The null bucket accumulates, so the same
   * two calls leave 5.00 and 3.00, summing to 8.00. The store's entries are created on demand.
   */
  public void addCartDiscount(String bucketID, String storeID, String description, BigDecimal amount)
  {
    DiscountList dl = getDiscountList(storeID, bucketID);
    if (bucketID != null)
      dl.clearDiscounts();
    dl.addDiscount(description, amount);

    if (storeID == null)
      hasBeenCheckedFlag.clear();
    else
      hasBeenCheckedFlag.set(storeID, false);
  }

  /**
   * Builds one row per discount across all stores in two passes: the first counts rows to size the
   * list, and the second fills it. Both passes walk the same unchanged hashtables, so they see the
   * same order and the same count. For each store the null bucket's rows come first, with a null
   * bucketid.
   */
  public IList getCartDiscounts()
  {
    Enumeration enumeration = globalStoreDiscounts.getStores();
    int count = 0;

    while (enumeration.hasMoreElements())
    {
      String storeid = (String)enumeration.nextElement();
      Discounts d = globalStoreDiscounts.get(storeid);
      DiscountList dl = d.getBucket(null);
      if (dl != null)
        count += dl.getCount();

      Enumeration bucketNames = d.getBuckets();
      while (bucketNames.hasMoreElements())
      {
        String bucketName = (String)bucketNames.nextElement();
        dl = d.getBucket(bucketName);
        count += dl.getCount();
      }
    }

    FourColumnStringList list = new FourColumnStringList(count, "storeid", "bucketid", "description", "value");
    count = 0;

    enumeration = globalStoreDiscounts.getStores();
    while (enumeration.hasMoreElements())
    {
      String storeid = (String)enumeration.nextElement();
      Discounts d = globalStoreDiscounts.get(storeid);
      DiscountList dl = d.getBucket(null);

      if (dl != null)
      {
        // DiscountList.getDiscounts exposes the columns description and amount, which are read
        // here by name.
        IList x = dl.getDiscounts();
        try
        {
          for (int i = 0;
               x.moveToRow(3, i + 1);
               i++)
            list.setRow(count++, storeid, null, 
                        x.getValue("description"),
                        x.getValue("amount"));
        } catch (NoSuchFieldException e)
        {
        }
      }

      Enumeration bucketNames = d.getBuckets();
      while (bucketNames.hasMoreElements())
      {
        String bucketName = (String)bucketNames.nextElement();
        dl = d.getBucket(bucketName);

        IList x = dl.getDiscounts();
        try
        {
          for (int i = 0;
               x.moveToRow(3, i + 1);
               i++)
            list.setRow(count++, storeid, bucketName, 
                        x.getValue("description"),
                        x.getValue("amount"));
        } catch (NoSuchFieldException e)
        {
        }
      }
    }

    return list;
  }

  /**
   * A null bucket ID sums every bucket of the store, the null bucket included; a missing store or
   * bucket gives zero.
   */
  public BigDecimal queryCartDiscount(String bucketID, String storeID)
  {
    Discounts d = getExistingDiscounts(storeID);
    if (d == null)
      return BIGZERO;
    return d.getSum(bucketID);
  }

  /**
   * Offers up to the given amount off each matching row, applied to the whole row and not per
   * unit. Capping and replacement work as described in applyItemDiscount.
   */
  public void applyItemDiscountFixed(
    ICS ics,
    IList assets,
    String bucketID,
    String description,
    BigDecimal individualAssetAdjustment, 
    int maxApplicabilityCount 
    )
         throws NoSuchFieldException, AssetException
  {
    applyItemDiscount(
      ics,
      assets,
      bucketID,
      description,
      individualAssetAdjustment,
      maxApplicabilityCount,
      DISC_FIXED);
  }

  /**
   * The adjustment multiplies the row amount: 20.00 times 0.15 is 3.0000, which roundForCurrency
   * then rounds for the store's currency.
   */
  public void applyItemDiscountPercentage(
    ICS ics,
    IList assets,
    String bucketID,
    String description,
    BigDecimal individualAssetPercentage,
    int maxApplicabilityCount
    )
         throws NoSuchFieldException, AssetException
  {
    applyItemDiscount(
      ics,
      assets,
      bucketID,
      description,
      individualAssetPercentage,
      maxApplicabilityCount,
      DISC_PERCENTAGE);
  }

  /**
   * Walks the items in order. For each row whose asset is in the given list, or whose parent is,
   * as checkMembership decides, it computes a discount and stores it in the row's bucket. A null
   * asset list matches every row. A maxApplicabilityCount of zero or less means no limit;
   * otherwise the walk stops once that many rows have had their discount set or raised, and rows
   * that matched but stayed unchanged do not count toward it.
   */
  protected void applyItemDiscount(
    ICS ics,
    IList assets,
    String bucketID,
    String description,
    BigDecimal adjustment,
    int maxApplicabilityCount,
    int discountType
    )
         throws NoSuchFieldException, AssetException
  {
    UniqueAssetHash uniqueHash = buildHashTable(assets);
    ICommerceEngine ce = CommerceEngineFactory.make(ics);

    int applCount = 0;

    // The limit is tested before each row, so with a limit of 2 the walk ends as soon as the
    // second row changes.
    for (int i = 0; i < items.size() && (maxApplicabilityCount <= 0 || applCount < maxApplicabilityCount); )
    {
      ItemData item = items.elementAt(i++);

      if (checkMembership(ics, uniqueHash, item.getAssetType(), item.getAssetID()))
      {
        // Build amount of discount
        BigDecimal discAmount = BIGZERO;
        // Any other discountType leaves the amount at zero.
        switch (discountType)
        {
        case DISC_FIXED:
          discAmount = adjustment;
          break;
        case DISC_PERCENTAGE:
          discAmount = ce.roundForCurrency(item.getStoreID(), item.getAmount().multiply(adjustment));
          break;
        // else zero
        }

        // it cannot exceed the actual item amount
        // (i.e. not create a credit for the user)
        if (discAmount.compareTo(item.getAmount()) > 0)
          discAmount = item.getAmount();

        // Compare against current discount value
        DiscountList dl = item.getDiscount(bucketID);
        // A row without this bucket gets a fresh list. A row that has one keeps it unless the new
        // amount is larger, in which case the list is replaced by this single discount: a bucket
        // holding 2.00 and 1.50, summing 3.50, is replaced by an offer of 4.00 but kept against
        // one of 3.00.
        String storeID = item.getStoreID();
        if (dl == null)
        {
          dl = new DiscountList();
          dl.addDiscount(description, discAmount);
          applCount++;
          // Only rows whose discount actually changed mark their store unchecked and count toward
          // the limit.
          hasBeenCheckedFlag.set(storeID, false);
        } else
        {
          BigDecimal totalCurrentDiscount = dl.getSum();
          if (totalCurrentDiscount.compareTo(discAmount) < 0)
          {
            dl.setDiscount(description, discAmount);
            applCount++;
            hasBeenCheckedFlag.set(storeID, false);
          }
        }
        // For a new list this attaches it to the row; for an existing list it puts the same list
        // back under the same bucket.
        item.setDiscount(bucketID, dl);
      }
    }
  }

  /**
   * A null hash means there is no asset filter, so everything matches. Otherwise an asset matches
   * directly, or, when its type's manager is groupable, when any of its parents under the
   * manager's parent type is in the hash. Only one level of parents is checked.
   */
  protected boolean checkMembership(
    ICS ics,
    UniqueAssetHash uah,
    String assetType,
    String assetID
    )
      throws AssetException
  {
    if (uah == null)
      return true;
    if (uah.isMember(assetType, assetID))
      return true;

    IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);
    IAssetManager am = atm.locateAssetManager(assetType);
    if (am == null)
    {
      // An unknown asset type sets an error number on ics and throws, rather than returning false.
      ics.SetErrno(-13050);
      throw new AssetException("No such asset type: " + assetType);
    }
      
    // Asset types whose manager cannot group assets under parents do not match.
    if (!(am instanceof IGroupableAssetManager))
      return false;

    IGroupableAssetManager gam = (IGroupableAssetManager)am;
    String parentAssetType = gam.getParentType();
    // getParentIdentifiers takes an AssetList, so the single asset ID is wrapped in a one-row
    // list.
    AssetList al = new AssetList(1);
    al.setRow(0, assetID);

    try
    {
      IList parents = gam.getParentIdentifiers(al);
      for (int i = 0; parents.moveToRow(3, i + 1); i++)
      {
        String parentAssetID = parents.getValue("assetid");
        if (uah.isMember(parentAssetType, parentAssetID))
          return true;
      }

    } catch (NoSuchFieldException x)
    {
      x.printStackTrace();
      // A missing assetid column is reported as an AssetException, after an error number is set on
      // ics.
      ics.SetErrno(-13053);
      throw new AssetException(x.getMessage(), false);
    }

    return false;
  }

  /**
   * Returns null for a null list, which checkMembership treats as matching everything. Otherwise
   * every row's assettype and assetid pair is entered; an empty list, unlike null, gives an empty
   * hash that matches nothing.
   */
  protected UniqueAssetHash buildHashTable(IList assetList)
    throws NoSuchFieldException
  {
    if (assetList == null)
      return null;

    UniqueAssetHash uah = new UniqueAssetHash();

    for (int i = 0; assetList.moveToRow(3, i + 1); i++)
    {
      String assetType = assetList.getValue("assettype");
      String assetID = assetList.getValue("assetid");

      uah.enterSingle(assetType, assetID);
    }
    return uah;
  }

  /**
   * Lists every discount on one row in two passes, first counting rows to size the list and then
   * filling it, with the null bucket first and a null bucketid. Returns null for an unknown row
   * ID. Amounts are rendered with BigDecimal.toString.
   */
  public IList getItemDiscounts(String rowID)
  {
    ItemData item = findItemData(rowID);
    if (item == null)
      return null;

    int count = 0;
    DiscountList dl = item.getDiscount(null);
    if (dl != null)
      count += dl.getCount();

    Enumeration enumeration = item.getDiscountBuckets();
    while (enumeration.hasMoreElements())
    {
      String bucketName = (String)enumeration.nextElement();
      dl = item.getDiscount(bucketName);
      count += dl.getCount();
    }

    FiveColumnStringList list = new FiveColumnStringList(count, "assetid", "assettype", "bucketid", "description", "value");
    count = 0;
    int i = 0;

    // report null bucket
    dl = item.getDiscount(null);
    if (dl != null)
      for (i = 0; i < dl.getCount(); )
      {
        Discount x = dl.getDiscount(i++);
        list.setRow(count++,
                    item.getAssetID(),
                    item.getAssetType(),
                    null,
                    x.getDescription(),
                    x.getAmount().toString());
      }

    // report each other bucket
    enumeration = item.getDiscountBuckets();
    while (enumeration.hasMoreElements())
    {
      String bucketName = (String)enumeration.nextElement();
      dl = item.getDiscount(bucketName);

      for (i = 0; i < dl.getCount(); )
      {
        Discount x = dl.getDiscount(i++);
        list.setRow(count++,
                    item.getAssetID(),
                    item.getAssetType(),
                    bucketName,
                    x.getDescription(),
                    x.getAmount().toString());
      }
    }

    return list;
  }

  /**
   * Sums the discounts in one bucket, or in all buckets when bucketID is null, over the rows that
   * pass the store and asset filters.
   */
  public BigDecimal queryItemDiscount(ICS ics, IList assets, String storeID, String bucketID)
    throws NoSuchFieldException, AssetException
  {
    UniqueAssetHash uah = buildHashTable(assets);

    BigDecimal rval = BIGZERO;
    for (int i = 0; i < items.size(); )
    {
      ItemData id = items.elementAt(i++);

      if (matchesCriteria(id, ics, uah, storeID))
      {
        BigDecimal discountAmt = id.getDiscountSum(bucketID);
        rval = rval.add(discountAmt);
      }
    }

    return rval; 
  }

  /**
   * A null store ID accepts any store. The store test runs first, so asset lookups happen only for
   * rows in the right store.
   */
  protected boolean matchesCriteria(ItemData id, ICS ics, UniqueAssetHash uah, String storeID)
    throws AssetException
  {
    if (storeID != null)
      if (!storeID.equals(id.getStoreID()))
        return false;

    return checkMembership(ics, uah, id.getAssetType(), id.getAssetID());
  }

  /**
   * Widens the quantity to double and delegates to the double overload.
   */
  public String addItem(String assetType,
                        String assetID,
                        String storeID,
                        long quantity,
                        BigDecimal totalPrice,
                        Map parameters,
                        boolean attemptMerge,
                        String insertBeforeRowID
    )
  {
    return addItem(assetType, assetID, storeID, (double)quantity, totalPrice, parameters, attemptMerge, insertBeforeRowID);
  }

  /**
   * Adds a row and returns its row ID. With attemptMerge, the first row with the same asset ID and
   * store ID absorbs the addition: quantities and prices add up, the parameters are replaced, and
   * that row's existing ID is returned; the asset type is not compared. Otherwise a new row gets
   * the next ID and goes before insertBeforeRowID when that row exists, or at the end when it does
   * not.
   */
  public String addItem(String assetType,
                        String assetID,
                        String storeID,
                        double quantity,
                        BigDecimal totalPrice,
                        Map parameters,
                        boolean attemptMerge,
                        String insertBeforeRowID
    )
  {
    // The store is marked unchecked on every path, whether the row is merged or new.
    hasBeenCheckedFlag.set(storeID, false);

    // try to merge with an existing row
    if (attemptMerge)
      for (int i = 0; i < items.size(); )
      {
        ItemData item = items.elementAt(i++);

        if (item.getAssetID().equals(assetID) &&
            item.getStoreID().equals(storeID))
        {
          // A row of 2 at 10.00 merged with 1 at 5.00 becomes 3 at 15.00; its discounts are left
          // as they were.
          item.setQuantity(item.getQuantity() + quantity);
          item.setAmount(item.getAmount().add(totalPrice));
          item.setParameters(parameters);

          return item.getRowID();
        }
      }

    // allocate a new ID and row
    String newRowID = Integer.toString(nextRowID++);

    // If nextRowID was 7, the new row took "7" and left 8 for the next row.
    ItemData id = new ItemData(newRowID, storeID, assetType, assetID);
    id.setQuantity(quantity);
    id.setAmount(totalPrice);
    id.setParameters(parameters);

    // An unknown insertBeforeRowID falls through to appending the row at the end.
    if (insertBeforeRowID != null)
    {
      int i = findItemRow(insertBeforeRowID);
      if (i != -1)
      {
        items.insertElementAt(id, i);
        return newRowID;
      }
    }

    items.addElement(id);
    return newRowID;
  }

  /**
   * Builds one row per item with six base columns plus one extended column per requested parameter
   * name, in the order given. Quantity is rendered with Double.toString, so a quantity of 2 reads
   * as 2.0.
   */
  public IList getAllItems(String storeID, String[] paramsToReport)
  {
    ItemList il = new ItemList(items.size(),
                               "rowid",
                               "assettype",
                               "assetid",
                               "storeid",
                               "quantity",
                               "price",
                               paramsToReport);

    for (int i = 0; i < items.size(); i++)
    {
      ItemData id = items.elementAt(i);
      il.setRow(i, 
                id.getRowID(),
                id.getAssetType(),
                id.getAssetID(),
                id.getStoreID(),
                Double.toString(id.getQuantity()),
                id.getAmount().toString());
      // Extended column j holds each row's value for paramsToReport[j].
      for (int j = 0; j < paramsToReport.length; j++)
      {
        String paramName = paramsToReport[j];
        il.setExtendedRowValue(i, j, id.getParameterValue(paramName));
      }
    }

    return il;
  }

  /**
   * Uses the same layout as getAllItems for a single row; returns null when the row ID is unknown.
   */
  public IList getItem(String rowID, String[] paramsToReport)
  {
    ItemData id = findItemData(rowID);
    if (id == null)
      return null;

    ItemList il = new ItemList(1,
                               "rowid",
                               "assettype",
                               "assetid",
                               "storeid",
                               "quantity",
                               "price",
                               paramsToReport);
    il.setRow(0,
              id.getRowID(),
              id.getAssetType(),
              id.getAssetID(),
              id.getStoreID(),
              Double.toString(id.getQuantity()),
              id.getAmount().toString());
    for (int j = 0; j < paramsToReport.length; j++)
    {
      String paramName = paramsToReport[j];
      il.setExtendedRowValue(0, j, id.getParameterValue(paramName));
    }

    return il;
  }

  /**
   * Returns null for an unknown row ID; the item getters below follow the same rule.
   */
  public Map getItemParameters(String rowID)
  {
    ItemData id = findItemData(rowID);
    if (id == null)
      return null;

    return id.getParameters();
  }

  public IList getItemLegalValues(String rowID, String fieldName)
  {
    ItemData id = findItemData(rowID);
    if (id == null)
      return null;

    return id.getParameterLegalValues(fieldName);
  }

  /**
   * An unknown row ID is ignored without any error.
   */
  public void setItemLegalValues(String rowID, String fieldName, IList valueList)
    throws NoSuchFieldException
  {
    ItemData id = findItemData(rowID);
    if (id == null)
      return;

    id.setParameterLegalValues(fieldName, valueList);
  }

  public String getItemParameterValue(String rowID, String fieldName)
  {
    ItemData id = findItemData(rowID);
    if (id == null)
      return null;

    return id.getParameterValue(fieldName);
  }

  public IList getItemErrors(String rowID)
  {
    ItemData id = findItemData(rowID);
    if (id == null)
      return null;

    return id.getErrors();
  }

  public void clearItemErrors(String rowID)
  {
    ItemData id = findItemData(rowID);
    if (id == null)
      return;

    id.clearErrors();
  }

  public void addItemErrors(String rowID, IList errors)
    throws NoSuchFieldException
  {
    ItemData id = findItemData(rowID);
    if (id == null)
      return;

    id.addErrors(errors);
  }

  /**
   * Replaces the row's parameters; unlike resetQuantity, it leaves discounts and the checked flag
   * unchanged.
   */
  public void resetItemParameters(String rowID, Map parameters)
  {
    ItemData item = findItemData(rowID);

    if (item != null)
      item.setParameters(parameters);
  }

  public void resetQuantity(String rowID, long quantity, BigDecimal totalPrice)
  {
    resetQuantity(rowID, (double) quantity, totalPrice);
  }

  /**
   * Overwrites the quantity and total price instead of adding to them, and drops the row's
   * discounts because they were computed from the old amount. The store is marked unchecked.
   */
  public void resetQuantity(String rowID, double quantity, BigDecimal totalPrice)
  {
    ItemData item = findItemData(rowID);

    if (item != null)
    {
      item.setQuantity(quantity);
      item.setAmount(totalPrice);
      item.clearDiscounts();
      hasBeenCheckedFlag.set(item.getStoreID(), false);
    }
  }

  /**
   * An unknown row ID does nothing. The store flag is reset before removal, while the row can
   * still be read.
   */
  public void deleteItem(String rowID)
  {
    int i = findItemRow(rowID);
    if (i == -1)
      return;

    ItemData id = items.elementAt(i);
    hasBeenCheckedFlag.set(id.getStoreID(), false);

    items.removeElementAt(i);
  }

  /**
   * Casts the summed quantity to int, which truncates: quantities 2.5 and 1.0 give 3.
   */
  public int queryItemCount(ICS ics, IList assets, String storeID)
    throws NoSuchFieldException, AssetException
  {
    return (int) queryItemQuantities(ics, assets, storeID);
  }

  /**
   * Adds up the quantities of rows that pass the store and asset filters; null filters accept
   * everything.
   */
  public double queryItemQuantities(ICS ics, IList assets, String storeID)
    throws NoSuchFieldException, AssetException
  {
    UniqueAssetHash uah = buildHashTable(assets);

    double totalQuantity = 0.0D;
    for (int i = 0; i < items.size(); )
    {
      ItemData id = items.elementAt(i++);

      if (matchesCriteria(id, ics, uah, storeID))
        totalQuantity = totalQuantity + id.getQuantity();
    }

    return totalQuantity; 
  }

  /**
   * Adds up the amounts of matching rows, which are row prices before any discount.
   */
  public BigDecimal queryItemValue(ICS ics, IList assets, String storeID)
    throws NoSuchFieldException, AssetException
  {
    UniqueAssetHash uah = buildHashTable(assets);

    BigDecimal totalAmount = BIGZERO;
    for (int i = 0; i < items.size(); )
    {
      ItemData id = items.elementAt(i++);

      if (matchesCriteria(id, ics, uah, storeID))
        totalAmount = totalAmount.add(id.getAmount());
    }

    return totalAmount; 
  }

  /**
   * A null store ID targets the cart-wide transaction ID; a null transactionID for a store removes
   * that store's entry.
   */
  public void setTransactionID(String storeID, String transactionID)
  {
    if (storeID == null)
      globalTransactionID = transactionID;
    else
      globalStoreTransactionIDs.set(storeID, transactionID);
  }

  public String getTransactionID(String storeID)
  {
    if (storeID == null)
      return globalTransactionID;

    return globalStoreTransactionIDs.get(storeID);
  }

  /**
   * Resets every field to the state of a new cart, the row counter included, so row IDs start
   * again at 0.
   */
  public void clearEntireCart()
  {
    userID = null;
    hasBeenCheckedFlag.clear();
    items.clear();
    globalStoreParameters.clear();
    globalParameters.clear();
    globalStoreLegalValues.clear();
    globalLegalValues.clear();
    globalStoreErrors.clear();
    globalErrors.clearErrors();
    globalStoreDiscounts.clear();
    globalStoreTransactionIDs.clear();
    globalTransactionID = null;
    globalStoreShipping.clear();
    globalStoreTax.clear();

    nextRowID = 0;
  }

  /**
   * Linear search for the row's position in the item list; returns -1 when the row is absent.
   */
  protected int findItemRow(String rowID)
  {
    for (int i = 0; i < items.size(); i++)
    {
      ItemData id = items.elementAt(i);

      if (id.getRowID().equals(rowID))
        return i;
    }

    return -1;
  }

  protected ItemData findItemData(String rowID)
  {
    int i = findItemRow(rowID);
    if (i == -1)
      return null;
    return items.elementAt(i);
  }

  /**
   * Creates and registers an empty Discounts for the store on first use; getExistingDiscounts
   * below only looks it up.
   */
  protected Discounts getDiscounts(String storeID)
  {
    Discounts rval = globalStoreDiscounts.get(storeID);

    if (rval == null)
    {
      rval = new Discounts();
      globalStoreDiscounts.set(storeID, rval);
    }

    return rval;
  }

  protected Discounts getExistingDiscounts(String storeID)
  {
    return globalStoreDiscounts.get(storeID);
  }

  /**
   * Creates the store entry and the bucket list as needed, so the result is never null.
   */
  protected DiscountList getDiscountList(String storeID, String bucketID)
  {
    Discounts x = getDiscounts(storeID);
    DiscountList dl = x.getBucket(bucketID);

    if (dl == null)
    {
      dl = new DiscountList();
      x.setBucket(bucketID, dl);
    }

    return dl;
  }

  /**
   * Returns null when the store or the bucket has no list; nothing is created.
   */
  protected DiscountList getExistingDiscountList(String storeID, String bucketID)
  {
    Discounts x = getExistingDiscounts(storeID);
    if (x == null)
      return null;

    return x.getBucket(bucketID);
  }

  /**
   * A null store maps to the cart-wide errors; a store without errors gets a new entry, which is
   * registered.
   */
  protected Errors findErrors(String storeID)
  {
    if (storeID == null)
      return globalErrors;

    Errors rval = globalStoreErrors.get(storeID);

    if (rval == null)
    {
      rval = new Errors();
      globalStoreErrors.set(storeID, rval);
    }

    return rval;
  }

  /**
   * Never null for a null store. For any other store it stays null until findErrors or a read
   * creates an entry.
   */
  protected Errors getExistingErrors(String storeID)
  {
    if (storeID == null)
      return globalErrors;
      
    return globalStoreErrors.get(storeID);
  }

  /**
   * Uses the same null-store and create-on-demand rules as findErrors, applied to parameters.
   */
  protected Parameters findParameters(String storeID)
  {
    if (storeID == null)
      return globalParameters;

    Parameters rval = globalStoreParameters.get(storeID);

    if (rval == null)
    {
      rval = new Parameters();
      globalStoreParameters.set(storeID, rval);
    }

    return rval;
  }

  protected Parameters getExistingParameters(String storeID)
  {
    if (storeID == null)
      return globalParameters;

    return globalStoreParameters.get(storeID);
  }

  /**
   * Uses the same null-store and create-on-demand rules as findErrors, applied to legal values.
   */
  protected LegalValues findLegalValues(String storeID)
  {
    if (storeID == null)
      return globalLegalValues;

    LegalValues rval = globalStoreLegalValues.get(storeID);

    if (rval == null)
    {
      rval = new LegalValues();
      globalStoreLegalValues.set(storeID, rval);
    }

    return rval;
  }

  protected LegalValues getExistingLegalValues(String storeID)
  {
    if (storeID == null)
      return globalLegalValues;

    return globalStoreLegalValues.get(storeID);
  }

  /**
   * Six fixed columns plus named extended columns, stored column by column as
   * extendedColumnData[column][row]. Extended names are checked first on lookup, so an extended
   * column that shares a base column's name hides it.
   */
  public class ItemList extends SixColumnStringList
  {
    protected String[] extendedColumns;
    protected String[][] extendedColumnData;

    public ItemList(int numRows, 
                    String col1Name, 
                    String col2Name, 
                    String col3Name,
                    String col4Name,
                    String col5Name,
                    String col6Name,
                    String[] extendedColumns)
    {
      super(numRows, col1Name, col2Name, col3Name, col4Name, col5Name, col6Name);
      this.extendedColumns = extendedColumns;

      // Each extended column gets numRows slots, which stay null until setExtendedRowValue fills
      // them.
      extendedColumnData = new String[extendedColumns.length][];
      for (int i = 0; i < extendedColumns.length; i++)
        extendedColumnData[i] = new String[numRows];
    }

    public void setExtendedRowValue(int rowNumber, int extendedColumnNumber, String value)
    {
      extendedColumnData[extendedColumnNumber][rowNumber] = value;
    }

    /**
     * Builds a copy with the same columns and values, then renames it; count and the column arrays
     * come from SixColumnStringList.
     */
    public IList clone(String newName)
    {
      ItemList il = new ItemList(count, column1Name, column2Name, column3Name, column4Name, column5Name, column6Name, extendedColumns);

      for (int i = 0; i < count; i++)
      {
        il.setRow(i, column1Array[i], column2Array[i], column3Array[i], column4Array[i], column5Array[i], column6Array[i]);
        for (int j = 0; j < extendedColumns.length; j++)
          il.setExtendedRowValue(i, j, extendedColumnData[j][i]);
      }

      il.rename(newName);
      return il;
    }

    /**
     * Drops the extended arrays and then lets the base list flush its own data.
     */
    public void flush()
    {
      extendedColumns = null;
      extendedColumnData = null;
      super.flush();
    }

    /**
     * Column indexes past the six base columns map to the extended names: with two extended
     * columns, index 6 is the first one and 7 the second.
     */
    public String getColumnName(int i)
    {
      if (i >= super.numColumns())
        return extendedColumns[i - super.numColumns()];
      return super.getColumnName(i);
    }

    /**
     * Reads the row that currentRow, a field of the base list, points to.
     */
    public Object getObject(String columnName)
      throws NoSuchFieldException
    {
      for (int i = 0; i < extendedColumns.length; i++)
        if (columnName.equals(extendedColumns[i]))
          return extendedColumnData[i][currentRow];

      return super.getObject(columnName);
    }

    public String getValue(String columnName)
      throws NoSuchFieldException
    {
      for (int i = 0; i < extendedColumns.length; i++)
        if (columnName.equals(extendedColumns[i]))
          return extendedColumnData[i][currentRow];

      return super.getValue(columnName);
    }

    /**
     * Counts extended and base columns together, for example 6 + 2 = 8 when two parameters were
     * requested.
     */
    public int numColumns()
    {
      return extendedColumns.length + super.numColumns();
    }
  }

  /**
   * Maps store IDs to Parameters. The cart-wide set cannot be kept here because Hashtable rejects
   * null keys, so Cart holds it separately.
   */
  public class StoreParameters
  {
    protected Hashtable storeHash = new Hashtable();
    protected static final int VERSION = 1;

    public StoreParameters()
    {
    }

    /**
     * Reads a count and then that many pairs of store ID and Parameters, matching writeObject.
     */
    public StoreParameters(ObjectInputStream is)
      throws IOException, ClassNotFoundException
    {
      int version = is.readInt();
      if (version != VERSION)
        throw new IOException("Bad version " + getClass().getName());

      int size = is.readInt();
      storeHash.clear();

      for (int i = 0; i < size; i++)
      {
        String store = (String)is.readObject();
        storeHash.put(store, new Parameters(is));
      }
    }

    public void writeObject(ObjectOutputStream os)
      throws IOException
    {
      os.writeInt(VERSION);
      os.writeInt(storeHash.size());

      // Pairs are written after the count in the Hashtable's enumeration order, which carries no
      // meaning.
      Enumeration enumeration = storeHash.keys();
      while (enumeration.hasMoreElements())
      {
        String store = (String)enumeration.nextElement();
        os.writeObject(store);
        ((Parameters)storeHash.get(store)).writeObject(os);
      }
    }

    public void writeString(StringBuffer sb)
    {
      StringStream.writeInt(sb, storeHash.size());

      Enumeration enumeration = storeHash.keys();
      while (enumeration.hasMoreElements())
      {
        String store = (String)enumeration.nextElement();
        StringStream.writeString(sb, store);
        ((Parameters)storeHash.get(store)).writeString(sb);
      }
    }

    /**
     * Clears before reading, so the result holds exactly what the text lists.
     */
    public void readString(StringStream x)
      throws RepresentationException
    {
      storeHash.clear();
      int size = x.readInt();

      for (int i = 0; i < size; i++)
      {
        String store = x.readString();
        Parameters parameters = new Parameters();

        parameters.readString(x);
        storeHash.put(store, parameters);
      }
    }

    public Parameters get(String storeID)
    {
      return (Parameters)storeHash.get(storeID);
    }

    public void set(String storeID, Parameters p)
    {
      storeHash.put(storeID, p);
    }

    public Enumeration getStores()
    {
      return storeHash.keys();
    }

    public void clear()
    {
      storeHash.clear();
    }

    /**
     * A null store ID clears every store instead of looking up a null key.
     */
    public void clear(String storeID)
    {
      if (storeID == null)
        storeHash.clear();
      else
        storeHash.remove(storeID);
    }

    /**
     * Deep copy: each store's Parameters is duplicated, so changes to the copy do not reach this
     * table.
     */
    public StoreParameters duplicate()
    {
      StoreParameters rval = new StoreParameters();

      Enumeration enumeration = getStores();
      while (enumeration.hasMoreElements())
      {
        String storeID = (String)enumeration.nextElement();
        rval.set(storeID, get(storeID).duplicate());
      }
      return rval;
    }
  }

  /**
   * Same structure, stream layout and null handling as StoreParameters, holding LegalValues per
   * store.
   */
  public class StoreLegalValues
  {
    protected Hashtable storeHash = new Hashtable();
    protected static final int VERSION = 1;

    public StoreLegalValues()
    {
    }

    public StoreLegalValues(ObjectInputStream is)
      throws IOException, ClassNotFoundException
    {
      int version = is.readInt();
      if (version != VERSION)
        throw new IOException("Bad version " + getClass().getName());

      int size = is.readInt();
      storeHash.clear();

      for (int i = 0; i < size; i++)
      {
        String store = (String)is.readObject();
        storeHash.put(store, new LegalValues(is));
      }
    }

    public void writeObject(ObjectOutputStream os)
      throws IOException
    {
      os.writeInt(VERSION);
      os.writeInt(storeHash.size());

      Enumeration enumeration = storeHash.keys();
      while (enumeration.hasMoreElements())
      {
        String store = (String)enumeration.nextElement();
        os.writeObject(store);
        ((LegalValues)storeHash.get(store)).writeObject(os);
      }
    }

    public void writeString(StringBuffer sb)
    {
      StringStream.writeInt(sb, storeHash.size());

      Enumeration enumeration = storeHash.keys();
      while (enumeration.hasMoreElements())
      {
        String store = (String)enumeration.nextElement();
        StringStream.writeString(sb, store);
        ((LegalValues)storeHash.get(store)).writeString(sb);
      }
    }

    public void readString(StringStream x)
      throws RepresentationException
    {
      storeHash.clear();
      int size = x.readInt();

      for (int i = 0; i < size; i++)
      {
        String store = x.readString();
        LegalValues legalValues = new LegalValues();

        legalValues.readString(x);
        storeHash.put(store, legalValues);
      }
    }

    public LegalValues get(String storeID)
    {
      return (LegalValues)storeHash.get(storeID);
    }

    public void set(String storeID, LegalValues p)
    {
      storeHash.put(storeID, p);
    }

    public Enumeration getStores()
    {
      return storeHash.keys();
    }

    public void clear()
    {
      storeHash.clear();
    }

    public void clear(String storeID)
    {
      if (storeID == null)
        storeHash.clear();
      else
        storeHash.remove(storeID);
    }

    public StoreLegalValues duplicate()
    {
      StoreLegalValues rval = new StoreLegalValues();

      Enumeration enumeration = getStores();
      while (enumeration.hasMoreElements())
      {
        String storeID = (String)enumeration.nextElement();
        rval.set(storeID, get(storeID).duplicate());
      }
      return rval;
    }
  }

  /**
   * Same structure, stream layout and null handling as StoreParameters, holding Errors per store.
   */
  public class StoreErrors
  {
    protected Hashtable storeHash = new Hashtable();
    protected static final int VERSION = 1;

    public StoreErrors()
    {
    }

    public StoreErrors(ObjectInputStream is)
      throws IOException, ClassNotFoundException
    {
      int version = is.readInt();
      if (version != VERSION)
        throw new IOException("Bad version " + getClass().getName());

      int size = is.readInt();
      storeHash.clear();

      for (int i = 0; i < size; i++)
      {
        String store = (String)is.readObject();
        storeHash.put(store, new Errors(is));
      }
    }

    public void writeObject(ObjectOutputStream os)
      throws IOException
    {
      os.writeInt(VERSION);
      os.writeInt(storeHash.size());

      Enumeration enumeration = storeHash.keys();
      while (enumeration.hasMoreElements())
      {
        String store = (String)enumeration.nextElement();
        os.writeObject(store);
        ((Errors)storeHash.get(store)).writeObject(os);
      }
    }

    public void writeString(StringBuffer sb)
    {
      StringStream.writeInt(sb, storeHash.size());

      Enumeration enumeration = storeHash.keys();
      while (enumeration.hasMoreElements())
      {
        String store = (String)enumeration.nextElement();
        StringStream.writeString(sb, store);
        ((Errors)storeHash.get(store)).writeString(sb);
      }
    }

    public void readString(StringStream x)
      throws RepresentationException
    {
      storeHash.clear();
      int size = x.readInt();

      for (int i = 0; i < size; i++)
      {
        String store = x.readString();
        Errors errors = new Errors();

        errors.readString(x);
        storeHash.put(store, errors);
      }
    }

    public Errors get(String storeID)
    {
      return (Errors)storeHash.get(storeID);
    }

    public void set(String storeID, Errors p)
    {
      storeHash.put(storeID, p);
    }

    public Enumeration getStores()
    {
      return storeHash.keys();
    }

    public void clear()
    {
      storeHash.clear();
    }

    public void clear(String storeID)
    {
      if (storeID == null)
        storeHash.clear();
      else
        storeHash.remove(storeID);
    }

    public StoreErrors duplicate()
    {
      StoreErrors rval = new StoreErrors();

      Enumeration enumeration = getStores();
      while (enumeration.hasMoreElements())
      {
        String storeID = (String)enumeration.nextElement();
        rval.set(storeID, get(storeID).duplicate());
      }
      return rval;
    }
  }

  /**
   * Same structure and stream layout as StoreParameters, holding the cart-level Discounts per
   * store.
   */
  public class StoreDiscounts
  {
    protected Hashtable storeHash = new Hashtable();
    protected static final int VERSION = 1;

    public StoreDiscounts()
    {
    }

    public StoreDiscounts(ObjectInputStream is)
      throws IOException, ClassNotFoundException
    {
      int version = is.readInt();
      if (version != VERSION)
        throw new IOException("Bad version " + getClass().getName());

      int size = is.readInt();
      storeHash.clear();

      for (int i = 0; i < size; i++)
      {
        String store = (String)is.readObject();
        storeHash.put(store, new Discounts(is));
      }
    }

    public void writeObject(ObjectOutputStream os)
      throws IOException
    {
      os.writeInt(VERSION);
      os.writeInt(storeHash.size());

      Enumeration enumeration = storeHash.keys();
      while (enumeration.hasMoreElements())
      {
        String store = (String)enumeration.nextElement();
        os.writeObject(store);
        ((Discounts)storeHash.get(store)).writeObject(os);
      }
    }

    public void writeString(StringBuffer sb)
    {
      StringStream.writeInt(sb, storeHash.size());

      Enumeration enumeration = storeHash.keys();
      while (enumeration.hasMoreElements())
      {
        String store = (String)enumeration.nextElement();
        StringStream.writeString(sb, store);
        ((Discounts)storeHash.get(store)).writeString(sb);
      }
    }

    public void readString(StringStream x)
      throws RepresentationException
    {
      storeHash.clear();
      int size = x.readInt();

      for (int i = 0; i < size; i++)
      {
        String store = x.readString();
        Discounts discounts = new Discounts();

        discounts.readString(x);
        storeHash.put(store, discounts);
      }
    }

    public Discounts get(String storeID)
    {
      return (Discounts)storeHash.get(storeID);
    }

    public void set(String storeID, Discounts p)
    {
      storeHash.put(storeID, p);
    }

    public Enumeration getStores()
    {
      return storeHash.keys();
    }

    public void clear()
    {
      storeHash.clear();
    }

    public StoreDiscounts duplicate()
    {
      StoreDiscounts rval = new StoreDiscounts();

      Enumeration enumeration = getStores();
      while (enumeration.hasMoreElements())
      {
        String storeID = (String)enumeration.nextElement();
        rval.set(storeID, get(storeID).duplicate());
      }
      return rval;
    }
  }

  /**
   * Per-store flags with a separate slot for the null store ID, because Hashtable rejects null
   * keys. The class has no stream or text form.
   */
  public class StoreBoolean
  {
    protected Hashtable storeHash = new Hashtable();
    /**
     * Null means the null-store flag was never set, so get falls back to its default.
     */
    protected Boolean nullValue = null;

    public StoreBoolean()
    { }

    /**
     * Boolean values are immutable, so copying the references gives an independent copy.
     */
    public StoreBoolean duplicate()
    {
      StoreBoolean rval = new StoreBoolean();
      rval.nullValue = nullValue;

      Enumeration enumeration = storeHash.keys();
      while (enumeration.hasMoreElements())
      {
        String storeID = (String)enumeration.nextElement();
        rval.storeHash.put(storeID, storeHash.get(storeID));
      }

      return rval;
    }

    /**
     * A missing entry, for the null store or any other, returns defaultValue: get("s1", false) is
     * false until set("s1", true) is called.
     */
    public boolean get(String storeID, boolean defaultValue)
    {
      if (storeID == null)
        if (nullValue != null)
          return nullValue.booleanValue();
        else
          return defaultValue;

      Boolean b = (Boolean)storeHash.get(storeID);
      if (b == null)
        return defaultValue;

      return b.booleanValue();
    }

    public void set(String storeID, boolean value)
    {
      if (storeID == null)
      {
        nullValue = new Boolean(value);
      } else
        storeHash.put(storeID, new Boolean(value));
    }

    /**
     * Returns every store, the null one included, to the unset state, so get yields its default.
     */
    public void clear()
    {
      storeHash.clear();
      nullValue = null;
    }
  }

  /**
   * Maps store IDs to strings. Setting a null value removes the key, since Hashtable cannot hold
   * null values.
   */
  public class StringHash
  {
    protected Hashtable mytable = new Hashtable();
    protected static final int VERSION = 1;

    public StringHash()
    {
    }

    public StringHash(ObjectInputStream is)
      throws IOException, ClassNotFoundException
    {
      int version = is.readInt();
      if (version != VERSION)
        throw new IOException("Bad version " + getClass().getName());

      int size = is.readInt();
      mytable.clear();

      for (int i = 0; i < size; i++)
      {
        String store = (String)is.readObject();
        mytable.put(store, is.readObject());
      }
    }

    public void writeObject(ObjectOutputStream os)
      throws IOException
    {
      os.writeInt(VERSION);
      os.writeInt(mytable.size());

      Enumeration enumeration = mytable.keys();
      while (enumeration.hasMoreElements())
      {
        String store = (String)enumeration.nextElement();
        os.writeObject(store);
        os.writeObject(mytable.get(store));
      }
    }

    /**
     * Values are written as strings taken straight from the table.
     */
    public void writeString(StringBuffer sb)
    {
      StringStream.writeInt(sb, mytable.size());
      Enumeration enumeration = mytable.keys();
      while (enumeration.hasMoreElements())
      {
        String store = (String)enumeration.nextElement();
        StringStream.writeString(sb, store);
        StringStream.writeString(sb, (String)mytable.get(store));
      }
    }

    public void readString(StringStream x)
      throws RepresentationException
    {
      mytable.clear();
      int size = x.readInt();

      for (int i = 0; i < size; i++)
      {
        String store = x.readString();
        String value = x.readString();
        mytable.put(store, value);
      }
    }

    /**
     * A shallow Hashtable clone gives an independent copy because the String values are immutable.
     */
    public StringHash duplicate()
    {
      StringHash rval = new StringHash();
      rval.mytable = (Hashtable)mytable.clone();
      return rval;
    }

    public void set(String storeID, String value)
    {
      if (value == null)
        mytable.remove(storeID);
      else
        mytable.put(storeID, value);
    }

    public String get(String storeID)
    {
      return (String)mytable.get(storeID);
    }

    public Enumeration getStores()
    {
      return mytable.keys();
    }

    public void clear()
    {
      mytable.clear();
    }
  }

  /**
   * Maps store IDs to amounts. The stream form writes BigDecimal objects, while the text form
   * writes their toString, which readString parses back.
   */
  public class BigDecimalHash
  {
    protected Hashtable mytable = new Hashtable();
    protected static final int VERSION = 1;

    public BigDecimalHash()
    {
    }

    public BigDecimalHash(ObjectInputStream is)
      throws IOException, ClassNotFoundException
    {
      int version = is.readInt();
      if (version != VERSION)
        throw new IOException("Bad version " + getClass().getName());

      int size = is.readInt();
      mytable.clear();

      for (int i = 0; i < size; i++)
      {
        String store = (String)is.readObject();
        mytable.put(store, is.readObject());
      }
    }

    public void writeObject(ObjectOutputStream os)
      throws IOException
    {
      os.writeInt(VERSION);
      os.writeInt(mytable.size());

      Enumeration enumeration = mytable.keys();
      while (enumeration.hasMoreElements())
      {
        String store = (String)enumeration.nextElement();
        os.writeObject(store);
        os.writeObject(mytable.get(store));
      }
    }

    public void writeString(StringBuffer sb)
    {
      StringStream.writeInt(sb, mytable.size());
      Enumeration enumeration = mytable.keys();
      while (enumeration.hasMoreElements())
      {
        String store = (String)enumeration.nextElement();
        StringStream.writeString(sb, store);
        StringStream.writeString(sb, ((BigDecimal)mytable.get(store)).toString());
      }
    }

    public void readString(StringStream x)
      throws RepresentationException
    {
      mytable.clear();
      int size = x.readInt();

      for (int i = 0; i < size; i++)
      {
        String store = x.readString();
        String value = x.readString();
        mytable.put(store, new BigDecimal(value));
      }
    }

    /**
     * A shallow clone gives an independent copy because BigDecimal values are immutable.
     */
    public BigDecimalHash duplicate()
    {
      BigDecimalHash rval = new BigDecimalHash();
      rval.mytable = (Hashtable)mytable.clone();
      return rval;
    }

    /**
     * Null removes the entry, which the total getters then read as zero.
     */
    public void set(String storeID, BigDecimal value)
    {
      if (value == null)
        mytable.remove(storeID);
      else
        mytable.put(storeID, value);
    }

    public BigDecimal get(String storeID)
    {
      return (BigDecimal)mytable.get(storeID);
    }

    public Enumeration getStores()
    {
      return mytable.keys();
    }

    public void clear()
    {
      mytable.clear();
    }
  }

  /**
   * Ordered row list wrapping a Vector; the row order is the order getAllItems reports.
   */
  public class Items
  {
    protected Vector items = new Vector();
    protected static final int VERSION = 1;

    public Items()
    {
    }

    /**
     * setSize(0) empties the vector before the rows read from the stream are appended.
     */
    public Items(ObjectInputStream is)
      throws IOException, ClassNotFoundException
    {
      int version = is.readInt();
      if (version != VERSION)
        throw new IOException("Bad version " + getClass().getName());

      int size = is.readInt();
      items.setSize(0);

      for (int i = 0; i < size; i++)
        items.addElement(new ItemData(is));
    }

    public void writeObject(ObjectOutputStream os)
      throws IOException
    {
      os.writeInt(VERSION);
      os.writeInt(items.size());

      for (int i = 0; i < items.size(); )
      {
        ItemData id = (ItemData)items.elementAt(i++);
        id.writeObject(os);
      }
    }

    public void writeString(StringBuffer sb)
    {
      StringStream.writeInt(sb, items.size());
      int i = 0;

      while (i < items.size())
        ((ItemData)items.elementAt(i++)).writeString(sb);
    }

    /**
     * Each row is read into an ItemData built with null IDs, which readString then fills in.
     */
    public void readString(StringStream x)
      throws RepresentationException
    {
      items.setSize(0);
      int size = x.readInt();

      for (int i = 0; i < size; i++)
      {
        ItemData id = new ItemData(null, null, null, null);
        id.readString(x);
        items.addElement(id);
      }
    }

    public int size()
    {
      return items.size();
    }

    public ItemData elementAt(int i)
    {
      return (ItemData)items.elementAt(i);
    }

    public void insertElementAt(ItemData x, int i)
    {
      items.insertElementAt(x, i);
    }

    public void removeElementAt(int i)
    {
      items.removeElementAt(i);
    }

    public void addElement(ItemData x)
    {
      items.addElement(x);
    }

    public void clear()
    {
      items.setSize(0);
    }

    /**
     * A null store ID applies to every row, and any other ID only to that store's rows;
     * clearErrors and clearLegalValues below follow the same rule.
     */
    public void clearDiscounts(String storeID)
    {
      int i = 0;
      while (i < items.size())
      {
        ItemData id = elementAt(i++);
        if (storeID == null || storeID.equals(id.getStoreID()))
          id.clearDiscounts();
      }
    }

    public void clearErrors(String storeID)
    {
      int i = 0;
      while (i < items.size())
      {
        ItemData id = elementAt(i++);
        if (storeID == null || storeID.equals(id.getStoreID()))
          id.clearErrors();
      }
    }

    public void clearLegalValues(String storeID)
    {
      int i = 0;
      while (i < items.size())
      {
        ItemData id = elementAt(i++);
        if (storeID == null || storeID.equals(id.getStoreID()))
          id.clearLegalValues();
      }
    }

    public Items duplicate()
    {
      Items rval = new Items();
      int i = 0;

      while (i < items.size())
      {
        ItemData x = elementAt(i++);
        rval.addElement(x.duplicate());
      }

      return rval;
    }

    /**
     * Sums each matching row's discounts over all of its buckets, the null bucket included.
     */
    public BigDecimal getItemDiscountTotal(String storeID)
    {
      BigDecimal rval = BIGZERO;
      int i = 0;

      while (i < items.size())
      {
        ItemData id = elementAt(i++);
        if (storeID == null || storeID.equals(id.getStoreID()))
          rval = rval.add(id.getDiscountSum(null));
      }

      return rval;
    }

    /**
     * Sums row amounts, which are total prices per row rather than unit prices.
     */
    public BigDecimal getItemTotal(String storeID)
    {
      BigDecimal rval = BIGZERO;
      int i = 0;

      while (i < items.size())
      {
        ItemData id = elementAt(i++);
        if (storeID == null || storeID.equals(id.getStoreID()))
          rval = rval.add(id.getAmount());
      }

      return rval;
    }

    /**
     * Collects distinct store IDs by using them as Hashtable keys; the result follows the table's
     * enumeration order, not the row order.
     */
    public String[] getStores()
    {
      Hashtable ht = new Hashtable();
      int i = 0;

      while (i < items.size())
      {
        ItemData id = elementAt(i++);
        String store = id.getStoreID();

        ht.put(store, store);
      }

      String[] rval = new String[ht.size()];
      i = 0;

      Enumeration enumeration = ht.keys();
      while (enumeration.hasMoreElements())
      {
        String store = (String)enumeration.nextElement();
        rval[i++] = store;
      }

      return rval;
    }
  }

  /**
   * One cart row: identity fields, quantity and total price, plus the row's own parameters, legal
   * values, discounts and errors.
   */
  public class ItemData
  {
    protected String rowID;
    protected String assetType;
    protected String assetID;
    protected String storeID;
    /**
     * A double, so fractional quantities are held as given.
     */
    protected double quantity = 0.0D;
    /**
     * Total price for the row, not a unit price; addItem and resetQuantity set it from their
     * totalPrice argument.
     */
    protected BigDecimal amount = BIGZERO;
    protected Parameters parameters = new Parameters();
    protected LegalValues legalValues = new LegalValues();
    protected Discounts discounts = new Discounts();
    protected Errors errors = new Errors();

    protected static final int VERSION = 1;

    public ItemData(
      String rowID,
      String storeID,
      String assetType,
      String assetID
      )
    {
      this.rowID = rowID;
      this.storeID = storeID;
      this.assetType = assetType;
      this.assetID = assetID;
    }

    /**
     * The field order must mirror writeObject, with the nested structures following in the order
     * parameters, legal values, discounts, errors.
     */
    public ItemData(ObjectInputStream is)
      throws IOException, ClassNotFoundException
    {
      int version = is.readInt();
      if (version != VERSION)
        throw new IOException("Bad version " + getClass().getName());

      rowID = (String)is.readObject();
      assetType = (String)is.readObject();
      assetID = (String)is.readObject();
      storeID = (String)is.readObject();
      quantity = is.readDouble();
      amount = (BigDecimal)is.readObject();

      parameters = new Parameters(is);
      legalValues = new LegalValues(is);
      discounts = new Discounts(is);
      errors = new Errors(is);
    }

    public void writeObject(ObjectOutputStream os)
      throws IOException
    {
      os.writeInt(VERSION);
      os.writeObject(rowID);
      os.writeObject(assetType);
      os.writeObject(assetID);
      os.writeObject(storeID);
      os.writeDouble(quantity);
      os.writeObject(amount);

      parameters.writeObject(os);
      legalValues.writeObject(os);
      discounts.writeObject(os);
      errors.writeObject(os);
    }

    public void writeString(StringBuffer sb)
    {
      StringStream.writeString(sb, rowID);
      StringStream.writeString(sb, assetType);
      StringStream.writeString(sb, assetID);
      StringStream.writeString(sb, storeID);
      // Quantity and amount go into the text form as strings and are parsed back in readString.
      StringStream.writeString(sb, Double.toString(quantity));
      StringStream.writeString(sb, amount.toString());

      parameters.writeString(sb);
      legalValues.writeString(sb);
      discounts.writeString(sb);
      errors.writeString(sb);
    }

    public void readString(StringStream x)
      throws RepresentationException
    {
      rowID = x.readString();
      assetType = x.readString();
      assetID = x.readString();
      storeID = x.readString();
      // A failure to parse the quantity or amount surfaces as a RepresentationException carrying
      // the underlying message.
      try
      {
        quantity = new Double(x.readString()).doubleValue();
        amount = new BigDecimal(x.readString());
      }
      catch(Exception e)
      {
        throw new RepresentationException (e.getMessage());
      }

      parameters.readString(x);
      legalValues.readString(x);
      discounts.readString(x);
      errors.readString(x);
    }

    /**
     * The amount is shared because BigDecimal is immutable; the nested structures are duplicated.
     */
    public ItemData duplicate()
    {
      ItemData rval = new ItemData(rowID, storeID, assetType, assetID);
      rval.quantity = quantity;
      rval.amount = amount;

      rval.parameters = parameters.duplicate();
      rval.legalValues = legalValues.duplicate();
      rval.discounts = discounts.duplicate();
      rval.errors = errors.duplicate();

      return rval;
    }

    public String getRowID()
    {
      return rowID;
    }

    public String getStoreID()
    {
      return storeID;
    }

    public String getAssetType()
    {
      return assetType;
    }

    public String getAssetID()
    {
      return assetID;
    }

    public void setQuantity(double quantity)
    {
      this.quantity = quantity;
    }

    public double getQuantity()
    {
      return quantity;
    }

    public void setAmount(BigDecimal amount)
    {
      this.amount = amount;
    }

    public BigDecimal getAmount()
    {
      return amount;
    }

    public void clearDiscounts()
    {
      discounts.clear();
    }

    public void clearErrors()
    {
      errors.clearErrors();
    }

    public void clearLegalValues()
    {
      legalValues.clear();
    }

    public Enumeration getDiscountBuckets()
    {
      return discounts.getBuckets();
    }

    /**
     * Null selects the null bucket; the result is null when the bucket has no list.
     */
    public DiscountList getDiscount(String bucketID)
    {
      return discounts.getBucket(bucketID);
    }

    public void setDiscount(String bucketID, DiscountList dl)
    {
      discounts.setBucket(bucketID, dl);
    }

    public BigDecimal getDiscountSum(String bucketID)
    {
      return discounts.getSum(bucketID);
    }

    public Map getParameters()
    {
      return parameters.getMap();
    }

    public void setParameters(Map x)
    {
      parameters.setMap(x);
    }

    public void setParameterLegalValues(String parameterName, IList legalValues)
      throws NoSuchFieldException
    {
      this.legalValues.setList(parameterName, legalValues);
    }

    public IList getParameterLegalValues(String parameterName)
    {
      return legalValues.getList(parameterName);
    }

    public String getParameterValue(String parameterName)
    {
      return parameters.get(parameterName);
    }

    public IList getErrors()
    {
      return errors.getErrors();
    }

    public void addErrors(IList errors)
      throws NoSuchFieldException
    {
      this.errors.addErrors(errors);
    }
  }

  /**
   * Discount buckets for an item or a store: named buckets sit in a Hashtable and the null bucket
   * in its own field, because Hashtable rejects null keys.
   */
  public class Discounts
  {
    protected Hashtable bucketValues = new Hashtable();
    protected DiscountList nullBucket = null;
    protected static final int VERSION = 1;

    public Discounts()
    {
    }

    public Discounts(ObjectInputStream is)
      throws IOException, ClassNotFoundException
    {
      int version = is.readInt();
      if (version != VERSION)
        throw new IOException("Bad version " + getClass().getName());

      // A boolean records whether the null bucket follows, mirroring writeObject.
      boolean x = is.readBoolean();
      if (x)
        nullBucket = new DiscountList(is);
      else
        nullBucket = null;

      int size = is.readInt();
      bucketValues.clear();

      for (int i = 0; i < size; i++)
      {
        String store = (String)is.readObject();
        bucketValues.put(store, new DiscountList(is));
      }
    }

    public void writeObject(ObjectOutputStream os)
      throws IOException
    {
      os.writeInt(VERSION);

      if (nullBucket == null)
        os.writeBoolean(false);
      else
      {
        os.writeBoolean(true);
        nullBucket.writeObject(os);
      }

      // Named buckets follow as a count and then pairs of name and list.
      os.writeInt(bucketValues.size());

      Enumeration enumeration = bucketValues.keys();
      while (enumeration.hasMoreElements())
      {
        String store = (String)enumeration.nextElement();
        os.writeObject(store);
        ((DiscountList)bucketValues.get(store)).writeObject(os);
      }
    }

    public void writeString(StringBuffer sb)
    {
      if (nullBucket == null)
        StringStream.writeBoolean(sb, false);
      else
      {
        StringStream.writeBoolean(sb, true);
        nullBucket.writeString(sb);
      }

      StringStream.writeInt(sb, bucketValues.size());

      Enumeration enumeration = bucketValues.keys();
      while (enumeration.hasMoreElements())
      {
        String store = (String)enumeration.nextElement();
        StringStream.writeString(sb, store);
        ((DiscountList)bucketValues.get(store)).writeString(sb);
      }
    }

    /**
     * Must read in the order writeString wrote: presence flag, null bucket, count, then the named
     * buckets.
     */
    public void readString(StringStream x)
      throws RepresentationException
    {
      boolean test = x.readBoolean();
      if (test)
      {
        nullBucket = new DiscountList();
        nullBucket.readString(x);
      }
      else
        nullBucket = null;

      int size;

      bucketValues.clear();
      size = x.readInt();

      for (int i = 0; i < size; i++)
      {
        String store = x.readString();
        DiscountList discountList = new DiscountList();

        discountList.readString(x);
        bucketValues.put(store, discountList);
      }
    }

    public Discounts duplicate()
    {
      Discounts rval = new Discounts();
      if (nullBucket != null)
        rval.nullBucket = nullBucket.duplicate();

      Enumeration enumeration = getBuckets();
      while (enumeration.hasMoreElements())
      {
        String bucketName = (String)enumeration.nextElement();
        rval.setBucket(bucketName, getBucket(bucketName).duplicate());
      }

      return rval;
    }

    public DiscountList getBucket(String bucketName)
    {
      if (bucketName == null)
        return nullBucket;
      return (DiscountList)bucketValues.get(bucketName);
    }

    public void setBucket(String bucketName, DiscountList disc)
    {
      if (bucketName == null)
        nullBucket = disc;
      else
        bucketValues.put(bucketName, disc);
    }

    /**
     * Counts named buckets only; the null bucket is not included.
     */
    public int countBuckets()
    {
      return bucketValues.size();
    }

    /**
     * Enumerates named buckets only, so callers handle the null bucket separately.
     */
    public Enumeration getBuckets()
    {
      return bucketValues.keys();
    }

    public void clear()
    {
      bucketValues.clear();
      nullBucket = null;
    }

    /**
     * With a null name, sums the null bucket and every named bucket: a null bucket of 2.00 plus
     * buckets of 1.00 and 0.50 gives 3.50. With a name, sums just that bucket, or returns zero
     * when it is absent.
     */
    public BigDecimal getSum(String bucketName)
    {
      if (bucketName == null)
      {
        BigDecimal accum = BIGZERO;

        if (nullBucket != null)
          accum = accum.add(nullBucket.getSum());

        Enumeration buckets = getBuckets();
        while (buckets.hasMoreElements())
        {
          bucketName = (String)buckets.nextElement();
          DiscountList dl = getBucket(bucketName);
          accum = accum.add(dl.getSum());
        }
        return accum;
      }

      DiscountList dl = getBucket(bucketName);
      if (dl == null)
        return BIGZERO;

      return dl.getSum();
    }
  }

  /**
   * Ordered discounts for one bucket, each a description and amount pair.
   */
  public class DiscountList
  {
    protected Vector discountItems = new Vector();
    protected static final int VERSION = 1;

    public DiscountList()
    {
    }

    public DiscountList(ObjectInputStream is)
      throws IOException, ClassNotFoundException
    {
      int version = is.readInt();
      if (version != VERSION)
        throw new IOException("Bad version " + getClass().getName());

      int size = is.readInt();
      discountItems.setSize(0);

      for (int i = 0; i < size; i++)
        discountItems.addElement(new Discount(is));
    }

    public void writeObject(ObjectOutputStream os)
      throws IOException
    {
      os.writeInt(VERSION);
      os.writeInt(discountItems.size());

      int i = 0;
      while (i < discountItems.size())
      {
        Discount d = (Discount)discountItems.elementAt(i++);
        d.writeObject(os);
      }
    }

    public void writeString(StringBuffer sb)
    {
      StringStream.writeInt(sb, discountItems.size());

      int i = 0;
      while (i < discountItems.size())
      {
        Discount d = (Discount)discountItems.elementAt(i++);
        d.writeString(sb);
      }
    }

    public void readString(StringStream x)
      throws RepresentationException
    {
      discountItems.setSize(0);
      int count = x.readInt();

      for (int i = 0; i < count; i++)
      {
        Discount d = new Discount(null, null);
        d.readString(x);
        discountItems.addElement(d);
      }
    }

    /**
     * The new Discount objects share description and amount, both immutable, so the copies stay
     * independent.
     */
    public DiscountList duplicate()
    {
      DiscountList rval = new DiscountList();

      int i = 0;
      while (i < discountItems.size())
      {
        Discount x = (Discount)discountItems.elementAt(i++);
        rval.addDiscount(x.getDescription(), x.getAmount());
      }

      return rval;
    }

    /**
     * Leaves exactly one entry; applyItemDiscount uses this when a larger item discount replaces a
     * bucket.
     */
    public void setDiscount(String description, BigDecimal amount)
    {
      clearDiscounts();
      addDiscount(description, amount);
    }

    public void addDiscount(String description, BigDecimal amount)
    {
      discountItems.addElement(new Discount(description, amount));
    }

    public void clearDiscounts()
    {
      discountItems.clear();
    }

    /**
     * Two-column list named description and amount, with amounts as BigDecimal text;
     * getCartDiscounts reads these column names.
     */
    public IList getDiscounts()
    {
      DoubleStringList dsl = new DoubleStringList(discountItems.size(), "description", "amount");

      int i = 0;
      while (i < discountItems.size())
      {
        Discount d = (Discount)discountItems.elementAt(i);
        dsl.setRow(i++, d.getDescription(), d.getAmount().toString());
      }

      return dsl;
    }

    public int getCount()
    {
      return discountItems.size();
    }

    public Discount getDiscount(int i)
    {
      return (Discount)discountItems.elementAt(i);
    }

    /**
     * An empty list sums to zero.
     */
    public BigDecimal getSum()
    {
      BigDecimal accum = BIGZERO;
      int i = 0;

      while (i < discountItems.size())
      {
        Discount d = (Discount)discountItems.elementAt(i++);
        accum = accum.add(d.getAmount());
      }

      return accum;
    }
  }

  /**
   * One description and amount pair. The amount is written as an object in the stream form and as
   * BigDecimal text in the text form.
   */
  public class Discount
  {
    protected String description;
    protected BigDecimal amount;
    protected static final int VERSION = 1;

    public Discount(String description, BigDecimal amount)
    {
      this.description = description;
      this.amount = amount;
    }

    public Discount(ObjectInputStream is)
      throws IOException, ClassNotFoundException
    {
      int version = is.readInt();
      if (version != VERSION)
        throw new IOException("Bad version " + getClass().getName());

      description = (String)is.readObject();
      amount = (BigDecimal)is.readObject();
    }

    public void writeObject(ObjectOutputStream os)
      throws IOException
    {
      os.writeInt(VERSION);
      os.writeObject(description);
      os.writeObject(amount);
    }

    public void writeString(StringBuffer sb)
    {
      StringStream.writeString(sb, description);
      StringStream.writeString(sb, amount.toString());
    }

    /**
     * The amount is parsed back with the BigDecimal string constructor.
     */
    public void readString(StringStream x)
      throws RepresentationException
    {
      description = x.readString();
      amount = new BigDecimal(x.readString());
    }

    public String getDescription()
    {
      return description;
    }

    public BigDecimal getAmount()
    {
      return amount;
    }
  }
}
