/*
 * Singly linked node for one existence test. It holds the instance key to look up, plus an
 * optional object name and class name for a field that receives the found object; RuleBuilder
 * prepends each new node.
 */
package com.zalralix.rules.builder;

public class ExistsElement
{
	private String objectName;
	private String className;
	private String classObjectInstanceKey;
	private ExistsElement next;

	public ExistsElement(String on, String cn, String cok)
		{
		objectName = on;
		className = cn;
		classObjectInstanceKey = cok;
		next = null;
		}

	public String getObjectName()
		{
		return objectName;
		}
	
	public String getClassName()
		{
		return className;
		}
	
	public String getClassObjectInstanceKey()
		{
		return classObjectInstanceKey;
		}

	public ExistsElement getNext()
		{
		return next;
		}
	
	public void setNext(ExistsElement e)
		{
		next = e;
		}

	}
