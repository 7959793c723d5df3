/*
 * Writes the JSONArray stored under the store name to the output as a paging object, with the row
 * count taken from total. CreateStore and AddItem must have built the array first.
 */
package com.zalralix.xcelerate.jsp.proxy;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

public class ToJson extends Base {
	
	private static final long serialVersionUID = -6495031199163602909L;
	
	private String store;
	private String total;
	
	@Override
	protected int doEndTag(ICS ics, boolean debug) throws Exception {
		
		if (StringUtils.isNotBlank(store)) {
			if (StringUtils.isNotBlank(total)) {
				try {
					// total only has to parse as an integer; the original string, not the parsed
					// number, goes into numRows. A parse failure only logs and sets no error code.
					Integer.parseInt(total);
					JSONArray items = (JSONArray) ics.GetObj(store);
					if (items != null) {
						// The output has the shape {"id":"id","numRows":total,"items":[...]}.
						JSONObject store = new JSONObject();
						store.put("id", "id");
						store.put("numRows", total);
						store.put("items", items);
						ics.StreamEvalBytes(store.toString());
					} else {
						String message = "An error occurred in tag proxy:tojson: no object named '" + store + "' found in ICS scope";
						_log.error(message);
						ErrorCode.Set(ics, -10005, message);
					}
				} catch (NumberFormatException e) {
					_log.error("proxy:tojson - unable to parse attribute 'total'");
				}
			} else {
				String message = "An error occurred in tag proxy:tojson: " + "invalid value for attribute 'total'"; 
				_log.error(message);
				ErrorCode.Set(ics, -10004, message);								
			}				
		} else {
			String message = "An error occurred in tag proxy:tojson: " + "missing argument 'store'"; 
			_log.error(message);
			ErrorCode.Set(ics, -10004, message);			
		}
		
		return super.doEndTag(ics, debug);
	}
	
	public void setStore(String name) {
		store = name;
	}

	public void setTotal(String total) {
		this.total = total;
	}
}
