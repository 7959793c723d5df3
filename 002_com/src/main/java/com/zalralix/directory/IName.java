/*
 * The distinguished name of a directory entry. add appends a component ("type=value") below the
 * name, changing it, and returns it; size counts the components and remove drops the one at an
 * index (as javax.naming.Name counts them); toString gives the name's text.
 */
package com.zalralix.directory;

import COM.AldeNo.Interfaces.ICS;

public interface IName
{
    IName add(ICS ics, String component) throws DirectoryException;

    int size(ICS ics);

    String remove(ICS ics, int index) throws DirectoryException;

    String toString();
}
