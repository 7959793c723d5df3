/*
 * Extends the row builder with updater name, update status, and an asset path and filename.
 */
package com.zalralix.gatorbulk.interfaces;

public interface IPopulateDataSlice2 extends IPopulateDataSlice
{
	public void
		SetUpdatedByUserName(String userName);

	public void
		SetAssetUpdateStatus(String assetUpdateStatus);

	public void
		SetAssetPath(String assetPath);

	public void
		SetAssetFilename(String assetFilename);
}
