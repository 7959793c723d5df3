/*
 * The definition of a history visitor attribute: a field of the time-stamped records kept for a
 * visitor.
 */
package com.ralbevex.engage.data;

/**
 * History visitor attribute definition.
 */
public interface IHistoryAttributeDef extends IAttributeDef
{
}
