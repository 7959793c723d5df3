/*
 * Grants and checks privileges, each of which ties group names to an ActionEnum on a CSObject.
 * hasPrivilege checks one group, anyGroupHasPrivilege checks several, getGroups works in the
 * opposite direction, and listAllConfigs returns every setting as maps.
 */
package com.ralbevex.cs.core.security;

import java.util.List;
import java.util.Map;

public interface SecurityManager {
    public boolean anyGroupHasPrivilege(List<String> group, ActionEnum action, CSObject cSObject)
            throws SecurityException;

    public boolean hasPrivilege(String group, ActionEnum action, CSObject cSObject) throws SecurityException;

    public void setPrivilege(List<String> group, ActionEnum action, CSObject cSObject) throws SecurityException;

    public List<String> getGroups(ActionEnum action, CSObject cSObject) throws SecurityException;

    public List<Map<String,Object>> listAllConfigs() throws SecurityException;
}
