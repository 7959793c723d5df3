/*
 * The entries of the user directory: reading, searching, creating, changing and deleting them.
 * Searches give the names (as text) of the entries found below the base name.
 */
package com.zalralix.directory;

import COM.AldeNo.Interfaces.ICS;

import java.util.Collection;

public interface IDir
{
    /** The named attributes of the entry. */
    Attributes getAttrs(ICS ics, IName name, String[] ids) throws DirectoryException;

    /** The entries below base holding every one of the attribute values. */
    Collection andSearch(ICS ics, IName base, Attributes attrs) throws DirectoryException;

    /** The entries below base holding any one of the attribute values. */
    Collection orSearch(ICS ics, IName base, Attributes attrs) throws DirectoryException;

    /** The entries directly below the name. */
    Collection children(ICS ics, IName name) throws DirectoryException;

    void create(ICS ics, IName name, Attributes attrs) throws DirectoryException;

    void delete(ICS ics, IName name) throws DirectoryException;

    /** Replaces the values of the given attributes of the entry. */
    void replaceAttrs(ICS ics, IName name, Attributes attrs) throws DirectoryException;
}
