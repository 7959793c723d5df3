/*
 * Holds one row of the export item table as a mutable value object with nine nullable fields:
 * record id, asset type, subtype, asset id, publication id, cec type, cec id, status and creation
 * date. It can be filled through setters after the no-arg constructor, or built in one chain with
 * the nested builder, whose build method passes itself to the copying constructor.
 */
package oracle.ralbevex.api.ext.cec;

import java.util.Date;

public class ExportSetItemBean {

	public ExportSetItemBean() {

	}

	/**
	 * Copies every builder field as it stands, so any value the builder was never given stays null
	 * here. Later setter calls on the builder reassign only the builder's own fields and do not
	 * change a bean already built.
	 */
	public ExportSetItemBean(ExportSetItemBeanBuilder exportBeanBuilder) {

		this.id = exportBeanBuilder.id;
		this.assetType = exportBeanBuilder.assetType;
		this.subType = exportBeanBuilder.subType;
		this.cecType = exportBeanBuilder.cecType;
		this.cecId = exportBeanBuilder.cecId;
		this.created = exportBeanBuilder.created;
		this.pubid = exportBeanBuilder.pubid;
		this.assetId = exportBeanBuilder.assetId;
		this.status = exportBeanBuilder.status;
	}

	private Long id;
	private String assetType;
	private String subType;
	private String assetId;
	private String cecType;
	private String cecId;
	private Long pubid;
	private String status;
	private Date created;

	public String getCecType() {
		return cecType;
	}

	public void setCecType(String cecType) {
		this.cecType = cecType;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getAssetType() {
		return assetType;
	}

	public void setAssetType(String assetType) {
		this.assetType = assetType;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getAssetId() {
		return assetId;
	}

	public void setAssetId(String assetId) {
		this.assetId = assetId;
	}

	public String getCecId() {
		return cecId;
	}

	public void setCecId(String cecId) {
		this.cecId = cecId;
	}

	public Long getPubid() {
		return pubid;
	}

	public void setPubid(Long pubid) {
		this.pubid = pubid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	/**
	 * Null fields print as "null", and the created date prints through Date's own toString.
	 */
	@Override
	public String toString() {
		return "ExportSetItemBean [id=" + id + ", assetType=" + assetType
				+ ", subType=" + subType + ", assetId=" + assetId
				+ ", cecType=" + cecType + ", cecId=" + cecId + ", pubid="
				+ pubid + ", status=" + status + ", created=" + created + "]";
	}

	/**
	 * Each setter stores its value and returns this builder, so calls chain, for example
	 * setAssetType(type).setAssetId(id).build(). Build can be called again to get another bean
	 * with the same values.
	 */
	public static class ExportSetItemBeanBuilder {

		private Long id;
		private String assetType;
		private String subType;
		private String assetId;
		private String cecType;
		private String cecId;
		private Long pubid;
		private String status;
		private Date created;

		public ExportSetItemBeanBuilder setId(Long id) {
			this.id = id;
			return this;
		}

		public ExportSetItemBeanBuilder setAssetType(String assetType) {
			this.assetType = assetType;
			return this;
		}

		public ExportSetItemBeanBuilder setSubType(String subType) {
			this.subType = subType;
			return this;
		}

		/**
		 * The parameter is stored in the cecType field, which the built bean exposes through
		 * getCecType.
		 */
		public ExportSetItemBeanBuilder setCecType(String cecContentType) {
			this.cecType = cecContentType;
			return this;
		}

		public ExportSetItemBeanBuilder setCecId(String cecId) {
			this.cecId = cecId;
			return this;
		}

		public ExportSetItemBeanBuilder setCreated(Date created) {
			this.created = created;
			return this;
		}

		/**
		 * Spelled setPubId here, while the bean's own setter is setPubid.
		 */
		public ExportSetItemBeanBuilder setPubId(Long pubid) {
			this.pubid = pubid;
			return this;
		}

		public ExportSetItemBeanBuilder setStatus(String status) {
			this.status = status;
			return this;
		}

		public ExportSetItemBeanBuilder setAssetId(String assetId) {
			this.assetId = assetId;
			return this;
		}

		public ExportSetItemBean build() {
			return new ExportSetItemBean(this);
		}
	}
}
