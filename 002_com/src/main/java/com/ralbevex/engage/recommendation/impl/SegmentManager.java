/*
 * Reads the segments of the engage recommendations by id: each id, once and in the order given,
 * is read as a Segments asset into a SegmentInstance that resolves its nested segments through
 * this manager. Ids with no segment are left out.
 */
package com.ralbevex.engage.recommendation.impl;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.engage.EngageException;
import com.ralbevex.engage.recommendation.ISegment;
import com.zalralix.gator.asset.AssetTypes;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Manager of the segments.
 */
public class SegmentManager
{
	private final ICS ics;

	public SegmentManager(ICS ics)
	{
		this.ics = ics;
	}

	public List<ISegment> readByIds(List<Long> ids) throws EngageException
	{
		List<ISegment> ret = new ArrayList<ISegment>();
		for (Long id : new LinkedHashSet<Long>(ids))
		{
			SegmentInstance segment = new SegmentInstance(ics, AssetTypes.Segments, this);
			ics.ClearErrno();
			int status = segment.Read(ics, id, null, false, -1, 2);
			if (status == 0)
			{
				ret.add(segment);
			}
			else if (ics.GetErrno() != -101)
			{
				throw new EngageException("Reading segment " + id + " failed with errno " + ics.GetErrno());
			}
		}
		return ret;
	}
}
