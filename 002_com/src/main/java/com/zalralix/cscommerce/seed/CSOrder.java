/*
 * Runs the shopping-cart and checkout tag methods against one order object per call. The static
 * table turns a lowercase method name into a code. In worker, create and fromstring build a new
 * order from the factory, bind it to the ICS context and store it with setObject; every other
 * method fetches the stored order with getObject, so it expects an earlier create or fromstring.
 * Each method then changes the order, writes one text result through setVar under VARNAME, or
 * registers a list under the name given in LISTVARNAME.
 */
package com.zalralix.cscommerce.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.cscommerce.interfaces.CSOrderFactory;
import com.zalralix.cscommerce.interfaces.ICSOrder;

import java.math.BigDecimal;
import java.util.Hashtable;

/**
 * The <code>CSOrder</code> class handles the tag methods for the shopping
 * cart and checkout, giving access to orders in the CSCommerce layer.
 */
public class CSOrder extends com.zalralix.basic.seed.BaseSeed {
	private static final long serialVersionUID = -5414672725068019452L;

	/**
	 * Codes 1 to 36 must stay unique, since worker's switch and the mMethods table both key on
	 * them.
	 */
	final static int create = 1;

	final static int merge = 2;

	final static int getpreliminarytotal = 3;

	final static int getitemtotal = 4;

	final static int getshippingtotal = 5;

	final static int gettaxtotal = 6;

	final static int getfinaltotal = 7;

	final static int setparameters = 8;

	final static int setparameter = 9;

	final static int getstores = 10;

	final static int getlegalvalues = 11;

	final static int getparameters = 12;

	final static int getparameter = 13;

	final static int geterrors = 14;

	final static int getitemcount = 15;

	final static int additem = 16;

	final static int addoffer = 17;

	final static int addcoupon = 18;

	final static int getitems = 19;

	final static int getitemparameters = 20;

	final static int getitemlegalvalues = 21;

	final static int getitemparameter = 22;

	final static int getitemerrors = 23;

	final static int setitemparameters = 24;

	final static int setitemparameter = 25;

	final static int setitemquantity = 26;

	final static int deleteitem = 27;

	final static int checkorder = 28;

	final static int commitorder = 29;

	final static int gettransactionid = 30;

	final static int gettransactionids = 31;

	final static int clear = 32;

	final static int roundforcurrency = 33;

	final static int getmoneyvalue = 34;

	final static int tostring = 35;

	final static int fromstring = 36;

	/**
	 * Filled once by the static block with each lowercase method name and its code; getMethodHash
	 * returns this shared table.
	 */
	static Hashtable mMethods;

	/**
	 * Attribute keys looked up in vIn; ROWID selects one line of the order in the per-item
	 * methods.
	 */
	final static String rowid = "ROWID";

	final static String itemid = "ITEMID";

	final static String storeid = "STOREID";

	final static String quantity = "QUANTITY";

	final static String price = "PRICE";

	/**
	 * Read as an optional boolean that defaults to false in additem, addoffer and addcoupon.
	 */
	final static String mergestring = "MERGE";

	final static String insertbefore = "INSERTBEFORE";

	/**
	 * addcoupon also reads its coupon from this same OFFER key.
	 */
	final static String offer = "OFFER";

	/**
	 * Key of the second order that merge fetches with getRequiredObject.
	 */
	final static String orderstring = "ORDER";

	static {
		mMethods = new Hashtable();
		mMethods.put("create", new Integer(create));
		mMethods.put("merge", new Integer(merge));
		mMethods
				.put("getpreliminarytotal", new Integer(getpreliminarytotal));
		mMethods.put("getitemtotal", new Integer(getitemtotal));
		mMethods.put("getshippingtotal", new Integer(getshippingtotal));
		mMethods.put("gettaxtotal", new Integer(gettaxtotal));
		mMethods.put("getfinaltotal", new Integer(getfinaltotal));
		mMethods.put("setparameters", new Integer(setparameters));
		mMethods.put("setparameter", new Integer(setparameter));
		mMethods.put("getstores", new Integer(getstores));
		mMethods.put("getlegalvalues", new Integer(getlegalvalues));
		mMethods.put("getparameters", new Integer(getparameters));
		mMethods.put("getparameter", new Integer(getparameter));
		mMethods.put("geterrors", new Integer(geterrors));
		mMethods.put("getitemcount", new Integer(getitemcount));
		mMethods.put("additem", new Integer(additem));
		mMethods.put("addoffer", new Integer(addoffer));
		mMethods.put("addcoupon", new Integer(addcoupon));
		mMethods.put("getitems", new Integer(getitems));
		mMethods.put("getitemparameters", new Integer(getitemparameters));
		mMethods.put("getitemlegalvalues", new Integer(getitemlegalvalues));
		mMethods.put("getitemparameter", new Integer(getitemparameter));
		mMethods.put("getitemerrors", new Integer(getitemerrors));
		mMethods.put("setitemparameters", new Integer(setitemparameters));
		mMethods.put("setitemparameter", new Integer(setitemparameter));
		mMethods.put("setitemquantity", new Integer(setitemquantity));
		mMethods.put("deleteitem", new Integer(deleteitem));
		mMethods.put("checkorder", new Integer(checkorder));
		mMethods.put("commitorder", new Integer(commitorder));
		mMethods.put("gettransactionid", new Integer(gettransactionid));
		mMethods.put("gettransactionids", new Integer(gettransactionids));
		mMethods.put("clear", new Integer(clear));
		mMethods.put("roundforcurrency", new Integer(roundforcurrency));
		mMethods.put("getmoneyvalue", new Integer(getmoneyvalue));
		mMethods.put("tostring", new Integer(tostring));
		mMethods.put("fromstring", new Integer(fromstring));
	}

	/**
	 * Always returns null. Except for create and fromstring, the order comes from getObject and is
	 * cast to ICSOrder, so the stored object must implement that interface.
	 */
	protected String worker(ICS ics, FTValList vIn, FTValList vOut)
			throws Exception {
		ICSOrder ordr;
		// The new order is stored before returning, so later methods can fetch it through
		// getObject.
		if (mMethod == create) {
			ordr = CSOrderFactory.newOrder();
			ordr.setICS(ics);
			setObject(ics, vIn, ordr);
			return null;
		} else if (mMethod == fromstring) {
			ordr = CSOrderFactory.newOrder();
			ordr.setICS(ics);
			setObject(ics, vIn, ordr);
			ordr.fromString(getRequiredString(vIn, "VARNAME"));
			return null;
		} else {
			ordr = (ICSOrder) getObject(ics, vIn);
		}
		switch (mMethod) {
		case merge:
			// The order under ORDER is cast to ICSOrder before being passed to merge.
			ordr.merge((ICSOrder) getRequiredObject(ics, vIn, orderstring));
			break;
		// The five total methods share one shape: STOREID is optional, and the result is converted
		// with toString and written through VARNAME.
		case getpreliminarytotal:
			setVar(ics, vIn, "VARNAME", ordr.getPreliminaryTotal(
					vIn.getValString(storeid)).toString());
			break;
		case getitemtotal:
			setVar(ics, vIn, "VARNAME", ordr.getItemTotal(
					vIn.getValString(storeid)).toString());
			break;
		case getshippingtotal:
			setVar(ics, vIn, "VARNAME", ordr.getShippingTotal(
					vIn.getValString(storeid)).toString());
			break;
		case gettaxtotal:
			setVar(ics, vIn, "VARNAME", ordr.getTaxTotal(
					vIn.getValString(storeid)).toString());
			break;
		case getfinaltotal:
			setVar(ics, vIn, "VARNAME", ordr.getFinalTotal(
					vIn.getValString(storeid)).toString());
			break;
		case setparameters:
			ordr.setParameters(vIn.getValString(storeid),
					getRequiredList(ics, vIn, "LIST"));
			break;
		// FIELD is required but VALUE is read without the check, so the tag may omit VALUE.
		case setparameter:
			ordr.setParameterValue(vIn.getValString(storeid),
					getRequiredString(vIn, "FIELD"), vIn.getValString("VALUE"));
			break;
		// List results are registered with ics.RegisterList under the required LISTVARNAME instead
		// of going through setVar.
		case getstores:
			ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"), ordr.getStores());
			break;
		case getlegalvalues:
			ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"), ordr
					.getLegalValues(vIn.getValString(storeid),
							getRequiredString(vIn, "FIELD")));
			break;
		case getparameters:
			ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"), ordr
					.getParameters(vIn.getValString(storeid)));
			break;
		case getparameter:
			setVar(ics, vIn, "VARNAME", ordr.getParameterValue(vIn
					.getValString(storeid), getRequiredString(vIn, "FIELD")));
			break;
		case geterrors:
			ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"), ordr
					.getErrors(vIn.getValString(storeid)));
			break;
		// The int count becomes decimal text, so 3 items are stored as "3".
		case getitemcount:
			setVar(ics, vIn, "VARNAME", Integer.toString(ordr.getItemCount()));
			break;
		// QUANTITY is parsed with Long.parseLong, so "3" becomes 3 while "2.5" or an empty value
		// throws NumberFormatException before addItem runs; LIST and INSERTBEFORE are optional and
		// MERGE defaults to false.
		case additem:
			setVar(ics, vIn, "VARNAME", ordr.addItem(
					getRequiredString(vIn, "ITEMID"), getRequiredString(vIn,
							storeid), Long.parseLong(getRequiredString(vIn,
							quantity)),
					getOptionalList(ics, vIn, "LIST"), getOptionalBoolean(vIn,
							mergestring, false), vIn.getValString(insertbefore)));
			break;
		case addoffer:
			setVar(ics, vIn, "VARNAME", ordr.addOffer(
					getRequiredString(vIn, offer),
					getRequiredString(vIn, storeid), getOptionalBoolean(vIn,
							mergestring, false), vIn.getValString(insertbefore)));
			break;
		// Coupons are read from the same OFFER attribute as offers and take the same optional
		// MERGE and INSERTBEFORE.
		case addcoupon:
			setVar(ics, vIn, "VARNAME", ordr.addCoupon(
					getRequiredString(vIn, offer),
					getRequiredString(vIn, storeid), getOptionalBoolean(vIn,
							mergestring, false), vIn.getValString(insertbefore)));
			break;
		case getitems:
			ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"), ordr
					.getAllItems(vIn.getValString(storeid),
							getOptionalList(ics, vIn, "LIST")));
			break;
		// The per-item methods address a line by the required ROWID rather than by STOREID.
		case getitemparameters:
			ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"), ordr
					.getItemParameters(getRequiredString(vIn, rowid)));
			break;
		case getitemlegalvalues:
			ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"), ordr
					.getItemLegalChoices(getRequiredString(vIn, rowid),
							getRequiredString(vIn, "FIELD")));
			break;
		case getitemparameter:
			setVar(ics, vIn, "VARNAME", ordr.getItemParameterValue(
					getRequiredString(vIn, rowid), getRequiredString(vIn,
							"FIELD")));
			break;
		case getitemerrors:
			ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"), ordr
					.getItemErrors(getRequiredString(vIn, rowid)));
			break;
		case setitemparameters:
			ordr.resetItemParameters(getRequiredString(vIn, rowid),
					getRequiredList(ics, vIn, "LIST"));
			break;
		case setitemparameter:
			ordr.resetItemParameter(getRequiredString(vIn, rowid),
					getRequiredString(vIn, "FIELD"), vIn.getValString("VALUE"));
			break;
		// QUANTITY goes through the same Long.parseLong as in additem, so a non-integer quantity
		// throws before resetQuantity runs.
		case setitemquantity:
			ordr.resetQuantity(getRequiredString(vIn, rowid), Long
					.parseLong(getRequiredString(vIn, quantity)));
			break;
		case deleteitem:
			ordr.deleteItem(getRequiredString(vIn, rowid));
			break;
		// The boolean result is stored as the text "true" or "false"; checkOrder and commitOrder
		// both receive null.
		case checkorder:
			setVar(ics, vIn, "VARNAME", ordr.checkOrder(null) ? "true" : "false");
			break;
		case commitorder:
			setVar(ics, vIn, "VARNAME", ordr.commitOrder(null) ? "true"
					: "false");
			break;
		case gettransactionid:
			setVar(ics, vIn, "VARNAME", ordr.getTransactionID(vIn
					.getValString(storeid)));
			break;
		case gettransactionids:
			ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"), ordr.getTransactionIDs());
			break;
		// Nothing is written to VARNAME or to a list here.
		case clear:
			ordr.clear();
			break;
		// VALUE is parsed into a BigDecimal first, so "12.345" arrives as 12.345 and a non-numeric
		// value throws NumberFormatException; the rounded result is written back as text.
		case roundforcurrency:
			setVar(ics, vIn, "VARNAME", ordr.roundForCurrency(vIn
					.getValString(storeid),
					new BigDecimal(getRequiredString(vIn, "VALUE"))).toString());
			break;
		// Unlike roundforcurrency, VALUE is passed on as a string without parsing here.
		case getmoneyvalue:
			setVar(ics, vIn, "VARNAME", ordr.getOrderMoneyValue(
					vIn.getValString(storeid),
					getRequiredString(vIn, "VALUE")).toString());
			break;
		// The order's toString text is written through VARNAME; fromstring takes its text through
		// the same attribute name.
		case tostring:
			setVar(ics, vIn, "VARNAME", ordr.toString());
			break;
		// Reached only for a code without a case; create and fromstring never get here because
		// they return earlier.
		default:
			throw new Exception("Invalid tag method!");
		}
		return null;
	}

	protected Hashtable getMethodHash() {
		return mMethods;
	}
}
