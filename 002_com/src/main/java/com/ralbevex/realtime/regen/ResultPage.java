/*
 * The answer of a regeneration request for one page: its body and response code, and the links
 * and satellite page markers a handler found in the body.
 */
package com.ralbevex.realtime.regen;

import java.util.ArrayList;
import java.util.List;

public class ResultPage {

	private final QueryString queryString;

	private String body;

	private int responseCode;

	private final List<QueryString> links = new ArrayList<QueryString>();

	private final List<QueryString> markers = new ArrayList<QueryString>();

	public ResultPage(QueryString queryString) {
		this.queryString = queryString;
	}

	public QueryString getQueryString() {
		return queryString;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public List<QueryString> getLinks() {
		return links;
	}

	public List<QueryString> getMarkers() {
		return markers;
	}
}
