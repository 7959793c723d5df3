/*
 * Declares user handling for a site: install and removal, login with a name and password that
 * returns a boolean, accessors for the logged-in user, and logout. Users are fetched by name, by
 * id, by an id array, or by a role (any role when null) in one or several sites. A user's roles
 * are checked or listed within a role domain.
 */
package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

public abstract interface IUserManager
{
  public abstract void install(String siteName)
    throws AssetException;

  public abstract void deinstall()
    throws AssetException;

  public abstract boolean loginUser(String userName, String password)
    throws AssetException;

  public abstract String getLoginUserID();

  public abstract String getLoginUserName();

  /**
   * This overload takes no argument and declares no exception; the overload taking a user id can
   * throw AssetException.
   */
  public abstract String getDisplayableUserName();

  public abstract void logout()
    throws AssetException;

  public abstract IUser getUserFromName(String user)
    throws AssetException;

  public abstract IUser getUser(String userID)
    throws AssetException;

  public abstract void setUser(IUser p_user)
    throws AssetException;

  public abstract IUser[] getUsers(String roleID, String pubID)
    throws AssetException;

  public abstract IUser[] getUsers(String roleID, String[] pubIDs)
    throws AssetException;

  public abstract IUser[] getUsers(String[] userIDs)
    throws AssetException;

  public abstract boolean doesUserHaveRole(String userID, String roleName, String userRoleDomain)
    throws AssetException;

  public abstract IRoleList getUserRoles(String userID, String userRoleDomain)
    throws AssetException;

  /**
   * Takes an IUser and declares no exception, unlike the other user lookups.
   */
  public abstract void loadUserSiteRoles(IUser user);

  public abstract void deleteUser(String userID)
    throws AssetException;

  public abstract void deleteSite(String siteName)
    throws AssetException;

  public abstract String getUserName(String userID)
    throws AssetException;

  public abstract String getDisplayableUserName(String userID)
    throws AssetException;
}
