/*
 * The kinds of list a recommendation rule draws its assets from.
 */
package com.ralbevex.engage.recommendation;

/**
 * Type of a recommendation list.
 */
public enum ListTypeEnum
{
	STATIC, STATIC_QUERY, DYNAMIC_QUERY, RELATED_ITEMS, TEMPLATE_BASED
}
