/*
 * Adapts a commerce-engine interface onto staging model objects. Each user, payment-account or
 * cart call builds a fresh ICSUser, ICSOrder or Cart and binds it to the shared ICS. It then
 * copies the caller's data in, runs lookup, register, modify, check or commit on the staging
 * object, and copies the results and errors back. Store IDs come from the tx.numStores and
 * tx.store_N properties read by getStores, and a store's position in that list selects its other
 * properties. Across calls the engine keeps only the ICS and a locale. Every caught failure sets
 * the same ICS error number and rethrows as AssetException.
 */
package com.zalralix.cscommerce.txcart;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.cscommerce.interfaces.ICSOrder;
import com.zalralix.cscommerce.interfaces.ICSUser;

import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

/**
	Class functions as a wrapper for CSUserFactory, ICSUser, CSOrderFactory, and ICSOrder
	It also transfers the data of ICommerceUser, IPaymentAccount, and ICart
	between the CS* ModelObjects and the non-CS* counterparts.
 */
public class TransactEngine implements com.zalralix.gator.interfaces.ICommerceEngine {

/**
 * Stays null until setLocale is called. It is handed, null or not, to every staging Cart built by
 * initializeCart, checkCart and commitCart.
 */
protected Locale locale = null;
/**
 * The context given to every staging user, order and cart, and the place where error numbers are
 * recorded before an AssetException is thrown.
 */
protected ICS ics;

/**
Constructor
 */
public TransactEngine(ICS ics) throws com.zalralix.basic.interfaces.AssetException
	{
		// No staging objects are built here. Each engine call creates its own, so the ICS and the
		// locale are the only state kept between calls.
		this.ics = ics;
	}

/**
Sets the Locale for this CommerceEngine. The locale is passed on to the staging
carts used by initializeCart, checkCart and commitCart.

@param locale the Java Locale enumeration value used to define the locale.
 */
public void setLocale(Locale locale) 
	{
		this.locale = locale;
	}

/**
Return the Locale most recently passed into setLocale
or null if setLocale has not been called.
 */
public Locale getLocale()
	{
		return this.locale;
	}

/**
Return the currency code by looking up tx.store_X.currencyCode
in transact.ini.

@param	storeID	the effective store
@return	three letter currency code
@throws	com.zalralix.basic.interfaces.AssetException	if a problem occurs retrieving the currency code, possibly because tx.store_X.currencyCode is not defined in transact.ini
 */
public String getCurrencyCode( String storeID ) throws com.zalralix.basic.interfaces.AssetException
	{
		// The store's position in the configured list picks the property, not its ID. If getStores
		// returns {"A","B"} and storeID is "B", x is 1 and the key read is
		// tx.store_1.currencyCode. A null storeID matches no entry and falls through to the error
		// below.
		String[] stores	= getStores( );
		for ( int x=0; x < stores.length; x++ )
			if ( stores[x].equals( storeID ) )
				return com.zalralix.cscommerce.util.Properties.getRequiredProperty( ics, "tx.store_" + x + ".currencyCode" );
		// Reached when no configured store equals storeID. That includes a store count of zero,
		// where the loop never runs.
		ics.SetErrno( -13050 );
		throw new com.zalralix.basic.interfaces.AssetException( "Illegal store ID: '" + storeID + "'" );
	}

/**
Given a BigDecimal value (typically used to represent currency amounts
and pass it through the CSOrder.roundForCurrency method.
 */
public BigDecimal roundForCurrency( String storeID, BigDecimal value )
	throws com.zalralix.basic.interfaces.AssetException
	{
		// A throwaway order exists only to reach roundForCurrency. It is bound to the engine's ICS
		// before use, like every staging object in this class.
		ICSOrder order = com.zalralix.cscommerce.interfaces.CSOrderFactory.newOrder( );
		order.setICS( this.ics );
		return order.roundForCurrency( storeID, value );
	}


/**
Given a username, use a credential to determine if the associated identity is correct. The credential
can be a password (typically when credentialType = "password") or a String representation of
a public 509 certificate.

@param	userName		the access name of the user to check
@param credentialType 		one of the credential types as returned by the getCredentialTypes method. For example "password" or "509"
@param credentials		the credential data; a password for the "password" credential type or a String representation of a 509 certificate for the "509" type
@return the unique user identifier now associated with the commerce system, otherwise null to signal failure.
@throws com.zalralix.basic.interfaces.AssetException	in the event of a blocking error
*/
public String checkUser(String userName, String credentialType, String credentials)
		throws com.zalralix.basic.interfaces.AssetException {
		// A user is rejected in two ways that return null with no error set: an unknown access
		// name, or a failed challenge. Only exceptions set the error number and throw.
		try {
			ICSUser dummyUser = com.zalralix.cscommerce.interfaces.CSUserFactory.newUser( );
			dummyUser.setICS( this.ics );

			// The lookup is keyed by access name, so the staging user holds that user's record
			// only after lookup returns true.
			dummyUser.setParameterValue( ACCESSNAME, userName );
			if ( ! dummyUser.lookup( ) )
				return null;
			// The challenge is tested only after a successful lookup, so it is checked against the
			// user just found.
			if ( ! dummyUser.testChallenge( credentialType, credentials ) )
				return null;
			// The caller gets the looked-up userID, not the access name it passed in.
			return dummyUser.getParameterValue( "userID" );
			} catch (Exception e) {
			// Every exception, including runtime ones, is printed and converted into an
			// AssetException carrying its message, after the ICS error number is set.
			e.printStackTrace( );
			ics.SetErrno( -13050 );
			throw new com.zalralix.basic.interfaces.AssetException( e.getMessage( ), false );
			}
	}

/**
 * Parameter keys shared by the staging lookups and the two copy methods. commitPaymentAccount
 * spells the same "userID" key as a literal.
 */
protected static final String ACCESSNAME = "accessName";
protected static final String USERID = "userID";

/**
Return list of allowed credential types for the given user.

@return always null, meaning the list cannot be determined.
@param	userName		the user to get the credential types for
@throws com.zalralix.basic.interfaces.AssetException	in the event of a blocking error
 */
public String[] getCredentialTypes(String userName) throws com.zalralix.basic.interfaces.AssetException
	{
		// Null tells the caller the set of credential types is not known, not that there are none.
		return null;		// default
	}

/**
Creates new user data to be populated; nothing needs to be done here.
 */
public void initializeUserData( com.zalralix.gator.interfaces.ICommerceUser userData )
		throws com.zalralix.basic.interfaces.AssetException
	{
	}

/**
Locates user data in the system of record and populates the associated data structure

@param	userAccessName	the userAccessName of the user to be located
@return				true it got user data, otherwise false, which is not fatal
@param userData		encapsulates the user data to be located
@throws com.zalralix.basic.interfaces.AssetException
 */
public boolean lookupUserData(String userAccessName, com.zalralix.gator.interfaces.ICommerceUser userData)
		throws com.zalralix.basic.interfaces.AssetException {
		try {
			// pick up new data into a staging area
			ICSUser dummyUser = com.zalralix.cscommerce.interfaces.CSUserFactory.newUser( );
			dummyUser.setICS( this.ics );

			// Same steps as getUserData, except the lookup key is the access name instead of the
			// userID.
			dummyUser.setParameterValue( ACCESSNAME, userAccessName );
			// On a miss, userData is left exactly as the caller passed it.
			if ( ! dummyUser.lookup( ) ) {
				return false;
			}

			// now move from the stage to the return object
			copyUserDataFromStaging( dummyUser, userData );
			return true;
		} catch ( Exception e ) {
			e.printStackTrace( );
			ics.SetErrno( -13050 );
			throw new com.zalralix.basic.interfaces.AssetException( e.getMessage( ), false );
			}
	}

/**
Locates user data in the system of record and populates the associated data structure

@param userID 		the userID of the user to be located
@param userData		encapsulates the user data to be located
@return			true if it got user data, otherwise false, which is not fatal
@see com.zalralix.gator.interfaces.ICommerceEngine
@throws com.zalralix.basic.interfaces.AssetException
 */
public boolean getUserData(String userID, com.zalralix.gator.interfaces.ICommerceUser userData) throws com.zalralix.basic.interfaces.AssetException {
		try {
			// pick up new data into a staging area
			ICSUser dummyUser = com.zalralix.cscommerce.interfaces.CSUserFactory.newUser( );
			dummyUser.setICS( this.ics );

			// The key here is the userID, so this is the ID-based twin of lookupUserData.
			dummyUser.setParameterValue( USERID, userID );
			if ( ! dummyUser.lookup( ) ) {
				return false;
			}

			// now move from the stage to the return object
			copyUserDataFromStaging( dummyUser, userData );
			return true;
		} catch ( Exception e ) {
			e.printStackTrace( );
			ics.SetErrno( -13050 );
			throw new com.zalralix.basic.interfaces.AssetException( e.getMessage( ), false );
			}
	}

/**
See if the data as contained within an com.zalralix.gator.interfaces.ICommerceUser is correct.
No checks are performed; always returns true.
 */
public boolean checkUserData(com.zalralix.gator.interfaces.ICommerceUser userData)
		throws com.zalralix.basic.interfaces.AssetException {
		// No field is examined; any user data passes.
		return true;
	}

/**
Stores user data when a registered user modifies their personal information

@param 	userData	encapsulates the user data to be stored
@return							true if no errors are generated, otherwise false
@throws com.zalralix.basic.interfaces.AssetException				for internal errors only
 */
public boolean commitUserData( com.zalralix.gator.interfaces.ICommerceUser userData )
		throws com.zalralix.basic.interfaces.AssetException {
		try {
			// copy user data into a staging area;
			ICSUser dummyUser = com.zalralix.cscommerce.interfaces.CSUserFactory.newUser( );
			dummyUser.setICS( this.ics );

			// The caller's data must be staged before register or modify, since those act on the
			// staging user.
			copyUserDataToStaging( dummyUser, userData );

			// rval holds the register or modify result. The copy back below runs whatever that
			// result is, so the caller's object receives the staging errors and whatever userID
			// the staging user holds afterwards.
			boolean rval = false;

			// A null userID selects registration; any non-null ID, even an unknown one, selects
			// modify.
			if ( userData.getUserID( ) == null ) {
				// we pulled in an anonymous user - it still needs to be registered.
				rval = dummyUser.register( );
			} else {
				rval = dummyUser.modify( );
				}

			// now move from the stage to the return object
			copyUserDataFromStaging( dummyUser, userData );

			// A false result still comes with the copied-back state and errors; only exceptions
			// become AssetException.
			return rval;
			} catch ( Exception e ) {
			e.printStackTrace( );
			ics.SetErrno( -13050 );
			throw new com.zalralix.basic.interfaces.AssetException( e.getMessage( ), false );
			}
	}

/**
 * Overwrites the target's ID, access name, challenges and parameters from the staging user. A null
 * challenge or parameter list becomes a null map through listToMap.
 */
protected void copyUserDataFromStaging( ICSUser stagingUser, com.zalralix.gator.interfaces.ICommerceUser returnUser )
		throws java.lang.NoSuchFieldException, com.zalralix.basic.interfaces.AssetException
	{
		returnUser.setUserID( stagingUser.getParameterValue( USERID ) );
		returnUser.setAccessName( stagingUser.getParameterValue( ACCESSNAME ) );
		returnUser.setChallenges( listToMap( stagingUser.getChallenges( ) ) );
		returnUser.setParameters( listToMap( stagingUser.getParameters( ) ) );
		// The target's old errors are cleared first, so repeated calls report only the latest
		// staging errors instead of piling them up.
		returnUser.clearErrors( );
		returnUser.addErrors( stagingUser.getErrors( ) );
	}

/**
 * Copies in the opposite direction to copyUserDataFromStaging, with returnUser as the source. The
 * whole parameter list is set first, so the explicit USERID and ACCESSNAME values are written
 * after it and are the last ones set for those keys.
 */
protected void copyUserDataToStaging( ICSUser stagingUser, com.zalralix.gator.interfaces.ICommerceUser returnUser )
		throws java.lang.NoSuchFieldException
	{
		stagingUser.setParameters( mapToList( returnUser.getParameters( ) ) );
		stagingUser.setParameterValue( USERID, returnUser.getUserID( ) );
		stagingUser.setParameterValue( ACCESSNAME, returnUser.getAccessName( ) );
		stagingUser.setChallenges( mapToList( returnUser.getChallenges( ) ) );
	}

/**
Deleting user information is not supported; this does nothing.
@param userID	the unique identifier of the user
@throws com.zalralix.basic.interfaces.AssetException
 */
public void deleteUserData( java.lang.String userID )
		throws com.zalralix.basic.interfaces.AssetException
	{
	}

/**
Tests to see if a connection to the commerce engine can be made.
@return always true
@throws com.zalralix.basic.interfaces.AssetException for internal errors
 */
public boolean checkCommerceConnection( )
		throws com.zalralix.basic.interfaces.AssetException
	{
		// No connection is attempted; callers always see success.
		return true;
	}

/**
Set up a shopping cart. Set any of the known legal values, such as ship methods
or payment brands.

@param	cart	the encapsulated cart
@throws com.zalralix.basic.interfaces.AssetException	on internal error
 */
public void initializeCart( com.zalralix.gator.interfaces.ICart cart )
	throws com.zalralix.basic.interfaces.AssetException
	{

	// The staging cart is used only as a source of legal values. No items or parameters are copied
	// into it.
	Cart stagingCart = new Cart( );
	stagingCart.setICS( this.ics );
	stagingCart.setLocale( this.locale );

	String[] fields = stagingCart.getLegalValueFields( );
	String[] stores = getStores( );

	// Every legal-value field is paired with every configured store. With 2 fields and 3 stores,
	// getLegalValues runs 6 times. A null list for a pair is skipped, so the cart keeps whatever
	// it already had for that pair.
	for ( int x=0; x < fields.length; ) {

		String fieldName = fields[x++];

		for ( int y=0; y < stores.length; ) {

			String storeID = stores[y++];

			IList x1 = stagingCart.getLegalValues( storeID, fieldName );
			if ( x1 != null ) try {
				cart.setLegalValues( storeID, fieldName, x1 );
				} catch ( java.lang.NoSuchFieldException e ) {
					e.printStackTrace( );
					ics.SetErrno( -13050 );
					throw new com.zalralix.basic.interfaces.AssetException( e.getMessage( ) );
					}
			}
		}
	}

/**
Verifiy that the contents of the shopping cart are correct such as being able to debit the user's
account.

@param	storeID	Check the order against the specified store only. If storeID is null then check
		the order against all stores.
@param cart the encapsulated shopping cart.
@return true if the contents of the Cart were verified, otherwise false.
@throws com.zalralix.basic.interfaces.AssetException on internal error.
*/
public boolean checkCart(String storeID, com.zalralix.gator.interfaces.ICart cart)
	throws com.zalralix.basic.interfaces.AssetException
	{

		// When the cart reports nothing to check, true is returned without staging, and the cart's
		// existing errors and totals are left untouched.
		if ( ! cart.needsChecking( storeID ) )
			return true;

		// A fresh staging cart per call, tied to the cart's user ID, so no state carries over from
		// an earlier check or commit.
		Cart stagingCart = new Cart( );
		stagingCart.setICS( this.ics );
		stagingCart.setLocale( this.locale );
		// The order is fixed: copy the cart in, run checkOrder for storeID, then copy errors,
		// totals and transaction IDs back. The row-ID map from the first step goes to the last.
		stagingCart.setCommerceUserIdentifier( cart.getUserID( ) );


		// move the shopping cart into the staging cart
		Hashtable ht = moveDataToStagingCart( stagingCart, cart, storeID );

		// and do checks
		boolean rval = stagingCart.checkOrder( storeID );

		// copy relevant parts of the result back into the snapshot and return result
		moveStagingInfoToCart( ht, stagingCart, cart, storeID );
		// Returned after the copy back, so a false result comes with the staging errors already on
		// the cart.
		return rval;
	}

/**
Process the order.

@param storeID	Commit the order to the specified store. If storeID is null then commit
				the order to all stores.
@param cart	the encapsulated cart
@return true if the order was accepted, otherwise false
@throws com.zalralix.basic.interfaces.AssetException for internal errors
 */
public boolean commitCart(String storeID, com.zalralix.gator.interfaces.ICart cart)
	throws com.zalralix.basic.interfaces.AssetException
	{

		// Unlike checkCart, there is no needsChecking shortcut; the commit always runs on a newly
		// staged copy.
		Cart stagingCart = new Cart( );
		stagingCart.setICS( this.ics );
		stagingCart.setLocale( this.locale );
		// The staging cart needs the cart's user ID before items are added.
		stagingCart.setCommerceUserIdentifier( cart.getUserID( ) );

		// move the shopping cart into the staging cart
		Hashtable ht = moveDataToStagingCart( stagingCart, cart, storeID );

		// and do checks
		boolean rval = stagingCart.commitOrder( storeID );

		// copy relevant parts of the result back into the snapshot and return result
		moveStagingInfoToCart( ht, stagingCart, cart, storeID );
		// The copy back has already run, so on either result the cart holds the staging errors,
		// shipping and tax totals, and transaction IDs.
		return rval;
	}

/**
Moves shopping cart data into the staging cart.
@returns	Hashtable which maps staging rowIDs to original rowIDs
 */
protected Hashtable moveDataToStagingCart( Cart stagingCart, com.zalralix.gator.interfaces.ICart sourceCart, String storeID )
	throws com.zalralix.basic.interfaces.AssetException
	{

	// Items are copied first, each followed by its discounts. Cart-level and per-store parameters
	// come next, then cart discounts. The method returns a Hashtable from each new staging row ID
	// to the source row ID.
	try {
		// Per-store parameters are taken from the stores this cart reports, not from the
		// configured store list that moveStagingInfoToCart uses.
		String[] sourceStores = sourceCart.getStores( );

		//
		// copy over the cart items and their corresponding discounts
		// keep track of the old and new rowids.
		//
		Hashtable rval = new Hashtable( );
		IList items = sourceCart.getAllItems( null, new String[0] );
		int i = 0;
		// Rows are addressed from 1 (i+1), and the loop ends at the first row for which moveToRow
		// returns false. An empty item list copies nothing and leaves the map empty.
		while ( items.moveToRow( 3, i+1 ) ) {
			String rowID		= items.getValue( "rowid" );
			String mystoreID		= items.getValue( "storeid" );
			String assetType	= items.getValue( "assettype" );
			String assetID		= items.getValue( "assetid" );
			// Quantity goes through Double, so "2" becomes 2.0. Price stays a BigDecimal and keeps
			// its scale, so "9.90" stays 9.90. A non-numeric value throws NumberFormatException,
			// which is not caught here.
			double quantity		= new Double( items.getValue( "quantity" ) ).doubleValue( );
			BigDecimal price	= new BigDecimal( items.getValue( "price" ) );

			Map itemParameters = sourceCart.getItemParameters( rowID );
			IList itemDiscounts = sourceCart.getItemDiscounts( rowID );

			// addItem returns the staging row ID, which differs from the source rowID. The item's
			// parameter map goes in as a name/value list.
			String stagingRowID = stagingCart.addItem(
				assetType,
				assetID,
				mystoreID,
				quantity,
				price,
				mapToList( itemParameters ),
				false,
				null
				);

			// Item discounts must be attached after addItem, because they are keyed by the staging
			// row ID it returned.
			for ( int j=0; itemDiscounts.moveToRow( 3, j+1 ); j++ ) {
				String bucketID = itemDiscounts.getValue( "bucketid" );
				String description = itemDiscounts.getValue( "description" );
				BigDecimal amount = new BigDecimal( itemDiscounts.getValue( "value" ) );
				stagingCart.setItemDiscount( stagingRowID, bucketID, description, amount );
				}

			// The key is the staging ID and the value is the source ID. For example, source row
			// "7" added as staging row "1" gives {"1":"7"}.
			rval.put( stagingRowID, rowID );
			i++;
			}

		//
		// now move the cart parameters.
		//
		Map parameters = sourceCart.getParameters( null );
		// The null-store parameters, which belong to the cart as a whole, go first; then each
		// store's own parameter map is copied.
		stagingCart.setParameters( null, mapToList( parameters ) );
		for ( int x=0; x < sourceStores.length; x++ ) {
			parameters = sourceCart.getParameters( sourceStores[x] );
			stagingCart.setParameters( sourceStores[x], mapToList( parameters ) );
			}

		//
		// and finally copy over the cart discounts.
		//
		IList discounts = sourceCart.getCartDiscounts( );
		i = 0;
		// Cart discounts are read from row 1 upward like the items, each with its own store ID,
		// and stop at the first missing row.
		while ( discounts.moveToRow( 3, i+1 ) ) {
			String mystoreID = discounts.getValue( "storeid" );
			String bucketID = discounts.getValue( "bucketid" );
			String description = discounts.getValue( "description" );
			BigDecimal value = new BigDecimal( discounts.getValue( "value" ) );
			stagingCart.addCartDiscount( bucketID, mystoreID, description, value );
			i++;
			}

		// The map goes back to checkCart or commitCart, which pass it to moveStagingInfoToCart.
		return rval;

		} catch ( java.lang.NoSuchFieldException e ) {
				e.printStackTrace( );
				ics.SetErrno( -13050 );
				throw new com.zalralix.basic.interfaces.AssetException( e.getMessage( ), false );
			}
	}

/**
Copy data from Map into returned IList
 */
protected IList mapToList( java.util.Map x )
	{
	// A null map becomes a null list, so a missing map reaches the staging setters as null instead
	// of as an empty list.
	if ( x == null )
		return null;

	// The list is sized to the map. Rows are filled at indexes 0 to size-1 in key-iteration order,
	// not in any sorted order. Keys and values are cast to String, so a non-String entry throws
	// ClassCastException.
	com.zalralix.basic.common.DoubleStringList dsl = new com.zalralix.basic.common.DoubleStringList( x.size( ), "name", "value" );
	java.util.Iterator keyIterator = x.keySet( ).iterator( );
	for ( int i = 0; keyIterator.hasNext( ); i++ ) {
		String name = (String)keyIterator.next( );
		String value = (String)x.get( name );
		dsl.setRow( i, name, value );
	}

	return dsl;
	}

/**
Copy data from IList into returned HashTable
 */
protected java.util.Map listToMap( IList x )
		throws java.lang.NoSuchFieldException
	{
	// A null list gives a null map, matching mapToList.
	if ( x == null )
		return null;

	Hashtable ht = new Hashtable( );

	// Rows are read from 1 upward until moveToRow fails. A repeated name keeps the later row's
	// value, and a null name or value makes Hashtable.put throw NullPointerException.
	for ( int i = 0; x.moveToRow( 3, i+1 ); i++ ) {
		String name = x.getValue( "name" );
		String value = x.getValue( "value" );
		ht.put( name, value );
		}

	return ht;
	}

/**
Move relevant data from the staging cart back into the original cart
 */
protected void moveStagingInfoToCart( Hashtable ht, Cart stagingCart, com.zalralix.gator.interfaces.ICart sourceCart, String storeID )
	throws com.zalralix.basic.interfaces.AssetException
	{

	// Errors are copied first, then shipping and tax totals, then transaction IDs. Each step
	// covers either the single storeID or, when storeID is null, every configured store.
	try {

		// Uses the configured store list, which can differ from the stores the cart itself
		// reported during the copy in.
		String[] sourceStores = getStores( );

		//
		// copy over errors
		//
		sourceCart.clearErrorsLegalValues( storeID );
		// The errors for the scope have just been cleared. With a null storeID, the cart-level
		// errors (store null) are copied, then each configured store's errors; otherwise only that
		// store's.
		if ( storeID == null ) {
			sourceCart.addErrors( null, stagingCart.getErrors( null ) );
			for ( int i=0; i < sourceStores.length; i++ )
				sourceCart.addErrors( sourceStores[i], stagingCart.getErrors( sourceStores[i] ) );
		} else {
			sourceCart.addErrors( storeID, stagingCart.getErrors( storeID ) );
			}


		//
		// copy over shipping and tax totals and the transactionID
		//
		if ( storeID == null ) {
			// Shipping and tax are overwritten per store with the staging totals computed by
			// checkOrder or commitOrder.
			for ( int i=0; i < sourceStores.length; ) {
				String mystoreID = sourceStores[i++];
				sourceCart.setShipping( mystoreID, stagingCart.getShippingTotal( mystoreID ) );
				sourceCart.setTax( mystoreID, stagingCart.getTaxTotal( mystoreID ) );
			}
		} else {
			sourceCart.setShipping( storeID, stagingCart.getShippingTotal( storeID ) );
			sourceCart.setTax( storeID, stagingCart.getTaxTotal( storeID ) );
		}

		// Transaction IDs are copied for the same scope as the totals, one per store when storeID
		// is null.
		if ( storeID == null ) {
			for ( int i=0; i < sourceStores.length; ) {
				String mystoreID = sourceStores[i++];
				sourceCart.setTransactionID( mystoreID, stagingCart.getTransactionID( mystoreID ) );
			}
		} else {
			sourceCart.setTransactionID( storeID, stagingCart.getTransactionID( storeID ) );
			}
		} catch ( java.lang.NoSuchFieldException e ) {
			e.printStackTrace( );
			ics.SetErrno( -13050 );
			throw new com.zalralix.basic.interfaces.AssetException( e.getMessage( ), false );
			}
	}

/**
Return the store IDs configured in transact.ini as tx.store_N.storeID.
 */
public String[] getStores( )
	throws com.zalralix.basic.interfaces.AssetException
	{
		// Reads tx.numStores, then tx.store_0.storeID through tx.store_(N-1).storeID. For example,
		// "2" reads tx.store_0.storeID and tx.store_1.storeID. A count of "0" gives an empty
		// array, so getCurrencyCode always fails and the per-store loops do nothing.
		String count = com.zalralix.cscommerce.util.Properties.getRequiredProperty( ics, "tx.numStores" );
		if ( count == null ) {
			ics.SetErrno( -13050 );
			throw new com.zalralix.basic.interfaces.AssetException( "Missing transact.ini property: tx.numStores", false );
			}

		try {
			// A non-numeric count such as "two" throws NumberFormatException, which becomes an
			// AssetException below.
			int storeCount = Integer.parseInt( count );
			String[] rval = new String[ storeCount ];
			for ( int i=0; i<storeCount; i++ )
				rval[i] = com.zalralix.cscommerce.util.Properties.getRequiredProperty( ics, "tx.store_" + i + ".storeID" );
			return rval;
			} catch ( NumberFormatException e ) {
				e.printStackTrace( );
				ics.SetErrno( -13050 );
				throw new com.zalralix.basic.interfaces.AssetException( e.getMessage( ), false );
				}
	}

/**
Retrieve order summary records. Not supported by this engine.

@param	userID	the user identifier
@param	orderCriteria	a map containing the parameters to be compared.
@param startDate	the earliest date for which to report. The value (a long) represents milliseconds.
@param endDate	the end date for the search. The value (a long) represents milliseconds.
@return 	always null
@throws com.zalralix.basic.interfaces.AssetException for internal errors only.
*/
public IList getOrderSummary(String userID, Map orderCriteria, long startDate, long endDate)
	throws com.zalralix.basic.interfaces.AssetException
	{
		return null;
	}

/**
Retrieve the full order information for the orderIDs specified. Not supported by this engine; does nothing.
@param	orderIDs	a list of orderIDs for which to obtain data
@param	orders		the array of ICarts which represent the orders
@throws com.zalralix.basic.interfaces.AssetException for internal errors only
*/
public void getOrders( String[] orderIDs, com.zalralix.gator.interfaces.ICart [] orders )
	throws com.zalralix.basic.interfaces.AssetException
	{
	}

/**
Retrieve the earliest order that satisfies the user ID and selection criteria.
Not supported by this engine.

@param userID	the user identifier
@param itemCriteria a map of selection criteria.
@param startDate	the earliest date for which to report. The value (a long) represents milliseconds.
@param endDate	the end date for the search. The value (a long) represents milliseconds.
@param paramsToReport an array of values to include as columns in the list.
@return 	always null
@throws com.zalralix.basic.interfaces.AssetException if there were internal errors preventing this function from returning
*/
public IList getOldestPurchase(String userID, Map itemCriteria, long startDate, long endDate, String[] paramsToReport)
		throws com.zalralix.basic.interfaces.AssetException {
		return null;
	}

/**
Retrieve the newest order that satisfies the user ID and selection criteria.
Not supported by this engine.

@param userID		the user identifier to get data for
@param itemCriteria	a map of selection criteria.
@param startDate	the earliest date for which to report. The value (a long) represents milliseconds.
@param endDate		the end date for the search. The value (a long) represents milliseconds.
@param paramsToReport an array of values to include as columns in the list.
@return 	always null
@throws com.zalralix.basic.interfaces.AssetException if there were internal errors preventing this function from returning
*/
public IList getNewestPurchase(String userID, Map itemCriteria, long startDate, long endDate, String[] paramsToReport)
		throws com.zalralix.basic.interfaces.AssetException {
		return null;
	}

/**
Retrieve the number of distinct orders that satisfy the user ID and selection criteria.
Not supported by this engine.
@param userID		the user identifier to get data for
@param itemCriteria	a map of selection criteria.
@param startDate		the earliest date for which to report. The value (a long) represents milliseconds.
@param endDate		the end date for the search. The value (a long) represents milliseconds.
@return 	always 0
@throws com.zalralix.basic.interfaces.AssetException if there were internal errors preventing this function from returning
*/
public double getPurchaseCount(String userID, Map itemCriteria, long startDate, long endDate)
		throws com.zalralix.basic.interfaces.AssetException {
		// Returns 0 instead of null because the return type is double.
		return 0;
	}

/**
Retrieve a list of line-items and order items. Not supported by this engine.

@param userID		the user identifier to get data for
@param itemCriteria	a map of selection criteria.
@param startDate		the earliest date for which to report. The
value (a long) represents milliseconds.
@param endDate		the end date for the search. The value (a long) represents
milliseconds.
@param paramsToReport an array of values to include as columns in the list.
@return 	always null
@throws com.zalralix.basic.interfaces.AssetException if there were internal errors preventing this function from returning
*/
public IList getPurchases(String userID, Map itemCriteria, long startDate, long endDate, String[] paramsToReport)
		throws com.zalralix.basic.interfaces.AssetException {
		return null;
	}

/**
Obtain information about the payment brands available, as supplied by ICSUser.

@return		a list of payment brand names and identifiers.
@throws com.zalralix.basic.interfaces.AssetException if there were internal errors preventing this function from returning
*/
public IList getAvailablePaymentBrands( )
		throws com.zalralix.basic.interfaces.AssetException {
		try {
			// No lookup is made; an unbound staging user is enough to list the brands.
			com.zalralix.cscommerce.interfaces.ICSUser dummyUser = com.zalralix.cscommerce.interfaces.CSUserFactory.newUser( );
			dummyUser.setICS( this.ics );
			return dummyUser.getAvailablePaymentBrands( );
			} catch ( Exception e ) {
				e.printStackTrace( );
				ics.SetErrno( -13050 );
				throw new com.zalralix.basic.interfaces.AssetException( e.getMessage( ), false );
				}
	}

/**
Retrieve summary information about payment accounts associated with the user.

@param	userIdentifier	the user identifier whose account information is desired
@param	parameters	not used
@return 	summary information about all payment accounts associated with the user,
	or null if the user cannot be found.
	summary columns are:
	<ul>
		<li><b>acctid</b>
		<li><b>userid</b>
		<li>the columns of the full payment account list
	</ul>

@throws com.zalralix.basic.interfaces.AssetException if there were internal errors preventing this function from returning
*/
public IList getPaymentAccountSummary(String userIdentifier, String[] parameters)
		throws com.zalralix.basic.interfaces.AssetException {
		try {
			// pick up new data into a staging area
			com.zalralix.cscommerce.interfaces.ICSUser dummyUser = com.zalralix.cscommerce.interfaces.CSUserFactory.newUser( );
			dummyUser.setICS( this.ics );
			// Only the userID is set before lookup. An unknown user returns null without setting
			// any error.
			dummyUser.setParameterValue( USERID, userIdentifier );
			if ( ! dummyUser.lookup( ) )
				return null;

			// Every payment account of the user is fetched in full, then wrapped so that summary
			// columns come first.
			IList fullInfo = dummyUser.getAllPaymentAccounts( );

			// now convert from full to summary
			RList rval = new RList( ics, userIdentifier, fullInfo );
			return rval;
			} catch ( Exception e ) {
				e.printStackTrace( );
				ics.SetErrno( -13050 );
				throw new com.zalralix.basic.interfaces.AssetException( e.getMessage( ), false );
				}
	}

/**
Retrieve information associated with a PaymentAccount. Not supported by this engine.

@param	accountID	a value uniquely identifying a particular PaymentAccount.
@param	account		the object to be filled with the data.
@return always false
@throws com.zalralix.basic.interfaces.AssetException if there were internal errors preventing this function from returning
*/
public boolean getPaymentAccount(String accountID, com.zalralix.gator.interfaces.IPaymentAccount account)
		throws com.zalralix.basic.interfaces.AssetException {
		return false;
	}

/**
Initialize an account in preparation for populating with data; nothing needs to be done here.
@param account	the object to be filled with the data.
@throws com.zalralix.basic.interfaces.AssetException if there were internal errors preventing this function from returning
*/
public void initializePaymentAccount( com.zalralix.gator.interfaces.IPaymentAccount account )
		throws com.zalralix.basic.interfaces.AssetException
	{
	}

/**
Check a payment account object. No checks are performed.
@param	account	the object whose data is to be checked.
@return	always true
@throws com.zalralix.basic.interfaces.AssetException if there were internal errors preventing this function from returning
*/
public boolean checkPaymentAccount(
		com.zalralix.gator.interfaces.IPaymentAccount account)
		throws com.zalralix.basic.interfaces.AssetException {
		return true;
	}

/**
Create a new PaymentAccount or replace an existing one.

@param	account			the object holding the data.
@return		true if no errors, otherwise false.
@throws com.zalralix.basic.interfaces.AssetException if there were internal errors preventing this function from returning
*/
public boolean commitPaymentAccount(com.zalralix.gator.interfaces.IPaymentAccount account)
		throws com.zalralix.basic.interfaces.AssetException {
		try {
			com.zalralix.cscommerce.interfaces.ICSUser dummyUser = com.zalralix.cscommerce.interfaces.CSUserFactory.newUser( );

			dummyUser.setICS( this.ics );
			// The user is identified only by the account's userID; no lookup runs before the
			// create or modify.
			dummyUser.setParameterValue( "userID", account.getUserID( ) );
			String acctID = account.getAccountID( );

			// Only the fixed set of names in buildList is passed on; any other account parameters
			// are dropped.
			IList paramList = buildList( account );
			boolean rval = false;
			// A null account ID selects creation, and any non-null ID selects modify.
			if ( acctID == null ) {
				rval = dummyUser.createPaymentAccount( paramList );
				// After a successful create, the account gets the literal "_unknown_" as its ID.
				// So a second commit on the same object takes the modify branch with that ID
				// instead of creating again.
				if ( rval ) 	// this signals that it created a new account
					account.setAccountID( "_unknown_" );	// placeholder ID for the new account
			} else {
				rval = dummyUser.modifyPaymentAccount( paramList );
				}
			return rval;

			} catch ( Exception e ) {
				e.printStackTrace( );
				ics.SetErrno( -13050 );
				throw new com.zalralix.basic.interfaces.AssetException( e.getMessage( ), false );
				}
	}

/**
Delete a PaymentAccount
@param paymentAccountID
@throws com.zalralix.basic.interfaces.AssetException if there were internal errors preventing this function from returning
*/
public void deletePaymentAccount(String paymentAccountID)
		throws com.zalralix.basic.interfaces.AssetException {
		try {
			// The staging user is not given a userID; only the account ID identifies what to
			// delete.
			com.zalralix.cscommerce.interfaces.ICSUser dummyUser = com.zalralix.cscommerce.interfaces.CSUserFactory.newUser( );
			dummyUser.setICS( this.ics );

			dummyUser.deletePaymentAccount( paymentAccountID );

			return;

			} catch ( Exception e ) {
				e.printStackTrace( );
				ics.SetErrno( -13050 );
				throw new com.zalralix.basic.interfaces.AssetException( e.getMessage( ), false );
				}
	}

protected IList buildList( com.zalralix.gator.interfaces.IPaymentAccount account )
	{
	// Collects only the listed names, taking the account ID from getAccountID and the rest from
	// parameters. Null values are left out, so an account with only name and ccn gives 2 rows.
	Hashtable ht = new Hashtable();

	String value = account.getAccountID();
	if (value != null) {
		ht.put("accountID", value);
	}
	value = account.getParameterValue("name");
	if (value != null) {
		ht.put("name", value);
	}
	value = account.getParameterValue("brandID");
	if (value != null) {
		ht.put("brandID", value);
	}
	value = account.getParameterValue("ccn");
	if (value != null) {
		ht.put("ccn", value);
	}
	value = account.getParameterValue("expirationDate");
	if (value != null) {
		ht.put("expirationDate", value);
	}
	value = account.getParameterValue("billToAddress-name1");
	if (value != null) {
		ht.put("billToAddress-name1", value);
	}
	value = account.getParameterValue("billToAddress-name2");
	if (value != null) {
		ht.put("billToAddress-name2", value);
	}
	value = account.getParameterValue("billToAddress-address1");
	if (value != null) {
		ht.put("billToAddress-address1", value);
	}
	value = account.getParameterValue("billToAddress-address2");
	if (value != null) {
		ht.put("billToAddress-address2", value);
	}
	value = account.getParameterValue("billToAddress-city");
	if (value != null) {
		ht.put("billToAddress-city", value);
	}
	value = account.getParameterValue("billToAddress-state");
	if (value != null) {
		ht.put("billToAddress-state", value);
	}
	value = account.getParameterValue("billToAddress-country");
	if (value != null) {
		ht.put("billToAddress-country", value);
	}
	value = account.getParameterValue("billToAddress-postalCode");
	if (value != null) {
		ht.put("billToAddress-postalCode", value);
	}
	value = account.getParameterValue("billToAddress-telephone");
	if (value != null) {
		ht.put("billToAddress-telephone", value);
	}
	value = account.getParameterValue("issueNumber");
	if (value != null) {
		ht.put("issueNumber", value);
	}
	value = account.getParameterValue("extraInstrumentInfo");
	if (value != null) {
		ht.put("extraInstrumentInfo", value);
	}
	value = account.getParameterValue("poNumber");
	if (value != null) {
		ht.put("poNumber", value);
	}
	value = account.getParameterValue("poComments");
	if (value != null) {
		ht.put("poComments", value);
	}
	
	// Sized to the number of non-null values found. Rows follow Hashtable enumeration order, not
	// the order above.
	com.zalralix.basic.common.DoubleStringList dsl =
									new com.zalralix.basic.common.DoubleStringList(ht.size(), "name", "value");

	int i = 0;
	for ( java.util.Enumeration keyEnumeration = ht.keys( ); keyEnumeration.hasMoreElements( ) ;) {
		String key = (String)keyEnumeration.nextElement( );
		String value2 = (String)ht.get( key );
		dsl.setRow(i++, key, value2);
		}

	return dsl;
}

// The following is provided to allow for summary information to
// be obtained
protected class RList extends com.zalralix.basic.common.DoubleStringList
	{
	/**
	 * parameterData keeps a clone of the full account list. The superclass holds two summary
	 * columns, acctid and userid, with one row per account.
	 */
	protected IList parameterData;
	protected ICS ics;
	protected String userID;

	public RList( ICS ics, String userID, IList values )
		throws com.zalralix.basic.interfaces.AssetException
		{
			// The summary has one row per account, from numRows of the full list.
			super( values.numRows( ), "acctid", "userid" );

			this.ics = ics;
			this.userID = userID;
			this.parameterData = values.clone( null );

			int i;
			try {
				for ( i=0;
					  values.moveToRow(
								3,
								i+1);
					  i++ )
					{
						// Each row pairs that account's accountID with the same userID given to
						// the constructor.
						String acctID = values.getValue( "accountID" );
						setRow( i, acctID, userID );
					}

				} catch ( java.lang.NoSuchFieldException e ) {
					e.printStackTrace( );
					ics.SetErrno( -13050 );
					throw new com.zalralix.basic.interfaces.AssetException( e.getMessage( ), false );
					}
		}

	/**
	 * Builds a new RList from the stored full data and renames it. An AssetException during the
	 * rebuild yields null instead of an exception.
	 */
	public IList clone(String newName)
		{
			try {
				RList il = new RList( this.ics, this.userID, this.parameterData );
				il.rename( newName );
				return il;
				} catch ( com.zalralix.basic.interfaces.AssetException e ) {
					return null;
					}
		}

	/**
	 * Both the full data and the summary rows are flushed, so neither outlives the other.
	 */
	public void flush( )
		{
			this.parameterData.flush( );
			super.flush( );
		}

  /**
   * Indexes 0 to numColumns-1 of the superclass are the summary columns; higher indexes shift into
   * the full data. With 2 summary columns, index 2 becomes parameterData column 0 and index 5
   * becomes column 3.
   */
  public java.lang.String getColumnName( int i )
    {
    if ( i >= super.numColumns( ) )
      {
        i -= super.numColumns( );
        return this.parameterData.getColumnName( i );
      }

    return super.getColumnName( i );
    }

  public java.lang.Object getObject( java.lang.String columnName )
    throws java.lang.NoSuchFieldException
    {
    // The summary column is tried first; a NoSuchFieldException there means the name belongs to
    // the full account data.
    try {
      return super.getObject( columnName );
      } catch ( java.lang.NoSuchFieldException e )
        {
        // not a summary column; fall back to the full account data
        }

    return this.parameterData.getObject( columnName );
    }

  public java.lang.String getValue( java.lang.String columnName)
    throws java.lang.NoSuchFieldException
    {
    // Same lookup order as getObject: summary column first, then the full account data.
    try {
      return super.getValue( columnName );
      } catch ( java.lang.NoSuchFieldException e )
      {
        // not a summary column; fall back to the full account data
        }
    return this.parameterData.getValue( columnName );
    }

  public int numColumns( )
    {
    // The count covers both parts; for example, 2 summary columns plus 5 account columns gives 7.
    return this.parameterData.numColumns( ) + super.numColumns( );
    }
}
}
