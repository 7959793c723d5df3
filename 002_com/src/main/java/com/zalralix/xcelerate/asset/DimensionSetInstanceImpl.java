/*
 * A DimensionSet asset: the dimensions it enables are its own dimensions (the <type>_Dim rows of
 * the set), and its filter picks, among an asset and its relatives, those in the preferred
 * enabled dimensions.
 */
package com.zalralix.xcelerate.asset;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.mda.Dimension;
import com.ralbevex.mda.DimensionFilterInstance;
import com.ralbevex.mda.DimensionSetInstance;
import com.zalralix.framework.interfaces.IAbstractBase;
import com.zalralix.xcelerate.common.DimensionSupportManagerFactory;

import java.util.Collection;

public class DimensionSetInstanceImpl extends BulkAsset implements DimensionSetInstance {

	private static final long serialVersionUID = 1L;

	public static final String STANDARD_TYPE_NAME = "DimensionSet";

	/** The ICS the set was made with; its filter loads assets through it. */
	private final transient ICS ics;

	protected DimensionSetInstanceImpl(ICS ics, AssetType type) {
		this(ics, type, null);
	}

	protected DimensionSetInstanceImpl(ICS ics, AssetType type, Long id) {
		super(ics, type, id);
		this.ics = ics;
	}

	public static IAbstractBase Create(ICS ics, String sAssetType) {
		return Create(ics, sAssetType, null);
	}

	public static IAbstractBase Create(ICS ics, String sAssetType, Long assetId) {
		AssetType at = Asset.LookupAssetType(ics, sAssetType);
		return at == null ? null : new DimensionSetInstanceImpl(ics, at, assetId);
	}

	/** The set whose column holds the value, or null. */
	public static IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType) {
		AssetType at = Asset.LookupAssetType(ics, sAssetType);
		if (at == null)
			return null;
		DimensionSetInstanceImpl result = new DimensionSetInstanceImpl(ics, at);
		FTValList list = new FTValList();
		list.setValString(sField, sValue);
		return result.Read(ics, list, -1, 2) == 0 ? result : null;
	}

	public Collection<Dimension> getEnabledDimensions() {
		return getDimensions();
	}

	public void setEnabledDimensions(Collection<Dimension> dimensions) {
		setDimensions(dimensions);
	}

	/** A new filter of this set, with the dimensionable asset manager of the ICS. */
	public DimensionFilterInstance getFilter() {
		PreferenceDimensionFilterInstance filter = new PreferenceDimensionFilterInstance();
		filter.setDimensionableAssetManager(
				DimensionSupportManagerFactory.getInstance(ics).getDimensionableAssetManager());
		filter.init(this);
		return filter;
	}
}
