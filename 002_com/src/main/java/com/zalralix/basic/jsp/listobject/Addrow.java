/*
 * Copies every tag attribute into jspParams as a name/value string pair, then hands off to the
 * parent's end-tag handling with a fixed method id.
 */
package com.zalralix.basic.jsp.listobject;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.seed.ListObject;

import java.util.Iterator;
import java.util.Map;

public class Addrow extends ListObject {

	public Addrow() {
		super();
		// Fixing the method id here keeps it from staying INVALID, so BaseSeed's lookup by tag
		// name is skipped; this call also builds the jspParams list that setName and doEndTag
		// write into.
		super.setMethod(2);
	}

	public void setName(final String nameString) {
		jspParams.setValString("NAME", nameString);
	}

	@Override
	protected int doEndTag(final ICS ics, final boolean bDebug) throws Exception {

		// Add NV pairs here
		final Iterator<?> iterator = this.attributes().entrySet().iterator();
		while (iterator.hasNext()) {
			// An entry whose key isn't a String, or whose value is null, throws here and is
			// skipped, so the remaining attributes are still copied.
			try {
				final Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();
				this.jspParams.setValString((String) entry.getKey(), entry
						.getValue().toString());
			}
			catch (final Exception e) {
			}
		}
		return super.doEndTag(ics, bDebug);
	}
}
