/*
 * Holds the string keys that segment code uses to name its ruleset, ruleset id, ruleset map and
 * source fields.
 */
package com.zalralix.gator.segments;

	public class Schema {
	public static final String SegmentSource            = "source";
	public static final String SegmentRuleset           = "ruleset";
	public static final String SegmentRuleset_id        = "ruleset_id";
	public static final String SegmentRulesetMap        = "rulesetmap";
}
