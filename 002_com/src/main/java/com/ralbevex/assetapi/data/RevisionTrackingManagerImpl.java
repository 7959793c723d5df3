/*
 * Checks assets out and in as a batch and reads their revision history, loading each AssetId
 * through Asset.Load before acting on it. Check-out walks the list in order and, when one asset
 * fails, undoes the check-outs this call made before throwing. Check-in instead tries every asset
 * and reports all failures together in one exception. Version reads ask ICS for the history list,
 * then load each revision and convert it through RevisionAssetDataReadStrategy.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.RevisionAssetIdImpl;
import com.zalralix.xcelerate.interfaces.IAsset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.javatools.annotations.Exported;

@Exported
public class RevisionTrackingManagerImpl implements RevisionTrackingManager {

	private ICS _ics = null;

	public RevisionTrackingManagerImpl(ICS ics) {
		_ics = ics;
	}

	public void checkOut(List<AssetId> ids) throws AssetAccessException {
		List<IAsset> assets = new ArrayList<IAsset>();
		for (AssetId id : ids) {
			IAsset instance = (IAsset) Asset.Load(_ics, Long.valueOf(id
					.getId()), null, false, id.getType(), Integer
					.valueOf(2),
					1);
			assets.add(instance);
		}
		_checkOut(_ics, assets);

	}

	private boolean _checkOut(ICS ics, List<IAsset> assetsToSave)
			throws AssetAccessException {
		boolean ret = true;

		List<IAsset> checkedoutAssets = new ArrayList<IAsset>();
		for (IAsset asset : assetsToSave) {
			// Assets with no row in their storage table are skipped silently rather than failing
			// the batch.
			if (_exist(ics, asset.getAssetType(ics).getStorageName(), asset
					.GetObjectId())) {
				// Only a 0 result is recorded for rollback; an already-checked-out asset or a
				// positive result is neither undone later nor treated as a failure.
				int errno = Asset.callCheckOut(ics, asset.getAssetType(ics)
						.getStorageName(), asset.GetObjectId(), null);
				// -10014: the asset is already checked out
				if (errno < 0 && errno != -10014) {
					// undo the checkouts done so far before failing
					for (IAsset checkedout : checkedoutAssets) {
						checkedout.UndoCheckOut(ics, true);
					}
					throw new AssetAccessException("Asset checkout failed for asset  "
							+ asset.getAssetType(ics).getStorageName()
							+ ":"
							+ asset.GetObjectId()
							+ ", with error number "
							+ errno);

				} else if (errno == 0) {
					// action succeeded without any issues
					checkedoutAssets.add(asset);
				}
			}
		}

		return ret;
	}

	private static boolean _exist(ICS ics, String sAssetType, Long aLong) {

		boolean ret = false;

		// The storage name is concatenated into the SQL as the table name; only the id travels as
		// a bound parameter.
		String query = "select id from " + sAssetType + " where id=?";
		PreparedStmt ps = new PreparedStmt(query, Arrays.asList(sAssetType));

		// Declares parameter 0 as the id column of that table, so setLong below binds with the
		// right type.
		ps.setElement(0, sAssetType, "id");

		StatementParam param = ps.newParam();
		param.setLong(0, aLong);

		IList results = ics.SQL(ps, param, true);
		if (null != results && results.hasData()) {
			ret = true;
		}
		return ret;
	}

	public void checkIn(List<AssetId> ids) throws AssetAccessException {
		List<IAsset> assets = new ArrayList<IAsset>();
		for (AssetId id : ids) {
			IAsset instance = (IAsset) Asset.Load(_ics, Long.valueOf(id
					.getId()), null, false, id.getType(), Integer
					.valueOf(2),
					1);
			assets.add(instance);
		}
		_checkIn(_ics, assets, "Checked in from Asset API");

	}

	public void checkIn(List<AssetId> ids, String checkinMsg)
			throws AssetAccessException {
		List<IAsset> assets = new ArrayList<IAsset>();
		for (AssetId id : ids) {
			IAsset instance = (IAsset) Asset.Load(_ics, Long.valueOf(id
					.getId()), null, false, id.getType(), Integer
					.valueOf(2),
					1);
			assets.add(instance);
		}
		_checkIn(_ics, assets, checkinMsg);
	}

	private void _checkIn(ICS ics, List<IAsset> assets, String message)
			throws AssetAccessException {
		List<AssetId> failed = new ArrayList<AssetId>();
		for (IAsset asset : assets) {
			// Each asset is checked in on its own, so one failure does not stop the rest, and
			// earlier check-ins are not undone.
			int errno = asset.CheckIn(ics, message, false);
			// -10012: the asset is not checked out
			if (errno < 0 && errno != -10012) {
				failed.add(new AssetIdImpl(asset.getAssetType(ics)
						.getStorageName(), asset.GetObjectId().longValue()));
			}
		}
		// The message lists every failed id and appends the ICS errdetail1 variable as it stands
		// after the whole loop.
		if (failed.size() > 0) {
			throw new AssetAccessException("Error checking in assets: "
					+ failed + ". Error detail "
					+ ics.GetVar("errdetail1"));
		}
	}

	public List<AssetData> getAll(AssetId id) throws AssetAccessException {
		List<AssetData> assets = new ArrayList<AssetData>();
		List<Integer> versions = getVersions(id);
		for (Integer version : versions) {
			assets.add(get(id, version));
		}
		return assets;
	}

	public List<Integer> getVersions(AssetId id) throws AssetAccessException {
		List<Integer> versions = new ArrayList<Integer>();
		String assettype = id.getType();
		long assetid = id.getId();
		// get all version info of asset
		IList list = _ics.RTHistory(assettype, new String(Long
				.toString(assetid)), null, null, null, null, "versionList");
		// RTHistory stores its result in ICS under the name versionList, so the list is fetched by
		// that name; when it is null, an empty version list is returned.
		list = _ics.GetList("versionList");
		if (null != list) {
			int num = list.numRows();
			// IList rows are 1-based, so moveTo runs from 1 to numRows inclusive.
			for (int i = 1; i <= num; i++) {

				list.moveTo(i);
				try {
					versions.add(Integer.parseInt(list.getValue("versionnum")));
				} catch (NoSuchFieldException e) {
					throw new AssetAccessException(e);
				}

			}
		}
		return versions;
	}

	@Override
	public AssetData get(AssetId id, int versionNnmber)
			throws AssetAccessException {
		String assettype = id.getType();
		RevisionAssetDataReadStrategy dataMgr = new RevisionAssetDataReadStrategy(
				_ics);

		IAsset asset = (IAsset) Asset.LoadRevision(_ics, assettype, id.getId(),
				versionNnmber);
		String subtype = AssetUtil.getSubtype(_ics, id);
		// The revision read strategy must return a RevisionAssetIdImpl, because the id is cast to
		// that type to record the requested version on the result.
		MutableAssetData assetData = dataMgr._getAssetDataFromAsset(asset,
				subtype, true, new ArrayList<String>(), true, AssetUtil
						.isFlexAsset(_ics, asset.getAssetType(_ics)
								.getStorageName()), new ArrayList<String>(),
				false);
		((RevisionAssetIdImpl) assetData.getAssetId())
				.setRevision(versionNnmber);

		return assetData;
	}

}
