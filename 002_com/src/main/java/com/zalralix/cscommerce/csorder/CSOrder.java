/*
 * Keeps a multi-store shopping cart and turns it into commerce-engine orders that can be checked
 * and committed. Cart rows (CartItem) sit in one ordered vector and get numeric row IDs from a
 * counter. Each store that has items gets its own OrderData in orderTable, while a master
 * OrderData holds order-wide parameters and, after a whole-cart submit, the totals summed from
 * every store. checkOrder and commitOrder first run PrepareOrder, which copies the master into
 * each store order and rebuilds its item vector, then SubmitOrder, which checks or commits each
 * store the engine recognised. setICS must be called before most methods, because they report
 * failures through the ICS error number as well as by throwing.
 */
package com.zalralix.cscommerce.csorder;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.common.SingleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.CurrencyFactory;
import com.zalralix.basic.interfaces.ICurrency;
import com.zalralix.commerceengine.CommerceEngineException;
import com.zalralix.commerceengine.CommerceRuntimeException;
import com.zalralix.commerceengine.IAddress;
import com.zalralix.commerceengine.ICommerceEngine;
import com.zalralix.commerceengine.IEngineFactory;
import com.zalralix.commerceengine.IError;
import com.zalralix.commerceengine.IOffer;
import com.zalralix.commerceengine.IOrder;
import com.zalralix.commerceengine.IOrderItem;
import com.zalralix.commerceengine.IOrderService;
import com.zalralix.commerceengine.IPropertyList;
import com.zalralix.commerceengine.IShippingInfo;
import com.zalralix.commerceengine.IStatus;
import com.zalralix.commerceengine.IStore;
import com.zalralix.commerceengine.PropertyList;
import com.zalralix.cscommerce.common.Util;
import com.zalralix.cscommerce.interfaces.CSCommerceEngineFactory;
import com.zalralix.cscommerce.interfaces.ICSCommerceEngine;
import com.zalralix.cscommerce.interfaces.ICSOrder;

import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CSOrder implements ICSOrder {
private static final long serialVersionUID = -699039042280131436L;
 /**
  * DASH separates the parts of caller-facing parameter names such as shipToAddress DASH city,
  * which go through Util.setParameterValue.
  */
 static final String DASH = Util.FIELDSEPSTR;
 /**
  * DOT separates nested engine property paths read or written directly on the order, such as buyer
  * DOT userID or tax DOT taxAmount.
  */
 static final String DOT = Util.CENGSEPSTR;
  /**
   * Used by RemoveUnusedOrderForStoreID in place of a null storeID, because a Hashtable rejects
   * null keys.
   */
  static final String BLANKSTR = "";
  static final String NAME = "name";
  static final String VALUE = "value";
  static final String ROWID = "rowid";
  static final String ITEMID = "itemid";
  static final String STOREID = "storeid";
  static final String QUANTITY = "quantity";

  static final String IOFFER = "ioffer";

  static final String NOSUCHROW = "No Item found with rowID ";

  /**
   * Written to each order item's inputStyle in PrepareOrder, alongside an offer object cloned from
   * the cart row.
   */
  static final String DESERIALIZED = "deserialized";

  /**
   * PrepareOrder writes the commerce user identifier to this master-order path before each check.
   */
  static final String BUYER_ID = "buyer" + DOT + "userID";
  static final String SHIPIDFLD = "shippingInfo" + DASH + "shipperID";
  static final String PMTBRANDFLD = "paymentInfo" + DASH + "brandID";
  static final String PMTACCTFLD = "paymentInfo" + DASH + "accountID";
  static final String OPTSUFFIX = "Options";

  /**
   * The submitType values SubmitOrder accepts; callers pass the matching literals 1 and 2.
   */
  static final int ORDER_CHECK = 1;
  static final int ORDER_COMMIT = 2;

  /**
   * Returned, after rounding, by getOrderMoneyValue when the requested store has no order.
   */
  static final BigDecimal BIGZERO = new BigDecimal("0.00");

  /**
   * Not carried through serialization, so setICS must be called again after a cart is rebuilt from
   * a string.
   */
  transient ICS ics;
  transient Log log = LogFactory.getLog("oracle.wcsites.cs");
  transient ICSCommerceEngine csce;
  /**
   * Works as a scratch object: roundForCurrency resets its ISO on every call, and mergeCart and
   * IsMultiCurrencyOrder later read whatever ISO it was left with.
   */
  ICurrency currency;


  /**
   * Shared by every cart in the JVM and built from the first ICS given to makeFactory; later calls
   * reuse it and ignore their own ICS.
   */
  static IEngineFactory factory = null;

  Locale locale_;
  String uid_;

  /**
   * Created lazily by buildMaster. PrepareOrder copies its contents into each store order, and
   * SubmitOrder fills it back with summed results after a whole-cart submit.
   */
  private OrderData master;
  /**
   * CartItem rows in display order; addItem can insert before an existing row instead of
   * appending.
   */
  Vector items;
  /**
   * Maps storeID to that store's OrderData. ConfirmOrderForStoreID adds an entry when the first
   * item for a store arrives, and deleteItem removes it once no item refers to the store.
   */
  Hashtable orderTable;
  /**
   * Stores the engine accepted during PrepareOrder; SubmitOrder only visits these keys.
   */
  Hashtable okStoreIDs;
  /**
   * Row-ID counter. It only grows, except when clear resets it, so row IDs stay unique within a
   * cart.
   */
  private int lastRowNum;

  public CSOrder() {
    ics = null;
    csce = null;
    locale_ = null;
    uid_ = null;
    currency = CurrencyFactory.newCurrency();

    master = null;
    items = new Vector();
    orderTable = new Hashtable();
    okStoreIDs = new Hashtable();
    lastRowNum = 0;
  }

  /**
   * Every flag update such as buildMaster().modified goes through here, so the master exists
   * before it is touched; creating it needs an engine factory, which makeFactory obtains through
   * this.ics.
   */
  private OrderData buildMaster()
      throws AssetException {
    if (this.master == null) {
      this.master = new OrderData(makeFactory(this.ics));
    }
    return this.master;
  }

  public String toString() {
    return Util.toString(this);
  }

  /**
   * Builds a separate object from the string and copies its cart state into this one, so this
   * instance keeps its own ics, csce, log, currency and okStoreIDs.
   */
  public void fromString(String cartString)
      throws Exception {
    CSOrder newOne = (CSOrder) Util.fromString(cartString);

    this.locale_ = newOne.locale_;
    this.uid_ = newOne.uid_;

    this.master = newOne.master;
    this.items = newOne.items;
    this.orderTable = newOne.orderTable;
    this.lastRowNum = newOne.lastRowNum;
  }

  /**
   * Fetches the commerce engine for this ICS and makes sure currency has an ISO code, taking the
   * site default when none is set.
   */
  public void setICS(ICS ics)
      throws AssetException {
    this.ics = ics;

    this.csce = CSCommerceEngineFactory.getCSCommerceEngine(ics);

    if (this.currency == null) this.currency = CurrencyFactory.newCurrency();

    if (this.currency.getISO() == null)
      this.currency.setISO(CurrencyFactory.getDefaultISO(ics));
  }

  public ICS getICS() {
    return this.ics;
  }

  public void setLocale(Locale locale) {
    this.locale_ = locale;
  }

  public Locale getLocale() {
    return this.locale_;
  }

  public void setCommerceUserIdentifier(String uid) {
    this.uid_ = uid;
  }

  public String getCommerceUserIdentifier() {
    return this.uid_;
  }

  public ICSOrder duplicate() {
    return (ICSOrder) clone();
  }

  /**
   * Copies through initialize. The vector and hashtables are cloned as containers, but the
   * CartItem and store OrderData objects inside them are shared, so changing an item's quantity in
   * the duplicate also shows in the original. Only master is cloned as an object.
   */
  public Object clone() {
    CSOrder dup = new CSOrder();

    dup.initialize(this);

    return dup;
  }

  void initialize(CSOrder cart) {
    try {
      // A failure to attach the ICS is logged rather than thrown, so the copy can still be built.
      setICS(cart.ics);
    }
    catch (AssetException e) {
      this.log.error(e, e);
    }
    this.currency.setISO(cart.currency.getISO());

    if (cart.locale_ != null) this.locale_ = ((Locale) cart.locale_.clone());

    this.uid_ = cart.uid_;

    if (cart.master != null) {
      this.master = ((OrderData) cart.master.clone());
    }
    this.items = ((Vector) cart.items.clone());
    this.orderTable = ((Hashtable) cart.orderTable.clone());
    this.okStoreIDs = ((Hashtable) cart.okStoreIDs.clone());

    this.lastRowNum = cart.lastRowNum;
  }

  /**
   * Only acts when the other cart is a CSOrder; anything else is ignored. A failure partway
   * through mergeCart is logged, which can leave this cart partly merged.
   */
  public void merge(ICSOrder otherCart) {
    if ((otherCart instanceof CSOrder))
      try {
        mergeCart((CSOrder) otherCart);
      } catch (Exception ex) {
        this.log.error(ex, ex);
      }
  }

  /**
   * Adds the Price property of each matching item's offer as a double, without applying quantity.
   * A null storeID covers every item. For example, prices "9.99" and "5.00" give 14.99 before
   * currency rounding. A price that fails to parse is logged and left out of the sum.
   */
  public BigDecimal getPreliminaryTotal(String storeID) {
    double amt = 0.0D;
    Enumeration e = this.items.elements();

    while (e.hasMoreElements()) {
      CartItem ci = (CartItem) e.nextElement();
      if ((storeID != null) && (
          (ci.storeID == null) || (!ci.storeID.equals(storeID)))) continue;
      try {
        amt += Double.valueOf(ci.offer.get("Price"));
      } catch (Exception ex) {
        this.log.error(ex, ex);
      }

    }

    // With a null storeID on a cart whose stores use different currencies, roundForCurrency throws
    // instead of returning.
    return roundForCurrency(storeID, new BigDecimal(amt));
  }

  public BigDecimal getItemTotal(String storeID) {
    // These totals read engine-computed fields, so they only carry values after a check or commit
    // has filled them in; a null storeID reads the master, which SubmitOrder sums across stores.
    return getOrderMoneyValue(storeID, "subTotal");
  }

  public BigDecimal getShippingTotal(String storeID) {
    return getOrderMoneyValue(storeID, OrderData.SHIP_COST);
  }

  public BigDecimal getTaxTotal(String storeID) {
    return getOrderMoneyValue(storeID,
        "tax" + DOT + "taxAmount");
  }

  public BigDecimal getFinalTotal(String storeID) {
    return getOrderMoneyValue(storeID, "totalSalesAmount");
  }

  /**
   * Applies each name/value row to the master, or to an existing store order when storeID is
   * given. IList rows are 1-based, and moveTo returns false past the last row. The shipTo and
   * store property lists are fetched once, on the first row, and passed to every later row.
   */
  public void setParameters(String storeID, IList parameters)
      throws AssetException, NoSuchFieldException {
    // A list without the name and value columns is rejected with errno -13512 before anything is
    // changed.
    if (!Util.isIListNV(parameters)) {
      this.ics.SetErrno(-13512);
      throw new AssetException("Input list needs two columns: " +
          "name, value");
    }

    if (this.master == null) {
      this.master = new OrderData(makeFactory(this.ics));
    }

    IPropertyList store = null;
    IAddress shipTo = null;

    OrderData od = this.master;
    if (storeID != null) {
      od = (OrderData) this.orderTable.get(storeID);
      if (od == null) {
        this.ics.SetErrno(-13511);
        throw new AssetException("No items exist for storeID: " + storeID);
      }
    }

    // An empty list still leaves a master in place, because it was created above.
    for (int i = 1; parameters.moveTo(i); i++) {
      String name = parameters.getValue("name");
      String value = parameters.getValue("value");
      if (shipTo == null) {
        shipTo = (IAddress) od.order.getPropertyList("shipToAddress");
      }

      if (store == null) {
        store = od.order.getPropertyList("store");
      }

      SetOrderDataOrderParameter(od, name, value, store, shipTo);
    }
  }

  /**
   * The store order is only looked up when both storeID and fieldName are non-null; otherwise the
   * value goes to the master. The master is flagged modified in every case, so the next
   * commitOrder runs a fresh check.
   */
  public void setParameterValue(String storeID, String fieldName, String value)
      throws AssetException {
    OrderData od = this.master;
    if ((storeID != null) && (fieldName != null)) {
      od = (OrderData) this.orderTable.get(storeID);
      if (od == null) {
        this.ics.SetErrno(-13511);
        throw new AssetException("No items exist for storeID: " + storeID);
      }
    }

    SetOrderDataOrderParameter(od, fieldName, value, null, null);

    buildMaster().modified = true;
  }

  /**
   * One row per store with items, in the Hashtable's enumeration order, which is not the order
   * items were added; rows are set with 0-based indexes.
   */
  public IList getStores() {
    int howMany = this.orderTable.size();
    SingleStringList outList = new SingleStringList(howMany, "value");

    Enumeration e = this.orderTable.keys();

    for (int i = 0; i < howMany; i++) {
      outList.setRow(i, (String) e.nextElement());
    }

    return outList;
  }

  public String[] getLegalValueFields() {
    String[] outList = {"billToAddress-city",
        "billToAddress-county",
        "billToAddress-postalCode",
        "billToAddress-country",
        "shipToAddress-city",
        "shipToAddress-county",
        "shipToAddress-postalCode",
        "shipToAddress-country", "shipper",
        "paymentInfo-brandID",
        "paymentInfo-accountID"};

    return outList;
  }

  /**
   * Falls back to the master when the store has no order. Address fields use the address-specific
   * builder. Three fields map to named option properties, and every other field reads fieldName
   * plus "Options", so "color" reads "colorOptions".
   */
  public IList getLegalValues(String storeID, String fieldName)
      throws AssetException {
    if (fieldName == null) return null;

    OrderData od = null;
    if (storeID != null) od = (OrderData) this.orderTable.get(storeID);
    if (od == null) od = buildMaster();
    if (od == null) return null;

    if ((fieldName.startsWith("billToAddress")) ||
        (fieldName.startsWith("shipToAddress")))
      return od.MakeLegalValueAddrIListFrom(fieldName);
    if (fieldName.equals("shippingInfo" + DASH + "shipperID"))
      return od.MakeLegalValueIListFrom("shipperOptions");
    if (fieldName.equals("paymentInfo" + DASH + "brandID"))
      return od.MakeLegalValueIListFrom("paymentBrandOptions");
    if (fieldName.equals("paymentInfo" + DASH + "accountID"))
      return od.MakeLegalValueIListFrom("paymentAccountOptions");
    return od.MakeLegalValueIListFrom(fieldName + "Options");
  }

  /**
   * Stores the list under fieldName plus "Options". For example, fieldName "shipper" writes
   * "shipperOptions", which getLegalValues returns for "shippingInfo-shipperID". An unknown
   * storeID is ignored, and a list that cannot be converted is logged.
   */
  public void setLegalValues(String storeID, String fieldName, IList valueList) {
    if (fieldName == null) return;
    OrderData od;
    if (storeID == null)
      od = this.master;
    else {
      od = (OrderData) this.orderTable.get(storeID);
      if (od == null) return;
    }

    PropertyList optList = new PropertyList();
    String propName = fieldName + "Options";
    try {
      Util.IListToIPropertyList(valueList, optList);
      Util.confirmNestedPropertyList(od.order, propName);
      od.order.setPropertyList(propName, optList);
    }
    catch (NoSuchFieldException nsfe) {
      this.log.error(nsfe, nsfe);
    }
  }

  public IList getParameters(String storeID) {
    OrderData od = null;
    if (storeID == null) od = this.master;
    else if ((this.orderTable instanceof Hashtable)) {
      od = (OrderData) this.orderTable.get(storeID);
    }
    if ((od != null) && ((od.order instanceof IOrder))) {
      return Util.IPropertyListToIList(od.order);
    }
    return null;
  }

  public String getParameterValue(String storeID, String fieldName) {
    OrderData od = null;
    if (storeID == null) od = this.master;
    else if ((this.orderTable instanceof Hashtable)) {
      od = (OrderData) this.orderTable.get(storeID);
    }
    if ((od != null) && ((od.order instanceof IOrder))) {
      return Util.getParameterValue(od.order, fieldName);
    }
    return null;
  }

  /**
   * A null storeID reads the master's status, so the master must already exist. An unknown store
   * passes a null status to Util.
   */
  public IList getErrors(String storeID) {
    IStatus whichStatus = null;

    if (storeID == null) {
      whichStatus = this.master.orderStatus;
    }
    else {
      OrderData od = (OrderData) this.orderTable.get(storeID);
      if (od != null) whichStatus = od.orderStatus;
    }

    return Util.IStatusErrorsToIList(whichStatus);
  }

  public void clearErrors(String storeID) {
    IStatus whichStatus = null;

    if (storeID == null) {
      whichStatus = this.master.orderStatus;
    }
    else {
      OrderData od = (OrderData) this.orderTable.get(storeID);
      if (od != null) whichStatus = od.orderStatus;
    }
    if (whichStatus != null) whichStatus.deleteAll();
  }

  /**
   * Each row supplies errorcode, description and field columns. Rows are read from 1, and when the
   * store is unknown the rows are read but not recorded.
   */
  public void addErrors(String storeID, IList errors) {
    IStatus whichStatus = null;

    if (storeID == null) {
      whichStatus = this.master.orderStatus;
    }
    else {
      OrderData od = (OrderData) this.orderTable.get(storeID);
      if (od != null) whichStatus = od.orderStatus;
    }
    if ((errors == null) || (!errors.hasData())) return;
    for (int i = 1; errors.moveTo(i); i++)
      try {
        if (whichStatus != null)
          whichStatus.setErrorStatus(errors.getValue("errorcode"),
              errors.getValue("description"),
              errors.getValue("field"));
      } catch (NoSuchFieldException nsfe) {
        this.log.error(nsfe, nsfe);
      }
  }

  public int getItemCount() {
    return this.items.size();
  }

  /**
   * Returns the rowID that holds the item: either an existing row that absorbed it or a new one.
   * Quantity zero is accepted and negative is refused. The store order is created before the merge
   * attempt, so it exists even if building the new CartItem then fails.
   */
  public String addItem(String itemID, String storeID, long quantity,
      IList parameters, boolean attemptMerge,
      String insertBeforeRowID)
      throws NoSuchFieldException, AssetException {
    if (quantity < 0L) {
      this.ics.SetErrno(-13515);
      throw new AssetException("negative quantity!?");
    }

    ConfirmOrderForStoreID(storeID);

    int indexBefore = -1;

    int nItems = this.items.size();

    // Merge is tried against each row in turn and the first row that accepts ends the call.
    // Otherwise the scan also finds the row to insert before; an unknown insertBeforeRowID means
    // the new row is appended.
    for (int i = 0; i < nItems; i++) {
      CartItem item = (CartItem) this.items.elementAt(i);
      if ((attemptMerge) &&
          (item.MergeItem(itemID, storeID, quantity, parameters, this.ics))) {
        buildMaster().modified = true;
        return item.rowID;
      }
      if (item.rowID.equals(insertBeforeRowID)) indexBefore = i;
    }

    String rowID = GetNewRowID();
    try {
      CartItem newItem = new CartItem(rowID, itemID, storeID,
          quantity, parameters,
          this.ics);

      if ((insertBeforeRowID != null) && (indexBefore != -1)) {
        this.items.insertElementAt(newItem, indexBefore);
      }
      else this.items.addElement(newItem);
      buildMaster().modified = true;
      return rowID;
    }
    catch (AssetException ex)
    {
      String msg = ex.getMessage();

      // The exact message thrown for a list missing name and value columns is mapped to -13512;
      // any other construction failure becomes -13514.
      if ("Input list needs two columns: name, value".equals(msg))
        this.ics.SetErrno(-13512);
      else {
        this.ics.SetErrno(-13514);
      }
      throw ex;
    }
  }

  /**
   * Turns a serialized offer into a cart row. UniqueID becomes the itemID and Quantity defaults to
   * 1, so "3" adds three and "abc" fails with errno -13519. The offer's own properties become the
   * row parameters.
   */
  public String addOffer(String digitalOffer, String storeID,
      boolean attemptMerge, String insertBeforeRowID)
      throws AssetException {
    IOffer offer = null;
    try {
      offer = DODCtoIOffer(digitalOffer, storeID);
    } catch (AssetException ex) {
      this.ics.SetErrno(-13519);
      throw ex;
    }

    String itemID = offer.get("UniqueID");
    if (itemID == null) {
      this.ics.SetErrno(-13519);
      throw new AssetException("Invalid DO/DC");
    }

    int quantity = 1;
    String qtyStr = offer.get("Quantity");
    if (qtyStr != null) {
      try {
        quantity = Integer.parseInt(qtyStr);
      } catch (Exception ex) {
        this.ics.SetErrno(-13519);
        throw new AssetException(ex.getMessage());
      }
    }
    try {
      return addItem(itemID, storeID, quantity,
          Util.IOfferToIList(offer),
          attemptMerge,
          insertBeforeRowID);
    } catch (NoSuchFieldException e) {
      this.ics.SetErrno(-13000);
      throw new AssetException(e.getMessage());
    }
  }

  public String addCoupon(String digitalCoupon, String storeID,
      boolean attemptMerge, String insertBeforeRowID)
      throws AssetException {
    return addOffer(digitalCoupon, storeID, attemptMerge, insertBeforeRowID);
  }

  /**
   * The list is sized for every item, then populateItemList trims it to the rows that match the
   * store.
   */
  public IList getAllItems(String storeID, IList paramsToReport)
      throws NoSuchFieldException {
    if (this.items == null) return new ItemList(0, paramsToReport);

    return populateItemList(storeID, new ItemList(this.items.size(),
        paramsToReport));
  }

  public IList getAllItemObjects(String storeID)
      throws NoSuchFieldException {
    if (this.items == null) return new ItemObjectList(0);

    // ItemObjectList goes through the same populateItemList, which declares an ItemList parameter,
    // so it must be assignable to ItemList.
    return populateItemList(storeID, new ItemObjectList(this.items.size()));
  }

  /**
   * Unlike the lookups below, an unknown rowID here returns null without setting an errno.
   */
  public IList getItemParameters(String rowID) {
    Enumeration en = this.items.elements();
    while (en.hasMoreElements()) {
      CartItem item = (CartItem) en.nextElement();
      if (item.rowID.equals(rowID)) {
        if (item.offer == null) return null;
        return Util.IOfferToIList(item.offer);
      }
    }
    return null;
  }

  public IList getItemObject(String rowID) {
    if (rowID == null) {
      this.ics.SetErrno(-13516);
      return null;
    }

    Enumeration e = this.items.elements();
    while (e.hasMoreElements()) {
      CartItem item = (CartItem) e.nextElement();
      if ((item.rowID != null) && (item.rowID.equals(rowID))) {
        ItemObjectList il = new ItemObjectList(1);
        il.setRow(0, item.rowID, item.itemID, item.storeID,
            String.valueOf(item.quantity), item.offer);

        return il;
      }
    }
    this.ics.SetErrno(-13516);
    return null;
  }

  /**
   * Returns the shared empty list when the offer has the property and null when it does not; errno
   * -13516 is set only when no row has this rowID.
   */
  public IList getItemLegalChoices(String rowID, String fieldName)
  {
    Enumeration e = this.items.elements();
    while (e.hasMoreElements()) {
      CartItem item = (CartItem) e.nextElement();
      if (item.rowID.equals(rowID)) {
        if ((item.offer != null) && (item.offer.isValidProperty(fieldName))) {
          return Util.EMPTYNVLIST;
        }

        return null;
      }
    }

    this.ics.SetErrno(-13516);
    return null;
  }

  public void setItemLegalChoices(String rowID, String fieldName, IList valueList)
  {
  }

  public String getItemParameterValue(String rowID, String fieldName)
  {
    Enumeration e = this.items.elements();
    while (e.hasMoreElements()) {
      CartItem item = (CartItem) e.nextElement();
      if (item.rowID.equals(rowID)) {
        if ((item.offer != null) && (item.offer.isValidProperty(fieldName))) {
          return item.offer.get(fieldName);
        }

        return null;
      }
    }

    this.ics.SetErrno(-13516);
    return null;
  }

  /**
   * Item errors live on the row's engine order item, which exists only after PrepareOrder or
   * addItemErrors has created it; before that an empty error list is built from null.
   */
  public IList getItemErrors(String rowID)
  {
    Enumeration e = this.items.elements();
    while (e.hasMoreElements()) {
      CartItem item = (CartItem) e.nextElement();
      if (item.rowID.equals(rowID)) {
        Vector err = null;

        IOrderItem oi = item.ordItem;
        if (oi != null) {
          err = oi.getVector("itemErrors");
        }
        return Util.ErrorsToIList(err);
      }
    }
    this.ics.SetErrno(-13516);
    return null;
  }

  /**
   * An unknown rowID is ignored without an errno.
   */
  public void clearItemErrors(String rowID)
  {
    Enumeration e = this.items.elements();
    while (e.hasMoreElements()) {
      CartItem item = (CartItem) e.nextElement();
      if (item.rowID.equals(rowID)) {
        IOrderItem oi = item.ordItem;
        if (oi != null) oi.delete("itemErrors");
      }
    }
  }

  /**
   * Creates the row's order item and its itemErrors vector when missing. errorcode must be
   * numeric, because Integer.parseInt throws otherwise. PrepareOrder gives each row a new order
   * item, so errors added here do not survive the next check.
   */
  public void addItemErrors(String rowID, IList errors)
      throws NoSuchFieldException, AssetException
  {
    if ((errors == null) || (!errors.hasData())) return;

    Enumeration e = this.items.elements();
    while (e.hasMoreElements()) {
      CartItem item = (CartItem) e.nextElement();
      if (!item.rowID.equals(rowID))
        continue;
      if (item.ordItem == null) {
        item.ordItem = makeFactory(this.ics).newOrderItem();
      }
      IOrderItem oi = item.ordItem;
      Vector errs = (Vector) oi.getVector("itemErrors");
      if (errs == null) {
        errs = new Vector();
        oi.set("itemErrors", errs);
      }
      for (int i = 1; errors.moveTo(i); i++) {
        IError err = makeFactory(this.ics).newError();
        err.set("errorCode", Integer.parseInt(errors.getValue("errorcode")));

        err.set("errorMessage", errors.getValue("description"));
        err.set("attributeName", errors.getValue("field"));
        errs.addElement(err);
      }

      return;
    }
  }

  /**
   * The CartItem reset methods return true only for the row they handle, so the first true ends
   * the search; if none matches, errno -13516 is set and an exception thrown.
   */
  public void resetItemParameters(String rowID, IList parameters)
      throws NoSuchFieldException, AssetException {
    Enumeration e = this.items.elements();
    while (e.hasMoreElements()) {
      CartItem item = (CartItem) e.nextElement();
      if (item.ResetParams(rowID, parameters, this.ics)) {
        buildMaster().modified = true;
        return;
      }
    }
    this.ics.SetErrno(-13516);
    throw new AssetException("No Item found with rowID " + rowID);
  }

  public void resetItemParameter(String rowID, String name, String value)
      throws AssetException {
    Enumeration e = this.items.elements();
    while (e.hasMoreElements()) {
      CartItem item = (CartItem) e.nextElement();
      if (item.ResetParam(rowID, name, value)) {
        buildMaster().modified = true;
        return;
      }
    }
    this.ics.SetErrno(-13516);
    throw new AssetException("No Item found with rowID " + rowID);
  }

  public void resetQuantity(String rowID, long quantity)
      throws AssetException {
    Enumeration e = this.items.elements();
    while (e.hasMoreElements()) {
      CartItem item = (CartItem) e.nextElement();
      if (item.Reset(rowID, quantity)) {
        buildMaster().modified = true;
        return;
      }
    }
    this.ics.SetErrno(-13516);
    throw new AssetException("No Item found with rowID " + rowID);
  }

  /**
   * After removing the row, the store's order is dropped if no other row still uses that store.
   * The method returns at once, so the enumeration is never advanced over the changed vector.
   */
  public void deleteItem(String rowID)
      throws AssetException   {
    Enumeration e = this.items.elements();
    while (e.hasMoreElements()) {
      CartItem item = (CartItem) e.nextElement();
      if (item.rowID.equals(rowID)) {
        if (this.items.removeElement(item)) {
          buildMaster().modified = true;
           RemoveUnusedOrderForStoreID(item.storeID);
        }
        return;
      }
    }
    this.ics.SetErrno(-13516);
    throw new AssetException("No Item found with rowID " + rowID);
  }

  /**
   * Each check rebuilds the store orders from the master and the current rows, then asks the
   * engine to check only the stores it recognised.
   */
  public boolean checkOrder(String storeID)
      throws AssetException
  {
    this.ics.ClearErrno();
    if (storeID != null) {
      OrderData od = (OrderData) this.orderTable.get(storeID);
      if (od == null) {
        this.ics.SetErrno(-13511);
        throw new AssetException("No Such StoreID: " + storeID);
      }

    }

    PrepareOrder(storeID);

    return SubmitOrder(storeID, 1);
  }

  /**
   * Skips the re-check only when this order was already checked and not modified since; otherwise
   * a failed check means no commit. For example, after checkOrder(null) returns true,
   * commitOrder(null) commits directly, but an addItem in between sets modified and forces another
   * check.
   */
  public boolean commitOrder(String storeID) throws AssetException
  {
    this.ics.ClearErrno();
    OrderData od = this.master;
    if (storeID != null) {
      od = (OrderData) this.orderTable.get(storeID);
      if (od == null) {
        this.ics.SetErrno(-13511);
        throw new AssetException("No Such StoreID: " + storeID);
      }

    }

    if (((od.checked) && (!od.modified)) || (checkOrder(storeID))) {
      return SubmitOrder(storeID, 2);
    }

    return false;
  }

  public String getTransactionID(String storeID)
  {
    if (storeID == null) {
      return this.master.order.get("orderID");
    }
    OrderData od = (OrderData) this.orderTable.get(storeID);
    if ((od != null) && (od.order != null)) {
      return od.order.get("orderID");
    }
    return null;
  }

  /**
   * One orderID per store order, in Hashtable enumeration order.
   */
  public IList getTransactionIDs()
  {
    int howMany = this.orderTable.size();
    SingleStringList outList = new SingleStringList(howMany, "value");

    Enumeration e = this.orderTable.elements();

    for (int i = 0; e.hasMoreElements(); i++) {
      OrderData od = (OrderData) e.nextElement();
      outList.setRow(i, od.order.get("orderID"));
    }
    return outList;
  }

  /**
   * Drops every row and store order and resets the row counter, so the next row ID is "1" again;
   * currency returns to the site default.
   */
  public void clear()
  {
    this.master = null;
    this.items = new Vector();
    this.orderTable = new Hashtable();
    this.currency.setISO(CurrencyFactory.getDefaultISO(this.ics));
    this.lastRowNum = 0;
  }

  /**
   * A null storeID reads the master. An unknown store sets errno -13511 and returns zero rounded
   * for that store.
   */
  public BigDecimal getOrderMoneyValue(String storeID, String whichVal)
  {
    if (storeID == null) {
      return roundForCurrency(storeID, this.master.GetOrderBigDecimal(whichVal));
    }

    OrderData od = (OrderData) this.orderTable.get(storeID);
    if (od == null) {
      this.ics.SetErrno(-13511);

      return roundForCurrency(storeID, BIGZERO);
    }
    return roundForCurrency(storeID, od.GetOrderBigDecimal(whichVal));
  }

  /**
   * Picks the currency for rounding: the engine's code for the given store, else the master's
   * currencyCode, else the site default. Any exception while choosing, such as a missing master,
   * also falls back to the default. A cart with more than one currency needs a storeID, otherwise
   * a RuntimeException is thrown after errno -13518.
   */
  public BigDecimal roundForCurrency(String storeID, BigDecimal amt)
  {
    if ((storeID == null) && (IsMultiCurrencyOrder())) {
      this.ics.SetErrno(-13518);

      throw new RuntimeException("No storeID given for multiCurrency Order");
    }

    try
    {
      String masterCurrCode = this.master.order.get("currencyCode");

      if (storeID != null) {
        this.currency.setISO(this.csce.getCurrencyCode(storeID));
      } else if (masterCurrCode != null) {
        this.currency.setISO(masterCurrCode);
      } else {
        this.currency.setISO(CurrencyFactory.getDefaultISO(this.ics));
      }

    }
    catch (Exception ex)
    {
        this.currency.setISO(CurrencyFactory.getDefaultISO(this.ics));
    }

    return this.currency.round(amt);
  }

  /**
   * Fewer than two stores can never mix currencies. The first store's store.currencyCode, or the
   * current currency ISO if that is null, becomes the reference, and any later non-null code that
   * differs gives true. For example, codes A, null, B give true at B, while A, null gives false.
   */
  private boolean IsMultiCurrencyOrder()   {
    if (this.orderTable.size() < 2) return false;

    Enumeration e = this.orderTable.elements();

    String ccodeFirst = this.currency.getISO();

    boolean first = true;

    while (e.hasMoreElements()) {
      OrderData od = (OrderData) e.nextElement();
      String ccode = od.order.get("store" + DOT + "currencyCode");

      if (first) {
        if (ccode != null) ccodeFirst = ccode;

        first = false;
      }
      else if ((ccode != null) && (!ccode.equals(ccodeFirst))) {
        return true;
      }
    }

    return false;
  }

  /**
   * Before a shipToAddress field is written, makes sure the order has a shipToAddress property
   * list, creating an empty address from the factory if needed. The order is flagged modified only
   * when Util reports that the value was set. An unknown field becomes errno -13513.
   */
  private void SetOrderDataOrderParameter(OrderData od, String name, String value, IPropertyList store, IAddress shipTo)
    throws AssetException
  {
    if (name.startsWith("shipToAddress" + DASH))
    {
      if (shipTo == null) {
        shipTo = (IAddress) od.order.getPropertyList("shipToAddress");
      }

      if (shipTo == null) {
        shipTo = makeFactory(this.ics).newAddress();

        od.order.setPropertyList("shipToAddress", shipTo);
      }
    }

    try
    {
      if (Util.setParameterValue(od.order, name, value, false))
      {
        od.modified = true;
      }
    }
    catch (NoSuchFieldException ex) {
      this.ics.SetErrno(-13513);

      throw new AssetException(ex.getMessage());
    }
  }

  /**
   * Borrows an engine handle to deserialize the offer, resolving it against the store when a
   * storeID is given. The finally block returns the handle even when deserialization fails.
   */
  IOffer DODCtoIOffer(String digitalOffer, String storeID)
      throws AssetException
  {
    IOffer offer = null;

    ICommerceEngine txEng = null;

    try
    {
      txEng = this.csce.getHandle();
      IOrderService orderService = (IOrderService) txEng
          .getService("order_service");
      IStore store = null;
      if (storeID != null) store = txEng.newStore(storeID);
      offer = orderService.deserializeOffer(digitalOffer, store);
    }
    catch (CommerceEngineException ex) {
      this.log.error(ex, ex);
      throw new AssetException(ex.getMessage());
    } finally {
      if (txEng != null) this.csce.releaseHandle(txEng);
    }

    return offer;
  }

  /**
   * Refuses carts whose currency ISO differs. The master's flags are reset so the next commit
   * re-checks. Order-level properties are copied only where this cart has none, skipping items;
   * vectors and property lists are cloned, object-typed and unknown property types throw.
   */
  private void mergeCart(CSOrder otherCart)
      throws AssetException {
    if (!this.currency.getISO().equals(otherCart.currency.getISO())) {
      this.ics.SetErrno(-13518);
      throw new AssetException("merge: currency mismatch, this = " +
          this.currency.getISO() + ", other = " +
          otherCart.currency.getISO() + " !");
    }

    buildMaster().modified = true;
    buildMaster().checked = false;
    buildMaster().committed = false;
    buildMaster().acceptable = false;

    IOrder otherOrder = otherCart.buildMaster().order;
    IOrder thisOrder = buildMaster().order;

    Enumeration e = otherOrder.names();

    while (e.hasMoreElements()) {
      String propName = (String) e.nextElement();
      if (!thisOrder.isSet(propName)) {
        if (propName.equals("items"))
          continue;
        int pType = otherOrder.getType(propName);
        switch (pType)
        {
          case 0:
            thisOrder.set(propName, otherOrder.get(propName));
            break;
          case 1:
            thisOrder.setInt(propName, otherOrder.getInt(propName));
            break;
          case 2:
            thisOrder.setLong(propName, otherOrder.getLong(propName));
            break;
          case 3:
            thisOrder.setVector(propName,
                (Vector) otherOrder.getVector(propName).clone());
            break;
          case 4:
            thisOrder.setPropertyList(propName,
                (IPropertyList) otherOrder.getPropertyList(propName).clone());
            break;
          case 5:
            this.ics.SetErrno(-13513);

            throw new AssetException("BUG: Can't handle Object Property type!");
          default:
            this.ics.SetErrno(-13501);

            throw new AssetException("BUG: Unknown Property type!");
        }
      }
    }
    Vector otherItems = otherCart.items;
    if (otherItems == null) return;

    int otherLen = otherItems.size();

    if (this.items == null) this.items = new Vector();

    // thisLen is fixed before the loop, so rows appended from the other cart are never merge
    // targets. For example, two identical rows in the other cart merged into an empty cart stay
    // two separate rows.
    int thisLen = this.items.size();

    for (int iOther = 0; iOther < otherLen; iOther++) {
      CartItem otherItem = (CartItem) otherItems.elementAt(iOther);

      boolean merged = false;

      for (int iThis = 0; iThis < thisLen; iThis++) {
        CartItem thisItem = (CartItem) this.items.elementAt(iThis);
        if (thisItem.MergeItem(otherItem)) {
          merged = true;
          break;
        }
      }
      if (merged) {
        continue;
      }
      ConfirmOrderForStoreID(otherItem.storeID);

      // Unmerged rows are cloned and renumbered from this cart's counter, so their IDs cannot
      // collide with existing rows.
      CartItem otherItemCopy = (CartItem) otherItem.clone();
      otherItemCopy.rowID = GetNewRowID();
      this.items.addElement(otherItemCopy);
    }
  }

  /**
   * Writes matching rows from index 0 and then shrinks the row count to the number written. For
   * example, five items with two in store S give setRowCount(2); when every item matches, nothing
   * is trimmed.
   */
  private IList populateItemList(String storeID, ItemList itemList)
  {
    int idx = 0;
    Enumeration e = this.items.elements();

    while (e.hasMoreElements()) {
      CartItem item = (CartItem) e.nextElement();

      if ((storeID != null) && (
          (item.storeID == null) || (!item.storeID.equals(storeID))))
        continue;
      itemList.setRow(idx, item.rowID, item.itemID, item.storeID,
          String.valueOf(item.quantity), item.offer);

      idx++;
    }

    if (idx < this.items.size()) itemList.setRowCount(idx);

    return itemList;
  }

  /**
   * A new store order is seeded with its store-storeID parameter; any failure while building it
   * becomes errno -13511.
   */
  private void ConfirmOrderForStoreID(String storeID)
      throws AssetException
  {
    if (!this.orderTable.containsKey(storeID)) {
      try {
        OrderData od = new OrderData(makeFactory(this.ics));

        SetOrderDataOrderParameter(od, "store" + DASH + "storeID",
            storeID, null, null);

        this.orderTable.put(storeID, od);
      } catch (Exception ex) {
        this.ics.SetErrno(-13511);
        throw new AssetException(ex.getMessage());
      }
    }
  }

  private void RemoveUnusedOrderForStoreID(String storeID) {
    if (storeID == null) storeID = BLANKSTR;

    Enumeration e = this.items.elements();

    while (e.hasMoreElements()) {
      CartItem item = (CartItem) e.nextElement();

      if (storeID.equals(item.storeID)) return;

    }

     this.orderTable.remove(storeID);
  }

  /**
   * Increments before formatting, so the first row ID is "1".
   */
  private String GetNewRowID() {
    this.lastRowNum += 1;
    return String.valueOf(this.lastRowNum);
  }

  /**
   * Fails with -13530 on an empty cart. Writes buyer and locale into the master and clears its
   * transient results. Then, for each store (or only storeIDin), records whether the engine knows
   * the store and rebuilds that store's order from the master. A second pass adds each cart row to
   * its store's items vector in cart order.
   */
  private void PrepareOrder(String storeIDin) throws AssetException
  {
    int iLen = this.items.size();

    if (iLen < 1) {
      this.ics.SetErrno(-13530);
      throw new AssetException("No items in Cart!");
    }

    if (this.uid_ != null) this.master.order.set(BUYER_ID, this.uid_);

    if (this.locale_ != null) {
      String txLocaleName = LocaleToTransactLocale(this.locale_);

      this.master.order.set("locale", txLocaleName);
    }

    this.master.DeleteOrderTransients();

    ICommerceEngine txEng = null;
    try {
      txEng = this.csce.getHandle();
      Enumeration e = this.orderTable.keys();

      while (e.hasMoreElements()) {
        String storeID = (String) e.nextElement();
        OrderData od = (OrderData) this.orderTable.get(storeID);

        if ((storeIDin != null) && (!storeIDin.equals(storeID)))
          continue;
        IStore newStore;
        try
        {
          newStore = txEng.newStore(storeID);
          this.okStoreIDs.put(storeID, storeID);
        }
        catch (CommerceEngineException noSuchStoreEx)
        {
          // An unknown store is dropped from okStoreIDs and skipped, so its rows are left out of
          // the item rebuild and out of SubmitOrder.
          this.okStoreIDs.remove(storeID);
          this.log.error("CSOrder.PrepareOrder(): " + storeID +
              " is not a Transact Store", noSuchStoreEx);
          continue;
        }

        // This store's own shippingInfo and store properties are captured before
        // initializeFrom(master) and put back after it when non-empty, so they take precedence
        // over the master copy.
        IShippingInfo si = null;
        IPropertyList store = null;
        if (od.order != null) {
          si = (IShippingInfo) od.order.getPropertyList("shippingInfo");
          store = od.order.getPropertyList("store");
        }

        od.initializeFrom(this.master);

        od.DeleteOrderTransients();

        if (od.order == null) continue;

        if ((si != null) && (si.count() > 0)) {
          od.order.setPropertyList("shippingInfo", si);
        }
        if ((store != null) && (store.count() > 0)) {
          newStore.initFromPropertyList(store, false);
        }

        od.order.setPropertyList("store", newStore);

        // The old items vector is deleted here so the second pass starts each store with a fresh
        // one.
        od.order.delete("items");
      }
    }
    catch (CommerceRuntimeException ex)
    {
      if (9999 == ex.getCode()) this.ics.SetErrno(-13502);
      throw ex;
    } finally {
      if (txEng != null) this.csce.releaseHandle(txEng);
    }
    for (int i = 0; i < iLen; i++) {
      CartItem item = (CartItem) this.items.elementAt(i);
      if (((storeIDin != null) && (!storeIDin.equals(item.storeID))) ||
          (!this.okStoreIDs.containsKey(item.storeID))) continue;
      OrderData od = (OrderData) this.orderTable.get(item.storeID);

      Vector ordItemVec = (Vector) od.order.getVector("items");

      if (ordItemVec == null) {
        ordItemVec = new Vector();
        od.order.setVector("items", ordItemVec);
      }

      IOrderItem orderItem = makeFactory(this.ics).newOrderItem();

      ordItemVec.addElement(orderItem);

      // Linking the new order item back to the row is what lets getItemErrors read the engine's
      // per-item errors after a check.
      item.ordItem = orderItem;
      IOffer offer = (IOffer) item.offer.clone();
      orderItem.set("offer", offer);

      orderItem.set("inputStyle", DESERIALIZED);
    }
  }

  /**
   * Checks or commits every accepted store, or only storeIDin. One failing store does not stop the
   * others; it only clears boolAllOK. Engine exception code 10004 maps to errno -13533, and every
   * other failure maps to -13500.
   */
  private boolean SubmitOrder(String storeIDin, int submitType)
      throws AssetException
  {
    if ((submitType != 1) && (submitType != 2)) {
      this.ics.SetErrno(-13501);
      throw new AssetException("BUG: submitType not CHECK nor COMMIT!");
    }

    ICommerceEngine txEng;
    try
    {
      txEng = this.csce.getHandle();
    }
    catch (CommerceRuntimeException ex)
    {
      if (9999 == ex.getCode()) this.ics.SetErrno(-13502);
      throw ex;
    }

    IOrderService orderService;
    try
    {
      orderService = (IOrderService) txEng.getService("order_service");
    }
    catch (CommerceEngineException ex) {
      this.ics.SetErrno(-13501);
      throw new AssetException(ex.getMessage());
    }
    // For a whole-cart submit the master's flags are cleared first, so a failure below leaves the
    // cart unchecked.
    if (storeIDin == null) {
      buildMaster().acceptable = false;
      buildMaster().committed = false;
      buildMaster().checked = false;
    }

    boolean boolAllOK = true;
    boolean boolDidSomething = false;

    Enumeration ek = this.okStoreIDs.keys();
    try {
      if (submitType == 1)
        while (ek.hasMoreElements()) {
          String storeID = (String) ek.nextElement();
          if ((storeIDin != null) && (!storeIDin.equals(storeID)))
            continue;
          OrderData od = (OrderData) this.orderTable.get(storeID);
          boolDidSomething = true;

          if (!od.check(orderService)) boolAllOK = false;
        }
      else if (submitType == 2)
        while (ek.hasMoreElements()) {
          String storeID = (String) ek.nextElement();
          if ((storeIDin != null) && (!storeIDin.equals(storeID)))
            continue;
          OrderData od = (OrderData) this.orderTable.get(storeID);
          boolDidSomething = true;

          if (!od.commit(orderService)) boolAllOK = false;
        }
    }
    catch (CommerceEngineException cex)
    {
      int c = cex.getCode();
      String s = "CommerceEngineException: code: " + String.valueOf(c) +
          " : " + cex.getMessage();

      this.log.error(s, cex);
      switch (c) {
      case 10004:
        this.ics.SetErrno(-13533);
        break;
      default:
        this.ics.SetErrno(-13500);
      }

      throw new AssetException(cex.getMessage());
    }
    catch (Exception ex) {
      String m = ex.getMessage();
      String s = "SubmitOrder Exception: " + m;
      this.log.error(s, ex);
      this.ics.SetErrno(-13500);
      throw new AssetException(m);
    } finally {
      if (txEng != null) this.csce.releaseHandle(txEng);

    }

    // After a whole-cart submit the master is marked checked and unmodified, and marked committed
    // only if every store was accepted. The first store's results are set into the master and
    // every later store's are added; any store that was not accepted sets the master statusCode to
    // -1.
    if ((storeIDin == null) && (boolDidSomething)) {
      buildMaster().checked = true;

      buildMaster().modified = false;
      buildMaster().acceptable = boolAllOK;
      if (submitType == 2) buildMaster().committed = buildMaster().acceptable;
      ek = this.okStoreIDs.keys();

      OrderData odFirst = null;

      while (ek.hasMoreElements()) {
        String storeID = (String) ek.nextElement();
        OrderData od = (OrderData) this.orderTable.get(storeID);

        if (odFirst == null) {
          odFirst = od;
          this.master.SetOrderTransients(odFirst);
        } else {
          if (od == odFirst) continue;

          if (!od.acceptable) this.master.orderStatus.set("statusCode", -1);

          this.master.IncrementOrderTransients(od);
        }
      }

      return boolAllOK;
    }

    // For a single store, the result is true only if that store was among the accepted ones and
    // passed. A store missing from okStoreIDs returns false.
    return (boolDidSomething) && (boolAllOK);
  }

  /**
   * Joins language, country after a dash and variant after an underscore, dropping empty parts.
   * For example, en/US gives "en-US", fr alone gives "fr", and en/US/WIN gives "en-US_WIN".
   */
  private String LocaleToTransactLocale(Locale locale) {
    if (locale == null) return null;

    String sc = "-" + locale.getCountry();

    if (sc.length() == 1) sc = "";

    String sv = "_" + locale.getVariant();

    if (sv.length() == 1) sv = "";

    return locale.getLanguage() + sc + sv;
  }

  public static IEngineFactory makeFactory(ICS ics)
      throws AssetException {
    if (factory == null) {
      ICSCommerceEngine csce = CSCommerceEngineFactory
          .getCSCommerceEngine(ics);

      factory = csce.getFactory();
    }

    return factory;
  }
}
