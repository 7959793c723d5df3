/*
 * One row of the export publish table: the record id, the publishing session, the exported file's
 * name and its zipped content (as a BLOB value), the destination it was published to, the publishing user and the
 * creation date.
 */
package oracle.ralbevex.api.ext.cec;

import COM.AldeNo.Interfaces.FTVAL;

import java.util.Date;

public class ExportSetPublishBean {

	private Long id;
	private String sessionId;
	private String filename;
	private FTVAL data;
	private String destination;
	private String publishedBy;
	private Date created;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public FTVAL getData() {
		return data;
	}

	public void setData(FTVAL data) {
		this.data = data;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getPublishedBy() {
		return publishedBy;
	}

	public void setPublishedBy(String publishedBy) {
		this.publishedBy = publishedBy;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}
}
