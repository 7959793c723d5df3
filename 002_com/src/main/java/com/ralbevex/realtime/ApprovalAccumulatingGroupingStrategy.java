/*
 * Groups resources for approval like its parent, but gathers every group outside three named ids
 * into one shared NONPRIMARY_ASSETS group instead of passing each along separately.
 */
package com.ralbevex.realtime;

import com.ralbevex.cs.core.realtime.ResourceGroup;
import com.ralbevex.cs.core.realtime.ResourceGroupCollection;
import com.ralbevex.cs.core.realtime.ResourceId;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ApprovalAccumulatingGroupingStrategy extends ApprovalGroupingStrategy {

	protected static final Log	log	= LogFactory.getLog("oracle.wcsites.approvalgroups");

	// Returns an RGC which accumulates the non-fancy groups in one group instead of passing them along individually
	@Override
	protected ResourceGroupCollection getNewRGC()
	{
		return new AccumRGC();
	}

	/**
	 * The shared group enters the collection once, at the position of the first non-listed group,
	 * and later resources are appended to that same object.
	 */
	static class AccumRGC extends ResourceGroupCollectionImpl
	{
		private ResourceGroup theGroup;
		private boolean added;

		public AccumRGC()
		{
			theGroup = new ResourceGroupImpl();
			theGroup.setGroupId("NONPRIMARY_ASSETS");
			added = false;

		}

		@Override
		public void add( ResourceGroup group )
		{
			String grpId = group.getGroupId();
			// The fancy group ids are hard-coded.
			if (_isFancy(grpId))
			{
				super.add(group);
			}

			else
			{
				// resources are added one by one, keeping their order
				for (ResourceId res : group.getResources())
				{
					theGroup.add(res);
				}
				if (!added)
				{
					super.add(theGroup);
					added = true;
				}

				// Tracing lists the incoming group's id and resources, not the merged group.
				if ( ApprovalAccumulatingGroupingStrategy.log.isTraceEnabled() )
				{
					ApprovalAccumulatingGroupingStrategy.log.trace("Obtained group "+group.getGroupId());
					for (ResourceId res : group.getResources())
					{
						ApprovalAccumulatingGroupingStrategy.log.trace("\t"+res.getResourceId()+" in "+group.getGroupId());
					}
				}
			}
		}

		/**
		 * Only these exact ids count; any other id, including null, is merged.
		 */
		private boolean _isFancy( String grpId )
		{
			return "3_PREMIUM_".equals(grpId) || "2_ASSETTYPES_".equals(grpId)
					|| "1_TABLEROWS_".equals(grpId);
		}
	}
}
