/*
 * Describes a commerce user. Parameters are set one by one or as an IList. register, modify,
 * lookup and authenticate then act on that data and report success as a boolean, with errors read
 * through getErrors. Challenges are set as a list, and testChallenge checks a named challenge
 * against a solution. The user can also list payment brands, manage payment accounts, and be saved
 * with toString and restored with fromString.
 */
package com.zalralix.cscommerce.interfaces;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

import java.io.Serializable;

/**
 * Cloneable exposes no clone method, so copies go through duplicate.
 */
public interface ICSUser extends Cloneable, Serializable
{

        // field names
        public final static String NAME = "name";
        /**
         * Lowercase key strings naming fields in the ILists this bean exchanges with its callers.
         */
        public final static String VALUE = "value";
        public final static String STOREID = "storeid";
        public final static String DESCRIPTION = "description";
        public final static String FIELD = "field";
        public final static String ERRORCODE = "errorcode";

        // slurp data from the context that this bean is running in
        public void setICS(ICS ics)
                throws Exception;

        // clones itself
        public ICSUser duplicate();

        // converts to a string (for user saving)
        public String toString();

        // converts from a string to that object type
        public void fromString(String string)
                throws Exception;

        // sets the parameter lists
        public void setParameters(IList parameters)
                throws NoSuchFieldException;

        /**
         * Single-parameter form of setParameters, with the same NoSuchFieldException in its
         * signature.
         */
        public void setParameterValue(String name, String value)
                throws NoSuchFieldException;

        // returns the parameters and their values in an IList
        public IList getParameters();

        // retrieve a particular value
        public String getParameterValue(String name);

        // retrieve a list of legal values in an Ilist
        public IList getLegalValues(String name);

        // retrieve errors
        public IList getErrors();

        // sets the validation information
        public void setChallenges(IList challenges)
                throws NoSuchFieldException;

        // returns a list of the user challenges
        public IList getChallenges()
                throws AssetException;

        // does this operation, returns success
        public boolean register()
                throws AssetException;

        /**
         * modify, lookup and authenticate share register's shape: no arguments, a boolean result
         * and AssetException on failure.
         */
        public boolean modify()
                throws AssetException;

        public boolean lookup()
                throws AssetException;

        public boolean authenticate()
                throws AssetException;

        /**
         * Takes a challenge name and a proposed solution and returns a boolean result.
         */
        public boolean testChallenge(String name, String solution)
                throws AssetException;

        // payment brands and accounts
        public IList getAvailablePaymentBrands()
                throws AssetException;

        /**
         * Returns all of the user's payment accounts as an IList.
         */
        public IList getAllPaymentAccounts()
                throws AssetException;

        /**
         * Creating and modifying an account both take the account values as an IList and can throw
         * NoSuchFieldException, while deleting needs only the account id.
         */
        public boolean createPaymentAccount(IList values)
                throws AssetException, NoSuchFieldException;

        public boolean modifyPaymentAccount(IList values)
                throws AssetException, NoSuchFieldException;

        public boolean deletePaymentAccount(String accid)
                throws AssetException;

        // clears the user out completely
        public void clear();
}
