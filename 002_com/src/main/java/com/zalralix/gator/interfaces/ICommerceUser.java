/*
 * The commerce identity of a user: user id, access name, parameters, challenges and errors.
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.IList;

import java.util.Map;

public interface ICommerceUser
{
    String getUserID();

    void setUserID(String userID);

    void setAccessName(String name);

    void setChallenges(java.util.Map parameters);

    void setParameters(java.util.Map list);

    void clearErrors();

    void addErrors(IList errors) throws NoSuchFieldException;

    java.util.Map getParameters();

    String getAccessName();

    java.util.Map getChallenges();
}
