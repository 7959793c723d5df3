/*
 * Holds the result for one input record: an asset id, an integer status defaulting to 1, and an
 * error message, each left null or at its default unless a constructor or setter supplies it.
 * getAssetId(String) stores the id, while getAssetId() returns it.
 */
package com.zalralix.gatorbulk.objects;

public class FeedbackStatus {
	private String assetId = null;
	private int status = 1;
	private String msg = null;

	public FeedbackStatus(String assetId) {
		this.assetId = assetId;
	}
	public FeedbackStatus(String assetId, int statusVal) {
		this.assetId = assetId;
		this.status = statusVal;
	}
	public FeedbackStatus(String assetId, int statusVal, String mesg) {
		this.assetId = assetId;
		this.status = statusVal;
		this.msg = mesg;
	}
	public FeedbackStatus(int statusVal, String mesg) {
		this.status = statusVal;
		this.msg = mesg;
	}

	public String getAssetId() {
		return assetId;
	}
	public int getStatus() {
		return status;
	}
	public String getErrorDescription() {
		return msg;
	}
	public void getAssetId(String assetId) {
		this.assetId = assetId;
	}
	public void setStatus(int status) {
		this.status=status;
	}
	public void setErrorDescription(String msg) {
		this.msg=msg;
	}
}
