/*
 * Exposes shopping-cart operations as named tag methods. The static table maps each lowercase
 * method name to an integer code, getMethodHash hands that table to BaseSeed, and worker switches
 * on the inherited mMethod to run one operation per call. Nearly every case fetches the cart with
 * getObject, calls one ICart method with attributes read from vIn, and writes the result back
 * either as a variable named by VARNAME or as a list registered under LISTVARNAME. Only create and
 * fromstring build a cart and store it with setObject, so one of them must run before any other
 * method on that cart name. makeMapFromList and makeListFromMap convert between name/value lists
 * and maps for the parameter methods.
 */
package com.zalralix.gator.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.common.DoubleStringList;
import com.zalralix.basic.common.SingleStringList;
import com.zalralix.gator.interfaces.CartFactory;
import com.zalralix.gator.interfaces.CommerceEngineFactory;
import com.zalralix.gator.interfaces.ICart;
import com.zalralix.gator.interfaces.ICommerceEngine;

import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/*
 * Cart seed object
 *
 */
public class Cart extends BaseSeed
{
	/**
	 * Attribute names read from vIn. BUCKET and INSERTBEFORE are read with getValString, so they
	 * may be null and are passed on as null.
	 */
	protected final static String bucket = "BUCKET";
	protected final static String mergeString = "MERGE";
	protected final static String insertbefore = "INSERTBEFORE";
	protected final static String cartString = "CART";
	protected final static String userid = "USERID";

	/**
	 * Codes that worker switches on. Each must be unique and must equal the value stored for its
	 * name in mMethods, or a tag name would run the wrong case.
	 */
	protected final static int create = 1;
	protected final static int getpreliminarytotal = 2;
	protected final static int getfinaltotal = 3;
	protected final static int getitemtotal = 4;
	protected final static int getcartdiscounttotal = 5;
	protected final static int gettaxtotal = 6;
	protected final static int getshippingtotal = 7;
	protected final static int setparameters = 8;
	protected final static int getparameters = 9;
	protected final static int getlegalvalues = 10;
	protected final static int setparameter	= 11;
	protected final static int getparameter	= 12;
	protected final static int getstores = 13;
	protected final static int geterrors = 14;
	protected final static int cleardiscounts	= 15;
	protected final static int addcartdiscount	= 16;
	protected final static int getcartdiscounts	= 17;
	protected final static int additem = 18;
	protected final static int getitems = 19;
	protected final static int getitemparameters	= 20;
	protected final static int setitemparameters	= 21;
	protected final static int getitemparameter	= 22;
	protected final static int getitemlegalvalues	= 23;
	protected final static int getitemerrors = 24;
	protected final static int setitemquantity	= 25;
	protected final static int deleteitem	= 26;
	protected final static int additemdiscountfixed	= 27;
	protected final static int getitemdiscounts	= 28;
	protected final static int getitemdiscounttotal	= 29;
	protected final static int additemdiscountpercentage	= 30;
	protected final static int check = 31;
	protected final static int commit = 32;
	protected final static int merge = 33;
	protected final static int gettransactionid = 34;
	protected final static int gettransactionids = 35;
	protected final static int tostring = 36;
	protected final static int fromstring = 37;
	protected final static int clear = 38;
	protected final static int setuserid = 39;
	protected final static int getuserid = 40;

	/**
	 * Shared by all instances, filled once at class load and only read afterwards. Keys are the
	 * lowercase tag method names; getuserid and setuserid are entered in the opposite order from
	 * their codes, which does not matter for lookup.
	 */
	static Hashtable mMethods = new Hashtable();
    static { 
		mMethods.put("create",new Integer(create));
		mMethods.put("getpreliminarytotal",new Integer(getpreliminarytotal));
		mMethods.put("getfinaltotal",new Integer(getfinaltotal));
		mMethods.put("getitemtotal",new Integer(getitemtotal));
		mMethods.put("getcartdiscounttotal",new Integer(getcartdiscounttotal));
		mMethods.put("gettaxtotal",new Integer(gettaxtotal));
		mMethods.put("getshippingtotal",new Integer(getshippingtotal));
		mMethods.put("setparameters",new Integer(setparameters));
		mMethods.put("getparameters",new Integer(getparameters));
		mMethods.put("getlegalvalues",new Integer(getlegalvalues));
		mMethods.put("setparameter",new Integer(setparameter));
		mMethods.put("getparameter",new Integer(getparameter));
		mMethods.put("getstores",new Integer(getstores));
		mMethods.put("geterrors",new Integer(geterrors));
		mMethods.put("cleardiscounts",new Integer(cleardiscounts));
		mMethods.put("addcartdiscount",new Integer(addcartdiscount));
		mMethods.put("getcartdiscounts",new Integer(getcartdiscounts));
		mMethods.put("additem",new Integer(additem));
		mMethods.put("getitems",new Integer(getitems));
		mMethods.put("getitemparameters",new Integer(getitemparameters));
		mMethods.put("setitemparameters",new Integer(setitemparameters));
		mMethods.put("getitemparameter",new Integer(getitemparameter));
		mMethods.put("getitemlegalvalues",new Integer(getitemlegalvalues));
		mMethods.put("getitemerrors",new Integer(getitemerrors));
		mMethods.put("setitemquantity",new Integer(setitemquantity));
		mMethods.put("deleteitem",new Integer(deleteitem));
		mMethods.put("additemdiscountfixed",new Integer(additemdiscountfixed));
		mMethods.put("getitemdiscounts",new Integer(getitemdiscounts));
		mMethods.put("getitemdiscounttotal",new Integer(getitemdiscounttotal));
		mMethods.put("additemdiscountpercentage",new Integer(additemdiscountpercentage));
		mMethods.put("check",new Integer(check));
		mMethods.put("commit",new Integer(commit));
		mMethods.put("merge",new Integer(merge));
		mMethods.put("gettransactionid",new Integer(gettransactionid));
		mMethods.put("gettransactionids",new Integer(gettransactionids));
		mMethods.put("tostring",new Integer(tostring));
		mMethods.put("fromstring",new Integer(fromstring));
		mMethods.put("clear",new Integer(clear));
		mMethods.put("getuserid",new Integer(getuserid));
		mMethods.put("setuserid",new Integer(setuserid));
    }

	/*
	 * do work at the appropriate time
	 */
	@Override
	protected String worker(ICS ics,
						FTValList vIn,	
						FTValList vOut)
		throws Exception
	{	
		// The engine is built on every call, though only check and commit use it.
		ICommerceEngine eng=CommerceEngineFactory.make(ics);
		switch (mMethod)
		{
			case create :	{
								// The new cart is stored through setObject; every later method on
								// the same name reads it back through getObject.
								ICart list=CartFactory.makeCart(ics);
								setObject(ics,vIn,list); 
							}
							break;
			case getpreliminarytotal: {
								ICart list=(ICart)getObject(ics,vIn); 
								// Totals are BigDecimal and are written with toString, so a total
								// of 12.50 stays "12.50" with its scale. STOREID is optional here
								// and is passed as null when absent.
								setVar(ics,vIn,"VARNAME",
									list.getPreliminaryTotal(
													vIn.getValString("STOREID")).toString());
							  }
							  break;
			case getfinaltotal: 	{ 	
								ICart list=(ICart)getObject(ics,vIn); 
								setVar(ics,vIn,"VARNAME",
									list.getFinalTotal(
													vIn.getValString("STOREID")).toString());
						}
						break;
			case getitemtotal: {
                                ICart list=(ICart)getObject(ics,vIn); 
                                setVar(ics,vIn,"VARNAME",
                                    list.getItemTotal(
                                                    vIn.getValString("STOREID")).toString());
						}
						break;
			case getcartdiscounttotal: {
                                ICart list=(ICart)getObject(ics,vIn); 
                                setVar(ics,vIn,"VARNAME",
                                    list.getCartDiscountTotal(
                                                    vIn.getValString("STOREID")).toString());
						}
						break;
			case gettaxtotal: {
                                ICart list=(ICart)getObject(ics,vIn); 
								setVar(ics,vIn,"VARNAME",
                                    list.getTaxTotal(
													vIn.getValString("STOREID")).toString());
						}
						break;
			case getshippingtotal: { 
                                ICart list=(ICart)getObject(ics,vIn); 
                                setVar(ics,vIn,"VARNAME",
                                    list.getShippingTotal(
                                                    vIn.getValString("STOREID")).toString());
							}
						break;
            case setparameters: {
                                ICart list=(ICart)getObject(ics,vIn);
								// The name/value rows of the required LIST become the map passed
								// for the store; with duplicate names the last row wins, as
								// makeMapFromList shows.
								list.setParameters(
									vIn.getValString("STOREID"),
									makeMapFromList(getRequiredList(ics,vIn,"LIST"))
									);
							}
						break;

			case getparameters: { 
								ICart list=(ICart)getObject(ics,vIn); 
								// The parameter map comes back as a two-column name/value list,
								// the same shape that setparameters accepts as LIST.
								ics.RegisterList(getRequiredString(vIn,"LISTVARNAME"),
									makeListFromMap(
										list.getParameters(vIn.getValString("STOREID"))));
							 }
							 break;
            case getlegalvalues: {
						ICart list=(ICart)getObject(ics,vIn);
						ics.RegisterList(getRequiredString(vIn,"LISTVARNAME"),
											list.getLegalValues(
												vIn.getValString("STOREID"),
												getRequiredString(vIn,"FIELD")));
						}
                        break;
            case setparameter: {
						ICart list=(ICart)getObject(ics,vIn); 
                        list.setParameterValue(
									vIn.getValString("STOREID"),
									getRequiredString(vIn,"FIELD"),
									vIn.getValString("VALUE"));
					}
					break;
            case getparameter: {
						ICart list=(ICart)getObject(ics,vIn); 
						setVar(ics,vIn,"VARNAME",
								list.getParameterValue(vIn.getValString("STOREID"),
                                getRequiredString(vIn,"FIELD")));
					}
					break;
			case getstores: {
						ICart list=(ICart)getObject(ics,vIn); 
						// One row per store under the single column value, in the order getStores
						// returns them; an empty array gives an empty list.
						String [] stringArray=list.getStores();
						SingleStringList ssl = new SingleStringList(stringArray.length,
																"value");
						for (int i=0;i < stringArray.length;++i)
							ssl.setRow(i,stringArray[i]);
						ics.RegisterList(getRequiredString(vIn,"LISTVARNAME"),ssl);
					}
					break;
            case geterrors: {
                        ICart list=(ICart)getObject(ics,vIn); 
                        ics.RegisterList(getRequiredString(vIn,"LISTVARNAME"),
							list.getErrors(vIn.getValString("STOREID")));
					}
                    break;
			case cleardiscounts:	{
							ICart list=(ICart)getObject(ics,vIn); 
							list.clearDiscounts();
							
						}
						break;
			case addcartdiscount:	{
							ICart list=(ICart)getObject(ics,vIn);
							// VALUE must parse as a BigDecimal, such as "5.00"; text like "5%"
							// makes the constructor throw NumberFormatException before the cart is
							// called.
							list.addCartDiscount(
									vIn.getValString(bucket),
									getRequiredString(vIn,"STOREID"),
									getRequiredString(vIn,"DESCRIPTION"),
									new BigDecimal(getRequiredString(vIn,"VALUE")));
						}
						break;
			case getcartdiscounts:	{
							ICart list=(ICart)getObject(ics,vIn); 
							ics.RegisterList(getRequiredString(vIn,"LISTVARNAME"),
								list.getCartDiscounts());
						}
						break;
			case additem: { 
                            ICart list=(ICart)getObject(ics,vIn);
							// TYPE falls back to Products when the attribute is absent.
							String assetType = vIn.getValString("TYPE");
							if (assetType == null)
								assetType = "Products";
                            // QUANTITY goes through Long.parseLong, so "3" gives 3 but "2.5"
                            // throws. MERGE defaults to true, INSERTBEFORE may be null, and a
                            // missing LIST becomes a null map. The string addItem returns is
                            // passed to setOptionalVar under VARNAME.
                            String rval = list.addItem(
									assetType,
									getRequiredString(vIn,"ID"),
                                    getRequiredString(vIn,"STOREID"),
									Long.parseLong(getRequiredString(vIn,"QUANTITY")),
									new BigDecimal(getRequiredString(vIn,"PRICE")),
									makeMapFromList(getOptionalList(ics,vIn,"LIST")),
									getOptionalBoolean(vIn,mergeString,true),
									vIn.getValString(insertbefore)
									);
                            setOptionalVar(ics,vIn,"VARNAME",rval);
                    }
                    break;
			case getitems: {
                            ICart list=(ICart)getObject(ics,vIn); 
                            // An optional list of item ids. Only its first column is read,
                            // whatever that column is named.
                            Object x=getOptionalList(ics,vIn,"LIST");
							String [] stringArray;
							if (x!=null)
							{
								int i=0;
								stringArray = new String[((IList)x).numRows()];
                            	// Rows are 1-based, so index i visits row i+1 and the loop ends
                            	// when moveToRow reports no such row; for a three-row list, rows
                            	// 1, 2 and 3 fill stringArray[0] to stringArray[2].
                            	while (((IList)x).moveToRow(3 /* COS_LIST_ABSOLUTE */, i+1))
								{
									String s=((IList)x).getValue(((IList)x).getColumnName(0));
									stringArray[i++]=s;
								}
							}
							else
								stringArray=new String[]{};
                            ics.RegisterList(getRequiredString(vIn,"LISTVARNAME"),
								list.getAllItems(
										vIn.getValString("STOREID"),
                                		stringArray));
						}
                    break;
			case getitemparameters: {
									ICart list=(ICart)getObject(ics,vIn);
									ics.RegisterList(getRequiredString(vIn,"LISTVARNAME"),
									makeListFromMap(
										list.getItemParameters(
											getRequiredString(vIn,"ID"))));
								  }	
								  break;
			case setitemparameters: {
									ICart list=(ICart)getObject(ics,vIn); 
									// Unlike additem, LIST is required here, and the whole map
									// built from it is passed for the item ID.
									list.resetItemParameters(
											getRequiredString(vIn,"ID"),
											makeMapFromList(getRequiredList(ics,vIn,"LIST")));
							 	}
								break;
            case getitemparameter: {
                        ICart list=(ICart)getObject(ics,vIn);
						setVar(ics,vIn,"VARNAME",
								list.getItemParameterValue(getRequiredString(vIn,"ID"),
											getRequiredString(vIn,"FIELD")));
					}
                    break;
			case getitemlegalvalues: {
                            ICart list=(ICart)getObject(ics,vIn); 
                            ics.RegisterList(getRequiredString(vIn,"LISTVARNAME"), 
								list.getItemLegalValues(
											getRequiredString(vIn,"ID"),
											getRequiredString(vIn,"FIELD")));
						}
                       	break;
			case getitemerrors: {
							ICart list=(ICart)getObject(ics,vIn); 
							ics.RegisterList(getRequiredString(vIn,"LISTVARNAME"), 
								list.getItemErrors(getRequiredString(vIn,"ID")));
							}
                    		break;
			case setitemquantity: {
							ICart list=(ICart)getObject(ics,vIn);
							// QUANTITY and PRICE are both required and are parsed as in additem,
							// so a non-integer quantity or a non-numeric price throws before the
							// cart is called.
							list.resetQuantity(getRequiredString(vIn,"ID"),
											Long.parseLong(getRequiredString(vIn,"QUANTITY")),
											new BigDecimal(getRequiredString(vIn,"PRICE")));
						}
						break;
			case deleteitem: { 
								ICart list=(ICart)getObject(ics,vIn); 
								String rid = getRequiredString(vIn,"ID");
								IList params = null;
								// The item is copied out before deleteItem runs, because
								// afterwards there is nothing left to fetch. It is fetched only
								// when LISTVARNAME is given, and registered only after the delete
								// has returned.
								String lName = vIn.getValString("LISTVARNAME");
								if (lName != null)
									params = list.getItem(rid,null);
								list.deleteItem(rid);
								if (params != null)
									ics.RegisterList(lName,params);
								}
							 break;
			case additemdiscountfixed: { 
							ICart list=(ICart)getObject(ics,vIn);
							// ASSETS is optional and may be null, BUCKET may be null, and MAXCOUNT
							// defaults to 0 when absent; the ics handle is passed through as the
							// first argument.
							list.applyItemDiscountFixed(
									ics,
									(IList)getOptionalList(ics,vIn,"ASSETS"),
									vIn.getValString(bucket),
                                    getRequiredString(vIn,"DESCRIPTION"),
                                    new BigDecimal(getRequiredString(vIn,"VALUE")),
                                    getOptionalInteger(vIn,"MAXCOUNT",0));
							}
							break;
            case getitemdiscounts: {
							ICart list=(ICart)getObject(ics,vIn);
							ics.RegisterList(getRequiredString(vIn,"LISTVARNAME"),
									list.getItemDiscounts(getRequiredString(vIn,"ID")));
                            }
                            break;
			case getitemdiscounttotal: {
                            ICart list=(ICart)getObject(ics,vIn); 
                            setVar(ics,vIn,"VARNAME",
                                list.getItemDiscountTotal(vIn.getValString("STOREID")).toString());
							}
							break;
			case additemdiscountpercentage: {
							ICart list=(ICart)getObject(ics,vIn); 
							list.applyItemDiscountPercentage(
									ics,
                                    (IList)getOptionalList(ics,vIn,"ASSETS"),
									vIn.getValString(bucket),
                                    getRequiredString(vIn,"DESCRIPTION"),
                                    new BigDecimal(getRequiredString(vIn,"VALUE")),
									getOptionalInteger(vIn,"MAXCOUNT",0));
							}
							break;
			case check: {
							ICart list=(ICart)getObject(ics,vIn); 
							// The engine's first argument is always null here, and the result is
							// written as the literal string "true" or "false".
							setVar(ics,vIn,"VARNAME",
								(eng.checkCart(null,list)) ? "true" : "false");
						}
						break;
			case commit: {
							ICart list=(ICart)getObject(ics,vIn); 
							setVar(ics,vIn,"VARNAME",
                            (eng.commitCart(null,list)) ? "true" : "false");
						}
						break;
			case merge: {	
							ICart list=(ICart)getObject(ics,vIn); 
							// CART holds the object name of a second stored cart, which is passed
							// to merge on the cart named by the usual object attribute.
							list.merge((ICart)getRequiredObject(ics,vIn,cartString));
						}
						break;
			case gettransactionid: { 
										ICart list=(ICart)getObject(ics,vIn);
										setVar(ics,vIn,"VARNAME",
											list.getTransactionID(vIn.getValString("STOREID")));
									}
									break;
			case gettransactionids: {
										ICart list=(ICart)getObject(ics,vIn);
										// Stores are listed in the same order as getstores, so row
										// i here holds the transaction id of row i there.
										String [] stringArray = list.getStores();
										SingleStringList ssl = 
											new SingleStringList(stringArray.length,"value");
										for (int i=0;i < stringArray.length;++i)	
											ssl.setRow(i,list.getTransactionID(stringArray[i]));
										ics.RegisterList(getRequiredString(vIn,"LISTVARNAME"),ssl);
									}
									break;
            case tostring: {
										ICart list=(ICart)getObject(ics,vIn);
										setVar(ics,vIn,"VARNAME",list.toString());
									}
									break;
            case fromstring: {
										// A new cart is built and stored before it is filled. The
										// value of the VARNAME attribute itself is passed to
										// fromString, so here VARNAME is an input, not the name of
										// a variable to set.
										ICart list=(ICart)CartFactory.makeCart(ics);
										setObject(ics,vIn,list);
										list.fromString(getRequiredString(vIn,"VARNAME"));
									}
									break;
			case clear: {
										ICart list=(ICart)getObject(ics,vIn);
										list.clearEntireCart();
									}
									break;
			case setuserid: {
										ICart list=(ICart)getObject(ics,vIn);
										// USERID is optional, so an absent attribute passes
										// whatever getOptionalString returns for that case.
										list.setUserID(getOptionalString(vIn,userid));
									}
									break;
			case getuserid: {
										ICart list=(ICart)getObject(ics,vIn);
										setVar(ics,vIn,"VARNAME",list.getUserID());
									}
									break;
			// Reached for any code that has no case above.
			default:		throw new Exception("Invalid tag method!");
		}
		// Results travel through ICS variables, lists and objects, so worker always returns null.
		return(null);
	}
	@Override
	protected Hashtable getMethodHash()
	{
		return(mMethods);
	}

	/**
	 * Reads the name and value columns of each row into a Hashtable, and a null list gives a null
	 * map. Duplicate names keep the last row: rows (color, red) and (color, blue) give
	 * {color=blue}. A row with a null name or value makes Hashtable.put throw
	 * NullPointerException.
	 */
	protected Map makeMapFromList(final IList x)
		throws NoSuchFieldException
	{
		if (x==null)
			return(null);
		Hashtable ht = new Hashtable();
		int i=0;
        while (x.moveToRow(3 /* COS_LIST_ABSOLUTE */, i+1))
		{
			String name=x.getValue("name");
			String value=x.getValue("value");
			ht.put(name,value);
			++i;
		}
		return(ht);			
	}
	
	
	/**
	 * Builds a name/value list sized to the map. Row order follows the map's key iteration, which
	 * for a Hashtable need not match insertion order. Keys and values must be Strings, or the
	 * casts throw ClassCastException.
	 */
	protected IList makeListFromMap(final Map x)
	{
		if (x==null)
			return(null);
		DoubleStringList dsl=new DoubleStringList(x.size(),"name","value");
		Iterator enoom = x.keySet().iterator();
		int i=0;
		while (enoom.hasNext())
		{
			String name=(String)enoom.next();
			String value=(String)x.get(name);
			dsl.setRow(i++,name,value);
		}
		return( (IList)dsl);
	}
		
}
