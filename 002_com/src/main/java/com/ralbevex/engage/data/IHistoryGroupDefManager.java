/*
 * Reads the history group definitions of the engage classes by object id.
 */
package com.ralbevex.engage.data;

import com.ralbevex.engage.EngageException;

import java.util.List;

/**
 * Manager of the history group definitions.
 */
public interface IHistoryGroupDefManager
{
	/** The definitions of the given ids that exist; ids not found are left out. */
	List<IHistoryGroupDef> readByIds(List<Long> ids) throws EngageException;
}
