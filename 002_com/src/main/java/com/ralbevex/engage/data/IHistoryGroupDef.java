/*
 * The definition of a history group: the kind of time-stamped record kept for a visitor, whose
 * fields are history attributes.
 */
package com.ralbevex.engage.data;

/**
 * History group definition.
 */
public interface IHistoryGroupDef
{
	Long getObjectId();
}
