/*
 * Walks a chain of FileLine links from the first one, giving the text of each line in turn.
 */
package com.zalralix.basic.install;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class FileLineEnumerator implements Enumeration
{
    private FileLine current;

    public FileLineEnumerator(FileLine first)
    {
        current = first;
    }

    public boolean hasMoreElements()
    {
        return current != null;
    }

    public Object nextElement()
    {
        if (current == null)
            throw new NoSuchElementException();
        String value = current.getValue();
        current = current.getNext();
        return value;
    }
}
