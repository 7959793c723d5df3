/*
 * Holds one row of the digital asset mapping table, with a nested builder that gathers values
 * through chained setters. build then copies them into a new bean through the builder-taking
 * constructor. Beans can also be created empty and filled through their own setters.
 * OCEMappingDigitalAsset.add reads the asset type, attribute name, asset id, cecid, cectype and
 * pubid, and never reads id, status or created.
 */
package oracle.ralbevex.api.ext.cec;

import java.util.Date;

public class OCEMappingDigitalAssetBean {

	/**
	 * The stored row key; stays null for a bean that has not been read back from the table.
	 */
	private Long id;
	private String assetType;
	private String attributeName;
	private String assetId;
	private String cecType;
	private String cecId;
	private Long pubid;
	/**
	 * Carried only in memory; no column in the table holds it.
	 */
	private String status;
	private Date created;

	public OCEMappingDigitalAssetBean() {
	}

	/**
	 * Copies every builder field, leaving unset ones null. The Date reference is shared rather
	 * than cloned, so changes to it show in both the builder and the bean.
	 */
	public OCEMappingDigitalAssetBean(
			OCEMappingDigitalAssetBeanBuilder exportBeanBuilder) {
		this.id = exportBeanBuilder.id;
		this.assetType = exportBeanBuilder.assetType;
		this.attributeName = exportBeanBuilder.attributeName;
		this.cecType = exportBeanBuilder.cecType;
		this.cecId = exportBeanBuilder.cecId;
		this.created = exportBeanBuilder.created;
		this.pubid = exportBeanBuilder.pubid;
		this.assetId = exportBeanBuilder.assetId;
		this.status = exportBeanBuilder.status;
	}

	/**
	 * @return the cecType
	 */
	public String getCecType() {
		return cecType;
	}

	/**
	 * @param cecType
	 *            the cecType to set
	 */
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

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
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

	@Override
	public String toString() {
		return "ExportSetItemBean [id=" + id + ", assetType=" + assetType
				+ ", attributeName=" + attributeName + ", assetId=" + assetId
				+ ", cecType=" + cecType + ", cecId=" + cecId + ", pubid="
				+ pubid + ", status=" + status + ", created=" + created + "]";
	}

	/**
	 * Its fields mirror the bean's. Each setter returns the builder so calls can be chained, and
	 * values persist between builds.
	 */
	public static class OCEMappingDigitalAssetBeanBuilder {

		private Long id;
		private String assetType;
		private String attributeName;
		private String assetId;
		private String cecType;
		private String cecId;
		private Long pubid;
		private String status;
		private Date created;

		public OCEMappingDigitalAssetBeanBuilder setId(Long id) {
			this.id = id;
			return this;
		}

		public OCEMappingDigitalAssetBeanBuilder setAssetType(String assetType) {
			this.assetType = assetType;
			return this;
		}

		public OCEMappingDigitalAssetBeanBuilder setAttributeName(
				String attributeName) {
			this.attributeName = attributeName;
			return this;
		}

		/**
		 * @param cecContentType
		 *            the cecContentType to set
		 */
		public OCEMappingDigitalAssetBeanBuilder setCecType(
				String cecContentType) {
			this.cecType = cecContentType;
			return this;
		}

		public OCEMappingDigitalAssetBeanBuilder setCecId(String cecId) {
			this.cecId = cecId;
			return this;
		}

		public OCEMappingDigitalAssetBeanBuilder setCreated(Date created) {
			this.created = created;
			return this;
		}

		/**
		 * This setter is named setPubId, while the bean's own setter is setPubid.
		 */
		public OCEMappingDigitalAssetBeanBuilder setPubId(Long pubid) {
			this.pubid = pubid;
			return this;
		}

		public OCEMappingDigitalAssetBeanBuilder setStatus(String status) {
			this.status = status;
			return this;
		}

		public OCEMappingDigitalAssetBeanBuilder setAssetId(String assetId) {
			this.assetId = assetId;
			return this;
		}

		/**
		 * Returns a new bean on every call, so one builder can produce several beans with the same
		 * values.
		 */
		public OCEMappingDigitalAssetBean build() {
			return new OCEMappingDigitalAssetBean(this);
		}
	}
}
