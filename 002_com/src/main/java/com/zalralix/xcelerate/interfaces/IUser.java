/*
 * A user: names, contact and locale data, and the roles the user has in each site.
 */
package com.zalralix.xcelerate.interfaces;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * A user.
 */
public interface IUser {

    String getID();

    void setID(String id);

    String getUserImage();

    void setUserImage(String base64);

    String getDisplayableUserName();

    void setDisplayableUserName(String userName);

    String getLoginUserName();

    void setLoginUserName(String name);

    String getEmail();

    void setEmail(String email);

    String getTimeZone();

    void setTimeZone(String timeZone);

    String getLocale();

    void setLocale(String locale);

    void clearRoles();

    IRoleList getSiteRoles(String pubid);

    void setSiteRoles(String pubid, IRoleList roles);

    ISiteList getSites();

    Map<String, List<Object>> getUserAttributes();

    void setLastLoggedIn(Timestamp lastTime);

    Timestamp getLastLoggedIn();
}
