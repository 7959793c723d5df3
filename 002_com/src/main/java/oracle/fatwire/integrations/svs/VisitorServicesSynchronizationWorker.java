/*
 * Tells the visitor service about a change to one of its assets in this system: a POST to
 * <url>/assets of a JSON object with the asset type, the asset name, its enabled flag and the
 * operation (1 created, 2 updated, 3 voided).
 */
package oracle.fatwire.integrations.svs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralbevex.cs.core.http.HostConfig;
import com.ralbevex.cs.core.http.HttpAccess;
import com.ralbevex.cs.core.http.Post;
import com.ralbevex.cs.core.http.Response;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

public class VisitorServicesSynchronizationWorker {

	public static final int OPERATION_CREATE = 1;
	public static final int OPERATION_UPDATE = 2;
	public static final int OPERATION_VOID = 3;

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final String visitorsURL;
	private final String assetType;
	private final String assetName;
	private final String enabled;
	private final int operation;

	public VisitorServicesSynchronizationWorker(String visitorsURL, String assetType, String assetName,
			String enabled, int operation) {
		this.visitorsURL = visitorsURL;
		this.assetType = assetType;
		this.assetName = assetName;
		this.enabled = enabled;
		this.operation = operation;
	}

	/** Sends the change; an unchecked exception when the service cannot be reached or refuses it. */
	public void synchronize() {
		try {
			send();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("Cannot reach the visitor service at " + visitorsURL, e);
		}
	}

	private void send() throws Exception {
		String url = (visitorsURL.endsWith("/") ? visitorsURL : visitorsURL + "/") + "assets";
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("assettype", assetType);
		body.put("name", assetName);
		body.put("enabled", enabled);
		body.put("operation", operation);
		HttpAccess access = new HttpAccess(new HostConfig(new URI(url)));
		Response response = null;
		try {
			Post post = new Post();
			post.setUrl(url);
			post.setHeader("Content-Type", "application/json; charset=UTF-8");
			post.setBodyContent(new ByteArrayInputStream(MAPPER.writeValueAsBytes(body)));
			response = access.execute(post);
			int status = response.getStatusCode();
			if (status < 200 || status >= 300) {
				throw new IllegalStateException("Visitor service answered " + response.getStatusLine() + " for "
						+ assetType + " " + assetName);
			}
		} finally {
			if (response != null) {
				response.close();
			}
			access.close();
		}
	}
}
