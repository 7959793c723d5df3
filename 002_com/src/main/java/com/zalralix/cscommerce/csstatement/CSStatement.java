/*
 * Holds the context for reporting on orders: the ICS, the commerce engine obtained from it, a
 * currency whose ISO code comes from the engine or from the default, a locale and a user
 * identifier. setICS must run before clear or roundForCurrency, because both use the ics and
 * engine it stores. duplicate and clone build a fresh instance and copy this context into it
 * through initialize. The query and report methods return fixed values: null, -1, a zero amount or
 * an empty name/value list.
 */
package com.zalralix.cscommerce.csstatement;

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
import com.zalralix.cscommerce.interfaces.ICSStatement;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.Locale;

public class CSStatement implements ICSStatement {
	private static final long serialVersionUID = -6675072828082705856L;
	public static final char FIELDSEP = '-';
    public static final String FIELDSEPSTR = String.valueOf(FIELDSEP);
    public static final String CENGSEPSTR = String.valueOf('.');
    public static final String BLANKSTR = "";
    public static final String NAME = "name";
    public static final String VALUE = "value";
    public static final String ROWID = "rowid";
    public static final String ITEMID = "itemid";
    public static final String DESCRIPTION = "description";
    public static final String FIELD = "field";
    public static final String ERRORCODE = "errorcode";
    /**
     * Scale 2, so the zero amounts returned here print as 0.00; BigDecimal is immutable, so one
     * shared instance serves every caller.
     */
    static final BigDecimal BIGZERO = new BigDecimal("0.00");
    /**
     * Zero rows but named columns, so callers can still read the column layout; getParameters
     * hands out this same shared instance every time.
     */
    static final DoubleStringList EMPTYNVLIST = new DoubleStringList(0,NAME,VALUE);
    static final TripleStringList EMPTYERRLIST = new TripleStringList(0,FIELD,DESCRIPTION,ERRORCODE);
    static final String NEEDS2="Input list needs two columns: name, value";
	/**
	 * The transient fields are skipped by Java serialization, so the serialized form holds only
	 * locale and uid.
	 */
	transient ICS ics = null;
	transient ICSCommerceEngine csce = null;
	transient ICurrency currency = CurrencyFactory.newCurrency();
	/**
	 * Static, so it is shared by every CSStatement: the constructor nulls it for all instances,
	 * and it stays null until some instance calls setICS.
	 */
	static IEngineFactory factory = null;
	Locale locale = null;
	String uid = null;
	public CSStatement() {
		factory = null;
	}
	public String toString() {
		try {
			// Returns the Java-serialized bytes of this object decoded with the platform default
			// charset; any exception during writing yields null.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(this);
			oos.flush();
			oos.close();
			return baos.toString();
		} catch (Exception ex) { return null; }
	}
	public void setICS(ICS ics) throws Exception {
		this.ics = ics;
		// The engine must be resolved first, because the factory comes from it; if this call
		// throws, factory and currency keep their previous values.
		csce = CSCommerceEngineFactory.getCSCommerceEngine(ics);
		factory = csce.getFactory();
		currency.setISO(CurrencyFactory.getDefaultISO(ics));
	}
	public void setLocale(Locale locale) {
		this.locale = locale;
	}
	public void setCommerceUserIdentifier(String uid) {
		this.uid = uid;
	}
	public ICSStatement duplicate() {
		return (ICSStatement) clone();
	}
	public Object clone() {
		CSStatement dup = new CSStatement();
		dup.initialize(this);
		return dup;
	}
	void initialize(CSStatement statement) {
		// Initialize this statement from another statement:
		try { setICS(statement.ics); } catch (Exception ex) {}
		this.factory = statement.factory;
		this.currency.setISO(statement.currency.getISO());
		if (statement.locale != null)
			this.locale = (Locale) statement.locale.clone();
		this.uid = statement.uid;
	}
	public void clear() {
		// Drops any store currency set by roundForCurrency and goes back to the default ISO for
		// the current ics.
		currency.setISO(CurrencyFactory.getDefaultISO(ics));
	}
	public void setQueryParameters (IList parameters) throws AssetException, NoSuchFieldException {}
	public void setQueryOrderIDs (IList orderIDs) throws AssetException, NoSuchFieldException {}
	public void setQueryItemSKUs (IList skus) throws AssetException, NoSuchFieldException {}
	public void setQueryItemClasses (IList classes) throws AssetException, NoSuchFieldException {}
	public IList getSummary(boolean force) throws AssetException {return null;}
	public IList getOrders() throws AssetException {return null;}
	public IList getErrors(String orderID) {return null;}
	public int getOrderCount() {return -1;}
	public int getItemCount(String orderID) {return -1;}
	public BigDecimal getItemTotal(String orderID) {return BIGZERO;}
	public BigDecimal getShippingTotal(String orderID) {return BIGZERO;}
	public BigDecimal getTaxTotal(String orderID) {return BIGZERO;}
	public BigDecimal getFinalTotal(String orderID) {return BIGZERO;}
	public IList getParameters(String orderID) {return EMPTYNVLIST;}
	public String getParameterValue(String orderID, String fieldName) {return null;}
	public IList getAllItems(String orderID, IList paramsToReport) throws NoSuchFieldException {return null;}
	public IList getAllItemObjects(String orderID) {return null;}
	public IList getItemParameters(String orderID, String itemNum) {return null;}
	public IList getItemObject(String orderID, String itemNum) {return null;}
	public String getItemParameterValue(String orderID, String itemNum, String fieldName) {return null;}
	public BigDecimal getMoneyValue(String orderID, String itemNum, String whichVal) {return BIGZERO;}
	/**
	 * Switches the shared currency to the store's ISO code and rounds with it; the switch persists
	 * for later calls. If the lookup throws, the failure is swallowed and rounding uses whatever
	 * ISO was set last, whether from setICS, clear or an earlier store.
	 */
	public BigDecimal roundForCurrency(String storeID, BigDecimal amt) {
		try {
			if (storeID == null)
				currency.setISO(csce.getCurrencyCode(storeID));
			else
				currency.setISO(csce.getCurrencyCode(storeID));
		} catch (Exception ex) {}
		return currency.round(amt);
	}
}
