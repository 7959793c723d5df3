/*
 * Pulls the requested resources from the project's server into the local file-system datastore,
 * then refreshes the code views. callExport gets a login ticket and builds a POST to the Stream
 * element whose query names the datastore, its base directory, the dependency flag and the remote
 * mode. In remote mode with upload switched on, it also attaches the matching local datastore
 * items as a streamed temporary file. The server's response body is ingested into the same
 * FSDataStore, so one call uses the datastore both as upload source and as download target. I/O,
 * data and HTTP access failures all surface as ExportException.
 */
package com.ralbevex.csdt.util.services;

import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.cs.core.http.HttpAccessException;
import com.ralbevex.cs.core.http.Post;
import com.ralbevex.cs.core.http.Response;
import com.ralbevex.cs.core.realtime.DSKeyInfo;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.csdt.exceptions.ExportException;
import com.ralbevex.csdt.preferences.Mode;
import com.ralbevex.csdt.projects.Configuration;
import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.server.AccessResponse;
import com.ralbevex.csdt.util.DataStoreUtil;
import com.ralbevex.csdt.util.HttpUtil;
import com.ralbevex.csdt.util.Log;
import com.ralbevex.csdt.valueobject.Credential;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.views.Refreshable;
import com.ralbevex.csdt.views.Views;
import com.ralbevex.realtime.packager.FSDataStore;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.swt.widgets.Shell;

/**
 * Holds only static helpers; the private constructor prevents instances.
 */
public class ExportUtil {
    private ExportUtil() {
        // do not instantiate
    }

    /**
     * Exports the resources in the map from the server associated with the
     * project. This method handles uploading the local datastore via the
     * {@link FSDataStore} if needed.
     *
     * @param shell
     *            window to host login page on failed login
     * @param monitor
     *            progress monitor to gather feedback
     * @param project
     *            the project to export from
     * @param resourceMap
     *            map containing the resources to export, of the form type: i.e.
     *            CS_Element:12345, Template:67890
     * @param includeDeps
     *            passed to the server to request that dependencies be included
     * @return the response containing the result of the operation. This method always returns an {@link AccessResponse}.
     *         Access the result by checking for the presence of an entity with {@link AccessResponse#hasEntity()}, then
     *         access the entity by calling {@link AccessResponse#entity()}. The entity is a simple String containing
     *         the response
     * @throws ExportException
     *             if we encounter any exception while exporting
     */
    public static AccessResponse<String> callExport(Shell shell, IProgressMonitor monitor, ProjectId project,
            Map<String, ? extends Collection<String>> resourceMap, boolean includeDeps) {
        // The map is flattened once here and reused both for the debug log and for the resources
        // POST parameter.
        final String resources = DataStoreUtil.toResourceString(resourceMap);
        Log.debug("Exporting " + resources);
        final String element = "OpenMarket/Xcelerate/PrologActions/Publish/csdt/Stream";
        // Remote mode feeds the remote query flag and is one of the two conditions for uploading
        // the local datastore below.
        final boolean remote = GlobalState.INSTANCE.getProjectManager().getMode(project) == Mode.REMOTE;
        // buildQuery encodes these five pairs into the postData handed to buildPostRequest;
        // includeDeps and remote are sent as the strings true or false.
        final String postData = HttpUtil.buildQuery((Multimap) ImmutableMultimap.of("command", "export",
                "datastore", DataStoreUtil.getDataStoreName(project), "basedir",
                DataStoreUtil.getDataStoreBaseDir(project), "includeDeps", "" + includeDeps, "remote", String
                        .valueOf(remote)));

        // DO NOT CLOSE returned/retrieved FSDataStore
        final FSDataStore ds = DataStoreUtil.getDatastore(project);
        // Declared outside the try so the finally block can delete the temp file and close the
        // stream even when a step fails.
        File tempfile = null;
        OutputStream out = null;

        try {
            monitor.subTask("Logging in...");
            AccessResponse<String> ticketResponse = GlobalState.INSTANCE.getProjectManager().getTicket(shell,
                    Credential.of(project));
            // Without a ticket no request is sent, and the caller gets a response with no entity.
            if (!ticketResponse.hasEntity()) {
                return AccessResponse.noCreds();
            }

            // Calling the servlet
            monitor.subTask("Gathering data for export...");
            Post post = HttpUtil.buildPostRequest(project, ticketResponse.entity(), element, postData);

            // put resources in payload of http post request
            post.addParameter("resources", resources);

            // create tempfile to store the datastore items to upload when mode=REMOTE and
            // system property csdt.uploadDS=true
            if (remote && Boolean.parseBoolean(System.getProperty("csdt.uploadDS", Boolean.FALSE.toString()))) {
                // Each existing parameter, including resources, is copied into the multipart data
                // so it travels in the same multipart body as the uploaded file.
                for (final Iterator<?> it = post.getParameterNames(); it.hasNext();) {
                    final String paramName = String.valueOf(it.next());
                    for (String paramVal : post.getParameters(paramName)) {
                        post.addMultipartData(paramName, paramVal);
                    }
                }

                // Only the datastore keys that filterKeys accepts for the requested type names are
                // streamed, not the whole store.
                final List<DSKeyInfo> dskeys = DataStoreUtil.filterKeys(resourceMap.keySet(), ds.keys());
                tempfile = Utilities.createTempFile(false).toFile();

                out = new BufferedOutputStream(new FileOutputStream(tempfile));
                // includeDeps is passed to the local stream as well as being sent to the server in
                // the query.
                ds.stream(dskeys, includeDeps, out);
                // The stream is closed before the file is attached so all buffered bytes are on
                // disk; the close in the finally block only matters if streaming threw.
                IOUtils.closeQuietly(out);
                // The temp file is attached by its canonical path under the part name
                // __CSDTDSItem.
                post.addMultipartData("__CSDTDSItem", "__CSDTDSItem", tempfile.getCanonicalPath());
            }

            final String serverUrl = GlobalState.INSTANCE.getProjectManager().getProperty(project,
                    Configuration.URL);
            monitor.subTask("Exporting from " + serverUrl + "...");
            final Response response = HttpUtil.postRequest(shell, project, post);

            final InputStream respStream = response.getResponseBodyAsStream();

            // ingest response to datastore
            monitor.subTask("Updating datastore...");
            // The server's reply is read straight into the local datastore, and none of it is
            // returned to the caller.
            ds.ingest(respStream);

            // The refresh gets one unit of the parent monitor's work per refreshable view, plus
            // two; with four views that is six units.
            final int refreshWork = Refreshable.RefreshableView.values().length + 2;
            monitor.subTask("Refreshing...");
            Views.refreshCodeElements(shell, project, new SubProgressMonitor(monitor, refreshWork));
            // Success returns an empty string as the entity, so callers can only test that it is
            // present.
            return AccessResponse.create("");
        } catch (IOException | DataException | HttpAccessException cause) {
            // Every checked failure, from login through ingest, is wrapped in ExportException.
            throw new ExportException(cause);
        } finally {
            // The temp file exists only when the upload branch ran; it is removed whether the
            // export succeeded or not.
            if (tempfile != null) {
                tempfile.delete();
            }
            IOUtils.closeQuietly(out);
        }
    }
}
