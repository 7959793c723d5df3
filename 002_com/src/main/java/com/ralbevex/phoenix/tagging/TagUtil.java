/*
 * Helpers of the tag manager: turning tag names typed for an asset into plain tags (no category,
 * no value) owned by the current user, dated now and in the "PL" status that added tags get.
 */
package com.ralbevex.phoenix.tagging;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.Tag;
import com.ralbevex.cs.core.db.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class TagUtil {

	private TagUtil() {
	}

	static List<Tag> getTags(ICS ics, List<String> tagNames, AssetId asset) {
		String owner = ics.GetSSVar("username");
		String now = Util.formatJdbcDate(new Date());
		List<Tag> tags = new ArrayList<Tag>(tagNames.size());
		for (String name : tagNames) {
			Tag tag = new TagImpl(null, name, null, asset, owner);
			tag.setUpddateddate(now);
			tag.setStatus("PL");
			tags.add(tag);
		}
		return tags;
	}
}
