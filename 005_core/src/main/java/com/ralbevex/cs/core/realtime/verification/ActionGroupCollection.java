/*
 * The findings of verifying one resource.
 */
package com.ralbevex.cs.core.realtime.verification;

import com.ralbevex.cs.core.realtime.ResourceData;

public interface ActionGroupCollection extends ActionGroup {
	/** @return the resource verified */
	ResourceData getResource();
}
