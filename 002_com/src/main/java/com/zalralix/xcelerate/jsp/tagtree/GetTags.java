/*
 * Fetches the tag nodes for the user named by the session variable currentUser. It stores that
 * list as a request attribute under the name given by var.
 */
package com.zalralix.xcelerate.jsp.tagtree;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.data.TagNode;
import com.ralbevex.phoenix.tagging.TagTable;
import com.ralbevex.phoenix.tagging.TagTreeTable;
import com.zalralix.framework.jsp.Base;

import java.util.List;

/**
 * Sets a request attribute containing the List of tag nodes
 * for the current user.
 */
public class GetTags extends Base{

	private String var;
	
	public void release()
	{
		this.var = null;
		super.release();
	}
	@Override
	public int doEndTag(ICS ics, boolean bDebug) throws Exception {
		String userID = ics.GetSSVar("currentUser");
		
		// Use phoenix TagTree API
		TagTable tagTable = new TagTable(ics);
		// The tree table reads through a TagTable built on the same ICS context.
		TagTreeTable tagTreeTable = new TagTreeTable(ics, tagTable);
		List<TagNode> tags = tagTreeTable.getTags(userID);
		
		// Set request attribute
		ics.setAttribute(var, tags);
		
		return super.doEndTag(ics, bDebug);
	}
	
	public void setVar(String var)
	{
		this.var = var;
	}
}
