/*
 * One row of the export set parent table: the record id (0 for a row not stored yet), the owning
 * export set, the parent asset record it depends on, whether that parent is required (1) or not
 * (0), and the creation date.
 */
package oracle.ralbevex.api.ext.cec;

import java.util.Date;

public class ExportSetParentBean {

	private long id;
	private long ownerId;
	private long parentId;
	private int required;
	private Date created;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public int getRequired() {
		return required;
	}

	public void setRequired(int required) {
		this.required = required;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}
}
