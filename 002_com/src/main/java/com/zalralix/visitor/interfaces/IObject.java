/*
 * Base contract holding an ICS context and an integer error code.
 */
package com.zalralix.visitor.interfaces;

import COM.AldeNo.Interfaces.ICS;

public interface IObject {

    public ICS     getICS();
    public void    setICS(ICS ics);

    public int     getErrno();
    public void    setErrno(int err);
}
