/*
 * Holds an optional modified-since date for filtering; a null date means no criterion is set.
 */
package com.ralbevex.realtime.packager;

import java.util.Date;

public class CSDTFilterCriteria {
	private final Date modifiedSince;

	public CSDTFilterCriteria(Date modifiedSince) {
		this.modifiedSince = modifiedSince;
	}

	public Date getModifiedSince() {
		return modifiedSince;
	}

	/**
	 * True only when no date was given.
	 */
	public boolean isEmpty() {
		return getModifiedSince() == null;
	}

	@Override
	public String toString() {
		return "CSDTFilterCriteria [modifiedSince=" + modifiedSince + "]";
	}
}
