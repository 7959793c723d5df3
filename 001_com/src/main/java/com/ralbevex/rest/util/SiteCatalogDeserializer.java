/*
 * Reads a SiteCatalog page entry written by SiteCatalogSerializer back into a SiteCatalogEntry,
 * the default arguments joined as "a=1&b=2" and the page criteria as "c,p" again. The result is a
 * SITECATALOG resource of the page name; saving it is the caller's work.
 */
package com.ralbevex.rest.util;

import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.realtime.ResourceDataImpl;
import com.ralbevex.rest.beans.SiteCatalogBean;
import com.zalralix.xcelerate.common.SiteCatalogEntry;
import com.zalralix.xcelerate.interfaces.ISiteCatalogEntry;

import java.util.List;
import java.util.Map;

public class SiteCatalogDeserializer extends JAXBDeserializer {

	protected ResourceData execute(Object read, List<? extends Storable> sts) throws DataException {
		SiteCatalogBean bean = (SiteCatalogBean) read;
		SiteCatalogEntry entry = new SiteCatalogEntry();
		entry.set(ISiteCatalogEntry.PAGENAME, bean.getPagename());
		entry.set(ISiteCatalogEntry.ROOTELEMENT, bean.getRootelement());
		entry.set(ISiteCatalogEntry.PAGELETONLY, bean.getPagelet() ? "T" : "F");
		entry.set(ISiteCatalogEntry.CSSTATUS, bean.getCsstatus());
		entry.set(ISiteCatalogEntry.CSCACHEINFO, bean.getCscacheinfo());
		entry.set(ISiteCatalogEntry.SSCACHEINFO, bean.getSscacheinfo());
		entry.set(ISiteCatalogEntry.ACL, bean.getAcl());
		StringBuilder args = new StringBuilder();
		if (bean.getDefaultArgs() != null) {
			for (Object o : bean.getDefaultArgs().entrySet()) {
				Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
				args.append(args.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
			}
		}
		entry.set(ISiteCatalogEntry.DEFAULTARGS, args.toString());
		StringBuilder criteria = new StringBuilder();
		if (bean.getPagecriteria() != null) {
			for (Object c : bean.getPagecriteria()) {
				criteria.append(criteria.length() > 0 ? "," : "").append(c);
			}
		}
		entry.set(ISiteCatalogEntry.PAGECRITERIA, criteria.toString());
		return new ResourceDataImpl<String>(bean.getPagename(), ResourceType.SITECATALOG, entry);
	}
}
