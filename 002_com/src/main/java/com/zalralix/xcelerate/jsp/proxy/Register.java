/*
 * Registers an asset from an external id, type and name through ProxyUtils, and puts the new
 * asset's numeric id into the varname variable. The name is first cut to the length given by the
 * xcelerate.asset.sizeofnamefield property.
 */
package com.zalralix.xcelerate.jsp.proxy;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;

import com.ralbevex.assetapi.data.AssetId;
import com.zalralix.framework.jsp.Base;
import com.zalralix.xcelerate.util.ProxyUtils;

import org.apache.commons.lang3.StringUtils;

public class Register extends Base {

	private static final long serialVersionUID = 5721514270692204874L;
	
	private String externalid;
	private String type;
	private String varname;
	private String name;
	
	@Override
	protected int doEndTag(ICS ics, boolean debug) throws Exception {
		if( StringUtils.isNotBlank(name) ) {
			KeyValueStore kvStore = KeyValueStoreProvider.getStore();
			Object sizeValue = kvStore.getValue("xcelerate.asset.sizeofnamefield");
			String sizeProperty = sizeValue != null ? sizeValue.toString() : null;
			// Zero means no limit. That is also the result when the property is missing or is not
			// an integer.
			int maxSize = 0;
			if( sizeProperty != null ) {
				try {
					maxSize = Integer.parseInt(sizeProperty);
				} catch (NumberFormatException e) {
					_log.error("proxy:register: unable to parse property xcelerate.asset.sizeofnamefield");				
				}
			}
			// With a limit of 64, an 80-character name keeps its first 64 characters.
			if( maxSize != 0 && name.length() > maxSize) {
				name = name.substring(0, maxSize);
			}
			AssetId id = ProxyUtils.register(ics, type, externalid, name);
			ics.SetVar(varname, String.valueOf(id.getId()));
		} else {
			// A blank name only logs, and varname stays unset.
			_log.error("proxy:register: invalid name given for type: '" + type + "' and id: '" + this.id + "'");
		}
		return super.doEndTag(ics, debug);
	}
	
	public void setExternalid(String externalid) {
		this.externalid = externalid;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setVarname(String varname) {
		this.varname = varname;
	}

	public void setName(String name) {
		this.name = name;
	}
}
