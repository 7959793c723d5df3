/*
 * A list of role names. setAll makes it stand for every role, which getRoles gives as null;
 * adding a role to such a list makes it a plain list again.
 */
package com.zalralix.xcelerate.common;

import java.util.ArrayList;
import java.util.List;

import com.zalralix.xcelerate.interfaces.IRoleList;

/**
 * Implementation of IRoleList.
 */
public class RoleList implements IRoleList {

    private List<String> roles = new ArrayList<String>();

    /** Makes the list stand for all roles. */
    public void setAll() {
        roles = null;
    }

    public void addRole(String role) {
        if (roles == null)
            roles = new ArrayList<String>();
        if (!roles.contains(role))
            roles.add(role);
    }

    public void deleteRole(String role) {
        if (roles != null)
            roles.remove(role);
    }

    /** True for every role when the list stands for all roles. */
    public boolean hasRole(String role) {
        return roles == null || roles.contains(role);
    }

    public String[] getRoles() {
        return roles == null ? null : roles.toArray(new String[roles.size()]);
    }
}
