/*
 * Carries one export-set row between callers and ExportSet, whose store, add and update read its
 * getters and write each value to the matching column. Values are set either through the setters
 * on a bean made with the no-argument constructor, or through ExportSetBeanBuilder, whose fluent
 * setters collect values until build copies all fifteen into a new bean. No field is checked or
 * defaulted, so every unset value stays null.
 */
package oracle.ralbevex.api.ext.cec;

import java.util.Date;

public class ExportSetBean {

	/**
	 * A null or non-positive id makes ExportSet.store insert instead of update; ExportSet.update
	 * needs it non-null.
	 */
	private Long id;
	private String assetType;
	private String subType;
	private String cecContentType;
	private String json;
	private String subtypeJson;
	/**
	 * When null, store uses the current time; add ignores this field and always uses the time of
	 * the call.
	 */
	private Date created;
	/**
	 * Not read by ExportSet's writes, which always set the updated column to the time of the call.
	 */
	private Date updated;
	/**
	 * Written to the pubid column through String.valueOf, so a null value becomes the text "null".
	 */
	private Long pubid;
	private String createdby;
	private String modifiedby;
	/**
	 * Kept as text; ExportSet's reads compare the column against 0 and 1.
	 */
	private String status;
	private String prefix;
	private String locale;
	private String cecId;

	public ExportSetBean() {

	}

	/**
	 * Copies the builder's fields by direct access, which the nested class allows. The Date
	 * objects are shared rather than cloned, so later changes to a Date passed to the builder show
	 * in the bean.
	 */
	public ExportSetBean(ExportSetBeanBuilder exportBeanBuilder) {
		this.id = exportBeanBuilder.id;
		this.assetType = exportBeanBuilder.assetType;
		this.subType = exportBeanBuilder.subType;
		this.cecContentType = exportBeanBuilder.cecContentType;
		this.json = exportBeanBuilder.json;
		this.updated = exportBeanBuilder.updated;
		this.created = exportBeanBuilder.created;
		this.createdby = exportBeanBuilder.createdby;
		this.modifiedby = exportBeanBuilder.modifiedby;
		this.pubid = exportBeanBuilder.pubid;
		this.prefix = exportBeanBuilder.prefix;
		this.status = exportBeanBuilder.status;
		this.locale = exportBeanBuilder.locale;
		this.subtypeJson = exportBeanBuilder.subtypeJson;
		this.cecId = exportBeanBuilder.cecId;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCecId() {
		return cecId;
	}

	public void setCecId(String cecId) {
		this.cecId = cecId;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public Date getUpdated() {
		return updated;
	}

	public void setUpdated(Date updated) {
		this.updated = updated;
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

	public String getCecContentType() {
		return cecContentType;
	}

	public void setCecContentType(String cecContentType) {
		this.cecContentType = cecContentType;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public Long getPubid() {
		return pubid;
	}

	public void setPubid(Long pubid) {
		this.pubid = pubid;
	}

	public String getModifiedby() {
		return modifiedby;
	}

	public void setModifiedby(String modifiedby) {
		this.modifiedby = modifiedby;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getCreatedby() {
		return createdby;
	}

	public void setCreatedby(String createdby) {
		this.createdby = createdby;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSubtypeJson() {
		return subtypeJson;
	}

	public void setSubtypeJson(String subtypeJson) {
		this.subtypeJson = subtypeJson;
	}

	/**
	 * subtypeJson is not part of this text.
	 */
	@Override
	public String toString() {
		return "ExportSetBean [id=" + id + ", assetType=" + assetType
				+ ", subType=" + subType + ", cecContentType=" + cecContentType
				+ ", json=" + json + ", created=" + created + ", updated="
				+ updated + ", pubid=" + pubid + ", createdby=" + createdby
				+ ", modifiedby=" + modifiedby + ", status=" + status
				+ ", prefix=" + prefix + ", locale=" + locale + ", cecId="
				+ cecId + "]";
	}

	public static class ExportSetBeanBuilder {
		private Long id;
		private String assetType;
		private String subType;
		private String cecContentType;
		private String json;
		private Date created;
		private Date updated;
		private Long pubid;
		private String createdby;
		private String modifiedby;
		private String status;
		private String prefix;
		private String locale;
		private String subtypeJson;
		private String cecId;

		public ExportSetBeanBuilder setId(Long id) {
			this.id = id;
			return this;
		}

		public ExportSetBeanBuilder setAssetType(String assetType) {
			this.assetType = assetType;
			return this;
		}

		public ExportSetBeanBuilder setSubType(String subType) {
			this.subType = subType;
			return this;
		}

		public ExportSetBeanBuilder setCecContentType(String cecContentType) {
			this.cecContentType = cecContentType;
			return this;
		}

		public ExportSetBeanBuilder setJson(String json) {
			this.json = json;
			return this;
		}
		
		/**
		 * Fills subtypeJson, not json, despite the parameter name.
		 */
		public ExportSetBeanBuilder setSubtypeJson(String json) {
			this.subtypeJson = json;
			return this;
		}

		public ExportSetBeanBuilder setCreated(Date created) {
			this.created = created;
			return this;
		}

		public ExportSetBeanBuilder setUpdated(Date updated) {
			this.updated = updated;
			return this;
		}

		/**
		 * Sets pubid; the builder names this setter differently from the bean's setPubid.
		 */
		public ExportSetBeanBuilder setSites(Long pubid) {
			this.pubid = pubid;
			return this;
		}

		public ExportSetBeanBuilder setCreatedby(String createdby) {
			this.createdby = createdby;
			return this;
		}

		public ExportSetBeanBuilder setModifiedby(String modifiedby) {
			this.modifiedby = modifiedby;
			return this;
		}

		public ExportSetBeanBuilder setStatus(String status) {
			this.status = status;
			return this;
		}

		public ExportSetBeanBuilder setPrefix(String prefix) {
			this.prefix = prefix;
			return this;
		}

		public ExportSetBeanBuilder setLocale(String locale) {
			this.locale = locale;
			return this;
		}
		
		public ExportSetBeanBuilder setCecId(String cecId) {
			this.cecId = cecId;
			return this;
		}

		/**
		 * Each call makes a fresh bean from the builder's current values, so one builder can
		 * produce several beans.
		 */
		public ExportSetBean build() {
			return new ExportSetBean(this);
		}

	}

}
