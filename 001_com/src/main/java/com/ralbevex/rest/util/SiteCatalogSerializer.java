/*
 * Writes a SiteCatalog page entry (ResourceType.SITECATALOG, data an ISiteCatalogEntry) for the
 * developer tools as a SiteCatalogBean in main.xml: the page name, root element, pagelet flag,
 * status, cache settings and acl, the default arguments as a map and the page criteria as a
 * list. SiteCatalogDeserializer reads this form back.
 */
package com.ralbevex.rest.util;

import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.rest.beans.SiteCatalogBean;
import com.zalralix.xcelerate.interfaces.ISiteCatalogEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SiteCatalogSerializer extends JAXBSerializer {

	public List<Storable> execute(ResourceData res) throws DataException {
		ISiteCatalogEntry entry = (ISiteCatalogEntry) res.getData();
		SiteCatalogBean bean = new SiteCatalogBean();
		bean.setPagename(entry.get(ISiteCatalogEntry.PAGENAME));
		bean.setRootelement(entry.get(ISiteCatalogEntry.ROOTELEMENT));
		String pagelet = entry.get(ISiteCatalogEntry.PAGELETONLY);
		bean.setPagelet("T".equalsIgnoreCase(pagelet) || "true".equalsIgnoreCase(pagelet));
		bean.setCsstatus(entry.get(ISiteCatalogEntry.CSSTATUS));
		bean.setCscacheinfo(entry.get(ISiteCatalogEntry.CSCACHEINFO));
		bean.setSscacheinfo(entry.get(ISiteCatalogEntry.SSCACHEINFO));
		bean.setAcl(entry.get(ISiteCatalogEntry.ACL));

		// "a=1&b=2" becomes {a=1, b=2}, "c,p" becomes [c, p].
		Map<String, String> args = new LinkedHashMap<String, String>();
		String argText = entry.get(ISiteCatalogEntry.DEFAULTARGS);
		if (argText != null) {
			for (String pair : argText.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					args.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		bean.setDefaultArgs(args);
		List<String> criteria = new ArrayList<String>();
		String criteriaText = entry.get(ISiteCatalogEntry.PAGECRITERIA);
		if (criteriaText != null) {
			for (String c : criteriaText.split(",")) {
				if (c.trim().length() > 0) {
					criteria.add(c.trim());
				}
			}
		}
		bean.setPagecriteria(criteria);
		return Collections.singletonList(JAXBStorables.main(res.getType(), bean, JAXBStorables.MAIN));
	}
}
