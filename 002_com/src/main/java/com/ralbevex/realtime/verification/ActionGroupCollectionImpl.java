/*
 * The outcome of verifying one resource before it is saved: how serious the finding is, what was
 * found and the resource it concerns (a bare resource id is kept as a resource without data).
 */
package com.ralbevex.realtime.verification;

import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceId;
import com.ralbevex.cs.core.realtime.verification.ActionGroup.ActionSeverity;
import com.ralbevex.cs.core.realtime.verification.ActionGroupCollection;
import com.ralbevex.realtime.ResourceDataImpl;

public class ActionGroupCollectionImpl implements ActionGroupCollection {

	private final ActionSeverity severity;

	private final String message;

	private final ResourceData resource;

	public ActionGroupCollectionImpl(ActionSeverity severity, String message, ResourceId resource) {
		this.severity = severity;
		this.message = message;
		this.resource = resource instanceof ResourceData || resource == null ? (ResourceData) resource
				: new ResourceDataImpl<Object>(resource.getResourceId(), resource.getType(), null);
	}

	public ActionSeverity getSeverity() {
		return severity;
	}

	public String getMessage() {
		return message;
	}

	public ResourceData getResource() {
		return resource;
	}

	@Override
	public String toString() {
		return severity + ": " + (resource == null ? "" : resource.getResourceId()) + " " + message;
	}
}
