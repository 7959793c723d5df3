/*
 * Wraps an engine order with its last status and four flags that record whether it has been
 * changed, checked, found acceptable and entered. check and commit call the order service and
 * update those flags together. clone and initializeFrom copy the flags and either refill an
 * existing order and status in place or clone the source's. SetOrderTransients copies the fields a
 * check fills in from another instance, and copies entry results only when both instances are
 * committed. IncrementOrderTransients instead adds another order's money fields into this one,
 * merges error lists and narrows brand and account options to entries equal in both, while
 * DeleteOrderTransients strips those filled fields again.
 */
package com.zalralix.cscommerce.csorder;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.commerceengine.CommerceEngineException;
import com.zalralix.commerceengine.IAddressOptions;
import com.zalralix.commerceengine.IEngineFactory;
import com.zalralix.commerceengine.IOrder;
import com.zalralix.commerceengine.IOrderService;
import com.zalralix.commerceengine.IPropertyList;
import com.zalralix.commerceengine.IStatus;
import com.zalralix.commerceengine.PropertyList;
import com.zalralix.cscommerce.common.Util;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Vector;

class OrderData implements Cloneable, Serializable
{
	private static final long serialVersionUID = 178538299658239186L;
    /**
     * The separator joins a sub-list name to a key inside it, so TAX_AMOUNT addresses taxAmount
     * within the tax sub-list and SHIPTAX_AMOUNT addresses taxAmount within shippingTax inside
     * shippingInfo.
     */
    static final String DOT = Util.CENGSEPSTR;
    static final String TAX = "tax" + DOT;
    static final String TAX_AMOUNT = TAX + "taxAmount";
    static final String TAX_PST = TAX + "pst";
    static final String TAX_GST = TAX + "gst";
    static final String SHIP = "shippingInfo" + DOT;
    static final String SHIP_COST = SHIP + "shippingCost";
    static final String SHIPTAX = SHIP + "shippingTax" + DOT;
    static final String SHIPTAX_AMOUNT = SHIPTAX + "taxAmount";
    static final String SHIPTAX_PST = SHIPTAX + "pst";
    static final String SHIPTAX_GST = SHIPTAX + "gst";

	IOrder			order;
	IStatus			orderStatus;
	/**
	 * check re-runs the service call whenever checked is false, acceptable is false or modified is
	 * true; committed becomes true only after an entry whose status code is 0.
	 */
	boolean	modified;
	boolean	acceptable;
	boolean	checked;
	boolean	committed;

	/**
	 * Leaves order and status null and every flag false, which clone relies on so that
	 * initializeFrom takes its clone-or-null branches.
	 */
	public OrderData() {
		initializeFrom(null);
	}

	/**
	 * The factory supplies an empty order and status plus fresh store, buyer, billing address,
	 * payment, tax and shipping sub-lists; with a null factory the instanceof test fails and the
	 * object stays as the no-arg constructor left it.
	 */
	OrderData(IEngineFactory factory)
	{
		this();
		if (factory instanceof IEngineFactory) {
			// get a new order
			orderStatus = factory.newStatus();
			order = factory.newOrder();

			// attach fresh sub-lists from the factory to the order
			order.setPropertyList("store", new PropertyList());
			order.setPropertyList("buyer", factory.newUser());
			order.setPropertyList("billToAddress", factory.newAddress());
			order.setPropertyList("paymentInfo", factory.newPaymentInfo());
			order.setPropertyList("tax", factory.newTaxInfo());
			order.setPropertyList("shippingInfo", factory.newShippingInfo());
		}
	}

	/**
	 * A null source resets everything; otherwise the flags are copied, and the order and status
	 * are each refilled in place when this object already has one, cloned when it does not, or set
	 * to null when the source has none.
	 */
	void initializeFrom(OrderData od) {
		if (od == null) {
			modified = false;
			acceptable = false;
			checked = false;
			committed = false;
			order = null;
			orderStatus = null;
		}
		else {
			modified = od.modified;
			acceptable = od.acceptable;
			checked = od.checked;
			committed = od.committed;
			if (od.order instanceof IOrder) {
				if (order instanceof IOrder)
					order.initFromPropertyList(od.order, false);
				else
					order = (IOrder)od.order.clone();
			}
			else
				order = null;
			if (od.orderStatus instanceof IStatus) {
				if (orderStatus instanceof IStatus)
					orderStatus.initFromPropertyList(od.orderStatus);
				else
					orderStatus = (IStatus)od.orderStatus.clone();
			}
			else
				orderStatus = null;
		}
	}

	/**
	 * Synchronized like check and commit, so the flags and order are never copied halfway through
	 * a check or commit on this instance.
	 */
	synchronized public Object clone() {
		OrderData dup = new OrderData();
		dup.initializeFrom(this);
		return dup;
	}

	//strip out what's not allowed if it's set at all
	void DeleteOrderTransients() {
		order.delete("billToAddressOptions");
		order.delete("shipToAddressOptions");
		order.delete("paymentAccountOptions");
		order.delete("paymentBrandOptions");
		order.delete("shipperOptions");
		order.delete("orderID");
		order.delete("orderNumber");
		order.delete("orderDate");
		order.delete("smartReceipt");
	}

	/**
	 * Does nothing when the source lacks the property, leaving this order's value untouched;
	 * nested property lists are cloned so the two orders never share one, while other values are
	 * set as the same object.
	 */
	void GetAndSetOrderProp(OrderData od, String prop) {
		if (od.order.isSet(prop)) {
			Object propValue = od.order.getObject(prop);
			if (propValue instanceof IPropertyList) {
				order.set(prop, (Object)((IPropertyList)propValue).clone());
			}
			else
				order.set(prop, propValue);
		}
	}

	/**
	 * When both orders hold the value, the two strings are parsed and summed as doubles, e.g.
	 * "10.5" and "2.25" store "12.75"; a parse failure is swallowed and leaves this value
	 * unchanged, and a value only the source has is copied across.
	 */
	void GetAndBumpOrderProp(OrderData od, String prop) {
		if (od.order.isSet(prop)) {
			if (order.isSet(prop)) {
				try {
				    Double thisVal = new Double(order.get(prop));
				    Double addVal = new Double(od.order.get(prop));
				    String newTotal = Double.toString(thisVal.doubleValue() + addVal.doubleValue());
				    order.set(prop, newTotal);
				}
				catch (Exception ex) {}
			}
			else
				order.set(prop, (Object)od.order.getObject(prop));
		}
	}

    /**
     *  Copy the checkOrder filled fields of the given orderdata into the current order,
     *	plus the commit results when both are committed, and the order status.
     */
    void SetOrderTransients(OrderData od) {
		// Both orders must exist; otherwise nothing is copied, including the status.
		if (order instanceof IOrder && od.order instanceof IOrder) {
			GetAndSetOrderProp(od, "billToAddressOptions");
			GetAndSetOrderProp(od, "shipToAddressOptions");
			GetAndSetOrderProp(od, "paymentAccountOptions");
			GetAndSetOrderProp(od, "paymentBrandOptions");
			GetAndSetOrderProp(od, "shipperOptions");
			GetAndSetOrderProp(od, "subTotal");
			GetAndSetOrderProp(od, "shippingInfo");
			GetAndSetOrderProp(od, "tax");
			GetAndSetOrderProp(od, "totalSalesAmount");
			GetAndSetOrderProp(od, "currencyCode");

			// Order ID, number, date and smart receipt come across only when both sides were
			// committed, so an order that was only checked never picks up entry results.
			if (committed && od.committed) {
				GetAndSetOrderProp(od, "smartReceipt");
				GetAndSetOrderProp(od, "orderID");
				GetAndSetOrderProp(od, "orderDate");
				GetAndSetOrderProp(od, "orderNumber");
			}
			// careful as these could be null assets, leave as null
			if (od.orderStatus instanceof IStatus) {
				if (orderStatus instanceof IStatus)
					orderStatus.initFromPropertyList(od.orderStatus);
				else
					orderStatus = (IStatus)od.orderStatus.clone();
			}
			else
				orderStatus = null;
		}
	}	// SetOrderTransients(OrderData)

    /**
     *  Bump up cost related current order info with that of the given orderdata, plus any errors.
     *	Also narrow the brand and account options to those common to both.
     */
    void IncrementOrderTransients(OrderData od) {
		// Money fields are summed only when both currency codes match; a null code on this order
		// skips the sums but errors and options are still merged.
		if (order instanceof IOrder && od.order instanceof IOrder) {
			String currency = (String)order.get("currencyCode");
			// only compute totals assuming same currency
			if (currency != null && currency.equals(od.order.get("currencyCode"))) {
				GetAndBumpOrderProp(od, "subTotal");
				GetAndBumpOrderProp(od, "totalSalesAmount");
				GetAndBumpOrderProp(od, TAX_AMOUNT);
				GetAndBumpOrderProp(od, TAX_GST);
				GetAndBumpOrderProp(od, TAX_PST);
				GetAndBumpOrderProp(od, SHIP_COST);
				GetAndBumpOrderProp(od, SHIPTAX_AMOUNT);
				GetAndBumpOrderProp(od, SHIPTAX_GST);
				GetAndBumpOrderProp(od, SHIPTAX_PST);
			}
		}
		// Errors are merged as a union without duplicates; if this status has no error vector yet,
		// a clone of the source's vector is set.
		if (orderStatus instanceof IStatus && od.orderStatus instanceof IStatus) {
			Vector errs = orderStatus.getVector("error");
			Vector odErrs = od.orderStatus.getVector("error");
			if (odErrs instanceof Vector) {
				if (errs instanceof Vector) { // go through od and add any new errs
					Object elem;
					for (Enumeration e = odErrs.elements(); e.hasMoreElements(); ) {
						elem = e.nextElement();
						if (!errs.contains(elem))
							errs.addElement(elem);
					}
				}
				else { // wasn't one before, just add in all now
					errs = (Vector)odErrs.clone();
					orderStatus.setVector("error", errs);
				}
			}
		}
		// keep only options that are the same in both orders
		IPropertyList options = (IPropertyList)order.getPropertyList("paymentBrandOptions");
		IPropertyList test = (IPropertyList)od.order.getPropertyList("paymentBrandOptions");
		String name, val;
		Enumeration brandNames, accountNames;
		if (test != null && options != null) {
			brandNames = options.names();
			while (brandNames.hasMoreElements()) {
				name = (String)brandNames.nextElement();
				val = options.get(name);
				if (!val.equals(test.get(name))) // if different take out
					options.delete(name);
			}
		}
		options = (IPropertyList)order.getPropertyList("paymentAccountOptions");
		test = (IPropertyList)od.order.getPropertyList("paymentAccountOptions");
		if (test != null && options != null) {
			accountNames = options.names();
			while (accountNames.hasMoreElements()) {
				name = (String)accountNames.nextElement();
				val = options.get(name);
				if (!val.equals(test.get(name))) // if different take out
					options.delete(name);
			}
		}
	}	// IncrementOrderTransients(od)

    /**
     *  If the order has never been checked, was not acceptable or has changed,
     *	then check it; return the acceptable flag.
     */
	synchronized boolean check(IOrderService orderSvc) throws CommerceEngineException {
		// if new, not acceptable or different then check order
		if (!checked || !acceptable || modified) {
			orderStatus = orderSvc.checkOrder(order);
			checked = true;
			modified = false;
			// Any fresh check clears committed, so the committed flag only ever reflects an entry
			// made after the latest check.
			committed = false;
			acceptable = (orderStatus.getInt("statusCode") == 0);
		}
		return acceptable;
	}

	/**
	 * committed is cleared first so a failed or unacceptable check returns false; enterOrder runs
	 * only after check reports status code 0, and committed then mirrors the entry's own status
	 * code.
	 */
	synchronized boolean commit(IOrderService orderSvc) throws CommerceEngineException {
		committed = false;
		if (check(orderSvc)) {
			orderStatus = orderSvc.enterOrder(order);
			checked = true;
			modified = false;
			acceptable = (orderStatus.getInt("statusCode") == 0);
			committed = acceptable;
		}
		return committed;
	}

	/**
	 * The prefix picks the option list and the suffix picks the legal-value list, e.g.
	 * "billToAddress.city" reads validCities from billToAddressOptions; any other prefix or
	 * suffix, an unset option list, or a value that is not a nested list gives the empty list, and
	 * a null name gives null.
	 */
	IList MakeLegalValueAddrIListFrom(String fieldName) {
		if (fieldName == null) return null;
		String optStr = null; IAddressOptions addrOpt = null;
		if (fieldName.startsWith("billToAddress"))
			optStr = "billToAddressOptions";
		else if (fieldName.startsWith("shipToAddress"))
			optStr = "shipToAddressOptions";
		else
			return Util.EMPTYNVLIST;

		if (order != null && order.isSet(optStr)) {
			addrOpt = (IAddressOptions)order.getPropertyList(optStr);
			String aField = null;

			// is fieldName for "legal address" stuff
			if (fieldName.endsWith("city"))
				aField = "validCities";
			else if (fieldName.endsWith("county"))
				aField = "validCounties";
			else if (fieldName.endsWith("country"))
				aField = "validCountries";
			else if (fieldName.endsWith("postalCode"))
				aField = "validPostalCodes";

			// type 4: a nested property list
			if (aField != null && addrOpt.isSet(aField) &&
				addrOpt.getType(aField) == 4)
				return Util.IAddressOptionsElementToIList(addrOpt.getPropertyList(aField));
			else
				return Util.EMPTYNVLIST;
		}
		else
			return Util.EMPTYNVLIST;
	}

	/**
	 * Any failure, such as a null order, yields the empty list, the same as an unset or non-nested
	 * property.
	 */
	IList MakeLegalValueIListFrom(String propName) {
		try {
			if (propName == null ||
				!order.isSet(propName) ||
				order.getType(propName) != 4)
				return Util.EMPTYNVLIST;
		}
		catch (Exception ex) {
			return Util.EMPTYNVLIST; // will get defaults if problem
		}
		return Util.IPropertyListToIList(order.getPropertyList(propName));
	}

	/**
	 * A missing or unparseable value, or a null order, yields CSOrder.BIGZERO instead of an
	 * exception.
	 */
	BigDecimal GetOrderBigDecimal(String whichVal) {
		try {
			return new BigDecimal(order.get(whichVal));
		}
		catch (Exception e) { return CSOrder.BIGZERO; }
	}
}  // OrderData
