/*
 * One tag of an asset: its type (category), name and value, the tagged asset, the owner who
 * tagged it, its updated date (JDBC text) and status. A tag is identified by type, name and asset:
 * two tags with these equal are the same tag, whatever their values.
 */
package com.ralbevex.phoenix.tagging;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.Tag;

public class TagImpl implements Tag {

	private String type;
	private String name;
	private String value;
	private AssetId asset;
	private String owner;
	private String updateddate;
	private String status;

	public TagImpl(String type, String name, AssetId asset) {
		this.type = type;
		this.name = name;
		this.asset = asset;
	}

	public TagImpl(String type, String name, String value, AssetId asset, String owner) {
		this(type, name, asset);
		this.value = value;
		this.owner = owner;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setAsset(AssetId asset) {
		this.asset = asset;
	}

	public void setUpddateddate(String updatedDate) {
		this.updateddate = updatedDate;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public AssetId getAsset() {
		return asset;
	}

	public String getOwner() {
		return owner;
	}

	public String getUpddateddate() {
		return updateddate;
	}

	public String getStatus() {
		return status;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Tag)) {
			return false;
		}
		Tag other = (Tag) o;
		return _eq(type, other.getType()) && _eq(name, other.getName()) && _eq(asset, other.getAsset());
	}

	@Override
	public int hashCode() {
		return ((type == null ? 0 : type.hashCode()) * 31 + (name == null ? 0 : name.hashCode())) * 31
				+ (asset == null ? 0 : asset.hashCode());
	}

	@Override
	public String toString() {
		return type + ":" + name + "=" + value + " on " + asset;
	}

	private static boolean _eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
