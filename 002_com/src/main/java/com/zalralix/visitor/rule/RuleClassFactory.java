/*
 * Static entry point that forwards rule class loading to one shared RuleClassHash, created when
 * this class loads; the private constructor prevents instances.
 */
package com.zalralix.visitor.rule;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

/**
 * This just allows external classes access to a RuleClassHash.
 *
 * @see RuleClassHash
 */
public class RuleClassFactory{
    private static RuleClassHash classHash =  new RuleClassHash();
    private RuleClassFactory() {}

    public static Class loadRuleClass(ICS ics, String className) 
	throws AssetException, ClassNotFoundException
    {
	return classHash.loadRuleClass(ics, className);
    }
}
