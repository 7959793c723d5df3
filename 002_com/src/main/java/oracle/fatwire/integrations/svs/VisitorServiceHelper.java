/*
 * Talks to the visitor service whose base URL the property wcs.visitorservices.url gives. A
 * visitor's profile is read with a GET of <url>/profiles/<profile name>, sent with the cookies of
 * the visitor's request (by which the service knows the visitor), and comes back as a JSON
 * object, read into a map.
 */
package oracle.fatwire.integrations.svs;

import COM.AldeNo.Interfaces.ICS;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralbevex.cs.core.http.Get;
import com.ralbevex.cs.core.http.HostConfig;
import com.ralbevex.cs.core.http.HttpAccess;
import com.ralbevex.cs.core.http.Response;
import com.ralbevex.cs.core.uri.Util;

import java.net.URI;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class VisitorServiceHelper {

	/** The property holding the visitor service's base URL. */
	public static final String SVS_URL_PROPERTY = "wcs.visitorservices.url";

	private static final VisitorServiceHelper INSTANCE = new VisitorServiceHelper();

	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static VisitorServiceHelper create() {
		return new VisitorServiceHelper();
	}

	public static VisitorServiceHelper getInstance() {
		return INSTANCE;
	}

	/** The visitor service's base URL, or null when none is configured. */
	public String getSvsUrl(ICS ics) {
		String url = ics.GetProperty(SVS_URL_PROPERTY);
		return url == null || url.trim().length() == 0 ? null : url.trim();
	}

	/**
	 * The current visitor's data in the named profile, name to value (values may be maps and
	 * lists); IllegalStateException when no service is configured or the service fails.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getProfile(ICS ics, String profileName) {
		String base = getSvsUrl(ics);
		if (base == null) {
			throw new IllegalStateException("No visitor service configured (" + SVS_URL_PROPERTY + ")");
		}
		String url = (base.endsWith("/") ? base : base + "/") + "profiles/" + Util.encodeUTF8(profileName);
		HttpAccess access = null;
		Response response = null;
		try {
			access = new HttpAccess(new HostConfig(new URI(url)));
			Get get = new Get();
			get.setUrl(url);
			get.setHeader("Accept", "application/json");
			HttpServletRequest request = ics.getIServlet() == null ? null : ics.getIServlet().getServletRequest();
			if (request != null && request.getHeader("Cookie") != null) {
				get.setHeader("Cookie", request.getHeader("Cookie"));
			}
			response = access.execute(get);
			if (response.getStatusCode() != 200) {
				throw new IllegalStateException("Visitor service answered " + response.getStatusLine() + " for "
						+ url);
			}
			return MAPPER.readValue(response.getResponseBodyAsString(), Map.class);
		} catch (IllegalStateException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read profile " + profileName + " from " + url, e);
		} finally {
			if (response != null) {
				response.close();
			}
			if (access != null) {
				access.close();
			}
		}
	}
}
