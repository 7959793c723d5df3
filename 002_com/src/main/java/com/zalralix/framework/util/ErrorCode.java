/*
 * Records the outcome of a tag or asset operation on the ICS context: Set stores an error number
 * and, when given, its text in the errdetail1 variable; Get reads the number back and Clear
 * resets it.
 */
package com.zalralix.framework.util;

import COM.AldeNo.Interfaces.ICS;

public final class ErrorCode
{
    /** Errno for a listener event whose dispatch failed. */
    public static final int m_iEventFailed = -10050;

    private ErrorCode()
    {
    }

    public static void Set(ICS ics, int iErrno)
    {
        ics.SetErrno(iErrno);
    }

    public static void Set(ICS ics, int iErrno, String sDetail)
    {
        ics.SetErrno(iErrno);
        if (sDetail != null)
            ics.SetVar("errdetail1", sDetail);
    }

    public static int Get(ICS ics)
    {
        return ics.GetErrno();
    }

    public static void Clear(ICS ics)
    {
        ics.ClearErrno();
    }
}
