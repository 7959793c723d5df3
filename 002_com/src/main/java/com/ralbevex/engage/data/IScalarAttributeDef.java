/*
 * The definition of a scalar visitor attribute: one value per visitor.
 */
package com.ralbevex.engage.data;

/**
 * Scalar visitor attribute definition.
 */
public interface IScalarAttributeDef extends IAttributeDef
{
}
