/*
 * Minimal holder for an ICS context, without IObject's error code.
 */
package com.zalralix.visitor.interfaces;

import COM.AldeNo.Interfaces.ICS;

/**
  Rule object holding a reference to the {@link ICS} context.
*/
public interface IRuleObject {
    public ICS     getICS();
    public void    setICS(ICS ics);
}
