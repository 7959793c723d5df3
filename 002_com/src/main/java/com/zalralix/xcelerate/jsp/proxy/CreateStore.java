/*
 * Puts a new empty JSONArray into the ICS object pool under the store name; proxy:additem then
 * fills it and proxy:tojson writes it out.
 */
package com.zalralix.xcelerate.jsp.proxy;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jettison.json.JSONArray;

public class CreateStore extends Base {
	
	private static final long serialVersionUID = -2883649375980871013L;

	private String store;
	
	@Override
	protected int doEndTag(ICS ics, boolean debug) throws Exception {
		
		// Any object already held under that name is replaced. A blank name only logs and sets
		// -10004.
		if (StringUtils.isNotBlank(store)) {
			JSONArray resultList = new JSONArray();
			ics.SetObj(store, resultList);
		} else {
			String message = "An error occurred in tag proxy:createstore: " + "missing attribute 'store'"; 
			_log.error(message);
			ErrorCode.Set(ics, -10004, message);								
		}
		return super.doEndTag(ics, debug);
	}
	
	public void setStore(String name) {
		store = name;
	}
}
