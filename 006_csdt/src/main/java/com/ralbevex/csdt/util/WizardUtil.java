/*
 * Saves what the new-asset wizards build on the server. Each save posts the service object's
 * properties, under their names, as form parameters to the csdt server element of its kind
 * (HttpUtil adds the credentials and the ticket as CSRF token) and returns the reply text. The
 * reply names the saved asset as type:id or carries one of the markers "Save Error",
 * "Insufficient Privileges" or "Login Error", which the wizards check.
 */
package com.ralbevex.csdt.util;

import com.ralbevex.cs.core.http.HttpAccessException;
import com.ralbevex.cs.core.http.Post;
import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.valueobject.service.Controller;
import com.ralbevex.csdt.valueobject.service.SiteEntry;
import com.ralbevex.csdt.valueobject.service.Template;
import com.ralbevex.wem.sso.SSOException;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;

import org.eclipse.swt.widgets.Shell;

public class WizardUtil {

    /**
     * Folder of the server elements that save each kind, e.g. .../csdt/SaveTemplate.
     */
    static final String SAVE_ELEMENT = "OpenMarket/Xcelerate/PrologActions/Publish/csdt/Save";

    private WizardUtil() {
        // dont instantiate me
    }

    public static String saveTemplate(Shell shell, ProjectId project, String ticket, Template template)
            throws SSOException, IOException, HttpAccessException {
        return save(shell, project, ticket, "Template", template);
    }

    public static String saveElement(Shell shell, ProjectId project, String ticket, Template element)
            throws SSOException, IOException, HttpAccessException {
        return save(shell, project, ticket, "CSElement", element);
    }

    public static String saveElementCatalog(Shell shell, ProjectId project, String ticket, Template entry)
            throws SSOException, IOException, HttpAccessException {
        return save(shell, project, ticket, "ElementCatalog", entry);
    }

    public static String saveSiteCatalog(Shell shell, ProjectId project, String ticket, Template entry)
            throws SSOException, IOException, HttpAccessException {
        return save(shell, project, ticket, "SiteCatalog", entry);
    }

    public static String saveSiteEntry(Shell shell, ProjectId project, String ticket, SiteEntry siteEntry)
            throws SSOException, IOException, HttpAccessException {
        return save(shell, project, ticket, "SiteEntry", siteEntry);
    }

    public static String saveController(Shell shell, ProjectId project, String ticket, Controller controller)
            throws SSOException, IOException, HttpAccessException {
        return save(shell, project, ticket, "Controller", controller);
    }

    /**
     * Properties that are null are left out of the request.
     */
    private static String save(Shell shell, ProjectId project, String ticket, String kind, Object serviceObject)
            throws IOException, HttpAccessException {
        Post request = HttpUtil.buildPostRequest(project, ticket, SAVE_ELEMENT + kind);
        try {
            for (PropertyDescriptor each : Introspector.getBeanInfo(serviceObject.getClass(), Object.class)
                    .getPropertyDescriptors()) {
                Object value = each.getReadMethod().invoke(serviceObject);
                if (value != null) {
                    request.addParameter(each.getName(), value.toString());
                }
            }
        } catch (IntrospectionException | ReflectiveOperationException cause) {
            throw new UnexpectedException(cause);
        }
        return HttpUtil.post(shell, project, request);
    }
}
