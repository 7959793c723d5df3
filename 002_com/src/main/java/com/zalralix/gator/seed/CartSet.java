/*
 * Manages a user's set of named carts through tag methods, dispatched like the cart seed: the
 * method table maps names to codes, and worker switches on mMethod. getset builds the set for the
 * commerce ID in USERID, initializes it and stores it with setObject. The other per-set methods
 * read it back with getObject, so getset must run first. addcart and getcart move carts between
 * the set, keyed by CARTID, and ICS objects named by CART. install and deinstall work on a fresh
 * set that is never stored.
 */
package com.zalralix.gator.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.gator.interfaces.CartSetFactory;
import com.zalralix.gator.interfaces.ICart;
import com.zalralix.gator.interfaces.ICartSet;

import java.util.Hashtable;

/*
 * CartSet seed object
 *
 */
public class CartSet extends BaseSeed
{
	protected final static String cartString = "CART";
	protected final static String userid = "USERID";
	protected final static String cartid = "CARTID";
	protected final static int getset = 1;
	protected final static int cartids = 2;
	protected final static int addcart = 3;
	protected final static int getcart = 4;
	protected final static int deletecart = 5;
	protected final static int deleteall = 6;
	protected final static int install = 7;
	protected final static int deinstall = 8;

	static Hashtable mMethods = new Hashtable();
    static { 
		mMethods.put("getset",new Integer(getset));
		mMethods.put("cartids",new Integer(cartids));
		mMethods.put("addcart",new Integer(addcart));
		mMethods.put("getcart",new Integer(getcart));
		mMethods.put("deletecart",new Integer(deletecart));
		mMethods.put("deleteall",new Integer(deleteall));
		mMethods.put("install",new Integer(install));
		mMethods.put("deinstall",new Integer(deinstall));
    }

	@Override
	protected Hashtable getMethodHash()
	{
		return(mMethods);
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
		// Declared once for all cases; each case assigns only the variables it uses.
		ICartSet cartSet=null;
		ICart cart=null;
		String cartName=null;
		switch (mMethod)
		{
			case getset: {
							String uid = getRequiredString(vIn,userid);
	        				cartSet = CartSetFactory.newCartSet(ics);
							// The commerce ID is set before initialize runs, and the set is stored
							// only after both have run.
							cartSet.setCommerceID(uid);
							cartSet.initialize();
							setObject(ics,vIn,cartSet);
						}
						break;
			case cartids:   {
								cartSet = (ICartSet)getObject(ics,vIn);
                            	ics.RegisterList(getRequiredString(vIn,"LISTVARNAME"),
									cartSet.cartIDs());
						}	
						break;
			case addcart: {
							cartSet = (ICartSet)getObject(ics,vIn);
							cartName=getRequiredString(vIn,cartString);
                            // CART is the ICS object name of a cart that already exists, for
                            // example one made by the cart seed's create. If no such object
                            // exists, errno is set to -13110 and the method throws before addCart
                            // is called.
                            cart=(ICart)ics.GetObj(cartName);
                            if (cart==null)
                            {
                                ics.SetErrno(-13110);
                                throw new Exception("can't find cart: "+cartName);
                            }
							cartSet.addCart(getRequiredString(vIn,cartid),cart);
						}
					  	break;
			case getcart: {
							cartSet = (ICartSet)getObject(ics,vIn);
							cartName=getRequiredString(vIn,cartString);
							// Here CART is the destination: the cart found under CARTID is stored
							// as an ICS object of that name. A missing entry gives the same errno,
							// and the message names the destination rather than the id.
							cart = (ICart)cartSet.getCart( getRequiredString(vIn,cartid) );
                            if (cart==null)
                            {
                                ics.SetErrno(-13110);
                                throw new Exception("can't find cart: "+cartName);
                            }
							ics.SetObj(cartName,cart);
						}
						break;
			case deletecart: {
								cartSet = (ICartSet)getObject(ics,vIn);
								cartSet.deleteCart(getRequiredString(vIn,cartid));
							}
							break;
			case deleteall: { 	
								cartSet = (ICartSet)getObject(ics,vIn);
								cartSet.deleteAll();
							}
							break;
			case install: {
							// install requires the ACL attribute and, like deinstall, works on a
							// set that is never stored.
							cartSet = CartSetFactory.newCartSet(ics);
 							cartSet.install(getRequiredString(vIn,"ACL"));
						}
						break;
			case deinstall: {
							cartSet = CartSetFactory.newCartSet(ics);
							cartSet.deinstall();
						}
						break;
			default:		throw new Exception("Invalid tag method!");
		}
		return(null);
	}
}
