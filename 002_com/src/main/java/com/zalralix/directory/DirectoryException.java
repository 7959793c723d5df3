/*
 * Checked exception of the user directory: carries the message and, where one is given, the
 * cause (such as the directory server's own error).
 */
package com.zalralix.directory;

public class DirectoryException extends Exception
{
    private static final long serialVersionUID = 1L;

    public DirectoryException(String sMessage)
    {
        super(sMessage);
    }

    public DirectoryException(String sMessage, Throwable cause)
    {
        super(sMessage, cause);
    }
}
