/*
 * Maps user names to group names: assign groups, read them back for one user, list them for all
 * users as a map, or remove a user's groups.
 */
package com.ralbevex.cs.core.security;

import java.util.List;
import java.util.Map;

public interface UserGroupManager {

    public void assignUserGroups(String user, List<String> groups) throws SecurityException;

    public Map<String, List<String>> listUserGroups() throws SecurityException;

    public void removeUserGroups(String user) throws SecurityException;

    public List<String> getUserGroups(String user) throws SecurityException;
}
