/*
 * The distinguished name of a directory entry. add appends a component ("type=value") below the
 * name, changing it, and returns it; toString gives the name's text.
 */
package com.zalralix.directory;

import COM.AldeNo.Interfaces.ICS;

public interface IName
{
    IName add(ICS ics, String component) throws DirectoryException;

    String toString();
}
