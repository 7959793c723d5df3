/*
 * Reads the body of a regenerated page (fetched as a satellite client, ft_ss=true) for the pages
 * to regenerate next: the links (href and src values that carry a pagename) and the embedded
 * satellite page markers, <com.ralbevex.satellite.page ... /com.ralbevex.satellite.page>.
 */
package com.ralbevex.realtime.regen.handlers;

import COM.AldeNo.Cache.CacheHelper;

import com.ralbevex.realtime.regen.QueryString;
import com.ralbevex.realtime.regen.ResultPage;
import com.ralbevex.realtime.regen.SSUriHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BodyHandler implements Visitor<ResultPage> {

	private static final Pattern LINK = Pattern.compile("(?:href|src)\\s*=\\s*[\"']([^\"']*\\?[^\"']*)[\"']",
			Pattern.CASE_INSENSITIVE);

	private static final Pattern MARKER = Pattern.compile("<" + Pattern.quote(CacheHelper.ssPageTag) + "\\s(.*?)/"
			+ Pattern.quote(CacheHelper.ssPageTag) + ">", Pattern.DOTALL);

	private final SSUriHelper helper;

	public BodyHandler(SSUriHelper helper) {
		this.helper = helper;
	}

	public void visit(ResultPage page) {
		String body = page.getBody();
		if (body == null) {
			return;
		}
		Matcher m = LINK.matcher(body);
		while (m.find()) {
			QueryString link = helper.linkToMap(m.group(1));
			if (link.isOK() && !page.getLinks().contains(link)) {
				page.getLinks().add(link);
			}
		}
		m = MARKER.matcher(body);
		while (m.find()) {
			QueryString marker = helper.markerToMap(m.group(1));
			if (marker.isOK() && !page.getMarkers().contains(marker)) {
				page.getMarkers().add(marker);
			}
		}
	}
}
