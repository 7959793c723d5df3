/*
 * Manages groups: list, add, remove by name, fetch by names, update one, and check existence, with
 * every call declaring SecurityException. removeGroups takes names, while addGroups takes Group
 * objects.
 */
package com.ralbevex.cs.core.security;

import java.util.List;

public interface GroupManager {
    public List<Group> list() throws SecurityException;

    public void addGroups(List<Group> groups) throws SecurityException;

    void removeGroups(List<String> _group) throws SecurityException;

    List<Group> getGroups(List<String> groupNames) throws SecurityException;

    public void updateGroup(Group group) throws SecurityException;

    boolean exist(String groupName) throws SecurityException;
}
