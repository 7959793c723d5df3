/*
 * Process-wide holder of the asset bean last chosen; set rejects null, so reset clears it through
 * a private setter instead.
 */
package com.ralbevex.csdt.views.elementtree;

import com.ralbevex.csdt.valueobject.MyAssetBean;

import org.eclipse.core.runtime.Assert;

public enum SelectedAsset {

	INSTANCE;

	private MyAssetBean asset;

	public MyAssetBean get() {
		return this.asset;
	}

	public void set(MyAssetBean asset) {
		Assert.isNotNull(asset);
		this.asset = asset;
	}

	public void reset() {
		setAsset(null);
	}

	private void setAsset(MyAssetBean asset) {
		this.asset = asset;
	}
}
