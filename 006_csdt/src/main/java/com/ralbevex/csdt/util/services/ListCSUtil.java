/*
 * Asks the project's server for a listing of resources of the given types and parses the reply
 * into SitesEntry values. getSitesListing turns the type string into a resource query, gets a
 * login ticket and posts the listcs command to the CSDTService element. A missing ticket yields an
 * empty response instead of a request, and I/O or HTTP failures are wrapped in ListException.
 */
package com.ralbevex.csdt.util.services;

import com.ralbevex.cs.core.http.HttpAccessException;
import com.ralbevex.csdt.exceptions.ListException;
import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.projects.ProjectManager;
import com.ralbevex.csdt.server.AccessResponse;
import com.ralbevex.csdt.util.HttpUtil;
import com.ralbevex.csdt.util.Log;
import com.ralbevex.csdt.util.SitesStoreUtil;
import com.ralbevex.csdt.valueobject.Credential;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.valueobject.entry.SitesEntry;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Shell;

public class ListCSUtil {

    public static AccessResponse<List<SitesEntry>> getSitesListing(Shell shell, IProgressMonitor monitor, final ProjectId project,
    		final String typesToSearch) {
        final ProjectManager manager = GlobalState.INSTANCE.getProjectManager();
        final String resourceQuery = SitesStoreUtil.searchTypesToResourceQuery(typesToSearch);
        Log.debug("Listing " + resourceQuery);
        // Only two pairs are sent: the resource query built from the types, and the listcs
        // command.
        final String postData = HttpUtil.buildQuery((Multimap) ImmutableMultimap.of("resources", resourceQuery, "command", "listcs"));
        try {
            monitor.subTask("Logging in...");
            AccessResponse<String> ticketResponse = manager.getTicket(shell, Credential.of(project));
            // No ticket means no request, and the caller gets a response without an entity.
            if (!ticketResponse.hasEntity()) {
                return AccessResponse.noCreds();
            }

            monitor.subTask("Getting resources...");
            // HttpUtil.post returns the whole body as one string, and the parser below reads all
            // of it.
            final String response = HttpUtil.post(shell, project, ticketResponse.entity(), "OpenMarket/Xcelerate/PrologActions/Publish/csdt/CSDTService", postData);

            monitor.subTask("Parsing response...");
            final List<SitesEntry> entries = SitesStoreUtil.parseSitesEntries(response);
            return AccessResponse.create(entries);
        } catch (IOException | HttpAccessException cause) {
            throw new ListException(cause);
        }
    }
}
