/*
 * Writes a role (ResourceType.ROLE, data the role of RoleManager) for the developer tools as a
 * RoleBean, its name and description, in main.xml. RoleDeserializer reads it back.
 */
package com.ralbevex.rest.util;

import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.rest.beans.RoleBean;
import com.zalralix.xcelerate.roles.RoleManager;

import java.util.Collections;
import java.util.List;

public class RoleSerializer extends JAXBSerializer {

	public List<Storable> execute(ResourceData res) throws DataException {
		RoleManager.Role role = (RoleManager.Role) res.getData();
		RoleBean bean = new RoleBean();
		bean.setName(role.getName());
		bean.setDescription(role.getDescription());
		return Collections.singletonList(JAXBStorables.main(res.getType(), bean, JAXBStorables.MAIN));
	}
}
