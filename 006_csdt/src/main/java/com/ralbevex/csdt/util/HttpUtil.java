/*
 * Builds form POST requests to the ContentServer servlet, sends them, and reads the replies as
 * text; it also loads a URL into an SWT browser. buildPostRequest takes the base URL, username and
 * password from Credential for the project and sets the CSRF header from the ticket. postRequest
 * hands the request to ServerAccess.INSTANCE, and post reads the reply body through
 * generateResponse.
 */
package com.ralbevex.csdt.util;

import com.ralbevex.cs.core.http.HttpAccessException;
import com.ralbevex.cs.core.http.Post;
import com.ralbevex.cs.core.http.Response;
import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.server.ServerAccess;
import com.ralbevex.csdt.valueobject.Credential;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.security.util.CSRFUtility;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Shell;

public class HttpUtil {

	private HttpUtil(){
		//dont instantiate me
	}
	
	/**
	 * Same as the four-argument form with null postData, so the body carries only the charset,
	 * username and password parameters.
	 */
	public static Post buildPostRequest(ProjectId project, String ticket,String element){
		return buildPostRequest(project,ticket,element,null);
	}
	
	/**
	 * The element goes into the query string as pagename, not into the body; a non-blank postData
	 * is parsed as &-joined key=value pairs added after the three fixed parameters.
	 */
	public static Post buildPostRequest(ProjectId project, String ticket,String element, String postData) {
		Credential creds = Credential.of(project);

		Post post =new Post();

		// For base URL B and element a/b this gives B/ContentServer?pagename=a%2Fb; encode must
		// run first because buildQuery does no encoding of its own.
		String csUrl = getCSUrl(project) + "?"
				+ buildQuery(ImmutableMultimap.of("pagename", encode(element)));
		post.setUrl(csUrl);
		// Any failure from CSRFUtility.encrypt, checked or not, is rethrown as
		// UnexpectedException, so no request leaves here without the X-CSRF-Token header.
		try {
			post.setHeader("X-CSRF-Token", CSRFUtility.encrypt(ticket));
		} catch (Exception e) {
			throw new UnexpectedException(e);
		}
		post.addParameter("_charset_", "UTF-8");
		post.addParameter("username", creds.getUsername());
		post.addParameter("password", creds.getPassword());
		if(StringUtils.isNotBlank(postData)){
			addPostParameters(post,postData);
		}
		return post;
	}
	
	/**
	 * Entries with a blank key or without a value are skipped: for a=1&b=&=2 only a=1 is added,
	 * since split drops the trailing empty part of b=. Keys and values are added as written, with
	 * no URL decoding.
	 */
	private static void addPostParameters(Post request, String postData) {
		String[] entries = postData.split("&");
		for(String each:entries){
			String[] entry = each.split("=");
			String key = entry[0];
			String value = "";
			if(StringUtils.isNotBlank(key)){
				if(entry.length > 1){
					value = entry[1];
					request.addParameter(key, value);
				}
			}
		}
	}
	
	/**
	 * The entity of ServerAccess's reply is cast to Response; any other entity type fails here
	 * with ClassCastException.
	 */
	public static Response postRequest(Shell shell,ProjectId project,Post request) throws HttpAccessException {
		return (Response) ServerAccess.INSTANCE.postRequest(shell,project,request).entity();
	}
	
	public static String post(Shell shell,ProjectId project,String ticket,String element,String postData) throws IOException, HttpAccessException {
		Post request = buildPostRequest(project,ticket,element,postData);
		InputStream respStream=postRequest(shell,project,request).getResponseBodyAsStream();
		return generateResponse(respStream);
	}
	
	public static String post(Shell shell,ProjectId project,Post request) throws IOException, HttpAccessException{
		InputStream respStream=postRequest(shell,project,request).getResponseBodyAsStream();
		return generateResponse(respStream);
	}

	/**
	 * Always decodes as UTF-8, whatever charset the server declares, and closes both reader and
	 * stream once the end is reached.
	 */
	public static String generateResponse(InputStream is) throws IOException {
		BufferedReader respreader = new BufferedReader(new InputStreamReader(
				is, "UTF-8"));
		StringBuilder responseBuilder = new StringBuilder();
		String temp = "";
		// readLine strips line terminators and nothing puts them back, so a body of a, newline, b
		// comes back as ab.
		while ((temp = respreader.readLine()) != null) {
			responseBuilder.append(temp);
		}
		respreader.close();
		is.close();
		return responseBuilder.toString();
	}

	public static String getCSUrl(ProjectId project) {
		return getCSUrl(Credential.empty(project).getBaseUrl());
	}

	public static String getCSUrl(String baseUrl) {
		return baseUrl + "/" + "ContentServer";
	}

	public static String getSSUrl(ProjectId project) {
		return getSSUrl(Credential.empty(project).getBaseUrl());
	}

	/**
	 * Probes the URL with its own GET and points the browser at it only on 200, so the browser
	 * fetches it again itself; a 404 shows altText, and any other failure is logged and its
	 * message shown in the browser.
	 */
	public static void showContentFromUrl(Browser browser,String url,String altText){
		HttpURLConnection con = null;
		InputStream is = null;
		try {
			con = (HttpURLConnection) new URL(url)
					.openConnection();
			con.setRequestMethod("GET");
			// Only connecting is bounded, to 1500 ms; no read timeout is set.
			con.setConnectTimeout(1500);
			con.connect();
			is = con.getInputStream();
			// A status other than 200 that does not throw, such as 204, leaves the browser
			// unchanged.
			int st = con.getResponseCode();
			if (st == HttpURLConnection.HTTP_OK) {
				browser.setUrl(url);
			}
		}catch(IOException ioe1){
			try {
				// HttpURLConnection.getInputStream throws IOException for 4xx and 5xx replies, so
				// the status is read again here to tell 404 from other errors; if that read fails
				// too, the second exception is shown.
				int st = con.getResponseCode();
				if (st == HttpURLConnection.HTTP_NOT_FOUND) {
					browser.setText(altText);
				}else{
					Log.error(ioe1);
					browser.setText("Error: "+ioe1.getMessage());
				}
			} catch (IOException ioe2) {
				Log.error(ioe2);
				browser.setText("Error: "+ioe2.getMessage());
			}
		}
		finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.error("Could not close resource", e);

				}
			}
			con.disconnect();
		}
	}
	
	public static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.error(e);
			throw new UnexpectedException(e);
		}
	}
	
	/**
	 * Unlike getCSUrl, the result ends in pagename=, so the caller appends the page name and must
	 * encode it itself.
	 */
	public static String getSSUrl(String baseUrl) {
		return baseUrl + "/" + "Satellite" + "?"
				+ "pagename" + "=";
	}
	
	/**
	 * Joins pairs as key=value with & in the multimap's order, dropping blank keys and repeating
	 * repeated keys: pagename to x plus a blank key to y gives pagename=x. Null or empty input
	 * gives null, not an empty string.
	 */
	public static String buildQuery(final Multimap<String, String> map) {
		if (map == null || map.size() < 1)
			return null;
		Iterable<Map.Entry<String, String>> all = map.entries();
		Iterable<Map.Entry<String, String>> usable = Iterables.filter(all,
				new Predicate<Map.Entry<String, String>>() {

					@Override
					public boolean apply(Map.Entry<String, String> input) {
						return StringUtils.isNotBlank(input.getKey());
					}

				});
		Iterable<String> strings = Iterables.transform(usable,
				new Function<Map.Entry<String, String>, String>() {

					@Override
					public String apply(Map.Entry<String, String> input) {
						return input.getKey() + "=" + input.getValue();
					}

				});

		return StringUtils.join(strings, "&");
	}
}
