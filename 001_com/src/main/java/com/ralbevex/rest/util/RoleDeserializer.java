/*
 * Reads a role written by RoleSerializer back into the role RoleManager hands out (the type the
 * save of a ROLE resource takes), as a ROLE resource of the role's name; saving it is the
 * caller's work.
 */
package com.ralbevex.rest.util;

import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.Deserializer;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.realtime.ResourceDataImpl;
import com.ralbevex.rest.beans.RoleBean;
import com.zalralix.xcelerate.roles.RoleManager;

import java.util.List;

public class RoleDeserializer implements Deserializer {

	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public Deserializer copy() {
		Deserializer d = new RoleDeserializer();
		d.setContext(context);
		return d;
	}

	public ResourceData execute(List<? extends Storable> sts) throws DataException {
		Storable main = JAXBStorables.findMain(sts);
		if (main == null) {
			throw new DataException("No main storable among " + sts);
		}
		RoleBean bean = (RoleBean) JAXBStorables.read(main);
		RoleManager.Role role = new RoleManager.Role(bean.getName(), bean.getDescription());
		return new ResourceDataImpl<String>(bean.getName(), ResourceType.ROLE, role);
	}
}
