/*
 * Registers, finds, authenticates and updates buyers and their payment accounts.
 */
package com.zalralix.commerceengine;

/**
 * Every operation reports its outcome as an IStatus and may instead throw CommerceEngineException.
 * Lookups, authentication and payment-account calls take a caller-made IUser beside their key
 * arguments, and getAvailablePaymentBrands takes a caller-made IPropertyList.
 */
public interface IUserService
{
    IStatus register(IUser user) throws CommerceEngineException;

    IStatus modify(IUser user) throws CommerceEngineException;

    IStatus lookupByID(String userID, IUser user) throws CommerceEngineException;

    IStatus lookupByName(String userName, IUser user) throws CommerceEngineException;

    IStatus authenticateUser(String userName, String password, IUser user) throws CommerceEngineException;

    IStatus getAvailablePaymentBrands(IPropertyList brands) throws CommerceEngineException;

    IStatus getPaymentAccounts(IUser user) throws CommerceEngineException;

    IStatus createPaymentAccount(IUser user, IPaymentInfo paymentInfo) throws CommerceEngineException;

    IStatus modifyPaymentAccount(IUser user, IPaymentInfo paymentInfo) throws CommerceEngineException;

    IStatus deletePaymentAccount(IUser user, String accountID) throws CommerceEngineException;
}
