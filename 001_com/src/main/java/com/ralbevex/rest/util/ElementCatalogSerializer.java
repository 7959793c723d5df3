/*
 * Writes an ElementCatalog entry (ResourceType.ELEMENTCATALOG, data an IElementCatalogEntry) for
 * the developer tools: the entry as an ElementCatalogBean in main.xml and the element's code as a
 * file under /ELEMENTS (JSP under /ELEMENTS/JSP), main.xml beside it with the code's hash, as the
 * plug-in reads them. An entry without a url has no file. ElementCatalogDeserializer reads this
 * form back.
 */
package com.ralbevex.rest.util;

import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.realtime.util.RealTimeConstants;
import com.ralbevex.rest.beans.ElementCatalogBean;
import com.zalralix.xcelerate.interfaces.IElementCatalogEntry;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ElementCatalogSerializer extends JAXBSerializer {

	public List<Storable> execute(ResourceData res) throws DataException {
		IElementCatalogEntry entry = (IElementCatalogEntry) res.getData();
		ElementCatalogBean bean = new ElementCatalogBean();
		bean.setElementname(entry.getElementname());
		bean.setDescription(entry.getDescription());
		bean.setUrlSpec(entry.getUrlSpec());
		bean.setResDetails1(entry.getResDetails1());
		bean.setResDetails2(entry.getResDetails2());

		List<Storable> ret = new ArrayList<Storable>();
		String url = entry.getUrlSpec();
		if (url != null && url.length() > 0) {
			byte[] code = entry.getUrlFileData() == null ? new byte[0]
					: entry.getUrlFileData().getBytes(StandardCharsets.UTF_8);
			String path = JAXBStorables.elementPath(url);
			Storable main = JAXBStorables.main(res.getType(), bean, path + JAXBStorables.MAIN);
			main.getProperties().put(RealTimeConstants.HASHVAL, JAXBStorables.hash(code));
			ret.add(main);
			ret.add(JAXBStorables.blob(res.getType(), path, code));
		} else {
			ret.add(JAXBStorables.main(res.getType(), bean, JAXBStorables.MAIN));
		}
		return ret;
	}
}
