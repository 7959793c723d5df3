/*
 * The plug-in's way to the Sites server: REST calls through a JAX-RS invocation, form
 * posts to content server elements, the login that yields the project's ticket, and the loading of
 * server pages into a browser view. A server that cannot be reached raises ServerAccessException.
 * The login asks the CAS server of the instance, at /cas on the instance's scheme, host and port,
 * for a multi-ticket, which every later request carries.
 */
package com.ralbevex.csdt.server;

import com.ralbevex.cs.core.http.HostConfig;
import com.ralbevex.cs.core.http.HttpAccess;
import com.ralbevex.cs.core.http.HttpAccessException;
import com.ralbevex.cs.core.http.Post;
import com.ralbevex.csdt.exceptions.ServerAccessException;
import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.valueobject.Credential;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.valueobject.service.Echo;
import com.ralbevex.csdt.widgets.Browser;
import com.ralbevex.wem.sso.SSOException;
import com.ralbevex.wem.sso.SSOUsernamePassword;
import com.ralbevex.wem.sso.cas.CASProvider;
import com.ralbevex.wem.sso.cas.conf.CASConfig;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import javax.ws.rs.ProcessingException;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import org.eclipse.swt.widgets.Shell;

public enum ServerAccess {
    INSTANCE;

    /**
     * Builds the target from the base, specifies it, creates the request and invokes it.
     */
    public AccessResponse<Response> callRESTfulService(Shell shell, Supplier<WebTarget> baseTargetSupplier,
            UnaryOperator<WebTarget> targetSpecifier, Function<WebTarget, Invocation.Builder> builderCreator,
            Function<Invocation.Builder, Response> invocation) {
        try {
            return AccessResponse.create(invocation.apply(builderCreator.apply(targetSpecifier.apply(baseTargetSupplier
                    .get()))));
        } catch (ProcessingException cause) {
            throw new ServerAccessException(cause);
        }
    }

    /**
     * Sends the post to the host of its URL; the response is left open for the caller to read.
     */
    public AccessResponse<com.ralbevex.cs.core.http.Response> postRequest(Shell shell, ProjectId project, Post request)
            throws HttpAccessException {
        try {
            HttpAccess access = new HttpAccess(new HostConfig(new URI(request.getUrl())));
            return AccessResponse.create(access.execute(request));
        } catch (URISyntaxException cause) {
            throw new ServerAccessException(cause);
        }
    }

    /**
     * Logs in to the instance at the base URL and answers with its multi-ticket.
     */
    public AccessResponse<Echo> ping(String baseUrl, String username, String password) {
        try {
            // a project whose settings were never saved has no URL: a failed login, like a wrong one
            if (baseUrl == null) {
                throw new SSOException("The project has no server URL; set it on the Sites preference page");
            }
            URI base = new URI(baseUrl);
            CASConfig config = new CASConfig();
            config.setCasInternalURL(base.getScheme() + "://" + base.getRawAuthority() + "/cas");
            CASProvider provider = new CASProvider();
            provider.setConfig(config);
            String ticket = provider.getMultiTicket(new SSOUsernamePassword(username, password.toCharArray()));
            return AccessResponse.create(Echo.successful(ticket));
        } catch (URISyntaxException | SSOException cause) {
            throw new ServerAccessException(cause);
        }
    }

    /**
     * Shows the server page of a view in the browser, signed in with the project's ticket; no
     * entity when the project has no ticket.
     */
    public AccessResponse<Boolean> loadServerView(Browser browser, Credential credential, String viewId, String viewUrl) {
        AccessResponse<String> ticket = GlobalState.INSTANCE.getProjectManager().getTicket(browser.getShell(), credential);
        if (!ticket.hasEntity()) {
            return AccessResponse.noCreds();
        }
        try {
            String url = viewUrl + (viewUrl.contains("?") ? "&" : "?") + "multiticket="
                    + URLEncoder.encode(ticket.entity(), "UTF-8");
            return AccessResponse.create(browser.setUrl(url, null, null));
        } catch (UnsupportedEncodingException cause) {
            throw new ServerAccessException(cause);
        }
    }
}
