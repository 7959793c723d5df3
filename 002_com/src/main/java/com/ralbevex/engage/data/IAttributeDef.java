/*
 * A visitor attribute definition of the engage classes, known by its object id.
 */
package com.ralbevex.engage.data;

/**
 * Visitor attribute definition.
 */
public interface IAttributeDef
{
	Long getObjectId();
}
