/*
 * Base class for dimension filters that turns a collection of asset ids into the ids that pass a
 * subclass's iterator-based filterAssets. Call setDimensionableAssetManager, init and
 * setDimensonPreference first. filterAssets then loads the ids through the manager, passes the
 * loaded assets to the iterator overload and collects the surviving ids in iteration order. A
 * missing manager or preference raises IllegalStateException. The static helpers compare
 * dimensions and assets by id rather than by equals.
 */
package com.zalralix.xcelerate.asset;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.mda.Dimension;
import com.ralbevex.mda.DimensionFilterInstance;
import com.ralbevex.mda.DimensionSetInstance;
import com.ralbevex.mda.DimensionableAssetInstance;
import com.ralbevex.mda.DimensionableAssetManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractDimensionFilterInstance implements DimensionFilterInstance {

	protected DimensionSetInstance		set					= null;
	protected AssetId					dimSetId			= null;

	/**
	 * Null until init runs.
	 */
	protected java.util.Collection<Dimension>	enabledDimensions	= null;
	/**
	 * Null until setDimensonPreference is called, and filterAssets refuses to run while it is
	 * null.
	 */
	protected List<Dimension>			desiredDimensions	= null;
	
	/**
	 * Must be set before any load, otherwise getDimensionableAssetManager throws.
	 */
	private DimensionableAssetManager	_dam				= null;

    private static final Log			log					= LogFactory.getLog("oracle.wcsites.xcelerate.asset");

	/**
	 * Set the DimensionableAssetManager that this filter should use to load
	 * assets.
	 * 
	 * @param dam
	 */
	public void setDimensionableAssetManager(
			final DimensionableAssetManager dam) {
		_dam = dam;
	}

	/**
	 * Create a new DimensionFilterInstance.
	 */
	public AbstractDimensionFilterInstance() {
	}

	/**
	 * Shortcut method for child classes to use to call the pre-set
	 * DimensionableAssetManager.
	 * 
	 * @return the DimensionableAssetManager in use
	 * @throws IllegalStateException
	 *             if the DAM object has not been set yet.
	 */
	protected DimensionableAssetManager getDimensionableAssetManager() {
		if (_dam != null) {
			return _dam;
		} else {
			throw new IllegalStateException(
					"No DimensionableAssetManager object set in AbstractDimensionFilterInstance.");
		}
	}

	/**
	 * Default init method that child classes may choose to override.
	 * 
	 * @see com.ralbevex.mda.DimensionFilterInstance#init(com.ralbevex.mda.DimensionSetInstance)
	 */
	@Override
	public void init(final DimensionSetInstance set) {
        // enabledDimensions becomes a new ArrayList holding the same Dimension objects, not the
        // set's own collection.
        enabledDimensions = new ArrayList<Dimension>();
        
        java.util.Collection<Dimension> dims = set.getEnabledDimensions();
        
		for (Dimension dim : dims) {
			enabledDimensions.add(dim);
		}
		dimSetId = set.getId();

		this.set = set;
	}

	/**
	 * Default implementation of setDimensionPreference. Stores the desired
	 * dimension preferences so that they may be used in the filterAssets
	 * method. The contract on this method determines that the client must
	 * either check the list of desiredDimensions to determine if it is null, or
	 * it must override the method.
	 * 
	 * @see com.ralbevex.mda.DimensionFilterInstance#setDimensonPreference(java.util.List)
	 */
	@Override
	public void setDimensonPreference(List<Dimension> desiredDimensions) {
		this.desiredDimensions = desiredDimensions;
	}

    /* (non-Javadoc)
     * @see com.ralbevex.mda.DimensionFilterInstance#filterAssets(java.util.Collection)
     */
    @Override
	public java.util.Collection<AssetId> filterAssets(java.util.Collection<AssetId> assets) {
		// Checks the preference before loading anything. The output keeps only the ids, in the
		// order the subclass iterator yields them.
		if (desiredDimensions == null) {
			throw new IllegalStateException(
					"Dimension Preferences not set yet.");
		}
		java.util.Collection<DimensionableAssetInstance> c = this
				.loadAssets(assets);
		Iterator<DimensionableAssetInstance> result = filterAssets(c.iterator());
		ArrayList<AssetId> ar = new ArrayList<AssetId>();
		while (result.hasNext()) {
			ar.add(result.next().getId());
		}
		return ar;
	}

	/* Shortcut method comparing the contents of two lists of dimensions. */
	protected static final boolean collectionsIntersect(
			final java.util.Collection<Dimension> list1,
			final java.util.Collection<Dimension> list2) {

		java.util.Collection<Dimension> larger;
		java.util.Collection<Dimension> smaller;

		// Iterates the larger collection and scans the smaller one for each element by id. An
		// empty collection on either side gives false, and sizes 5 and 2 take at most 10 id
		// comparisons.
		if (list1.size() > list2.size()) {
			larger = list1;
			smaller = list2;
		} else {
			larger = list2;
			smaller = list1;
		}

		for (Dimension d : larger) {
			if (collectionContains(smaller, d)) {
				return true;
			}
		}

		return false;
	}

	/* Utility method for child classes to call. */
	protected final List<DimensionableAssetInstance> loadAssets(
			java.util.Collection<AssetId> ids) {
		// Throws IllegalStateException when no manager has been set.
		return getDimensionableAssetManager().loadDimensionableAssets(ids);
	}

	/* Protected getter so child classes can log messages. */
	protected static final Log getLog() {
		return log;
	}

	/* Logically the same as list.contains() but with Dimension. */
	protected static final boolean collectionContains(
			final java.util.Collection<Dimension> coll, final Dimension dim) {
		// Matches on getId().equals, so different Dimension objects with the same id count as
		// contained.
		for (Dimension containedDim : coll) {
			if (containedDim.getId().equals(dim.getId())) {
				return true;
			}
		}
		return false;
	}

	/* Logically the same as list.contains() but with DimensionableAssetInstance. */
	protected static final boolean collectionContains(
			final java.util.Collection<DimensionableAssetInstance> coll,
			final DimensionableAssetInstance dim) {
		// Same id-based match as the Dimension overload, applied to loaded assets.
		for (DimensionableAssetInstance containedDim : coll) {
			if (containedDim.getId().equals(dim.getId())) {
				return true;
			}
		}
		return false;
	}

}
