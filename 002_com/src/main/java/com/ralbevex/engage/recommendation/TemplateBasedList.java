/*
 * A recommendation list of the assets a template produces, known by the template's id.
 */
package com.ralbevex.engage.recommendation;

/**
 * List produced by a template.
 */
public class TemplateBasedList extends RecommendationList
{
	private final long templateId;

	public TemplateBasedList(long templateId)
	{
		this.templateId = templateId;
	}
}
