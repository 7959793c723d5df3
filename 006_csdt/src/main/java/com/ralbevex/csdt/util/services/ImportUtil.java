/*
 * Pushes locally edited files to the project's server, one request per file, and reports which
 * ones failed. importResources runs inside a modal progress dialog on a worker thread. For each
 * file it reads the file's metadata to learn the resource type and id, and switches to the UI
 * thread to call callImport. It then checks for an offline project or a lock marker in the
 * server's reply before recording the file's hash. callImport logs in, posts the import command to
 * the CSDTService element and, in remote mode, uploads the matching local datastore items as a
 * multipart temp file. Results come back as ImportResponse values wrapped in AccessResponse, so
 * missing credentials can be told apart.
 */
package com.ralbevex.csdt.util.services;

import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.cs.core.http.HttpAccessException;
import com.ralbevex.cs.core.http.Post;
import com.ralbevex.cs.core.http.Response;
import com.ralbevex.cs.core.realtime.DSKeyInfo;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.csdt.exceptions.ImportException;
import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.preferences.Mode;
import com.ralbevex.csdt.projects.Configuration;
import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.server.AccessResponse;
import com.ralbevex.csdt.server.ResponseContainer;
import com.ralbevex.csdt.service.util.CSDTServiceUtil;
import com.ralbevex.csdt.util.Constants;
import com.ralbevex.csdt.util.DataStoreUtil;
import com.ralbevex.csdt.util.HttpUtil;
import com.ralbevex.csdt.util.Log;
import com.ralbevex.csdt.util.PluginUtil;
import com.ralbevex.csdt.util.ProjectUtil;
import com.ralbevex.csdt.util.RunnableSupplier;
import com.ralbevex.csdt.util.Transformers;
import com.ralbevex.csdt.valueobject.Credential;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.valueobject.ResourceBean;
import com.ralbevex.csdt.widgets.ConnectionFeedbackDialog;
import com.ralbevex.realtime.packager.FSDataStore;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Imports the {@link ResourceBean} provided to the server for save/update. The system
 * handles uploading an appropriate dependency payload based on the
 * {@link IFile} 's type (i.e. Groovy, JSP, etc.) AND whether or not the
 * project is configured for remote operations.
 *
 */
public class ImportUtil {

	/**
	 * Progress weights per file for reading metadata, the server call and completion; each file
	 * costs four units in total.
	 */
	private static final int readScale = 1;
	private static final int importScale = 2;
	private static final int completeScale = 1;

	/**
	 * Immutable outcome of importing one resource map: the resources attempted, the server's
	 * message or an error text, and whether it counts as a success. importResources keeps only
	 * instances whose success is false.
	 */
	public static class ImportResponse {
		private final String message;
		private final Map<String, Collection<String>> resources;
		private final boolean success;

		private ImportResponse(final Map<String, Collection<String>> resources, final String message, final boolean success) {
			this.resources = resources;
			this.message = message;
			this.success = success;
		}

		public static ImportResponse success(Map<String, Collection<String>> resources, String message) {
			return create(resources, message, true);
		}

		public static ImportResponse failed(Map<String, Collection<String>> resources, String message) {
			return create(resources, message, false);
		}

		private static ImportResponse create(Map<String, Collection<String>> resources, String message, boolean success) {
			return new ImportResponse(resources, message, success);
		}
		
		public boolean success() {
			return success;
		}

		public String message() {
			return message;
		}

		public Map<String, Collection<String>> resources() {
			return resources;
		}
	}

	private ImportUtil() {
		// do not instantiate
	}

	/**
	 *
	 * @param serverUrl the url of the server to import to
	 * @param project the project to import to
	 * @param changedResources the resources being imported
	 * @return a collection containing all failed {@link ImportResponse}s
	 */
	public static Collection<ImportResponse> importResources(final String serverUrl, final ProjectId project,
			final Collection<IFile> changedResources) {
		// Both come from the workbench, so this method needs a running workbench with an active
		// window; the shell hosts the progress dialog and any login or connection dialogs.
		final Display display = PluginUtil.getWorkbench().getDisplay();
		final Shell shell = PluginUtil.getActiveWorkbenchWindow(display).getShell();

		final int numResources = changedResources.size();
		// Three files give 3 * (1 + 2 + 1) = 12 units, matching the worked calls made for each
		// file; an empty collection gives zero work and no calls.
		final int totalWork = numResources * (readScale + importScale + completeScale);
		// One container is reused for every file to carry callImport's result out of the nested
		// syncExec; because syncExec blocks until its runnable finishes, the read below always
		// sees the value stored for the current file.
		final ResponseContainer<ImportResponse> importTask = new ResponseContainer<ImportResponse>();

		// The collector below adds into this same list, so the list holds the failures once the
		// dialog closes.
		final Collection<ImportResponse> failed = new ArrayList<ImportResponse>();
		// syncExec blocks the calling thread until the whole dialog run is over, which is why
		// failed is complete when it is returned.
		display.syncExec(() -> {
			try {
				// fork is true, so the loop runs in a background thread while the dialog is shown;
				// cancelable is false, so the user cannot stop it partway.
				new ProgressMonitorDialog(shell).run(true, false, (monitor) -> {
					monitor.beginTask("Saving resources to " + serverUrl + "...", totalWork);
					// The map step is lazy; the terminal collect drives it one file at a time, in
					// collection order.
					changedResources.stream().map((resource) -> {
						final IPath resourcePath = resource.getFullPath();
						final String displayName = resourcePath.lastSegment();

						monitor.subTask("Reading " + displayName + " from data store" + "...");
						// JSP and Groovy resources are imported without dependencies
						final boolean includeDeps = !Arrays.asList("jsp", "groovy").contains(
								resourcePath.getFileExtension().toLowerCase());
						// The resource's type and id come from its metadata file, not from the
						// edited file itself.
						final IPath resourceMetadataPath = DataStoreUtil.getMetadataPath(resourcePath);
						final IFile metadata = ProjectUtil.getWorkspaceRoot().getFile(resourceMetadataPath);
						final ResourceBean<?> resourceBean = Transformers.deserialize(metadata);

						// A single-entry map such as CS_Element to [12345], the shape that
						// callImport and toResourceString take.
						final Map<String, Collection<String>> resourceToImport = ImmutableMultimap.of(
								resourceBean.resource().getType(), resourceBean.resource().getFwuid()).asMap();
						monitor.worked(readScale);

						// The server call runs on the UI thread because callImport may open the
						// login page or a connection dialog on the shell.
						display.syncExec(() -> {
							monitor.subTask("Importing " + displayName + "...");
							final AccessResponse<ImportResponse> importResponse = callImport(shell, monitor, project,
									resourceToImport, includeDeps);
							monitor.worked(importScale);

							importTask.response(importResponse);
						});

						final AccessResponse<ImportResponse> importResponse = importTask.response();

						monitor.subTask("Completing import of " + displayName + "...");

						// The connection check must also run on the UI thread; RunnableSupplier
						// lets syncExec run it and then hands back its Boolean.
						final RunnableSupplier<Boolean> noConnectionTask = RunnableSupplier.from(() -> ConnectionFeedbackDialog
								.noConnection(shell, importResponse));

						display.syncExec(noConnectionTask);
						final boolean noConnection = noConnectionTask.get();

						// An offline project becomes a failed result, and the stored hash is left
						// untouched.
						if (noConnection) {
							monitor.done();
							return ImportResponse.failed(resourceToImport, "The project is currently offline");
						}

						final ImportResponse importResponseEntity = importResponse.entity();
						final String message = importResponseEntity.message();
						// The locking user's name sits between the markers lockinfoRT and
						// ofnikcolRT in the reply; a message containing lockinfoRTuser1ofnikcolRT
						// yields user1, and the file is reported as failed and unsaved.
						if (message.contains("lockinfoRT")) {
							String lockedby = message.substring(message.indexOf("lockinfoRT") + "lockinfoRT".length());
							lockedby = lockedby.substring(0, lockedby.indexOf("ofnikcolRT"));
							monitor.done();
							return ImportResponse.failed(resourceToImport, resource.getProjectRelativePath() + " cannot be edited because it is locked by " + lockedby + ". Your changes could not be saved on the server.");
						}

						// Every reply that reaches this point updates the stored hash for the
						// file, and then its entity is passed on to the filter.
						try {
							DataStoreUtil.updateHashCodeFor(resource);
							monitor.done();
							return importResponseEntity;
						} catch (IOException | CoreException cause) {
							// The lambda given to map cannot throw checked exceptions, so they are
							// rethrown wrapped in ImportException.
							throw new ImportException(cause);
						}
					})
							.filter(status -> !status.success())
							.collect(Collectors.toCollection(() -> failed));
				});
			} catch (InvocationTargetException | InterruptedException cause) {
				// ProgressMonitorDialog.run reports a failure inside the runnable as
				// InvocationTargetException; that and interruption are both rethrown as
				// UnexpectedException.
				throw new UnexpectedException(cause);
			}
		});

		// Only failures are returned; an empty collection means every file was saved.
		return failed;
	}


			/**
             * Imports the resources in the map to the server associated with the
             * project. This method handles uploading the files via the
             * {@link FSDataStore} if needed.
             *
             * @param shell
             *            window to host login page on failed login
             * @param monitor
             *            progress monitor to gather feedback
             * @param project
             *            the project to import to
             * @param resourceMap
             *            map containing the resources to import, of the form type: i.e.
             *            CS_Element:12345, Template:67890
             * @param includeDeps
             *            when true, the client will upload the dependency payload
             *            necessary for resource save/create
             * @return the response containing the result of the operation. This method always returns an {@link
             *         AccessResponse}. Access the result by checking for the presence of an entity with {@link
             *         AccessResponse#hasEntity()}, then access the entity by calling {@link AccessResponse#entity()}.
             *         The entity is an {@link ImportResponse} and contains the result of the request.
             * @throws ImportException
             *             if we encounter any exception while importing
             */
	public static AccessResponse<ImportResponse> callImport(final Shell shell, IProgressMonitor monitor,
			final ProjectId project, Map<String, Collection<String>> resourceMap, final boolean includeDeps) {
		// Flattened once, for the log and for the resources parameter.
		final String resources = DataStoreUtil.toResourceString(resourceMap);
		Log.debug("Importing " + resources);

		File tempfile = null;
		try {
			monitor.subTask("Logging in...");
			AccessResponse<String> ticketResponse = GlobalState.INSTANCE.getProjectManager().getTicket(shell,
					Credential.of(project));
			// The user is shown the no-connection dialog before the response with no entity is
			// returned.
			if (!ticketResponse.hasEntity()) {
				ConnectionFeedbackDialog.noConnection(shell);
				return AccessResponse.noCreds();
			}

			monitor.subTask("Gathering data for import...");
			final boolean remote = GlobalState.INSTANCE.getProjectManager().getMode(project) == Mode.REMOTE;
			// The same query shape as the export call, with command set to import; remote is
			// worked out only after a successful login.
			final String postData = HttpUtil.buildQuery((Multimap) ImmutableMultimap.of("command", "import",
					"datastore", DataStoreUtil.getDataStoreName(project), "basedir",
					DataStoreUtil.getDataStoreBaseDir(project), "includeDeps", "" + includeDeps, "remote", String
							.valueOf(remote)));

			Post post = HttpUtil.buildPostRequest(project, ticketResponse.entity(),
					"OpenMarket/Xcelerate/PrologActions/Publish/csdt/CSDTService", postData);
			// A blank resource string, for example from an empty map, leaves the resources
			// parameter out entirely.
			if (StringUtils.isNotBlank(resources)) {
				post.addParameter("resources", resources);
			}

			// In remote mode the datastore items are always uploaded; no system property gates
			// this path.
			if (remote) {
				// Existing parameters are copied into the multipart data so they reach the server
				// in the same body as the file.
				for (final Iterator<?> it = post.getParameterNames(); it.hasNext();) {
					final String paramName = (String) it.next();
					for (String paramVal : post.getParameters(paramName)) {
						post.addMultipartData(paramName, paramVal);
					}
				}

				tempfile = Utilities.createTempFile(false).toFile();
				final OutputStream out = new BufferedOutputStream(new FileOutputStream(tempfile));
				monitor.subTask("Looking up datastore...");
				final FSDataStore ds = DataStoreUtil.getDatastore(project);
				// The keys to stream are chosen from the flattened resource string rather than
				// from the map's key set.
				final List<DSKeyInfo> keys = CSDTServiceUtil.listDS(ds, resources, null);
				ds.stream(keys, includeDeps, out);

				// The stream is closed before the file is attached so the file on disk is
				// complete.
				IOUtils.closeQuietly(out);
				post.addMultipartData("__CSDTDSItem", "__CSDTDSItem", tempfile.getCanonicalPath());
			}

			final String serverUrl = GlobalState.INSTANCE.getProjectManager().getProperty(project, Configuration.URL);
			monitor.subTask("Importing to " + serverUrl + "...");
			final Response res = HttpUtil.postRequest(shell, project, post);

			monitor.subTask("Parsing response...");
			final int statusCode = res.getStatusCode();
			// Any status other than 200, say 500, gives a failed ImportResponse whose message ends
			// with HTTP/500; it is still returned inside a normal AccessResponse, not thrown.
			if (statusCode != HttpURLConnection.HTTP_OK) {
				return AccessResponse.create(ImportResponse.failed(resourceMap,
						"Import failed: " + Constants.TOKEN_LINE_SEPARATOR + " HTTP/" + statusCode));
			}

			// The body becomes the message; importResources searches it for the lock markers, so a
			// 200 reply can still end as a failure there.
			return AccessResponse.create(ImportResponse.success(resourceMap, res.getResponseBodyAsString()));
		} catch (IOException | DataException | HttpAccessException cause) {
			// Checked failures during login, streaming or the request become ImportException.
			throw new ImportException(cause);
		} finally {
			// Removes the upload file whether or not the request succeeded; it stays null outside
			// remote mode.
			if (tempfile != null) {
				tempfile.delete();
			}
		}
	}
}
