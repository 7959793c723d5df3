/*
 * Stand-in for a CAS server (a single sign-on service that is not rebuilt here), served at /cas
 * beside the web application (mvn jetty:run -Dsso). It answers the calls the CAS filters and the
 * plug-in make:
 * - /login: a form of user name and password, checked by the content server's own login
 *   (CatalogManager ftcmd=login on the same host and port); a login opens a ticket-granting
 *   ticket (cookie CASTGC) and sends the browser back to the service with a service ticket; a
 *   browser that is logged in gets its ticket at once; gateway=true goes back without one;
 * - /logout: ends the login and, as a CAS server's single logout does, posts a logoutRequest
 *   naming each ticket of it that was validated (a multi-ticket as multi-ST-...) to the content
 *   server's page (init parameter logout), whose CAS filter ends the sessions of that ticket;
 * - /serviceValidate and /proxyValidate: the CAS 2.0 answer for a ticket and its service, with
 *   the attributes distinguishedName, displayName, timeout and multiticket;
 * - /v1/tickets (POST username, password): 201 with the ticket-granting ticket's URL in Location,
 *   400 for a wrong password; /v1/tickets/TGT-... (POST service): a service ticket.
 * A service ticket is good for one validation; one issued for the service "*" (a multi-ticket)
 * for as long as its login lasts. Logins and tickets are kept in memory.
 */
package cas.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CasServer extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final String TGC = "CASTGC";

	/** Seconds a login's session lasts, released as the attribute timeout. */
	private static final int TIMEOUT = 1800;

	/** ticket-granting ticket -> user */
	private final Map<String, String> logins = new ConcurrentHashMap<String, String>();

	/** service ticket -> { user, service, ticket-granting ticket } */
	private final Map<String, String[]> tickets = new ConcurrentHashMap<String, String[]>();

	/** validated ticket, as the CAS filter knows it -> ticket-granting ticket */
	private final Map<String, String> validated = new ConcurrentHashMap<String, String>();

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
		String path = req.getPathInfo() == null ? "" : req.getPathInfo();
		String service = req.getParameter("service");
		if (path.equals("/login")) {
			String tgt = cookie(req);
			if (tgt != null && service != null) {
				res.sendRedirect(ticketed(service, tgt));
			} else if (service != null && "true".equals(req.getParameter("gateway"))) {
				res.sendRedirect(service);
			} else {
				form(res, service, tgt != null ? "You are logged in as " + logins.get(tgt) + "." : null);
			}
		} else if (path.equals("/logout")) {
			String tgt = cookie(req);
			if (tgt != null) {
				logins.remove(tgt);
				tickets.values().removeIf(t -> t[2].equals(tgt));
				for (Map.Entry<String, String> v : validated.entrySet()) {
					if (v.getValue().equals(tgt) && validated.remove(v.getKey()) != null) {
						post(req, getInitParameter("logout"), "logoutRequest=" + URLEncoder.encode(
								"<samlp:LogoutRequest xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" ID=\"LR-"
										+ UUID.randomUUID() + "\" Version=\"2.0\"><samlp:SessionIndex>" + v.getKey()
										+ "</samlp:SessionIndex></samlp:LogoutRequest>", "UTF-8"));
					}
				}
			}
			Cookie c = new Cookie(TGC, "");
			c.setPath(req.getContextPath());
			c.setMaxAge(0);
			res.addCookie(c);
			write(res, "text/html", "<html><body>You are logged out.</body></html>");
		} else if (path.equals("/serviceValidate") || path.equals("/proxyValidate")) {
			validate(req.getParameter("ticket"), service, res);
		} else {
			res.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
		String path = req.getPathInfo() == null ? "" : req.getPathInfo();
		String service = req.getParameter("service");
		if (path.equals("/login")) {
			String user = req.getParameter("username");
			if (!checkLogin(req, user, req.getParameter("password"))) {
				res.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
				form(res, service, "Unknown user name or password.");
				return;
			}
			String tgt = login(user);
			Cookie c = new Cookie(TGC, tgt);
			c.setPath(req.getContextPath());
			c.setHttpOnly(true);
			res.addCookie(c);
			if (service != null) {
				res.sendRedirect(ticketed(service, tgt));
			} else {
				form(res, null, "You are logged in as " + user + ".");
			}
		} else if (path.equals("/v1/tickets")) {
			String user = req.getParameter("username");
			if (!checkLogin(req, user, req.getParameter("password"))) {
				res.sendError(HttpServletResponse.SC_BAD_REQUEST, "Unknown user name or password");
				return;
			}
			res.setStatus(HttpServletResponse.SC_CREATED);
			res.setHeader("Location", req.getRequestURL() + "/" + login(user));
		} else if (path.startsWith("/v1/tickets/") && logins.containsKey(path.substring(12)) && service != null) {
			write(res, "text/plain", issue(service, path.substring(12)));
		} else {
			res.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	private String login(String user) {
		String tgt = "TGT-" + UUID.randomUUID();
		logins.put(tgt, user);
		return tgt;
	}

	private String issue(String service, String tgt) {
		String st = "ST-" + UUID.randomUUID();
		tickets.put(st, new String[] {logins.get(tgt), service, tgt});
		return st;
	}

	private String ticketed(String service, String tgt) {
		return service + (service.contains("?") ? "&" : "?") + "ticket=" + issue(service, tgt);
	}

	/**
	 * The CAS 2.0 answer: success when the ticket was issued for the service (a multi-ticket
	 * stays, any other is used up), else INVALID_TICKET.
	 */
	private void validate(String ticket, String service, HttpServletResponse res) throws IOException {
		String[] t = ticket == null ? null : tickets.get(ticket);
		StringBuilder xml = new StringBuilder("<cas:serviceResponse xmlns:cas=\"http://www.yale.edu/tp/cas\">\n");
		if (t == null || !t[1].equals(service) || !logins.containsKey(t[2])) {
			xml.append(" <cas:authenticationFailure code=\"INVALID_TICKET\">Ticket ").append(escape(ticket))
					.append(" not recognized</cas:authenticationFailure>\n");
		} else {
			if (!"*".equals(service)) {
				tickets.remove(ticket);
			}
			String multi = "*".equals(service) ? ticket : issue("*", t[2]);
			validated.put("*".equals(service) ? "multi-" + ticket : ticket, t[2]);
			xml.append(" <cas:authenticationSuccess>\n  <cas:user>").append(escape(t[0])).append("</cas:user>\n")
					.append("  <cas:attributes>\n")
					.append("   <cas:distinguishedName>username=").append(escape(t[0])).append(",ou=People</cas:distinguishedName>\n")
					.append("   <cas:displayName>").append(escape(t[0])).append("</cas:displayName>\n")
					.append("   <cas:timeout>").append(TIMEOUT).append("</cas:timeout>\n")
					.append("   <cas:multiticket>multi-").append(multi).append("</cas:multiticket>\n")
					.append("  </cas:attributes>\n </cas:authenticationSuccess>\n");
		}
		write(res, "text/xml", xml.append("</cas:serviceResponse>\n").toString());
	}

	/**
	 * Asks the content server's login on this host and port whether the password is the user's.
	 */
	private boolean checkLogin(HttpServletRequest req, String user, String password) throws IOException {
		if (user == null || password == null) {
			return false;
		}
		return post(req, getInitParameter("login"), "ftcmd=login&username=" + URLEncoder.encode(user, "UTF-8")
				+ "&password=" + URLEncoder.encode(password, "UTF-8")).contains("<errno>0</errno>");
	}

	/**
	 * Posts the form to the path on this host and port and answers the reply's text.
	 */
	private static String post(HttpServletRequest req, String path, String form) throws IOException {
		URL url = new URL(req.getScheme() + "://localhost:" + req.getLocalPort() + path);
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			if (in != null) {
				in.transferTo(body);
			}
		}
		return body.toString("UTF-8");
	}

	private String cookie(HttpServletRequest req) {
		for (Cookie c : req.getCookies() == null ? new Cookie[0] : req.getCookies()) {
			if (TGC.equals(c.getName()) && logins.containsKey(c.getValue())) {
				return c.getValue();
			}
		}
		return null;
	}

	private void form(HttpServletResponse res, String service, String message) throws IOException {
		write(res, "text/html", "<html><body><h1>CAS login</h1>"
				+ (message == null ? "" : "<p>" + escape(message) + "</p>")
				+ "<form method=\"post\" action=\"login\">"
				+ "User name <input name=\"username\"/> Password <input type=\"password\" name=\"password\"/>"
				+ (service == null ? "" : "<input type=\"hidden\" name=\"service\" value=\"" + escape(service) + "\"/>")
				+ "<input type=\"submit\" value=\"Log in\"/></form></body></html>");
	}

	private static void write(HttpServletResponse res, String type, String text) throws IOException {
		res.setContentType(type + ";charset=UTF-8");
		res.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
