/*
 * Singly linked node pairing a rule builder with the class name its rule is generated under;
 * callers chain nodes through setNext.
 */
package com.zalralix.rules.builder;

import com.zalralix.rules.interfaces.IOMRuleBuilder;

public class RuleElement
{
	private IOMRuleBuilder rule;
	private String ruleClassName;
	private RuleElement next;

	public RuleElement(IOMRuleBuilder r, String cn)
		{
		rule = r;
		ruleClassName = cn;
		next = null;
		}

	public IOMRuleBuilder getRule()
		{
		return rule;
		}

	public String getRuleClassName()
		{
		return ruleClassName;
		}

	public RuleElement getNext()
		{
		return next;
		}
	
	public void setNext(RuleElement e)
		{
		next = e;
		}
	}
