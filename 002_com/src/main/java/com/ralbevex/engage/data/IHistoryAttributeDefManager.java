/*
 * Reads the history attribute definitions of the engage classes by object id.
 */
package com.ralbevex.engage.data;

import com.ralbevex.engage.EngageException;

import java.util.List;

/**
 * Manager of the history attribute definitions.
 */
public interface IHistoryAttributeDefManager
{
	/** The definitions of the given ids that exist; ids not found are left out. */
	List<IAttributeDef> readByIds(List<Long> ids) throws EngageException;
}
