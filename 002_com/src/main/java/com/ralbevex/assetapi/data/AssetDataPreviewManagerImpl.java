/*
 * AssetDataPreviewManager for site preview on a timeline. For asset types that preview follows
 * (PreviewUtils.isTimeline), each asset is read as the revision that was current at the preview
 * date; an asset that did not exist then is left out, or read as it is now when the
 * show-current-asset option is on. Every other asset is read as it is now through the asset data
 * manager.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.common.AssetNotExistException;
import com.zalralix.xcelerate.asset.RevisionAssetIdImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.wcsites.preview.PreviewUtils;

/**
 * Reads assets as they were at the preview date.
 */
public class AssetDataPreviewManagerImpl implements AssetDataPreviewManager {

	private final ICS _ics;

	private final AssetDataManager _current;

	public AssetDataPreviewManagerImpl(ICS ics) {
		_ics = ics;
		_current = new AssetDataManagerImpl(ics);
	}

	/**
	 * @return true if assets of the type are read as of the preview date
	 */
	public boolean isTimeline(String assettype) {
		return PreviewUtils.isTimeline(_ics, assettype);
	}

	/**
	 * @return the preview date of the session
	 */
	public String getPreviewDate() {
		return PreviewUtils.getPreviewDate(_ics);
	}

	/**
	 * Returns the revision to read for the asset: a positive revision, 0 for the current asset or
	 * NO_ASSET when the asset is not shown at the preview date.
	 */
	private int _revision(AssetId id) {
		if (!isTimeline(id.getType())) {
			return PreviewUtils.NO_REVISION;
		}
		int revision = PreviewUtils.findRevisionToLoad(_ics, id.getType(), id.getId());
		if (revision == PreviewUtils.NO_ASSET && PreviewUtils.showCurrentAssetIfNoAsset(_ics)) {
			return PreviewUtils.NO_REVISION;
		}
		return revision;
	}

	private RevisionAssetId _revisionId(AssetId id, int revision) {
		RevisionAssetIdImpl ret = new RevisionAssetIdImpl(id.getType(), id.getId());
		ret.setRevision(revision);
		return ret;
	}

	public AssetData read(AssetId assetId) throws AssetAccessException, AssetNotExistException {
		int revision = _revision(assetId);
		if (revision == PreviewUtils.NO_ASSET) {
			throw new AssetNotExistException("Asset " + assetId + " did not exist at " + getPreviewDate());
		}
		if (revision > 0) {
			return getRevision(_revisionId(assetId, revision));
		}
		return _current.read(Collections.singletonList(assetId)).iterator().next();
	}

	public AssetData getRevision(RevisionAssetId revisionId) throws AssetAccessException, AssetNotExistException {
		return new RevisionTrackingManagerImpl(_ics).get(revisionId, revisionId.getRevision());
	}

	/**
	 * Reads the assets shown at the preview date, in the given order; the others are left out.
	 */
	public Iterable<AssetData> read(List<AssetId> assetIds) throws AssetAccessException, AssetNotExistException {
		List<AssetData> ret = new ArrayList<AssetData>();
		for (AssetId id : filterAssetsByDate(assetIds)) {
			ret.add(read(id));
		}
		return ret;
	}

	public AssetData readAttributes(AssetId assetId, List<String> attributes) throws AssetAccessException,
			AssetNotExistException {
		int revision = _revision(assetId);
		if (revision == PreviewUtils.NO_ASSET) {
			throw new AssetNotExistException("Asset " + assetId + " did not exist at " + getPreviewDate());
		}
		if (revision == PreviewUtils.NO_REVISION) {
			return _current.readAttributes(assetId, attributes);
		}
		AssetData full = getRevision(_revisionId(assetId, revision));
		AssetDataImpl ret = new AssetDataImpl(full.getAssetTypeDef(), full.getAssetId());
		for (String name : attributes) {
			AttributeData attribute = full.getAttributeData(name);
			if (null != attribute) {
				ret.addAttributeData(attribute);
			}
		}
		return ret;
	}

	public List<AssetId> filterAssetsByDate(List<AssetId> assetIds) throws AssetAccessException {
		List<AssetId> ret = new ArrayList<AssetId>();
		for (AssetId id : assetIds) {
			if (_revision(id) != PreviewUtils.NO_ASSET) {
				ret.add(id);
			}
		}
		return ret;
	}

	/**
	 * Pairs each asset shown at the preview date with the revision to read (0 for the current
	 * asset).
	 */
	public List<RevisionAssetId> filterAssetsRevision(List<AssetId> assetIds) throws AssetAccessException {
		List<RevisionAssetId> ret = new ArrayList<RevisionAssetId>();
		for (AssetId id : assetIds) {
			int revision = _revision(id);
			if (revision != PreviewUtils.NO_ASSET) {
				ret.add(_revisionId(id, revision));
			}
		}
		return ret;
	}
}
