/*
 * Loads Dimension objects in bulk from AssetIds, or one at a time by name or by numeric id. The
 * long overload takes no asset type.
 */
package com.ralbevex.mda;

import com.ralbevex.assetapi.data.AssetId;

import java.util.Collection;
import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * 
 * Manages the Dimension Objects
 */
@Exported
public interface DimensionManager {
	
	public List<Dimension> loadDimensions(Collection<AssetId> ids);
	
	public Dimension loadDimension(String name);
	public Dimension loadDimension(long id);
}
