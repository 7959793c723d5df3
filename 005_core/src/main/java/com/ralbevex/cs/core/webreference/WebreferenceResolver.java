/*
 * Turns a Definition that carries a webreferences attribute into a URI. resolve picks the bean
 * flagged default, or else the first one, and decodes its asset URL. When the hosts map has a
 * non-empty entry for that bean's web root, resolve builds an absolute URI from the host and a
 * query string from getQueryString, which leaves out the system parameter names. In every other
 * case it returns a path-only URI. A missing attribute, or any exception while the URI is built,
 * gives null.
 */
package com.ralbevex.cs.core.webreference;

import com.ralbevex.cs.core.uri.Definition;
import com.ralbevex.cs.core.uri.SatelliteTokenAssembler;
import com.ralbevex.cs.core.uri.Util;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WebreferenceResolver implements DefinitionResolver {

	private static Log _log = LogFactory.getLog(LogPropertyDescriptions.LOG_NAME);

	/**
	 * This list is set per instance by the initializer below, and getQueryString checks each
	 * parameter name against it.
	 */
	private List<String> filteredSystemQueryAttributeNames;
	{
		filteredSystemQueryAttributeNames = Arrays.asList(new String[] { SatelliteTokenAssembler.SATELLITE_SCHEME,
				SatelliteTokenAssembler.AUTHORITY_PARAM, SatelliteTokenAssembler.APP_TYPE_PARAM,
				SatelliteTokenAssembler.CONTAINER_TYPE_PARAM, SatelliteTokenAssembler.FRAGMENT_PARAM,
				SatelliteTokenAssembler.SESSION_ENCODE_PARAM, SatelliteTokenAssembler.SATELLITE_CONTEXT_PARAM,
				"c", "cid", "pagename", "childpagename", "blobtable", "blobcol", "blobkey", "blobwhere", "ssbinary",
				"rendermode"

		});

	}

	public URI resolve(final Definition definition) throws URISyntaxException {
		if (definition.getAttribute("webreferences") != null) {
			List<WebReferencesBean> webreferences = (List<WebReferencesBean>) definition.getAttribute("webreferences");
			// The bean flagged default wins; without one the first entry is used, so the list is
			// expected to hold at least one bean.
			WebReferencesBean webref = getDefaultWebReference(webreferences);
			if (webref == null) {
				webref = webreferences.get(0);
			}

			// take the decoded assetURL field
			String assetURL = decode(webref.getAssetURL());
			try {
				@SuppressWarnings("unchecked")
				Map<String, String> hosts = (Map<String, String>) definition.getAttribute("hosts");
				if (hosts != null) {
					String host = hosts.get(webref.getWebRoot());
					if (StringUtils.isNotEmpty(host)) {
						URI hostURI = new URI(host);
						String path = hostURI.getPath();
						if (!path.endsWith("/")) {
							assetURL = "/" + assetURL;
						}
						// The multi-argument URI constructor quotes illegal characters itself,
						// which is why the asset URL was decoded first; a null query leaves out
						// the question mark.
						return new URI(hostURI.getScheme(), null, hostURI.getHost(),
								hostURI.getPort(), path + assetURL,
								getQueryString(definition), null);
					} else {
						// With no usable host, the five-argument constructor builds a relative URI
						// that holds only the decoded path.
						return new URI(null, null, assetURL, null, null);
					}
				} else {
					return new URI(null, null, assetURL, null, null);
				}
			} catch (Exception e) {
				// Any failure here, including a host string that is not a valid URI, is logged and
				// turned into a null result.
				_log.error("Exception in generating ICS in WebreferenceResolver resolve", e);
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Returns the first bean whose default flag is set, or null when none has it.
	 */
	private WebReferencesBean getDefaultWebReference(List<WebReferencesBean> webreferences) {
		for (WebReferencesBean webref : webreferences) {
			if (webref.getDefault()) {
				return webref;
			}
		}
		return null;
	}

	private String getQueryString(final Definition definition) {
		StringBuilder qryStr = new StringBuilder();
		Iterator iterator = definition.getParameterNames().iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			if (filteredSystemQueryAttributeNames.contains(key)) {
				continue;
			}

			// The d parameter is kept only when its value is default.
			if ("d".equals(key) && !"default".equals(definition.getParameter("d"))) {
				continue;
			}

			// Each value of a multi-valued parameter becomes its own pair, e.g. c=Page, d=default
			// and foo with values a and b give d=default&foo=a&foo=b, in the order that
			// getParameterNames yields them.
			String[] vals = definition.getParameters(key);
			if (vals == null)
				continue;
			for (int i = 0; i < vals.length; i++) {
				if (qryStr.length() > 0) {
					qryStr.append('&');
				}

				String val = vals[i];

				if (_log.isTraceEnabled()) {
					StringBuilder bf = new StringBuilder("About to add [key]=[value] to url [" + key + "]=[" + val
							+ "]");
					bf.append(" after encoding: [").append(key).append("]=[").append(val).append("]");
					_log.trace(bf);
				}
				qryStr.append(key).append('=').append(val);
			}

		}
		// Returning null instead of an empty string makes the URI constructor leave out the query.
		if (qryStr.length() > 0) {
			return qryStr.toString();
		} else {
			return null;
		}
	}

	/**
	 * Encode a string using UTF-8.
	 * 
	 * @param string the string to encode, may be null
	 * @return An encoded string.
	 * @throws IllegalStateException
	 *             if URL encoding fails. This would indicate a JDK bug or a
	 *             misconfigured JDK.
	 */
	private final String encode(String string) {
		try {
			String result;
			if (string == null)
				result = null;
			else
				result = Util.encode(string, "UTF-8");
			return result;
		} catch (UnsupportedEncodingException ex) {
			String msg = "Unexpected failure encoding string '" + string + "'" + "using an encoding (UTF-8)."
					+ "  Exception: " + ex;
			throw new IllegalStateException(msg);
		}
	}

	/**
	 * Decode a string using UTF-8.
	 * 
	 * @param string the string to decode, may be null
	 * @return An decoded string.
	 * @throws IllegalStateException
	 *             if URL decoding fails. This would indicate a JDK bug or a
	 *             misconfigured JDK.
	 */
	private final String decode(String string) {
		try {
			String result;
			// A null input passes through as null, so a bean with no asset URL reaches the URI
			// constructors with a null path.
			if (string == null)
				result = null;
			else
				result = Util.decode(string, "UTF-8");

			return result;
		} catch (UnsupportedEncodingException ex) {
			String msg = "Unexpected failure decoding string '" + string + "'" + "using an decoding (UTF-8)."
					+ "  Exception: " + ex;
			throw new IllegalStateException(msg);
		}
	}
}
