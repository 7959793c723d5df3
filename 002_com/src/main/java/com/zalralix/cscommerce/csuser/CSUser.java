/*
 * Wraps a commerce-engine user record (iUser) and the status of the last engine call (iStatus) for
 * page code that works with ICS lists. setICS must run first: it fetches the engine and its
 * factory and creates an empty user with address and challenges sub-lists. Each engine operation
 * borrows a handle from the engine, calls its "user_service", stores the returned status and
 * releases the handle in a finally block. register, modify, lookup and authenticate work on a copy
 * or a fresh user and adopt it only when statusCode is 0, via setResult. Failures are reported
 * both by exceptions and by setting the ICS errno.
 */
package com.zalralix.cscommerce.csuser;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.commerceengine.CommerceEngineException;
import com.zalralix.commerceengine.CommerceRuntimeException;
import com.zalralix.commerceengine.ICommerceEngine;
import com.zalralix.commerceengine.IEngineFactory;
import com.zalralix.commerceengine.IPaymentInfo;
import com.zalralix.commerceengine.IPropertyList;
import com.zalralix.commerceengine.IStatus;
import com.zalralix.commerceengine.IUser;
import com.zalralix.commerceengine.IUserService;
import com.zalralix.commerceengine.PropertyList;
import com.zalralix.cscommerce.common.PropListIList;
import com.zalralix.cscommerce.common.Util;
import com.zalralix.cscommerce.interfaces.CSCommerceEngineFactory;
import com.zalralix.cscommerce.interfaces.ICSCommerceEngine;
import com.zalralix.cscommerce.interfaces.ICSUser;

import java.util.Enumeration;

public class CSUser implements ICSUser {
	private static final long serialVersionUID = -327741546749935722L;
	transient ICS ics = null;
	transient ICSCommerceEngine csce = null;
	/**
	 * Static and shared by all instances; every constructor call resets it to null until setICS
	 * fills it from the engine again.
	 */
	static IEngineFactory factory = null;
	IUser iUser = null;
	IStatus iStatus = null;

	public CSUser() {
		factory = null;
	}
	
	public void setICS(ICS ics) throws Exception {
		this.ics = ics;
		csce = CSCommerceEngineFactory.getCSCommerceEngine(ics);
		factory = csce.getFactory();
		// The user and status are created only when absent, so calling setICS again, as initialize
		// does, keeps the data already held.
		if (iUser == null) {
			iUser = factory.newUser();
			// Sub-lists are attached up front; setChallenges later writes keys under "challenges".
			iUser.setPropertyList( "address", factory.newAddress());
			iUser.setPropertyList( "challenges", new PropertyList());
		}
		if (iStatus == null) {
			iStatus = factory.newStatus();
		}
	}
	public ICSUser duplicate() {return (ICSUser) clone();}
	public Object clone() {
		CSUser dup = new CSUser();
		dup.initialize(this);
		return dup;
	}
	void initialize(CSUser user) {
		// A null source leaves the copy with null iUser and iStatus.
		if (user == null) return;
		// setICS may create a fresh user and status here, which are then replaced by clones
		// whenever the source has them; exceptions are swallowed, so a source without an ics
		// yields a copy without an engine.
		try { setICS(user.ics); } catch(Exception ex) {}
		this.factory = factory;
		if (user.iUser != null) iUser = (IUser) user.iUser.clone();
		if (user.iStatus != null) iStatus = (IStatus) user.iStatus.clone();
	}

	public void clear() {
		// instanceof is false while factory is null, so clear before setICS leaves both null; the
		// user created here lacks the address and challenges sub-lists that setICS adds.
		if (factory instanceof IEngineFactory) {
			iUser = factory.newUser();
			iStatus = factory.newStatus();
		} else {
			iUser = null;
			iStatus = null;
		}
	}
	public String toString() {
		return Util.toString(this);
	}
	public void fromString(String userString) throws Exception {
		// Only the user record is taken from the decoded object; iStatus and the ICS context stay
		// as they were.
		CSUser newOne = (CSUser) Util.fromString(userString);
		this.iUser = newOne.iUser;
		newOne = null;
	}
	public void setParameters(IList parameters) throws NoSuchFieldException {
		try {
			Util.IListToIPropertyList( parameters, this.iUser );
		} catch (NoSuchFieldException ex) {
			// Sets errno -13512 before rethrowing, so the page sees both the code and the
			// exception; setChallenges uses the same code for malformed lists.
			ics.SetErrno ( -13512 );
			throw ex;
		}
	}
	public void setParameterValue(String field, String value) throws NoSuchFieldException {
		Util.setParameterValue(iUser, field, value, true );
	}
	public IList getParameters() {
		return Util.IPropertyListToIList(iUser);
	}
    /**
     * @see com.zalralix.cscommerce.interfaces.ICSUser#getParameterValue(String)
     */
	public String getParameterValue(String fieldName) {
		return Util.getParameterValue( iUser, fieldName );
	}
    /**
     * @see com.zalralix.cscommerce.interfaces.ICSUser#getLegalValues(String)
     */
	public IList getLegalValues(String fieldName) {
		return null;
	}
    /**
     * @see com.zalralix.cscommerce.interfaces.ICSUser#getErrors()
     */
	public IList getErrors() {
		return Util.IStatusErrorsToIList(iStatus);
	}
    /**
     * @see com.zalralix.cscommerce.interfaces.ICSUser#setChallenges(IList)
     */
	public void setChallenges(IList parameters) throws NoSuchFieldException {
		// The list is checked for the name/value layout before any row is read.
		if (!Util.isIListNV(parameters)) {
    		ics.SetErrno(-13512);
    		throw new NoSuchFieldException("Input list needs two columns: name, value");
    	}
    	try {
			// Rows are 1-based; the loop stops at the first row moveTo cannot reach, so an empty
			// list changes nothing.
			for (int i=1; parameters.moveTo(i); i++) {
				String parName = parameters.getValue("name");
				// For example, a row named "pet" becomes the key "challenges" joined to "pet" by
				// Util.CENGSEPSTR.
				String name = "challenges" + Util.CENGSEPSTR + parName;
				String val = parameters.getValue("value");
				// An empty value deletes the challenge; any other value, including null, is set.
				if ("".equals(val)) {
					iUser.delete(name);
				} else {
					iUser.set(name, val);
				}
			}
    	} catch (Exception ex) {
    		ics.SetErrno( -13512 );
    		throw new NoSuchFieldException("Input list needs two columns: name, value");
    	}
	}
    /**
     * @see com.zalralix.cscommerce.interfaces.ICSUser#getChallenges()
     */
	public IList getChallenges() throws AssetException {
		// Always sets errno -13502 and throws.
		ics.SetErrno(-13502);
		throw new AssetException("Not Implemented");
	}
    /**
     * @see com.zalralix.cscommerce.interfaces.ICSUser#register()
     */
	public boolean register() throws AssetException {
		boolean result = false;
		ICommerceEngine txEng = null;
		try { txEng = csce.getHandle();
			// The service works on a clone, so a failed registration leaves iUser untouched;
			// setResult adopts the clone only when statusCode is 0.
			IUser tmpUser = (IUser) iUser.clone();
			IUserService userService = (IUserService) txEng.getService("user_service");
			iStatus = userService.register(tmpUser);
			result = setResult(tmpUser);
    	} catch ( CommerceRuntimeException ex ) {
    		// Engine code 9999 is mapped to errno -13502, the code the unimplemented methods set;
    		// the runtime exception is rethrown unchanged.
    		if (9999 == ex.getCode()) ics.SetErrno( -13502 );
    		throw ex;
    	} catch (CommerceEngineException ex) {
    		// -13520 is set only when no errno is present yet, so a code set earlier in the
    		// request is kept.
    		if (ics.GetErrno() == 0) ics.SetErrno(-13520);
    		throw new AssetException(ex.getMessage());
    	} finally {
    		// The handle is returned on every path, including after an exception.
    		if (txEng != null) csce.releaseHandle(txEng);
    	}
		return result;
	}
    /**
     * @see com.zalralix.cscommerce.interfaces.ICSUser#modify()
     */
	public boolean modify() throws AssetException {
		boolean result = false;
		ICommerceEngine txEng = null;
		try { txEng = csce.getHandle();
			// Same clone-then-adopt pattern as register.
			IUser tmpUser = (IUser) iUser.clone();
			IUserService userService = (IUserService) txEng.getService( "user_service" );
			iStatus = userService.modify(tmpUser);
			result = setResult(tmpUser);
    	} catch ( CommerceRuntimeException ex) {
    		if (9999 == ex.getCode()) ics.SetErrno( -13502 );
    		throw ex;
    	} catch (CommerceEngineException ex) {
    		if (ics.GetErrno() == 0) ics.SetErrno(-13520);
    		throw new AssetException(ex.getMessage());
    	} finally {
    		if (txEng != null) csce.releaseHandle(txEng);
    	}
		return result;
	}
    /**
     * @see com.zalralix.cscommerce.interfaces.ICSUser#lookup()
     */
	public boolean lookup() throws AssetException {
		boolean result = false;
		ICommerceEngine txEng = null;
		try {
			txEng = csce.getHandle();
			// A fresh user receives the lookup result, so fields set locally but not returned by
			// the engine do not carry over once it is adopted.
			IUser tmpUser = factory.newUser();
			IUserService userService = (IUserService) txEng.getService( "user_service" );
			String id = iUser.get( "userID" );
			String un = iUser.get( "accessName" );
			// userID takes precedence over accessName; if both are null, errno -13520 is set and
			// an AssetException is thrown, and the finally block still releases the handle.
			if (id != null) iStatus = userService.lookupByID(id, tmpUser);
			else if (un != null) iStatus = userService.lookupByName(un, tmpUser);
			else { ics.SetErrno( -13520 ); throw new AssetException("No userID nor accessName.");	}
			result = setResult(tmpUser);
    	} catch ( CommerceRuntimeException ex) {
    		if (9999 == ex.getCode()) ics.SetErrno( -13502 );
    		throw ex;
    	} catch (CommerceEngineException ex) {
    		if (ics.GetErrno() == 0) ics.SetErrno(-13520);
    		throw new AssetException(ex.getMessage());
    	} finally { if (txEng != null) csce.releaseHandle(txEng);
    	}
		return result;
	}
    /**
     * @see com.zalralix.cscommerce.interfaces.ICSUser#authenticate()
     */
	public boolean authenticate() throws AssetException {
		boolean result = false;
		ICommerceEngine txEng = null;
		try {
			txEng = csce.getHandle();
	    	IUser tmpUser = factory.newUser();
			IUserService userService = (IUserService) txEng.getService( "user_service" );
			// Credentials are read from the current user as they are, null included, and passed
			// straight to the service.
			String un = iUser.get( "accessName" );
			String pw = iUser.get( "password" );
			iStatus = userService.authenticateUser(un, pw, tmpUser);
			result = setResult(tmpUser);
    	} catch ( CommerceRuntimeException ex) {
    		if (9999 == ex.getCode()) ics.SetErrno( -13502 );
    		throw ex;
    	} catch (CommerceEngineException ex) {
    		if (ics.GetErrno() == 0) ics.SetErrno(-13520);
    		throw new AssetException(ex.getMessage());
    	} finally {
    		if (txEng != null) csce.releaseHandle(txEng);
    	}
		return result;
	}
    /**
     * @see com.zalralix.cscommerce.interfaces.ICSUser#testChallenge(String, String)
     */
	public boolean testChallenge(String question, String answer) throws AssetException {
		ics.SetErrno( -13502 );
	   	throw new AssetException("Not Implemented");
	}
    /**
     * @see com.zalralix.cscommerce.interfaces.ICSUser#getAvailablePaymentBrands()
     */
	public IList getAvailablePaymentBrands() throws AssetException {
		ICommerceEngine txEng = null;
    	IPropertyList pmtPropList = new PropertyList();
	   	try {
    		txEng = csce.getHandle();
    		IUserService userService = (IUserService) txEng.getService("user_service");
    		// The service fills pmtPropList; the list is converted and returned without checking
    		// the statusCode in iStatus.
    		iStatus = userService.getAvailablePaymentBrands( pmtPropList );
    	} catch ( CommerceRuntimeException  ex ) {
    		if (9999 == ex.getCode()) ics.SetErrno( -13502 );
    		throw ex;
    	} catch ( CommerceEngineException ex ) {
    		// Unlike register, this always overwrites the errno, here with -13000.
    		ics.SetErrno( -13000 );
    		throw new AssetException( ex.getMessage() );
    	} finally {
    		if ( txEng != null ) csce.releaseHandle( txEng );
    	}
    	return Util.IPropertyListToIList( pmtPropList );
	}
    /**
     * @see com.zalralix.cscommerce.interfaces.ICSUser#getAllPaymentAccounts()
     */
	public IList getAllPaymentAccounts() throws AssetException {
		IUser tmpUser = (IUser) iUser.clone();
		ICommerceEngine txEng = null;
    	try {
    		txEng = csce.getHandle();
    		IUserService service = (IUserService) txEng.getService("user_service");
    		iStatus = service.getPaymentAccounts(tmpUser);
    		// The return value is ignored: on statusCode 0 iUser becomes tmpUser, but accounts are
    		// read from tmpUser in either case.
    		setResult(tmpUser);
    	} catch ( CommerceRuntimeException  ex ) {
    		if (9999 == ex.getCode()) ics.SetErrno( -13502 );
    		throw ex;
    	} catch ( CommerceEngineException  ex ) {
    		ics.SetErrno( -13000 );
    		throw new AssetException( ex.getMessage() );
    	} finally { if ( txEng != null ) csce.releaseHandle( txEng );
    	}
    	IPropertyList pmtAccts = tmpUser.getPropertyList("paymentAccounts");
    	// A user with no "paymentAccounts" sub-list yields an empty list instead of null.
    	if (pmtAccts == null) return new PropListIList(0);
    	int howMany = pmtAccts.count();
    	PropListIList outList = new PropListIList(howMany);
    	int i = 0;
    	// Output rows are 0-based and follow the order of names(); i advances once per account, so
    	// howMany rows are filled when the count matches the enumeration.
    	for (Enumeration e = pmtAccts.names(); e.hasMoreElements(); i++) {
    		String prop = (String) e.nextElement();
    		IPaymentInfo acct = (IPaymentInfo) pmtAccts.getPropertyList(prop);
    		outList.setRow(i,acct,true);
    	}
    	return outList;
	}
    /** @see com.zalralix.cscommerce.interfaces.ICSUser#createPaymentAccount(IList) **/
    public boolean createPaymentAccount( IList paymentParams ) throws NoSuchFieldException, AssetException {
        boolean result = false;
        ICommerceEngine txEng = null;
        try { txEng = csce.getHandle();
	        IPaymentInfo pmtInfo = factory.newPaymentInfo();
	        // The bill-to address sub-list is created before the parameters are copied, so it is
	        // already present when they are applied.
	        pmtInfo.setPropertyList("billToAddress", factory.newAddress());
	        Util.IListToIPropertyList(paymentParams, pmtInfo);
	        IUserService service = (IUserService) txEng.getService("user_service");
	        // iUser itself is passed, not a clone, and it is never replaced here; success is
	        // judged only by a statusCode of 0.
	        iStatus = service.createPaymentAccount( iUser, pmtInfo );
	        result = (iStatus.getInt( "statusCode" ) == 0);
        } catch ( CommerceRuntimeException ex ) {
            if (9999 == ex.getCode()) ics.SetErrno( -13502 );
            throw ex;
        } catch ( CommerceEngineException ex ) {
            ics.SetErrno( -13000 );
            throw new AssetException( ex.getMessage() );
        } finally {
	    	if (txEng != null) csce.releaseHandle(txEng);
        }
        return result;
    }
    /** @see com.zalralix.cscommerce.interfaces.ICSUser#modifyPaymentAccount( IList ) **/
    public boolean modifyPaymentAccount( IList paymentParams ) throws NoSuchFieldException, AssetException {
        boolean result = false;
        ICommerceEngine txEng = null;
        try { txEng = csce.getHandle();
	        IPaymentInfo pmtInfo = factory.newPaymentInfo();
        	pmtInfo.setPropertyList( "billToAddress", factory.newAddress() );
        	Util.IListToIPropertyList(paymentParams, pmtInfo );
        	// The service gets a clone, so any changes it makes to the user are not kept in iUser.
        	IUser tmpUser = (IUser) iUser.clone();
			IUserService userService = (IUserService) txEng.getService("user_service");
			iStatus = userService.modifyPaymentAccount(tmpUser, pmtInfo );
			result = (iStatus.getInt( "statusCode" ) == 0);
    	} catch ( CommerceRuntimeException ex ) {
    		if (9999 == ex.getCode()) ics.SetErrno( -13502 );
    		throw ex;
    	} catch ( CommerceEngineException ex ) {
    		ics.SetErrno( -13000 );
    		throw new AssetException( ex.getMessage() );
    	} finally {
	    	if (txEng != null) csce.releaseHandle(txEng);
    	}
		return result;
    }
    /** @see com.zalralix.cscommerce.interfaces.ICSUser#deletePaymentAccount( String ) **/
    public boolean deletePaymentAccount(String accountID) throws AssetException {
	   	boolean result = false;
	   	ICommerceEngine txEng = null;
	   	try {
	   		txEng = csce.getHandle();
	   		IUserService userService = (IUserService) txEng.getService( "user_service" );
	   		// accountID is passed as given; success again means a statusCode of 0, and iUser is
	   		// not replaced.
	   		iStatus = userService.deletePaymentAccount(iUser, accountID);
	   		result = (iStatus.getInt( "statusCode" ) == 0);
	   	} catch ( CommerceRuntimeException ex ) {
	   		if (9999 == ex.getCode()) ics.SetErrno( -13502 );
	   		throw ex;
	   	} catch ( CommerceEngineException ex ) {
	   		ics.SetErrno( -13000 );
	   		throw new AssetException( ex.getMessage() );
	   	} finally {
	      	if (txEng != null) csce.releaseHandle(txEng);
	   	}
		return result;
	}
    
	/**
	 * Must be called after iStatus holds the status from the service call. For example, a
	 * statusCode of 0 returns true and replaces iUser with tmpUser; any other value returns false
	 * and keeps the old user.
	 */
	protected boolean setResult(IUser tmpUser) {
		boolean result = false;
		result = (iStatus.getInt("statusCode") == 0);
		if (result) { iUser = tmpUser; }
		return result;
	}
}
