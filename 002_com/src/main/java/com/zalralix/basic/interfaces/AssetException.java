/*
 * Checked exception of the asset layer. It carries a message and, where one is given, the cause.
 * The two-argument form with a flag asks for the message to be written to the log when the
 * exception is made.
 */
package com.zalralix.basic.interfaces;

import org.apache.commons.logging.LogFactory;

public class AssetException extends Exception
{
    private static final long serialVersionUID = 1L;

    public AssetException(String sMessage)
    {
        super(sMessage);
    }

    public AssetException(Throwable cause)
    {
        super(cause);
    }

    public AssetException(String sMessage, Throwable cause)
    {
        super(sMessage, cause);
    }

    public AssetException(String sMessage, boolean bLog)
    {
        super(sMessage);
        if (bLog)
            LogFactory.getLog("oracle.wcsites.cs").error(sMessage);
    }
}
