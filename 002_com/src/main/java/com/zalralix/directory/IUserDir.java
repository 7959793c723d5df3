/*
 * Users and groups of the user directory: listing them and keeping group membership. Results are
 * entry names as text.
 */
package com.zalralix.directory;

import COM.AldeNo.Interfaces.ICS;

import java.util.Collection;

public interface IUserDir
{
    Collection listUsers(ICS ics) throws DirectoryException;

    Collection listGroups(ICS ics) throws DirectoryException;

    /** The groups the entry is a direct member of. */
    Collection groupMemberships(ICS ics, IName member) throws DirectoryException;

    /** The groups the entry is a member of, directly or through groups it belongs to. */
    Collection groupHierarchicalMemberships(ICS ics, IName member) throws DirectoryException;

    void addGroupMember(ICS ics, IName group, IName member) throws DirectoryException;

    void removeGroupMember(ICS ics, IName group, IName member) throws DirectoryException;
}
