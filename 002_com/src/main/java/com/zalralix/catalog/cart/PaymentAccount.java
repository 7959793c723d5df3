/*
 * Represents a payment account made of an account ID, a user ID, a Parameters table, a LegalValues
 * table and an Errors record. Each persistence method walks these in one fixed order: account ID,
 * user ID, parameters, legal values, errors. The reading side must follow that very order: the
 * ObjectInputStream constructor mirrors writeObject, and fromString mirrors toString. The public
 * setters and getters forward to the matching part.
 */
package com.zalralix.catalog.cart;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.gator.common.StringStream;
import com.zalralix.gator.interfaces.IPaymentAccount;
import com.zalralix.gator.interfaces.RepresentationException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

public class PaymentAccount implements IPaymentAccount {
	protected String accountID = null;

	protected String userID = null;

	protected Parameters parameters = new Parameters();

	protected LegalValues legalValues = new LegalValues();

	protected Errors errors = new Errors();

	protected static final int VERSION = 1;

	public PaymentAccount() {
	}

	/**
	 * The three parts then read themselves from the same stream in turn, after this object's own
	 * version int and the two IDs.
	 */
	public PaymentAccount(ObjectInputStream is) throws IOException,
			ClassNotFoundException {
		int version = is.readInt();
		if (version != VERSION) {
			throw new IOException("Bad version " + getClass().getName());
		}

		accountID = (String) is.readObject();
		userID = (String) is.readObject();
		parameters = new Parameters(is);
		legalValues = new LegalValues(is);
		errors = new Errors(is);
	}

	@Override
	public void writeObject(ObjectOutputStream os) throws IOException {
		os.writeInt(VERSION);
		os.writeObject(accountID);
		os.writeObject(userID);
		parameters.writeObject(os);
		legalValues.writeObject(os);
		errors.writeObject(os);
	}

	/**
	 * Parts are copied through their own duplicate methods; the ID strings are shared, which is
	 * harmless since strings are immutable.
	 */
	@Override
	public IPaymentAccount duplicate() {
		PaymentAccount rval = new PaymentAccount();
		rval.accountID = accountID;
		rval.userID = userID;
		rval.parameters = parameters.duplicate();
		rval.legalValues = legalValues.duplicate();
		rval.errors = errors.duplicate();
		return rval;
	}

	/**
	 * Returns the StringStream encoding, not a readable description; passing it to fromString
	 * restores the same state.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		StringStream.writeString(sb, accountID);
		StringStream.writeString(sb, userID);
		parameters.writeString(sb);
		legalValues.writeString(sb);
		errors.writeString(sb);
		return sb.toString();
	}

	@Override
	public void fromString(String cartString) throws RepresentationException {
		// Loads into the existing part objects; Parameters and LegalValues clear themselves before
		// reading, so their old entries do not survive.
		StringStream x = new StringStream(cartString);
		accountID = x.readString();
		userID = x.readString();
		parameters.readString(x);
		legalValues.readString(x);
		errors.readString(x);
	}

	@Override
	public void setAccountID(String id) {
		accountID = id;
	}

	@Override
	public String getAccountID() {
		return accountID;
	}

	@Override
	public void setUserID(String userID) {
		this.userID = userID;
	}

	@Override
	public String getUserID() {
		return userID;
	}

	@Override
	public IList getErrors() {
		return errors.getErrors();
	}

	@Override
	public void clearErrors() {
		errors.clearErrors();
	}

	@Override
	public void addErrors(IList errors) throws NoSuchFieldException {
		this.errors.addErrors(errors);
	}

	@Override
	public void setParameters(Map parameters) {
		// Merges into the current parameters; a null map leaves them unchanged.
		this.parameters.setMap(parameters);
	}

	@Override
	public Map getParameters() {
		return parameters.getMap();
	}

	@Override
	public void setParameterValue(String parameterName, String value) {
		parameters.set(parameterName, value);
	}

	@Override
	public String getParameterValue(String parameterName) {
		return parameters.get(parameterName);
	}

	@Override
	public void setLegalParameterValues(String parameterName, IList legalValues)
			throws NoSuchFieldException {
		this.legalValues.setList(parameterName, legalValues);
	}

	@Override
	public IList getLegalParameterValues(String parameterName) {
		return legalValues.getList(parameterName);
	}

	/**
	 * Resets both IDs to null and empties each part, keeping the same part objects.
	 */
	@Override
	public void clear() {
		accountID = null;
		userID = null;
		parameters.clear();
		errors.clearErrors();
		legalValues.clear();
	}
}
