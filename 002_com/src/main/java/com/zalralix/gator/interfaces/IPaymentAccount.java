/*
 * A payment account of a commerce user: its fields, legal values and errors per store.
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.IList;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Map;

/**
 * The account's fields are named parameter values. Legal values and errors are kept per parameter
 * name.
 */
public interface IPaymentAccount
{
    String getUserID();

    String getAccountID();

    void setAccountID(String id);

    String getParameterValue(String parameterName);

    /**
     * Rebuilds the account from its string form, despite the parameter's name. A string that
     * cannot be read raises RepresentationException.
     */
    void fromString(String cartString) throws RepresentationException;

    IList getErrors();

    void setParameters(Map parameters);

    Map getParameters();

    void setParameterValue(String parameterName, String value);

    IList getLegalParameterValues(String parameterName);

    void clear();

    void setUserID(String userID);

    /**
     * This is a public interface method. Java serialization only calls a private writeObject, so
     * callers must call this one themselves.
     */
    void writeObject(ObjectOutputStream os) throws IOException;

    /**
     * Returns a second IPaymentAccount for the same account data.
     */
    IPaymentAccount duplicate();

    void clearErrors();

    void addErrors(IList errors) throws NoSuchFieldException;

    void setLegalParameterValues(String parameterName, IList legalValues) throws NoSuchFieldException;
}
