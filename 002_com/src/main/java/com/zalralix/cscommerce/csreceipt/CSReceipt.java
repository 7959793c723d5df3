/*
 * Implements the receipt interface around a content-server context, the commerce engine obtained
 * from it, a currency used for rounding, and a locale and user id. setICS binds the context,
 * engine, shared factory and default currency, and it has to run before clear or roundForCurrency,
 * which use the context and the engine. The context and engine are transient, so setICS must be
 * called again after deserialization. clone builds a new instance and initialize copies the
 * context, currency ISO, locale and user id into it.
 */
package com.zalralix.cscommerce.csreceipt;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.common.DoubleStringList;
import com.zalralix.basic.common.TripleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.CurrencyFactory;
import com.zalralix.basic.interfaces.ICurrency;
import com.zalralix.commerceengine.IEngineFactory;
import com.zalralix.cscommerce.interfaces.CSCommerceEngineFactory;
import com.zalralix.cscommerce.interfaces.ICSCommerceEngine;
import com.zalralix.cscommerce.interfaces.ICSReceipt;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.Locale;

public class CSReceipt implements ICSReceipt
{
	private static final long serialVersionUID = 5609141314432073828L;
	public static final char FIELDSEP = '-';
	public static final String FIELDSEPSTR = String.valueOf(FIELDSEP);
	public static final String CENGSEPSTR = String.valueOf('.');
	public static final String BLANKSTR = "";
	public static final String NAME = "name";
	public static final String VALUE = "value";
	public static final String ROWID = "rowid";
	public static final String ITEMID = "itemid";
	public static final String STOREID = "storeid";
	public static final String QUANTITY = "quantity";
	public static final String IOFFER = "ioffer";
	public static final String DESCRIPTION = "description";
	public static final String FIELD = "field";
	public static final String ERRORCODE = "errorcode";

	static final String DESERIALIZED = "deserialized";
	static final String ORDER_SVC = "order_service";

	/**
	 * Scale 2, so it prints as 0.00.
	 */
	static final BigDecimal BIGZERO = new BigDecimal("0.00");
	/**
	 * A zero-row name/value list shared by every caller.
	 */
	static final DoubleStringList EMPTYNVLIST = new DoubleStringList(0, NAME, VALUE);
	static final TripleStringList EMPTYERRLIST = new TripleStringList(0, FIELD, DESCRIPTION, ERRORCODE);
	static final String NEEDS2 = "Input list needs two columns: name, value";

	/**
	 * Transient, so serialization skips these; setICS rebinds ics and csce.
	 */
	transient ICS 						ics 		= null;
	transient ICSCommerceEngine 		csce 		= null;
	transient ICurrency					currency;
	/**
	 * Static, so it is shared across all instances: each constructor call sets it to null and each
	 * setICS overwrites it for every instance.
	 */
	static IEngineFactory 				factory;
	Locale								locale;
	String								uid;

	public CSReceipt() {
		// The currency has no ISO until setICS or initialize sets one.
		currency = CurrencyFactory.newCurrency();
		factory = null;
		locale = null;
		uid = null;
	}

	/**
	 * Returns the Java serialization bytes of this object decoded with the platform's default
	 * charset, or null if serialization throws.
	 */
	public String toString() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(this);
			oos.flush();
			oos.close();
			return baos.toString();
		}
		catch (Exception ex) {
	    	return null;
		}
	}

	public void setICS(ICS ics) throws AssetException {
		this.ics = ics;   // needed to reset after de-serialization since ics isn't serializable
		// The engine must come from the context before the factory can be read from it.
		csce = CSCommerceEngineFactory.getCSCommerceEngine(ics);
		factory = csce.getFactory();
		currency.setISO(CurrencyFactory.getDefaultISO(ics));
	} // setICS()

	public void setLocale(Locale locale) { this.locale = locale; } // Locale

	public void setCommerceUserIdentifier(String uid) { this.uid = uid; } // for commerce user profile information

	public ICSReceipt duplicate() {
		return (ICSReceipt)clone();
	}

	public Object clone() {
		CSReceipt dup = new CSReceipt();
		dup.initialize(this);
		return dup;
	} // clone()

	void initialize( CSReceipt receipt) {
		// Errors from setICS are ignored, so a receipt without a context still clones its
		// currency, locale and user id.
		try { setICS(receipt.ics); } catch (Exception ex) {}
		this.factory = factory;
		currency.setISO(receipt.currency.getISO());
		if (receipt.locale != null)
			this.locale = (Locale)receipt.locale.clone();
		// The ISO is copied as a value, the locale is cloned, and the user id string is shared.
		uid = receipt.uid; // Strings are immutable, can just copy reference for clone
	} // initialize()

	public void clear() {
		// Resets only the currency, to the context's default ISO, so setICS must have run first.
		currency.setISO(CurrencyFactory.getDefaultISO(ics));
	} // clear()

	public boolean getReceipt(String orderID) throws AssetException { return false; }
	public boolean getReceipts(IList orderIDList) throws AssetException, NoSuchFieldException {
		return false;
	}
	public IList getErrors(String orderID) { return null; }
	public int getReceiptCount() { return -1; }

	public int getInvoiceCount(String orderID) { return -1; }
	public int getInvoiceItemCount(String orderID, String invoiceNum) { return -1; }
	public BigDecimal getItemTotal(String orderID, String invoiceNum) { return BIGZERO; }
	public BigDecimal getShippingTotal(String orderID, String invoiceNum) { return BIGZERO; }
	public BigDecimal getTaxTotal(String orderID, String invoiceNum) { return BIGZERO; }
	public BigDecimal getFinalTotal(String orderID, String invoiceNum) { return BIGZERO; }
	public IList getParameters(String orderID, String invoiceNum) { return EMPTYNVLIST; }
  	public String getParameterValue(String orderID, String invoiceNum, String fieldName) { return null; }
 	public IList getAllItems(String orderID, String invoiceNum, IList paramsToReport) throws NoSuchFieldException { return null; }
 	public IList getAllItemObjects(String orderID, String invoiceNum) throws NoSuchFieldException { return null; }
 	public IList getItemParameters(String orderID, String invoiceNum, String itemNum) { return null; }
 	public IList getItemObject(String orderID, String invoiceNum, String itemNum) { return null; }
  	public String getItemParameterValue(String orderID, String invoiceNum, String itemNum, String fieldName) { return null; }
  	public BigDecimal getMoneyValue(String orderID, String invoiceNum, String itemNum, String whichVal) { return BIGZERO; }

   	public BigDecimal roundForCurrency(String storeID, BigDecimal amt) {
		// Looks up the store's currency code through the engine; if the lookup throws, the
		// currency keeps whichever ISO it last held, and rounding uses that.
		try {
			if (storeID == null)
				currency.setISO(csce.getCurrencyCode(storeID));
			else
				currency.setISO(csce.getCurrencyCode(storeID));
		}
		catch (Exception ex) { } // go with last iso
   	    return currency.round(amt);
	}
}  // CSReceipt
