package com.ralbevex.mda;

import com.ralbevex.assetapi.data.AssetId;

import java.util.Collection;

import oracle.javatools.annotations.Exported;

/**
 * A Dimensionable Asset interface.
 * 
 * @see DimensionableAssetManager
 */
@Exported
public interface DimensionableAssetInstance {

	/**
	 * Used to relate the asset back to its parent in a dimension hierarchy
	 * 
	 */
	@Exported
	public interface DimensionParentRelationship {

		/**
		 * 
		 * @return The dimension group this parent relationship is under
		 */
		public String getGroup();

		/**
		 * 
		 * @return The parent of this Dimensionable asset
		 */
		public AssetId getParent();
	}

	/**
	 * Returns the Asset Id
	 * 
	 * @return instance of asset id
	 */
	public abstract AssetId getId();

	/**
	 * Sets the AssetId
	 * 
	 * @param id
	 */
	public abstract void setId(AssetId id);

	/**
	 * Returns all dimensions that are related to this asset
	 * 
	 * @return list of dimensions
	 */
	public abstract Collection<Dimension> getDimensions();

	/**
	 * Adds a dimension relationship to the asset
	 * 
	 * @param dimension
	 */
	public abstract void addDimension(Dimension dimension);

	/**
	 * Removes a dimension relationship from the asset
	 * 
	 * @param dimension
	 */
	public abstract void removeDimension(Dimension dimension);

	/**
	 * Sets the dimensions related to this asset
	 * 
	 * @param newDimensions
	 * @return collection of dimensions
	 */
	public abstract Collection<Dimension> setDimensions(Collection<Dimension> newDimensions);

	/**
	 * Set the parents of this Dimensionable asset
	 * 
	 * @param parents
	 */
	public abstract void setDimensionableAssetParents(Collection<DimensionParentRelationship> parents);

	/**
	 * Get the parents of this Dimensionable Asset
	 * 
	 * @return all the parents
	 */
	public abstract Collection<DimensionParentRelationship> getDimensionableAssetParents();

}
