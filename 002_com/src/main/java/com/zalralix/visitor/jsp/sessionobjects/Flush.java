/*
 * Session object whose constructor sets method 3 and whose setter stores the TIMESTAMP parameter.
 */
package com.zalralix.visitor.jsp.sessionobjects;

import com.zalralix.visitor.seed.SessionObjects;

public class Flush extends SessionObjects
{
	public Flush()
	{
		setMethod(3);
	}

	public void setTimestamp(String myTimestamp)
	{
		jspParams.setValString("TIMESTAMP", myTimestamp);
	}

}
