/*
 * Reads an ElementCatalog entry written by ElementCatalogSerializer: the ElementCatalogBean of
 * main.xml and the element's code from the file stored under the bean's url. The result is an
 * ELEMENTCATALOG resource of the element name holding an ElementCatalogEntry; saving it is the
 * caller's work.
 */
package com.ralbevex.rest.util;

import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.realtime.ResourceDataImpl;
import com.ralbevex.rest.beans.ElementCatalogBean;
import com.zalralix.xcelerate.common.ElementCatalogEntry;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class ElementCatalogDeserializer extends JAXBDeserializer {

	protected ResourceData execute(Object read, List<? extends Storable> sts) throws DataException {
		ElementCatalogBean bean = (ElementCatalogBean) read;
		ElementCatalogEntry entry = new ElementCatalogEntry();
		entry.setElementname(bean.getElementname());
		entry.setDescription(bean.getDescription());
		entry.setUrlSpec(bean.getUrlSpec());
		entry.setResDetails1(bean.getResDetails1());
		entry.setResDetails2(bean.getResDetails2());
		String url = bean.getUrlSpec();
		if (url != null && url.length() > 0) {
			Storable file = JAXBStorables.find(sts, JAXBStorables.elementPath(url));
			if (file != null) {
				entry.setUrlFileData(new String(JAXBStorables.bytes(file), StandardCharsets.UTF_8));
			}
		}
		return new ResourceDataImpl<String>(bean.getElementname(), ResourceType.ELEMENTCATALOG, entry);
	}
}
