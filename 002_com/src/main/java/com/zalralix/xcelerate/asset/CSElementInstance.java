/*
 * A CSElement asset: a complex asset paired with its element catalog entry (the element's name,
 * description, resdetails and code). It is kept exactly as a controller is, so it shares the
 * controller's field routing between asset and entry, its gather, scatter and serialization, and
 * its copy rules.
 */
package com.zalralix.xcelerate.asset;

import COM.AldeNo.Interfaces.ICS;

/**
 * A CSElement asset with its element catalog entry.
 */
public class CSElementInstance extends ControllerAsset
{
	public static final String STANDARD_TYPE_NAME = "CSElement";

	private static final long serialVersionUID = 1L;

	public CSElementInstance(ICS ics, String type)
	{
		this(ics, type, null);
	}

	public CSElementInstance(ICS ics, String type, Long id)
	{
		super(ics, type, id);
	}
}
