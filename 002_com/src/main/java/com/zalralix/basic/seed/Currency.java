/*
 * Seed tag that creates a currency object in the ICS object pool and then formats, parses, rounds
 * or reports on values through that object. Each tag names the object with NAME; most also take
 * VALUE and write their result to the variable named by VARNAME. getMethodHash maps the lowercase
 * method names to the ids that worker switches on.
 */
package com.zalralix.basic.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.CurrencyFactory;
import com.zalralix.basic.interfaces.ICurrency;

import java.math.BigDecimal;
import java.util.Hashtable;

public class Currency extends BaseSeed {
	private static final long serialVersionUID = 1748753738163364106L;

	// Define the method argument #'s
	protected static final int create = 1;

	protected static final int getsymbol = 2;

	protected static final int getcurrency = 3;

	protected static final int readcurrency = 4;

	protected static final int roundup = 5;

	protected static final int rounddown = 6;

	protected static final int round = 7;

	protected static final int getisocode = 8;

	// Static hash table used to determine tag method from class name
	static Hashtable mMethods = new Hashtable();;

	// local arguments
	protected static final String ISOCURRENCY = "ISOCURRENCY"; // default if not
																// input defined
																// in site
																// catalog

	protected static final String SEPARATOR = "SEPARATOR"; 	// value as
															// dot,default, or
															// comma

	static {
		mMethods.put("create", new Integer(create));
		mMethods.put("getsymbol", new Integer(getsymbol));
		mMethods.put("getcurrency", new Integer(getcurrency));
		mMethods.put("readcurrency", new Integer(readcurrency));
		mMethods.put("roundup", new Integer(roundup));
		mMethods.put("rounddown", new Integer(rounddown));
		mMethods.put("round", new Integer(  round));
		mMethods.put("getisocode", new Integer(getisocode));
	}

	protected static final int determineSeparator(final FTValList vIn,
			final String unknownSeparator) throws Exception {
		// Matching is case-sensitive: absent or "default" gives 0, "dot" 1, "comma" 2, and "Dot"
		// throws.
		final String separator = vIn.getValString(unknownSeparator);
		final int separatorCode;
		if ((separator == null) || (separator.compareTo("default") == 0)) {
			separatorCode = 0;
		}
		else if (separator.compareTo("dot") == 0) {
			separatorCode = 1;
		}
		else if (separator.compareTo("comma") == 0) {
			separatorCode = 2;
		}
		else {
			throw new Exception("Separator value is illegal: '" + separator
					+ "");
		}

		return separatorCode;
	}

	//--------------------------------------------------------------------------------------
	// Main tag method that does work
	//--------------------------------------------------------------------------------------
	protected String worker(final ICS ics, final FTValList vIn, final FTValList vOut)
			throws Exception {

		// Depending on the method, do work.. If an error occurs, throw
		// exception
		int separatorCode;
		String isoCurrency;

		ICurrency currency;
		switch (mMethod) {
		case create: // CREATE CURRENCY - default ISO and separator
			isoCurrency = vIn.getValString(ISOCURRENCY);
			// The separator is checked before the object is created, so an illegal value stores
			// nothing under NAME.
			separatorCode = determineSeparator(vIn, SEPARATOR);
			currency = CurrencyFactory.newCurrency();
			setObject(ics, vIn, currency);
			if (isoCurrency == null) {
				// ISOCURRENCY is optional and the factory's default for this ICS is used instead.
				isoCurrency = CurrencyFactory.getDefaultISO(ics);
			}
			currency.setISO(isoCurrency);
			currency.setSeparator(separatorCode);
			break;

		case getsymbol: // GET SYMBOL - get the current currency symbol,
						// "$','¥','£',etc.
			currency = (ICurrency) getObject(ics, vIn);
			setVar(ics, vIn, varname, currency.getSymbol());
			break;

		case getcurrency: // GET CURRENCY - get the localized representation of
							// the decimal value
			currency = (ICurrency) getObject(ics, vIn);
			// Text that BigDecimal can't parse throws NumberFormatException, which BaseSeed logs
			// with errno -100.
			final BigDecimal valueVar = new BigDecimal(getRequiredString(vIn,
					"VALUE"));
			setVar(ics, vIn, varname, currency.convertToCurrency(valueVar));
			break;

		case readcurrency: // READ CURRENCY - parse a localized currency string
							// into a decimal value
			currency = (ICurrency) getObject(ics, vIn);
			final String display = getRequiredString(vIn, value);
			try {
				final BigDecimal rval = currency
						.convertFromCurrency(display);
				setVar(ics, vIn, varname, rval.toString());
			}
			catch (final NumberFormatException e) {
				// This errno is set before rethrowing, so BaseSeed records -13004 and doesn't
				// stream the message into the page.
				ics.SetErrno(-13004);
				throw e;
			}
			break;
			
		case roundup:	// Round up
			currency = (ICurrency) getObject(ics, vIn);
			// VALUE is parsed as a BigDecimal and the rounded result is stored as its string form,
			// e.g. "12.345" may become "12.35" depending on the currency.
			setVar(ics, vIn, varname, currency.roundUp(new BigDecimal(getRequiredString(vIn,value))).toString());
			break;
			
		case rounddown: // Round down
			currency = (ICurrency) getObject(ics, vIn);
			setVar(ics, vIn, varname, currency.roundDown(new BigDecimal(getRequiredString(vIn,value))).toString());
			break;
			
		case round: // Round
			currency = (ICurrency) getObject(ics, vIn);
			setVar(ics, vIn, varname, currency.round(new BigDecimal(getRequiredString(vIn,value))).toString());
			break;
			
		case getisocode: //GET ISO CODE
			currency = (ICurrency) getObject(ics, vIn);
			setVar(ics, vIn, varname,currency.getISO());
			break;
			
		default:
			// Reached when mMethod holds an id not in the table, including INVALID after a failed
			// lookup.
			throw new Exception("Invalid tag method!");
		}
		return null;
	}

	// Maps tag method names to their method ids.
	protected Hashtable getMethodHash() {
		return mMethods;
	}
}
