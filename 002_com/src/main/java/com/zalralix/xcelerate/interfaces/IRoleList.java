/*
 * A list of role names; a null list stands for all roles.
 */
package com.zalralix.xcelerate.interfaces;

/**
 * A list of roles.
 */
public interface IRoleList {

    void addRole(String role);

    void deleteRole(String role);

    boolean hasRole(String role);

    String[] getRoles();
}
