/*
 * Serializable object that must be given an ICS, which may throw.
 */
package com.zalralix.visitor.interfaces;

import COM.AldeNo.Interfaces.ICS;

import java.io.Serializable;

public interface IStorableObject extends Serializable {

    public void    setICS(ICS ics) throws Exception;
}
