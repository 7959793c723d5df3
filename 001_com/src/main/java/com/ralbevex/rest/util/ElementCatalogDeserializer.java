/*
 * Reads an ElementCatalog entry written by ElementCatalogSerializer: the ElementCatalogBean of
 * main.xml and the element's code from the file stored under the bean's url. The result is an
 * ELEMENTCATALOG resource of the element name holding an ElementCatalogEntry; saving it is the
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
import com.ralbevex.rest.beans.ElementCatalogBean;
import com.zalralix.xcelerate.common.ElementCatalogEntry;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class ElementCatalogDeserializer implements Deserializer {

	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public Deserializer copy() {
		Deserializer d = new ElementCatalogDeserializer();
		d.setContext(context);
		return d;
	}

	public ResourceData execute(List<? extends Storable> sts) throws DataException {
		Storable main = JAXBStorables.findMain(sts);
		if (main == null) {
			throw new DataException("No main storable among " + sts);
		}
		ElementCatalogBean bean = (ElementCatalogBean) JAXBStorables.read(main);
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
