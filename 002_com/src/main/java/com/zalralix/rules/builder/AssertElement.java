/*
 * Singly linked node holding the class name and key of one object to assert; RuleBuilder.addAssert
 * pushes each new node onto the front of its list.
 */
package com.zalralix.rules.builder;

public class AssertElement
{
	private String className;
	private String classKey;
	private AssertElement next;

	public AssertElement(String cn, String ck)
		{
		className = cn;
		classKey = ck;
		next = null;
		}

	public String getClassName()
		{
		return className;
		}
	
	public String getClassKey()
		{
		return classKey;
		}

	public AssertElement getNext()
		{
		return next;
		}
	
	public void setNext(AssertElement e)
		{
		next = e;
		}

	}
