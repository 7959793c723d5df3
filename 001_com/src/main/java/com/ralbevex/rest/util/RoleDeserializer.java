/*
 * Reads a role written by RoleSerializer back into the role RoleManager hands out (the type the
 * save of a ROLE resource takes), as a ROLE resource of the role's name; saving it is the
 * caller's work.
 */
package com.ralbevex.rest.util;

import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.realtime.ResourceDataImpl;
import com.ralbevex.rest.beans.RoleBean;
import com.zalralix.xcelerate.roles.RoleManager;

import java.util.List;

public class RoleDeserializer extends JAXBDeserializer {

	protected ResourceData execute(Object read, List<? extends Storable> sts) throws DataException {
		RoleBean bean = (RoleBean) read;
		RoleManager.Role role = new RoleManager.Role(bean.getName(), bean.getDescription());
		return new ResourceDataImpl<String>(bean.getName(), ResourceType.ROLE, role);
	}
}
