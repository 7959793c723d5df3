/*
 * Bean holding the figures of one publishing session as copied from the session table: target,
 * delivery type, status, dates, user, asset count and the assets it published.
 */
package com.ralbevex.assetapi.query;

import com.ralbevex.assetapi.data.AssetId;

import java.util.Date;
import java.util.List;

/**
 * Plain mutable bean with no constructor logic, so every field stays null or zero until its setter
 * is called. The getters hand back the stored references as they are.
 */
public class PubSessionStaticsImpl implements PubSessionStatics {

	private String _id;

	/**
	 * Set through setPubTargetId but read through getPubTarget; both methods use this one field.
	 */
	private String _pubTargetId;

	private String _pubTargetName;

	private String _deliveryTypeName;

	private String _status;

	/**
	 * Kept apart from _assets and returned by getAssetCount, so nothing here keeps it equal to the
	 * size of the asset list.
	 */
	private int _count;

	private Date _startDate;

	private Date _endDate;

	private String _username;

	private List<AssetId> _assets;

	public String getId() {
		return _id;
	}

	public void setId(String id) {
		_id = id;
	}

	public String getPubTarget() {
		return _pubTargetId;
	}

	public void setPubTargetId(String pubTargetId) {
		_pubTargetId = pubTargetId;
	}

	public String getPubTargetName() {
		return _pubTargetName;
	}

	public void setPubTargetName(String pubTargetName) {
		_pubTargetName = pubTargetName;
	}

	public String getDeliveryTypeName() {
		return _deliveryTypeName;
	}

	public void setDeliveryTypeName(String deliveryTypeName) {
		_deliveryTypeName = deliveryTypeName;
	}

	public String getStatus() {
		return _status;
	}

	public void setStatus(String status) {
		_status = status;
	}

	public int getAssetCount() {
		return _count;
	}

	/**
	 * Backs getAssetCount; the getter and setter names differ, but both use _count.
	 */
	public void setCount(int count) {
		_count = count;
	}

	public Date getStartDate() {
		return _startDate;
	}

	public void setStartDate(Date startDate) {
		_startDate = startDate;
	}

	public Date getEndDate() {
		return _endDate;
	}

	public void setEndDate(Date endDate) {
		_endDate = endDate;
	}

	public String getUsername() {
		return _username;
	}

	public void setUsername(String username) {
		_username = username;
	}

	public List<AssetId> getAssets() {
		return _assets;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through getAssets.
	 */
	public void setAssets(List<AssetId> assets) {
		_assets = assets;
	}
}
